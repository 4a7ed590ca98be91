/*
 * Fetches a transfer list from the TransferList service when the screen opens, using only the four
 * stored credential values as query parameters. A background AsyncTask parses each TR element of
 * the XML reply into a six-field map held in getTransferList. onPostExecute, on the UI thread,
 * binds that list to a DistributorListAdapter or, if it is empty, shows a FailDialog carrying a
 * single no-record message. Which branch runs depends on the list alone, not on the task's Boolean
 * result.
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
import com.syrovio.vls.adapter.DistributorListAdapter;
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

public class DistributorTransferList extends ArtActivity {

    RecyclerView rv_transfer_list;
    DistributorListAdapter distributorListAdapter;
    XMLParser parser = new XMLParser();
    /**
     * This list is filled on the background thread and read in onPostExecute after doInBackground
     * finishes. When it is empty, the same list is reused to carry the no-record message.
     */
    ArrayList<HashMap<String, String>> getTransferList = new ArrayList<>();

    private AsyncTask<String, Integer, Boolean> async_task;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_distributor_trasnfer_list);
        initView();
    }

    private void initView() {
        rv_transfer_list = findViewById(R.id.rv_transfer_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_transfer_list.setLayoutManager(linearLayoutManager);
        // Loading starts from initView, once per onCreate. With no connectivity,
        // NativeUtils.callNoInternetActivity runs and no task is started.
        if (NetworkConnectivity.checkNow(this)) {
            async_task = new loadOutstandingList().execute();
        } else {
            NativeUtils.callNoInternetActivity(this);
        }

    }

    private class loadOutstandingList extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {

        ProgressDialog progressDialog;
        String response;

        @Override
        protected Boolean doInBackground(String... args) {
            PostData postData = new PostData(getApplicationContext());
            try {
                // No user input is sent. The URL is the stored app_domain followed by the service
                // path and the stored uid, pwd and rid values, all concatenated as returned.
                response = postData.postData(NativeUtils.getShdPrefByKey(DistributorTransferList.this, "app_domain") + "GPRSService.asmx/TransferList?uid=" + NativeUtils.getShdPrefByKey(DistributorTransferList.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(DistributorTransferList.this, "pwd") + "&rid=" + NativeUtils.getShdPrefByKey(DistributorTransferList.this, "rid"));
                if (!response.equals("failed")) {
                    // The list is emptied only when a reply other than "failed" arrives, so it
                    // ends up holding exactly that reply's TR rows.
                    getTransferList.clear();
                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("TR");
                    // Each TR element becomes one map with six keys. PREBAL and CURBAL are copied
                    // as text, and no arithmetic is done on them here.
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        map.put("DATETIME", parser.getValue(e, "DATETIME"));
                        map.put("RETAILERID", parser.getValue(e, "RETAILERID"));
                        map.put("AMOUNT", parser.getValue(e, "AMOUNT"));
                        map.put("CATEGORY", parser.getValue(e, "CATEGORY"));
                        map.put("PREBAL", parser.getValue(e, "PREBAL"));
                        map.put("CURBAL", parser.getValue(e, "CURBAL"));
                        getTransferList.add(map);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(DistributorTransferList.this, getString(R.string.please_try_again));
            }
            // The same value is returned on every path, so success or failure shows only through
            // the list contents.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // For example, two TR elements give a two-row adapter. Zero TR elements give a list of
            // one MESSAGE map, "No Record Found", shown in FailDialog.
            if (!getTransferList.isEmpty()) {
                distributorListAdapter = new DistributorListAdapter(DistributorTransferList.this, getTransferList);
                rv_transfer_list.setAdapter(distributorListAdapter);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("MESSAGE", "No Record Found");
                getTransferList.add(map);
                new FailDialog(DistributorTransferList.this, getTransferList).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(DistributorTransferList.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }
}
