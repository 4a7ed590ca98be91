/*
 * Shows a list of complaints fetched from the ComplaintList service as soon as the screen opens.
 * The number requested comes from the "Count" intent extra. loadGetStatus posts the request,
 * parses each TR element into a map in getList, and then binds the list to GetListAdapter. If no
 * rows come back, it shows FailDialog.
 */
package com.syrovio.vls.gprs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.adapter.GetListAdapter;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BookingList extends ArtActivity{
    RecyclerView rv_eb_list;
    /**
     * Number of records to request. It stays the empty string when the intent has no extras and is
     * passed to loadGetStatus as its first parameter.
     */
    String count="";
    XMLParser parser = new XMLParser();
    /**
     * Rows parsed from the response, each keyed DATETIME, NETWORK, MOBILENO, AMOUNT, STATUS,
     * BALANCE, TRANSACTIONID and REMARKS. When no rows come back, a MESSAGE entry is added for
     * FailDialog.
     */
    ArrayList<HashMap<String, String>> getList = new ArrayList<>();
    GetListAdapter getListAdapter;
    private AsyncTask<String, Integer, Boolean> async_task;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_booking_list);
        initView();
    }

    /*To Initialize the view*/
    private void initView() {

        rv_eb_list = findViewById(R.id.rv_eb_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        rv_eb_list.setLayoutManager(mLinearLayoutManager);

        /*To Intialize intent data*/
        if (getIntent().getExtras() != null) {
            count = getIntent().getExtras().getString("Count");
        }

        // The fetch starts from initView, so the list loads as soon as the activity is created.
        // Without connectivity, the no-internet screen is opened instead.
        if (NetworkConnectivity.checkNow(this)) {
            async_task = new loadGetStatus().execute(count);
        } else {
            NativeUtils.callNoInternetActivity(BookingList.this);
        }

    }

    private class loadGetStatus extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {

        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... arg0) {

            PostData newpostdata = new PostData(getApplicationContext());
            try {

                // The domain and account values come from shared preferences under app_domain,
                // uid, pwd and rid. Nos is the task's first argument, URL-encoded as UTF-8.
                String uri = NativeUtils.getShdPrefByKey(BookingList.this,"app_domain") + "GPRSService.asmx/ComplaintList?uid="
                        + NativeUtils.getShdPrefByKey(BookingList.this,"uid") + "&pwd=" + NativeUtils.getShdPrefByKey(BookingList.this,"pwd")
                        + "&rid=" + NativeUtils.getShdPrefByKey(BookingList.this,"rid") + "&Nos=" + URLEncoder.encode(String.valueOf(arg0[0]), "UTF-8");

                response = newpostdata.postData(uri);

                if (!response.equals("failed")) {

                    // The list is cleared before parsing, but only when the response is not
                    // "failed". Running the task again therefore replaces the rows rather than
                    // adding to them.
                    getList.clear();

                    Document doc = parser.getDomElement(response);

                    // Each TR element becomes one map added to getList.
                    NodeList nl = doc.getElementsByTagName("TR");
                    for (int i = 0; i < nl.getLength(); i++) {

                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);

                        map.put("DATETIME", parser.getValue(e, "DATETIME"));
                        map.put("NETWORK", parser.getValue(e, "NETWORK"));
                        map.put("MOBILENO", parser.getValue(e, "MOBILENO"));
                        map.put("AMOUNT", parser.getValue(e, "AMOUNT"));
                        map.put("STATUS", parser.getValue(e, "STATUS"));
                        map.put("BALANCE", parser.getValue(e, "BALANCE"));
                        map.put("TRANSACTIONID", parser.getValue(e, "TRANSACTIONID"));
                        map.put("REMARKS", parser.getValue(e, "REMARKS"));

                        getList.add(map);
                    }
                } else {
                    // On a failed request, no rows are added, so onPostExecute shows FailDialog.
                    NativeUtils.showToast(BookingList.this, getString(R.string.please_try_again));
                }


            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(BookingList.this, getString(R.string.please_try_again));
            }

            // Always returns true. onPostExecute branches on whether getList is empty.
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // With rows, a new adapter is attached over getList. With none, a single MESSAGE map
            // is added and FailDialog is given the list to display.
            if (!getList.isEmpty()) {

                getListAdapter = new GetListAdapter(BookingList.this, getList);

                rv_eb_list.setAdapter(getListAdapter);

            } else {

                HashMap<String, String> myMap = new HashMap<>();
                myMap.put("MESSAGE", "No Record Found");

                getList.add(myMap);

                Dialog failDialog = new FailDialog(BookingList.this, getList);
                failDialog.show();

            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is opened on the UI thread before the request and closed in
            // onPostExecute.
            progressDialog = ArtProgressDialog.show(BookingList.this, false);

        }

        @Override
        public void onCancel(DialogInterface arg0) {

        }
    }
}
