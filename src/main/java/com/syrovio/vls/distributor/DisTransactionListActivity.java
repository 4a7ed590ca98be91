/*
 * Loads a transaction list from the DisTransactionList service as soon as the screen is created,
 * passing an optional record count taken from the launching intent. The background task turns each
 * TR element of the XML reply into a map of nine string fields in getTransactionList.
 * onPostExecute then either binds that list to a RecyclerView adapter or, when it is empty, shows
 * a FailDialog with a no-record message. The task's Boolean result is not consulted, so only the
 * list contents decide what is shown.
 */
package com.syrovio.vls.distributor;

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
import com.syrovio.vls.adapter.DisTransactionListAdapter;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DisTransactionListActivity extends ArtActivity {

    RecyclerView rv_transaction_list;
    DisTransactionListAdapter disTransactionListAdapter;
    String count = "";
    XMLParser parser = new XMLParser();
    /**
     * The background task writes this list and onPostExecute reads it on the UI thread; AsyncTask
     * runs onPostExecute after doInBackground returns. The same list goes either to the adapter or
     * to FailDialog.
     */
    ArrayList<HashMap<String, String>> getTransactionList = new ArrayList<>();

    private AsyncTask<String, Integer, Boolean> async_task;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_transaction);
        initView();
    }

    private void initView() {
        rv_transaction_list = findViewById(R.id.rv_transaction_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // A LinearLayoutManager, vertical by default, gives one row per map in list order.
        rv_transaction_list.setLayoutManager(linearLayoutManager);

        // count stays empty when the intent carries no extras. It becomes the task's single
        // argument, read there as args[0].
        if (getIntent().getExtras() != null) {
            count = getIntent().getExtras().getString("Count");
        }

        // The request starts inside initView, so the list loads once per onCreate. Without
        // connectivity, NativeUtils.callNoInternetActivity is called and the task never runs.
        if (NetworkConnectivity.checkNow(this)) {
            async_task = new loadGetTransactionList().execute(count);
        } else {
            NativeUtils.callNoInternetActivity(this);
        }
    }

    private class loadGetTransactionList extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {

        ProgressDialog progressDialog;
        String response;

        @Override
        protected Boolean doInBackground(String... args) {
            PostData postData = new PostData(getApplicationContext());
            try {
                // args[0] is appended unencoded as the Nos value, so an empty count yields "Nos="
                // with nothing after it.
                response = postData.postData(NativeUtils.getShdPrefByKey(DisTransactionListActivity.this, "app_domain") + "GPRSService.asmx/DisTransactionList?uid=" + NativeUtils.getShdPrefByKey(DisTransactionListActivity.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(DisTransactionListActivity.this, "pwd") + "&rid=" + NativeUtils.getShdPrefByKey(DisTransactionListActivity.this, "rid") + "&Nos=" + args[0]);
                if (!response.equals("failed")) {
                    // The list is cleared only for a reply other than "failed", right before it is
                    // refilled, so it holds exactly that reply's TR rows.
                    getTransactionList.clear();
                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("TR");
                    // Each TR element yields one map keyed by the same nine tag names; for
                    // example, three TR elements give three adapter rows.
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        map.put("DATETIME", parser.getValue(e, "DATETIME"));
                        map.put("RETAILERID", parser.getValue(e, "RETAILERID"));
                        map.put("NETWORK", parser.getValue(e, "NETWORK"));
                        map.put("MOBILENO", parser.getValue(e, "MOBILENO"));
                        map.put("AMOUNT", parser.getValue(e, "AMOUNT"));
                        map.put("STATUS", parser.getValue(e, "STATUS"));
                        map.put("BALANCE", parser.getValue(e, "BALANCE"));
                        map.put("TRANSACTIONID", parser.getValue(e, "TRANSACTIONID"));
                        map.put("REMARKS", parser.getValue(e, "REMARKS"));
                        getTransactionList.add(map);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(DisTransactionListActivity.this, getString(R.string.please_try_again));
            }
            // This value is returned on every path, and onPostExecute checks the list instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // For example, a reply with no TR elements leaves the list empty. The list then
            // becomes a single MESSAGE entry, "No Record Found", and goes to FailDialog instead of
            // the adapter.
            if (!getTransactionList.isEmpty()) {
                disTransactionListAdapter = new DisTransactionListAdapter(DisTransactionListActivity.this, getTransactionList);
                rv_transaction_list.setAdapter(disTransactionListAdapter);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("MESSAGE", "No Record Found");
                getTransactionList.add(map);
                new FailDialog(DisTransactionListActivity.this, getTransactionList).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(DisTransactionListActivity.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

}
