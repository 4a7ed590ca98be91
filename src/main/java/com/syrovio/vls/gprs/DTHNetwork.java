/*
 * Shows six DTH operator logos that each open DTHRechargeActivity, and below them a list of recent
 * transactions loaded from a web service. The transaction list loads on create and again on each
 * swipe-to-refresh, but only when NetworkConnectivity reports a connection; otherwise the
 * no-internet screen opens. The loader runs in the background, builds its request from stored
 * shared-preference values, and turns each AIR element of the XML reply into a map. On the UI
 * thread it then replaces recentTranscations and attaches a new adapter to the RecyclerView.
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

public class DTHNetwork extends ArtActivity {

    RecyclerView rv_recent_transactions;
    ImageView img_airtel, img_sundirect, img_tatasky, img_bigtv, img_dishtv, img_videocon;
    SwipeRefreshLayout srl_recent_transaction;
    RecentTransactionAdapter recentTransactionAdapter;


    XMLParser parser = new XMLParser();
    /**
     * Replaced as a whole by each finished load rather than appended to, so it only ever holds the
     * rows of the latest completed request.
     */
    ArrayList<HashMap<String, String>> recentTranscations = new ArrayList<>();
    /**
     * Holds only the most recently started loader; a refresh overwrites it without touching any
     * earlier task, which keeps running.
     */
    private AsyncTask<String, Integer, Boolean> async_task;

    /**
     * The lint check is suppressed because onCreate goes through ArtActivity's two-argument
     * onCreate, which takes the layout id, instead of the one-argument super call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_dth_network);
        // Must run before any load starts, since onPostExecute sets the adapter on
        // rv_recent_transactions, which initView looks up.
        initView();
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new loadRecentTransactions().execute();
        } else {
            NativeUtils.callNoInternetActivity(DTHNetwork.this);
        }

    }

    private void initView() {
        img_airtel = findViewById(R.id.img_airtel);
        img_sundirect = findViewById(R.id.img_sundirect);
        img_tatasky = findViewById(R.id.img_tatasky);
        img_bigtv = findViewById(R.id.img_bigtv);
        img_dishtv = findViewById(R.id.img_dishtv);
        img_videocon = findViewById(R.id.img_videocon);

        srl_recent_transaction = findViewById(R.id.srl_recent_transaction);
        srl_recent_transaction.setEnabled(true);
        srl_recent_transaction.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once rather than when the load finishes, because the
                // task itself shows no progress.
                srl_recent_transaction.setRefreshing(false);
                if (NetworkConnectivity.checkNow(getApplicationContext())) {
                    async_task = new loadRecentTransactions().execute();
                } else {
                    NativeUtils.callNoInternetActivity(DTHNetwork.this);
                }
            }
        });
        rv_recent_transactions = findViewById(R.id.rv_recent_transactions);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // The RecyclerView needs a layout manager before it can lay out the adapter that a load
        // sets later.
        rv_recent_transactions.setLayoutManager(llm);

        // The six logo listeners differ only in the operator code passed under the "operator"
        // extra, which DTHRechargeActivity receives in its Intent.
        img_airtel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DTHNetwork.this, DTHRechargeActivity.class);
                i.putExtra("operator", "airteldth");
                startActivity(i);
            }
        });
        img_sundirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DTHNetwork.this, DTHRechargeActivity.class);
                i.putExtra("operator", "sundirectdth");
                startActivity(i);
            }
        });
        img_tatasky.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DTHNetwork.this, DTHRechargeActivity.class);
                i.putExtra("operator", "tataskydth");
                startActivity(i);
            }
        });
        img_bigtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DTHNetwork.this, DTHRechargeActivity.class);
                i.putExtra("operator", "bigtvdth");
                startActivity(i);
            }
        });
        img_dishtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DTHNetwork.this, DTHRechargeActivity.class);
                i.putExtra("operator", "dishtvdth");
                startActivity(i);
            }
        });
        img_videocon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DTHNetwork.this, DTHRechargeActivity.class);
                i.putExtra("operator", "videocondth");
                startActivity(i);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    /**
     * Each run is a fresh instance, so response and rows start empty every time. The String
     * parameters are not used, and onCancel does nothing.
     */
    private class loadRecentTransactions extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread. It swaps in the whole row list and builds a fresh adapter
            // instead of notifying the old one.
            recentTranscations = rows;
            recentTransactionAdapter = new RecentTransactionAdapter(DTHNetwork.this, recentTranscations);
            rv_recent_transactions.setAdapter(recentTransactionAdapter);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData downloader = new PostData(getApplicationContext());
            try {
                // The URL is app_domain followed by the service path, with uid, pwd and rid read
                // from shared preferences. sType is fixed at 1 and sMSP is left empty.
                response = downloader.postData(NativeUtils.getShdPrefByKey(DTHNetwork.this, "app_domain") + "GPRSService.asmx/DoFetchRecentTransactions?uid=" + NativeUtils.getShdPrefByKey(DTHNetwork.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(DTHNetwork.this, "pwd") + "&RID=" + NativeUtils.getShdPrefByKey(DTHNetwork.this, "rid") + "&sType=1&sMSP=");
                // postData signals failure with the literal string "failed"; any other reply is
                // parsed as XML.
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response);
                    // Each AIR element becomes one map of its RESULT parts.
                    NodeList nl = doc.getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        // RESULT holds the recent transactions separated by '#'; row j shows key j
                        String[] splitted = parser.getValue(e, "RESULT").split("\\#");
                        // Keys are the part indexes as strings, so a RESULT of "a#b#c" gives
                        // {"0"="a", "1"="b", "2"="c"}.
                        for (int j = 0; j < splitted.length; j++) {
                            map.put(String.valueOf(j), splitted[j]);
                            rows.add(map);
                        }
                    }
                } else {
                    NativeUtils.showToast(DTHNetwork.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                // The exception is only logged. rows keeps whatever was added before it, possibly
                // nothing, and onPostExecute still shows that.
                e.printStackTrace();
            }
            // Returns true on every path. onPostExecute uses rows, not this value, so a failed
            // load simply shows an empty or partial list.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }
}
