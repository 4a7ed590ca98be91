/*
 * Lets a distributor pick a retailer account, enter an amount and record a payment collected from
 * that retailer, with a list of recent payments below. Opening the screen loads recent payments
 * through loadRecentCollections. Tapping tv_ret_id runs callRetailerList, whose selection dialog
 * fills accountId. Tapping tv_done stamps date and amount and runs fetchWebId, whose onPostExecute
 * checks the inputs and then starts callPaymentCollection. The tasks share activity fields
 * (accountId, amount, date, webID, parser, responseMap). Each request builds a query-string URL
 * from the shared preferences "app_domain", "uid", "pwd" and "rid", and treats the literal
 * response "failed" as an error.
 */
package com.syrovio.vls.distributor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.R;
import com.syrovio.vls.SuccessDialog;
import com.syrovio.vls.adapter.RecentTransactionAdapter;
import com.syrovio.vls.interfaces.RetailerListInterface;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentCollection extends ArtActivity {
    // initialize
    private AsyncTask<String, Integer, Boolean> async_task;
    EditText edt_amount;
    TextView tv_done, tv_accountId, tv_ret_id;
    RetailerListDialog retailerListDialog;
    SwipeRefreshLayout srl_recent_transaction;
    /**
     * Writes day/month/year and then hours:minutes:seconds with no separator between year and
     * hour; the result goes into the TDate parameter unencoded.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyyHH:mm:ss");
    RecyclerView rv_recent_transfer_list;
    RecentTransactionAdapter recentTransactionAdapter;
    // string variables
    String amount = "", accountId = "", webID = "", date = "";
    // hash map
    ArrayList<HashMap<String, String>> responseMap = new ArrayList<>();
    // xml parser
    XMLParser parser = new XMLParser();
    /**
     * Activity-level map that callPaymentCollection writes RESULT into for every AIR node, so
     * every entry it appends is this same object.
     */
    HashMap<String, String> map = new HashMap<>();
    /**
     * retailerList is cleared before each fetch and again after a retailer is picked, so the
     * dialog only shows the latest server list.
     */
    ArrayList<HashMap<String, String>> retailerList = new ArrayList<>(),
            recentTranscations = new ArrayList<>();

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls ArtActivity's overload that also takes the layout id rather than the one-argument
        // onCreate.
        super.onCreate(savedInstanceState, R.layout.activity_payment_collection);
        initView();
    }

    private void initView() {
        tv_accountId = findViewById(R.id.tv_accountId);
        edt_amount = findViewById(R.id.edt_amount);
        tv_done = findViewById(R.id.tv_done);
        tv_ret_id = findViewById(R.id.tv_ret_id);
        srl_recent_transaction = findViewById(R.id.srl_recent_transaction);
        srl_recent_transaction.setEnabled(true);
        rv_recent_transfer_list = findViewById(R.id.rv_recent_transfer_list);
        // recyclerview layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_recent_transfer_list.setLayoutManager(layoutManager);
        srl_recent_transaction.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns the swipe spinner off at once, so the reload runs without a visible
                // refresh indicator.
                srl_recent_transaction.setRefreshing(false);
                if (NetworkConnectivity.checkNow(getApplicationContext())) {
                    // A fresh task instance is needed on every refresh because an AsyncTask can
                    // execute only once.
                    async_task = new loadRecentCollections().execute();
                } else {
                    NativeUtils.callNoInternetActivity(PaymentCollection.this);
                }
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPaymentRequest();
            }
        });
        tv_ret_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkConnectivity.checkNow(getApplicationContext())) {
                    async_task = new callRetailerList().execute();
                } else {
                    NativeUtils.callNoInternetActivity(PaymentCollection.this);
                }
            }
        });
        // Initial load of recent payments when the screen opens; with no network the no-internet
        // screen is shown instead.
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new loadRecentCollections().execute();
        } else {
            NativeUtils.callNoInternetActivity(this);
        }
    }

    private void callPaymentRequest() {
        // Guards against submitting before a retailer is chosen from the list dialog.
        if (!accountId.equals("")) {
            // The transaction time is taken at tap time, not when the server call is made.
            date = sdf.format(new Date());
            // Only spaces are escaped because the amount is placed straight into the URL; "1 000"
            // becomes "1%20000". Empty input stays "" and is rejected later in fetchWebId's
            // onPostExecute.
            amount = edt_amount.getText().toString().replaceAll(" ", "%20");
            fetchWebID();
        } else {
            Toast.makeText(this, "Please select account Id First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First step of a payment: a reference id must be obtained for the chosen retailer before the
     * collection itself can be posted.
     */
    private void fetchWebID() {
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new fetchWebId().execute();
        } else {
            NativeUtils.callNoInternetActivity(this);
        }
    }

    /**
     * Downloads the retailers linked to the logged-in rid and shows them in a RetailerListDialog
     * for picking one.
     */
    private class callRetailerList extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        ProgressDialog progressDialog;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(PaymentCollection.this, false);
            // Clearing here stops repeated taps from stacking duplicate retailers in the dialog.
            retailerList.clear();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                response = postData.postData(NativeUtils.getShdPrefByKey(PaymentCollection.this, "app_domain") + "GPRSService.asmx/NewRetailerList?uid=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "pwd") +
                        "&rid=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "rid"));
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response);
                    // Each TR element becomes one map with RETAILERID, RETAILERNAME and MAINBAL.
                    NodeList nl = doc.getElementsByTagName("TR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        map.put("RETAILERID", parser.getValue(e, "RETAILERID"));
                        map.put("RETAILERNAME", parser.getValue(e, "RETAILERNAME"));
                        map.put("MAINBAL", parser.getValue(e, "MAINBAL"));
                        retailerList.add(map);
                    }
                } else {
                    NativeUtils.showToast(PaymentCollection.this, getString(R.string.please_try_again));
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(PaymentCollection.this, getString(R.string.please_try_again));
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A false result skips the dialog, leaving the progress dialog dismissed and accountId
            // unchanged.
            if (!aBoolean) return;
            // The callback stores RetId as accountId, later sent as rid to FetchWebReferenceID,
            // and shows e.g. "R12 - Shop - 500" in tv_accountId.
            retailerListDialog = new RetailerListDialog(PaymentCollection.this, retailerList, new RetailerListInterface() {
                        @Override
                        public void onReceive(Dialog dialog, String RetId, String name, String balance) {
                            tv_accountId.setText(RetId + " - " + name + " - " + balance);
                            accountId = RetId;
                            tv_ret_id.setText(RetId);
                            dialog.dismiss();
                            // Emptied after a choice, so the next tap on tv_ret_id fetches the
                            // list again.
                            retailerList.clear();
                        }
                    }
            );
            retailerListDialog.show();
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * Posts the collection itself, sending webID as DID together with amount and the TDate taken
     * at tap time.
     */
    private class callPaymentCollection extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        ProgressDialog progressDialog;
        String response;

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                response = postData.postData(NativeUtils.getShdPrefByKey(PaymentCollection.this, "app_domain") + "GPRSService.asmx/DisPaymentCollection?uid=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "uid")
                        + "&pwd=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "pwd") + "&rid=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "rid") +
                        "&DID=" + webID + "&Amount=" + amount + "&TDate=" + date);
                if (!response.equals("failed")) {
                    // main node
                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // Every AIR node overwrites RESULT in the shared map, so the last node's
                        // value is what every appended entry shows.
                        map.put("RESULT", parser.getValue(e, "RESULT"));

                        responseMap.add(map);
                    }
                } else {
                    NativeUtils.showToast(PaymentCollection.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(PaymentCollection.this, getString(R.string.please_try_again));
            }
            // Always reports true; onPostExecute decides what to show from the contents of
            // responseMap alone.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(PaymentCollection.this, false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A SuccessDialog appears only when the first entry's RESULT contains "SUCCESS"; any
            // other outcome shows nothing here.
            if (!responseMap.isEmpty() && responseMap.get(0).get("RESULT").contains("SUCCESS")) {
                new SuccessDialog(PaymentCollection.this, responseMap).show();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * Loads recent payments and hands them to RecentTransactionAdapter. Each RESULT string is
     * split on '#' into positional fields.
     */
    private class loadRecentCollections extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        /**
         * Local to this task instance and handed to the adapter afterwards, so each refresh starts
         * from an empty list.
         */
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                response = postData.postData(NativeUtils.getShdPrefByKey(PaymentCollection.this, "app_domain") + "GPRSService.asmx/DoFetchRecentPayments?uid=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "pwd") +
                        "&RID=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "rid"));
                if (!response.equals("failed")) {
                    // main node
                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        // "A#B#C" gives message = {"A","B","C"}, stored under keys "0", "1" and
                        // "2"; the adapter reads fields by those index keys.
                        String[] message = parser.getValue(e, "RESULT").split("\\#");
                        for (int j = 0; j < message.length; j++) {
                            map.put(String.valueOf(j), message[j]);
                            rows.add(map);
                        }
                    }
                } else {
                    NativeUtils.showToast(PaymentCollection.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns true even after an IOException, so the adapter is always rebuilt, possibly
            // with an empty list.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The adapter is recreated on each load instead of being notified of changes.
            recentTranscations = rows;
            recentTransactionAdapter = new RecentTransactionAdapter(PaymentCollection.this, recentTranscations);
            rv_recent_transfer_list.setAdapter(recentTransactionAdapter);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * Asks FetchWebReferenceID for a reference id, sending the logged-in rid as orid and the
     * chosen accountId as rid. On completion it validates the inputs and chains into
     * callPaymentCollection.
     */
    private class fetchWebId extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(PaymentCollection.this, false);
            // Reset so an id from an earlier attempt is never reused; if it is still empty
            // afterwards, the fetch produced no id.
            webID = "";
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            if (webID != null) {
                try {
                    response = postData.postData(NativeUtils.getShdPrefByKey(PaymentCollection.this, "app_domain") + "GPRSService.asmx/FetchWebReferenceID?uid=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "uid") +
                            "&pwd=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "pwd") + "&orid=" + NativeUtils.getShdPrefByKey(PaymentCollection.this, "rid") + "&rid=" + accountId);
                    if (!response.equals("failed")) {
                        // main node
                        Document doc = parser.getDomElement(response);
                        NodeList nl = doc.getElementsByTagName("AIR");
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            // If several AIR nodes come back, the last one's RESULT becomes webID.
                            webID = parser.getValue(e, "RESULT");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Checks run in order: amount, then account, then webID. An empty amount flags the
            // field even when a webID was fetched, and only when all three are set is the payment
            // posted.
            if (!"".equals(amount)) {
                if (!"".equals(accountId)) {
                    if (!"".equals(webID)) {
                        if (NetworkConnectivity.checkNow(PaymentCollection.this)) {
                            async_task = new callPaymentCollection().execute();
                        } else {
                            NativeUtils.callNoInternetActivity(PaymentCollection.this);
                        }
                    } else {
                        Toast.makeText(PaymentCollection.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PaymentCollection.this, "Please select account Id First", Toast.LENGTH_SHORT).show();
                }
            } else {
                edt_amount.setError("Please Enter Valid Amount");
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }
}
