/*
 * Builds a purchase report for a date range. The user picks from and to dates in
 * DatePickerDialogs, stored as dd/MM/yyyy strings. Get Status then runs loadTransactionReport,
 * whose onPreExecute clears the shared item list and shows a progress dialog. doInBackground posts
 * to PurchaseReport with stored credentials and both dates and collects each TR element's DATETIME
 * and AMOUNT. onPostExecute swaps the date panel for the status panel and clears both dates, then
 * either lists the rows through PurchaseListAdapter or shows FailDialog with "No Record Found".
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.adapter.PurchaseListAdapter;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TransactionReport extends ArtActivity {

    TextView tv_from, tv_to_date, tv_get_status;
    RecyclerView rv_transaction_status;
    PurchaseListAdapter purchaseListAdapter;
    RelativeLayout rl_date, rl_status;

    DatePickerDialog datePickerDialog;
    /**
     * An empty string means the date has not been picked. Both are reset after every fetch, so a
     * new request needs both dates picked again.
     */
    String fromDate = "", toDate = "";
    /**
     * Two-digit day and month with a four-digit year, separated by slashes; the same string is
     * shown on screen and sent to the server.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    private AsyncTask<String, Integer, Boolean> async_task;
    XMLParser parser = new XMLParser();
    /**
     * Shared by the task and the adapter: cleared in onPreExecute, filled on the worker thread,
     * and read in onPostExecute.
     */
    ArrayList<HashMap<String, String>> transactionReportItems = new ArrayList<HashMap<String, String>>();

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_transaction_report);
        initView();

        // The RecyclerView is set up after initView; nothing there touches it until a fetch
        // completes.
        rv_transaction_status = findViewById(R.id.rv_transaction_status);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_transaction_status.setLayoutManager(layoutManager);
    }

    private void initView() {
        tv_from = findViewById(R.id.tv_from);
        tv_to_date = findViewById(R.id.tv_to_date);
        tv_get_status = findViewById(R.id.tv_get_status);
        rl_date = findViewById(R.id.rl_date);
        rl_status = findViewById(R.id.rl_status);

        // The screen opens on the date panel; onPostExecute switches to the status panel after a
        // request.
        rl_date.setVisibility(View.VISIBLE);
        rl_status.setVisibility(View.GONE);

        tv_get_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is made only when both dates are set; otherwise a toast asks the user
                // to pick them.
                if (fromDate != "" && toDate != "") {
                    if (NetworkConnectivity.checkNow(TransactionReport.this)) {
                        async_task = new loadTransactionReport().execute();
                    } else {
                        NativeUtils.callNoInternetActivity(TransactionReport.this);
                    }
                }else {
                    Toast.makeText(TransactionReport.this, "Please Select Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFromDatePicker();
            }
        });
        tv_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToDatePicker();
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void showFromDatePicker() {
        // The picker opens on the current date.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from the current time and then overwrites day, month and year; only the
                // date part is formatted, so the time of day has no effect. monthOfYear is
                // zero-based like Calendar.MONTH, so it is passed straight through: index 0
                // formats as "01".
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.YEAR, year);

                fromDate = sdf.format(newDate.getTime());
                tv_from.setText(sdf.format(newDate.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Same as the from-date picker, but stores the result in toDate.
     */
    private void showToDatePicker() {
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.YEAR, year);
                tv_to_date.setText(sdf.format(newDate.getTime()));
                toDate = sdf.format(newDate.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }


    /**
     * Loads the purchase report for fromDate to toDate into transactionReportItems.
     */
    private class loadTransactionReport extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            PostData postData = new PostData(getApplicationContext());
            try {

                // Dates go into FDate and TDate in the dd/MM/yyyy form set by the pickers,
                // appended without encoding.
                response = postData.postData(NativeUtils.getShdPrefByKey(TransactionReport.this, "app_domain")
                        + "GPRSService.asmx/PurchaseReport?"
                        + "uid=" + NativeUtils.getShdPrefByKey(TransactionReport.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(TransactionReport.this, "pwd") + "&"
                        + "rid=" + NativeUtils.getShdPrefByKey(TransactionReport.this, "rid") + "&"
                        + "FDate=" + fromDate + "&TDate=" + toDate);

                if (!response.equals("failed")) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Document doc = parser.getDomElement(response);

                    // Each TR element becomes one map with only DATETIME and AMOUNT; any other
                    // child tags are ignored.
                    NodeList nl = doc.getElementsByTagName("TR");
                    for (int i = 0; i < nl.getLength(); ++i) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        map.put("DATETIME", parser.getValue(e, "DATETIME"));
                        map.put("AMOUNT", parser.getValue(e, "AMOUNT"));
                        transactionReportItems.add(map);
                    }
                } else {
                    NativeUtils.showToast(TransactionReport.this, getString(R.string.please_try_again));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result is not read in onPostExecute, which decides only from whether the list is
            // empty.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The panel switch happens on every completion, including failures and empty results.
            rl_date.setVisibility(View.GONE);
            rl_status.setVisibility(View.VISIBLE);
            // The dates are cleared but the text views keep showing the previous choices, so Get
            // Status asks for dates again even though they appear filled.
            toDate = "";
            fromDate = "";
            // An empty result, whether from no rows or from a failed request, becomes a one-entry
            // list with a MESSAGE key for FailDialog. That entry stays in the list until the next
            // onPreExecute clears it.
            if (!transactionReportItems.isEmpty()) {
                purchaseListAdapter = new PurchaseListAdapter(TransactionReport.this, transactionReportItems);
                rv_transaction_status.setAdapter(purchaseListAdapter);
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("MESSAGE", "No Record Found");
                transactionReportItems.add(map);
                FailDialog fail = new FailDialog(TransactionReport.this, transactionReportItems);
                fail.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; clearing here stops rows from piling up
            // across repeated requests.
            transactionReportItems.clear();
            // The progress dialog stays up until onPostExecute dismisses it.
            progressDialog = ArtProgressDialog.show(TransactionReport.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }
}
