/*
 * Shows a list of transactions fetched from a server. On creation the activity reads a "Count"
 * extra and, if the device is online, starts a background task that sends a TransactionList
 * request built from stored preference values (domain, uid, pwd, rid) plus that count. The task
 * turns each TR element of the XML reply into a map of eight fields and collects the maps in the
 * shared getList. Back on the main thread, the rows are either bound to a RecyclerView adapter or,
 * when none were collected, replaced by a single MESSAGE entry shown in a failure dialog. getList
 * is filled in the background step and read only afterwards in onPostExecute, so that order must
 * be kept.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity hosting the transaction list; its layout is passed through ArtActivity's two-argument
 * onCreate instead of a setContentView call here.
 */
public class GetList extends ArtActivity {
    RecyclerView rv_eb_list;
    /**
     * Number of records requested, sent as the Nos query parameter; stays empty when the launching
     * intent carries no extras.
     */
    String count = "";
    XMLParser parser = new XMLParser();
    GetListAdapter getListAdapter;
    /**
     * Rows written by the background task and read by onPostExecute; each map holds the eight TR
     * fields, or, after an empty result, a single MESSAGE key.
     */
    ArrayList<HashMap<String, String>> getList = new ArrayList<HashMap<String, String>>();
    private AsyncTask<String, Integer, Boolean> async_task;

    /**
     * The lint missing-super check is suppressed because the super call goes through the overload
     * that also takes the layout id.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_get_list);
        initView();
    }

    /**
     * Sets up a vertical linear list and reads the count. The fetch starts only when the
     * connectivity check passes; otherwise the no-internet screen is opened and the list never
     * gets an adapter.
     */
    private void initView() {
        rv_eb_list = findViewById(R.id.rv_eb_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_eb_list.setLayoutManager(layoutManager);
        // If extras exist but hold no "Count" key, getString yields null and that null is what the
        // task receives.
        if (getIntent().getExtras() != null) {
            count = getIntent().getExtras().getString("Count");
        }
        if (NetworkConnectivity.checkNow(GetList.this)) {
            // The count arrives in doInBackground as strings[0].
            async_task = new loadGetStatus().execute(count);
        } else {
            NativeUtils.callNoInternetActivity(GetList.this);
        }
    }

    //Get Status
    private class loadGetStatus extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        /**
         * Raw server reply; the literal text "failed" marks a request failure in the check below.
         */
        String response;
        ProgressDialog progressDialog;

        /**
         * Runs off the main thread: builds the query on the stored domain, sends it and converts
         * each TR element into a map. It returns true on every path, so onPostExecute judges the
         * outcome only by whether getList is empty.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                String app_domain = NativeUtils.getShdPrefByKey(GetList.this, "app_domain");
                String uid = NativeUtils.getShdPrefByKey(GetList.this, "uid");
                String pwd = NativeUtils.getShdPrefByKey(GetList.this, "pwd");
                String rid = NativeUtils.getShdPrefByKey(GetList.this, "rid");
                response = postData.postData(app_domain + "GPRSService.asmx/TransactionList?uid=" + uid + "&pwd=" + pwd + "&rid=" + rid + "&Nos=" + strings[0] + "&MobileNo=");
                if (!response.equals("failed")) {
                    // Cleared only when the reply is not "failed", so rows from an earlier run
                    // would stay in place after a failed request.
                    getList.clear();
                    NodeList nl = parser.getDomElement(response).getElementsByTagName("TR");
                    // Elements are read in document order; for example, a reply with three TR
                    // elements yields three maps in that order.
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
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
                    // On a failed reply no rows are added and the user is asked to retry.
                    NativeUtils.showToast(GetList.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(GetList.this, getString(R.string.please_try_again));
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aboolean) {
            super.onPostExecute(aboolean);
            if (progressDialog != null) progressDialog.dismiss();
            if (!getList.isEmpty()) {
                getListAdapter = new GetListAdapter(GetList.this, getList);
                rv_eb_list.setAdapter(getListAdapter);
            } else {
                // An empty result becomes a single MESSAGE row so FailDialog has something to
                // display; this also leaves getList non-empty afterwards.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("MESSAGE", "No Record Found");
                getList.add(map);
                new FailDialog(GetList.this, getList).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened before the background work starts and closed in onPostExecute.
            progressDialog = ArtProgressDialog.show(GetList.this, false);

        }

        /**
         * Has an empty body, so no cancel handling happens here.
         */
        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }
}
