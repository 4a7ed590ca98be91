/*
 * Shows the report menu, where each tile opens a report screen. The transaction-list tile first
 * opens a count dialog instead. In that dialog the preset checkboxes 10, 30 and 50 and a custom
 * entry act as mutually exclusive choices, and Done sends the chosen count as the string extra
 * "Count" to GetList. The purchase-report tile opens TransactionReport and the day-book tile opens
 * DayReport directly.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.R;

public class ReportHomeActivity extends ArtActivity {

    LinearLayout ll_transaction_list, ll_purchase_report, ll_payment_report, ll_day_book;
    Dialog dialog_Count;
    /**
     * Last preset count chosen in the dialog ("10", "30" or "50"); empty until one is checked. As
     * a field it is not reset when the dialog is reopened.
     */
    String count = "";

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes through ArtActivity's two-argument onCreate, so the lint check for a
        // missing super call is suppressed on this override.
        super.onCreate(savedInstanceState, R.layout.activity_report_home);
        // Has to run after the layout is set, because every findViewById below needs the inflated
        // views.
        intView();
    }

    private void intView() {
        ll_transaction_list = findViewById(R.id.ll_transaction_list);
        ll_purchase_report = findViewById(R.id.ll_purchase_report);
        ll_payment_report = findViewById(R.id.ll_payment_report);
        ll_day_book = findViewById(R.id.ll_day_book);

        // This tile asks for a record count first; navigation to GetList happens in the dialog's
        // Done handler.
        ll_transaction_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGetListCountDialog();
            }
        });


        ll_purchase_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportHomeActivity.this, TransactionReport.class);
                startActivity(intent);
            }
        });

        ll_day_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportHomeActivity.this, DayReport.class);
                startActivity(intent);
            }
        });
    }

    private void showGetListCountDialog() {
        // A new Dialog is built on every tap and replaces the field, so Done and Cancel always
        // dismiss the dialog currently on screen.
        dialog_Count = new Dialog(this);
        // Window features must be requested before setContentView, or Android throws at runtime.
        dialog_Count.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_Count.setContentView(R.layout.dialog_count);
        dialog_Count.setTitle("");
        // Stretches the dialog to the full screen width while its height follows its content.
        dialog_Count.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog_Count.show();

        TextView tv_done = dialog_Count.findViewById(R.id.tv_done);
        TextView tv_cancel = dialog_Count.findViewById(R.id.tv_cancel);
        final TextView et_count = dialog_Count.findViewById(R.id.et_count);
        final CheckBox cb_ten = dialog_Count.findViewById(R.id.cb_ten);
        final CheckBox cb_thirty = dialog_Count.findViewById(R.id.cb_thirty);
        final CheckBox cb_fifty = dialog_Count.findViewById(R.id.cb_fifty);
        final CheckBox cb_custom = dialog_Count.findViewById(R.id.cb_custom);

        // Checking custom clears the three presets and reveals the text field; unchecking hides
        // the field again.
        cb_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_custom.isChecked()) {

                    cb_ten.setChecked(false);
                    cb_thirty.setChecked(false);
                    cb_fifty.setChecked(false);
                    et_count.setVisibility(View.VISIBLE);
                } else {
                    cb_custom.setChecked(false);
                    et_count.setVisibility(View.GONE);
                }
            }
        });

        // The three preset listeners make the checkboxes act like radio buttons: checking one
        // unchecks the others and stores its count.
        cb_ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_ten.isChecked()) {
                    cb_custom.setChecked(false);
                    cb_thirty.setChecked(false);
                    cb_fifty.setChecked(false);
                    count = "10";
                } else {
                    cb_ten.setChecked(false);
                }
            }
        });
        cb_thirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_thirty.isChecked()) {
                    cb_custom.setChecked(false);
                    cb_ten.setChecked(false);
                    cb_fifty.setChecked(false);
                    count = "30";
                } else {
                    cb_thirty.setChecked(false);
                }
            }
        });
        cb_fifty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_fifty.isChecked()) {
                    cb_custom.setChecked(false);
                    cb_ten.setChecked(false);
                    cb_thirty.setChecked(false);
                    count = "50";
                } else {
                    cb_fifty.setChecked(false);
                }
            }
        });

        // The dialog closes first, so the toast appears after it is gone. Custom takes priority
        // and sends whatever text is typed, even an empty string; for example, typing 25 sends
        // "25". Otherwise a non-empty preset count is sent, and if there is none the user is asked
        // to pick one.
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_Count.dismiss();
                if (cb_custom.isChecked()) {
                    count = et_count.getText().toString();
                    Intent intent = new Intent(ReportHomeActivity.this, GetList.class);
                    intent.putExtra("Count", count);
                    startActivity(intent);

                } else if (!count.equals("")) {
                    Intent intent = new Intent(ReportHomeActivity.this, GetList.class);
                    intent.putExtra("Count", count);
                    startActivity(intent);
                } else {
                    Toast.makeText(ReportHomeActivity.this, "Please Select Count", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Closes the dialog without starting anything. Any preset already chosen stays in count.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_Count.dismiss();
            }
        });
    }
}
