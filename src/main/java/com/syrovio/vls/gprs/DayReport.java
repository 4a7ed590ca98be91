/*
 * Lets the user pick a day on a calendar and a report type with radio buttons, then fetches that
 * day's report from the GPRS web service and shows its first result row in a dialog. The calendar
 * listener and onRadioButtonClicked fill the shared date and option fields. The Done handler
 * checks both fields and network access before starting callReport. callReport clears menuItems,
 * downloads and parses the XML on a background thread, and back on the UI thread opens either the
 * result dialog or a FailDialog. The date is cleared after each request, so a new day must be
 * picked before the next one.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DayReport extends ArtActivity {

    CalendarView cv_date;
    TextView tv_done;
    /**
     * Day in ddMMyyyy form, empty until the calendar reports a change; callReport's onPostExecute
     * empties it again after every request.
     */
    String date = "";
    /**
     * Report type sent as AcType: "0" when the normal radio button is checked, "1" for special,
     * empty until either is checked.
     */
    String option = "";
    private AsyncTask<String, Integer, Boolean> async_task;
    /**
     * Day, month and year with no separators, e.g. day 5 with month index 2 formats as 0503
     * followed by the four-digit year.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
    XMLParser parser = new XMLParser();
    /**
     * Rows parsed from the report, one map per RESULT element keyed by child tag name; filled by
     * callReport and read by the result dialog.
     */
    ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
    private Dialog dialog_result;
    TextView tv_date_time,tv_opening_bal,tv_purchase,tv_sales,tv_transfer,tv_closing_bal;
    ImageView img_close;

    /**
     * The lint suppression covers this override calling ArtActivity's two-argument onCreate
     * instead of the one-argument version.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_day_report);
        initView();
    }

    private void initView() {
        cv_date = findViewById(R.id.cv_date);
        tv_done = findViewById(R.id.tv_done);

        // The calendar only reports a day once the user changes the selection, so tapping Done
        // without touching the calendar leaves date empty and shows the date toast.
        cv_date.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView's month is zero-based, the same as Calendar.MONTH, so it is set
                // unchanged; the time of day stays at the current time, which the day-only format
                // ignores.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.YEAR, year);
                date = sdf.format(c.getTime());
            }
        });

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order date, option, network, so only the first missing item is
                // reported.
                if (date != "") {
                    if (option != "") {
                        if (NetworkConnectivity.checkNow(getApplicationContext())) {
                            // The task takes no execute arguments; it reads date and option from
                            // the activity fields.
                            async_task = new callReport().execute();
                        } else {
                            NativeUtils.callNoInternetActivity(DayReport.this);
                        }
                    } else {
                        Toast.makeText(DayReport.this, "Please Select Normal (or) Special", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DayReport.this, "Please Select Date", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs one report request: onPreExecute clears old rows and shows a progress dialog,
     * doInBackground fills menuItems, and onPostExecute hides the dialog and shows the outcome.
     */
    private class callReport extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                // Domain, uid, pwd and rid come from shared preferences; TDate is the ddMMyyyy
                // string and AcType the "0"/"1" option.
                String url = NativeUtils.getShdPrefByKey(DayReport.this, "app_domain") + "GPRSService.asmx/DailyReport" +
                        "?uid=" + NativeUtils.getShdPrefByKey(DayReport.this, "uid") +
                        "&pwd=" + NativeUtils.getShdPrefByKey(DayReport.this, "pwd") +
                        "&RID=" + NativeUtils.getShdPrefByKey(DayReport.this, "rid") +
                        "&TDate=" + date +
                        "&AcType=" + option;

                response = postData.postData(url);
                // PostData signals a failed request with the literal string "failed"; any other
                // reply is parsed as XML.
                if (!response.equals("failed")) {
                    // Each RESULT element becomes one map; a reply with none leaves menuItems
                    // empty, which sends onPostExecute down the no-record path.
                    NodeList nl = parser.getDomElement(response).getElementsByTagName("RESULT");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        map.put("DATETIME", parser.getValue(e, "DATETIME"));
                        map.put("OPENINGBAL", parser.getValue(e, "OPENINGBAL"));
                        map.put("PURCHASE", parser.getValue(e, "PURCHASE"));
                        map.put("SALES", parser.getValue(e, "SALES"));
                        map.put("TRANSFERS", parser.getValue(e, "TRANSFERS"));
                        map.put("CLBAL", parser.getValue(e, "CLBAL"));
                        menuItems.add(map);
                    }
                    NativeUtils.ErrorLog("Value", menuItems.toString());
                } else {
                    NativeUtils.showToast(DayReport.this,getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(DayReport.this, getString(R.string.please_try_again));
            }
            // Returns true in every path; onPostExecute decides what to show from menuItems alone.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Clearing the date means the next Done tap shows the date toast until the calendar is
            // changed again.
            date = "";
            if(!menuItems.isEmpty()){
                showReportResultDialog();
            }else{
                HashMap<String,String> map = new HashMap<>();
                map.put("MESSAGE", "No Record Found");
                menuItems.add(map);
                new FailDialog(DayReport.this,menuItems).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts, so rows from an earlier
            // request never mix with new ones.
            menuItems.clear();
            progressDialog = ArtProgressDialog.show(DayReport.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
        }
    }

    /**
     * Shows the result layout in a full-width, untitled dialog and fills it from the first row
     * only; any further rows are not displayed.
     */
    private void showReportResultDialog() {
        dialog_result = new Dialog(DayReport.this);
        dialog_result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_result.setContentView(R.layout.dialog_get_list);
        dialog_result.setTitle("");
        dialog_result.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_result.show();
        tv_date_time = dialog_result.findViewById(R.id.tv_date_time);
        tv_opening_bal = dialog_result.findViewById(R.id.tv_opening_bal);
        tv_purchase = dialog_result.findViewById(R.id.tv_purchase);
        tv_sales = dialog_result.findViewById(R.id.tv_sales);
        tv_transfer = dialog_result.findViewById(R.id.tv_transfer);
        tv_closing_bal = dialog_result.findViewById(R.id.tv_closing_bal);
        img_close = dialog_result.findViewById(R.id.img_close);

        if (!menuItems.isEmpty()) {
            // A first row without DATETIME leaves all six text views at their layout defaults.
            if (menuItems.get(0).get("DATETIME") != null) {
                tv_date_time.setText(menuItems.get(0).get("DATETIME"));
                tv_opening_bal.setText(menuItems.get(0).get("OPENINGBAL"));
                tv_purchase.setText(menuItems.get(0).get("PURCHASE"));
                tv_sales.setText(menuItems.get(0).get("SALES"));
                tv_transfer.setText(menuItems.get(0).get("TRANSFERS"));
                tv_closing_bal.setText(menuItems.get(0).get("CLBAL"));
            }
        }
        dialog_result.show();

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_result.dismiss();
            }
        });

    }

    /**
     * Handles clicks from the two report-type radio buttons; only a button that is checked after
     * the click changes option, and other view ids change nothing.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_normal:
                if (checked)
                    option = "0";
                break;
            case R.id.radio_special:
                if (checked)
                    option = "1";
                break;
        }
    }

}
