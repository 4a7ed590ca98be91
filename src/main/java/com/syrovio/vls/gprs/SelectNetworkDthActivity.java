/*
 * Lets the user choose mobile or DTH recharge and lists recent transactions below. When a
 * connectivity check passes, onCreate and each pull-to-refresh start LoadToolbarValue. That task
 * requests DoFetchRecentTransactions with credentials read from shared preferences, splits each
 * AIR element's RESULT text on '#' into maps keyed by position, and on the UI thread binds them to
 * a new RecentTransactionAdapter. When the check fails, NativeUtils opens the no-internet screen
 * instead. Each image's destination depends on the network_spinner string resource.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.R;
import com.syrovio.vls.adapter.RecentTransactionAdapter;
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

public class SelectNetworkDthActivity extends ArtActivity {

    RecyclerView rv_recent_transactions;
    SwipeRefreshLayout srl_recent_transaction;
    /**
     * Set to false whenever a connectivity check fails before a fetch.
     */
    Boolean internetFlag = true;
    XMLParser parser = new XMLParser();
    /**
     * Replaced as a whole by each completed fetch in onPostExecute, not appended to.
     */
    ArrayList<HashMap<String, String>> recentTranscations = new ArrayList<HashMap<String, String>>();
    RecentTransactionAdapter recentTransactionAdapter;
    /**
     * Holds the most recently started fetch; a refresh overwrites it with a new task.
     */
    private AsyncTask<String, Integer, Boolean> async_task;
    ImageView img_dth,img_mobile;

    @Override
    @SuppressLint("MissingSuperCall")
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_select_network_dth);
        initView();
        // The fetch starts only when the connectivity check passes; otherwise the no-internet
        // screen is shown.
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new LoadToolbarValue().execute();
        } else {
            internetFlag = false;
            NativeUtils.callNoInternetActivity(SelectNetworkDthActivity.this);
        }
    }

    private void initView() {
        rv_recent_transactions = findViewById(R.id.rv_recent_transactions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_recent_transactions.setLayoutManager(layoutManager);
        img_mobile=findViewById(R.id.img_mobile);
        img_dth=findViewById(R.id.img_dth);

        img_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resource must equal "True" exactly, since equals is case-sensitive. On a
                // match RechargeActivity opens with operator "select" and activity "prepaid"; any
                // other value opens MobileNetwork.
                if (getString(R.string.network_spinner).equals("True")) {
                    Intent intent = new Intent(SelectNetworkDthActivity.this, RechargeActivity.class);
                    intent.putExtra("operator", "select");
                    intent.putExtra("activity","prepaid");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SelectNetworkDthActivity.this, MobileNetwork.class);
                    startActivity(intent);
                }
            }
        });

        img_dth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same switch for DTH, except that only the operator extra "select" is passed.
                if (getString(R.string.network_spinner).equals("True")) {
                    Intent intent = new Intent(SelectNetworkDthActivity.this, DTHRechargeActivity.class);
                    intent.putExtra("operator", "select");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SelectNetworkDthActivity.this, DTHNetwork.class);
                    startActivity(intent);
                }
            }
        });

        srl_recent_transaction = findViewById(R.id.srl_recent_transaction);
        srl_recent_transaction.setEnabled(true);
        srl_recent_transaction.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once, so the new fetch runs with no visible refresh
                // indicator.
                srl_recent_transaction.setRefreshing(false);
                if (NetworkConnectivity.checkNow(getApplicationContext())) {
                    async_task = new LoadToolbarValue().execute();
                } else {
                    internetFlag = false;
                    NativeUtils.callNoInternetActivity(SelectNetworkDthActivity.this);
                }
            }

        });
    }

    /**
     * Fetches the recent-transaction list; it ignores its params, and its only return is true.
     */
    private class LoadToolbarValue extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        /**
         * Each task builds its own list on the worker thread, so a refresh starts from empty
         * instead of adding to earlier rows.
         */
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... params) {
            PostData postData = new PostData(getApplicationContext());
            try {

                // The URL is plain concatenation, so app_domain must already end with a path
                // separator. Preference values go in unencoded, and sType and sMSP are sent empty.
                response = postData.postData(NativeUtils.getShdPrefByKey(SelectNetworkDthActivity.this,"app_domain")
                        + "GPRSService.asmx/DoFetchRecentTransactions?"
                        + "uid=" + NativeUtils.getShdPrefByKey(SelectNetworkDthActivity.this,"uid") + "&pwd=" + NativeUtils.getShdPrefByKey(SelectNetworkDthActivity.this,"pwd") + "&"
                        + "RID=" + NativeUtils.getShdPrefByKey(SelectNetworkDthActivity.this, "rid") + "&sType=&sMSP=");

                // A "failed" response leaves rows empty, and onPostExecute then binds an empty
                // list.
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response);

                    NodeList nl = doc.getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); ++i) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element element = (Element) nl.item(i);
                        String recent_result = parser.getValue(element, "RESULT");
                        // The '#' is escaped because split takes a regex. For example, "a#b#c"
                        // gives "a", "b", "c", while split drops trailing empty pieces, so "a#b#"
                        // gives only two.
                        String[] recent_trans = recent_result.split("\\#");
                        for (int j = 0; j < recent_trans.length; ++j) {
                            // Keys are the column positions as strings, "0", "1" and so on, which
                            // the adapter uses to look up each field.
                            map.put(String.valueOf(j), recent_trans[j]);
                            rows.add(map);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs on the UI thread, where the RecyclerView may be updated. A new adapter is built
            // each time rather than notifying the old one.
            recentTranscations = rows;
            recentTransactionAdapter = new RecentTransactionAdapter(SelectNetworkDthActivity.this, recentTranscations);
            rv_recent_transactions.setAdapter(recentTransactionAdapter);
        }

        @Override
        protected void onPreExecute() {
            // Does nothing beyond the superclass; no loading indicator is shown for this fetch.
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }
}
