/*
 * A callback that hands over a Dialog, a bank details string and a branch id.
 */
package com.syrovio.vls.interfaces;

import android.app.Dialog;

public interface BranchDialogInterface {
    void onReceive(Dialog dialog, String bankDetails, String branchId);
}
