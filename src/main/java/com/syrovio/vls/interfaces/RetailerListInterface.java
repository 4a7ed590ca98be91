/*
 * A callback that passes a Dialog with a retailer's id, name and balance.
 */
package com.syrovio.vls.interfaces;

import android.app.Dialog;

public interface RetailerListInterface {
    void onReceive(Dialog dialog, String retailerId, String name, String balance);
}
