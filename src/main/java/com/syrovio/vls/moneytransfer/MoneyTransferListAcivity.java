/*
 * Shows a list of money-transfer records fetched from the server for the current account. initView
 * sets up a vertical RecyclerView and, when online, starts a background task with the Count extra
 * as the Nos parameter; otherwise it opens the no-internet screen. The task fills the shared
 * moneyTransferList field with one map per TR element. onPostExecute then binds that list to a
 * MoneyTransferListAdapter, or shows a FailDialog holding a single No Record Found entry when
 * nothing came back. Request failures end in a toast and no list.
 */
package com.syrovio.vls.moneytransfer;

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
import com.syrovio.vls.adapter.MoneyTransferListAdapter;
import com.syrovio.vls.utils.ArtConstant;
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

public class MoneyTransferListAcivity extends ArtActivity {
    RecyclerView rv_money_transfer_list;
    String count = "";
    MoneyTransferListAdapter moneyTransferListAdapter;
    private AsyncTask<String, Integer, Boolean> async_task;
    XMLParser parser = new XMLParser();
    ArrayList<HashMap<String, String>> moneyTransferList = new ArrayList<HashMap<String, String>>();

    /**
     * The layout is passed to ArtActivity's two-argument onCreate instead of calling
     * setContentView here; the lint suppression covers this override not calling the one-argument
     * super method.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_money_transfer_list);
        initView();
        // initView has already started the task with its own read of Count, so this second read
        // only refreshes the field and does not change the request.
        if (getIntent().getExtras() != null)
            count = getIntent().getExtras().getString("Count");
    }

    private void initView() {
        rv_money_transfer_list = findViewById(R.id.rv_money_transfer_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MoneyTransferListAcivity.this);
        rv_money_transfer_list.setLayoutManager(mLayoutManager);
        // With no extras, count stays "" and the request goes out with an empty Nos value. If
        // extras exist but lack Count, getString yields null and string concatenation sends the
        // text null.
        if (getIntent().getExtras() != null)
            count = getIntent().getExtras().getString("Count");
        if (NetworkConnectivity.checkNow(MoneyTransferListAcivity.this))
            async_task = new loadMoneyTrasferStatus().execute(count);
        else
            NativeUtils.callNoInternetActivity(MoneyTransferListAcivity.this);
    }

    private class loadMoneyTrasferStatus extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                response = postData.postData(NativeUtils.getShdPrefByKey(MoneyTransferListAcivity.this, ArtConstant.APP_DOMAIN)
                        + ArtConstant.URL_MONEY_TRANSFER_LIST
                        + "uid=" + NativeUtils.getShdPrefByKey(MoneyTransferListAcivity.this, ArtConstant.UID)
                        + "&pwd=" + NativeUtils.getShdPrefByKey(MoneyTransferListAcivity.this, ArtConstant.PWD)
                        + "&rid=" + NativeUtils.getShdPrefByKey(MoneyTransferListAcivity.this, ArtConstant.RID)
                        + "&Nos=" + strings[0]);
                // moneyTransferList is cleared before parsing so a repeated run does not append to
                // old rows.
                if (!response.equals("failed")) {
                    moneyTransferList.clear();
                    NodeList nl = parser.getDomElement(response).getElementsByTagName("TR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        // Each TR element becomes one map holding the same eight child values
                        // under their tag names, kept in document order.
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        map.put("DATETIME", parser.getValue(e, "DATETIME"));
                        map.put("MOBILENO", parser.getValue(e, "MOBILENO"));
                        map.put("AMOUNT", parser.getValue(e, "AMOUNT"));
                        map.put("STATUS", parser.getValue(e, "STATUS"));
                        map.put("BALANCE", parser.getValue(e, "BALANCE"));
                        map.put("ACCOUNTNO", parser.getValue(e, "ACCOUNTNO"));
                        map.put("TRANSACTIONID", parser.getValue(e, "TRANSACTIONID"));
                        map.put("REMARKS", parser.getValue(e, "REMARKS"));
                        moneyTransferList.add(map);
                    }
                } else {
                    // Returning false here and after an IOException makes onPostExecute stop after
                    // dismissing the dialog, so neither the adapter nor the empty-list dialog
                    // appears.
                    NativeUtils.showToast(MoneyTransferListAcivity.this, getString(R.string.please_try_again));
                    return false;
                }


            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(MoneyTransferListAcivity.this, getString(R.string.please_try_again));
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null)
                progressDialog.dismiss();
            // The list was filled on the background thread; AsyncTask delivers onPostExecute on
            // the main thread after doInBackground finishes, so reading it here sees the parsed
            // rows.
            if (!aBoolean)
                return;
            if (!moneyTransferList.isEmpty()) {
                moneyTransferListAdapter = new MoneyTransferListAdapter(MoneyTransferListAcivity.this, moneyTransferList);
                rv_money_transfer_list.setAdapter(moneyTransferListAdapter);
            } else {
                // An empty successful reply becomes a one-entry list under the MESSAGE key, and
                // that same field is handed to FailDialog.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("MESSAGE", "No Record Found");
                moneyTransferList.add(map);
                FailDialog failDialog = new FailDialog(MoneyTransferListAcivity.this, moneyTransferList);
                failDialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(MoneyTransferListAcivity.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

}
