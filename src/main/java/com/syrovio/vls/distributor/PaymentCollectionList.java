/*
 * Shows the payment collection report for a single date. Choosing a date stores it as ddMMyyyy in
 * date and in tv_date. The continue button requires a date and network, then runs
 * fetchPaymentCollectionList, which calls DisCollectionReport with TDate and parses TR rows into
 * transactionReportItems. When rows exist, the date-entry section ll_parent is hidden and ll_list
 * with the adapter is shown. When none exist, a FailDialog with the message "No Record Found"
 * appears instead.
 */
package com.syrovio.vls.distributor;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.adapter.PaymentCollectionAdapter;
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

public class PaymentCollectionList extends ArtActivity {
    // initialize
    private AsyncTask<String, Integer, Boolean> async_task;
    TextView tv_date, tv_continue;
    DatePickerDialog datePickerDialog;
    LinearLayout ll_parent, ll_list;
    RecyclerView rv_payment_collection_list;
    PaymentCollectionAdapter paymentCollectionAdapter;
    // string variables
    String date = "";
    /**
     * Produces eight digits with no separators (two-digit day, two-digit month, four-digit year),
     * the form sent as TDate.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
    // xml parser
    XMLParser parser = new XMLParser();
    /**
     * Holds the report rows; when a fetch returns none, the same list receives a single MESSAGE
     * entry for FailDialog.
     */
    ArrayList<HashMap<String, String>> transactionReportItems = new ArrayList<>();

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_payment_collection_list);
        initView();
    }

    private void initView() {
        tv_date = findViewById(R.id.tv_date);
        tv_continue = findViewById(R.id.tv_continue);
        ll_parent = findViewById(R.id.ll_parent);
        ll_list = findViewById(R.id.ll_list);
        // The screen starts on the date-entry section; the list section is revealed only after
        // rows arrive.
        ll_parent.setVisibility(View.VISIBLE);
        rv_payment_collection_list = findViewById(R.id.rv_payment_collection_list);
        // layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // set layout manager in recyclerview
        rv_payment_collection_list.setLayoutManager(layoutManager);
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // date stays empty until the picker sets it, so continuing first puts an error on
                // tv_date instead of calling the server.
                if (!date.equals("")) {
                    if (NetworkConnectivity.checkNow(PaymentCollectionList.this)) {
                        async_task = new fetchPaymentCollectionList().execute();
                    } else {
                        NativeUtils.callNoInternetActivity(PaymentCollectionList.this);
                    }
                } else {
                    tv_date.setError("Please Select Date");
                }
            }
        });
    }

    private void showDatePicker() {
        // The picker opens on today's year, month and day.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(PaymentCollectionList.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // DatePicker reports a zero-based month, the same convention Calendar.MONTH uses,
                // so it is passed through unchanged. The current time of day stays in cal, but the
                // format drops it.
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.YEAR, year);
                date = sdf.format(cal.getTime());
                tv_date.setText(sdf.format(cal.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private class fetchPaymentCollectionList extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        ProgressDialog progressDialog;
        String response;

        @Override
        protected Boolean doInBackground(String... arg0) {
            PostData postData = new PostData(getApplicationContext());
            try {
                response = postData.postData(NativeUtils.getShdPrefByKey(PaymentCollectionList.this, "app_domain") + "GPRSService.asmx/DisCollectionReport?uid=" + NativeUtils.getShdPrefByKey(PaymentCollectionList.this,
                        "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(PaymentCollectionList.this, "pwd") + "&rid=" + NativeUtils.getShdPrefByKey(PaymentCollectionList.this, "rid") + "&TDate=" + date);
                // A "failed" response adds no rows and shows no toast; the empty-list branch in
                // onPostExecute reports it.
                if (!response.equals("failed")) {
                    // main node
                    Document doc = parser.getDomElement(response);
                    // Each TR element becomes one map with retailer id and name, AMOUNT, PREVOS
                    // and CURRENTOS.
                    NodeList nl = doc.getElementsByTagName("TR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        map.put("RETAILERID", parser.getValue(e, "RETAILERID"));
                        map.put("RETAILERNAME", parser.getValue(e, "RETAILERNAME"));
                        map.put("AMOUNT", parser.getValue(e, "AMOUNT"));
                        map.put("PREVOS", parser.getValue(e, "PREVOS"));
                        map.put("CURRENTOS", parser.getValue(e, "CURRENTOS"));
                        transactionReportItems.add(map);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(PaymentCollectionList.this, getString(R.string.please_try_again));
            }
            // Always true; onPostExecute chooses between list and dialog from the list contents
            // alone.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(PaymentCollectionList.this, false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Any row switches the screen from the date section to the list section.
            if (!transactionReportItems.isEmpty()) {
                ll_parent.setVisibility(View.GONE);
                ll_list.setVisibility(View.VISIBLE);
                paymentCollectionAdapter = new PaymentCollectionAdapter(PaymentCollectionList.this, transactionReportItems);
                rv_payment_collection_list.setAdapter(paymentCollectionAdapter);
            } else {
                // FailDialog receives the list holding one map whose MESSAGE is "No Record Found".
                HashMap<String, String> map = new HashMap<>();
                map.put("MESSAGE", "No Record Found");
                transactionReportItems.add(map);
                new FailDialog(PaymentCollectionList.this, transactionReportItems).show();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }
}
