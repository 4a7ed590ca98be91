/*
 * Non-cancelable dialog that reuses the recharge-success layout to show the RESULT value of the
 * first response map. Its done button dismisses it and finishes the host activity without opening
 * another screen.
 */
package com.syrovio.vls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SuccessDialog extends Dialog {
    private final Context context;
    TextView tv_message, tv_done;
    private final ArrayList<HashMap<String, String>> responseItems;

    public SuccessDialog(@NonNull Context context, ArrayList<HashMap<String, String>> responseItems) {
        super(context, R.style.MyDialog_TRANSPARENT);
        this.context = context;
        this.responseItems = responseItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must precede setContentView, because Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_recharge_success);
        setCancelable(false);
        setTitle("");
        tv_message = findViewById(R.id.tv_message);
        tv_done = findViewById(R.id.tv_done);


        // A null list is skipped; otherwise only the first map's RESULT is displayed.
        if (responseItems != null) {
            tv_message.setText(responseItems.get(0).get("RESULT"));
        }


        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the host is finished through the cast context,
                // which must be an Activity.
                dismiss();

                ((Activity) context).finish();

            }


        });

    }
}
