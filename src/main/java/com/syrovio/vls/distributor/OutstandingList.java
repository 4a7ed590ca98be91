/*
 * Requests the outstanding list from the DisOutstandingList service when the screen is created,
 * sending only the stored credential values. Its background AsyncTask maps each TR element of the
 * XML reply to three strings in getOutstandingList: the retailer ID, the retailer name and the
 * CURRENTOS value. onPostExecute then binds that shared list to an OutstadingListAdapter. If no
 * rows were read, it instead adds a "No Record Found" message to the list and shows a FailDialog.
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
import com.syrovio.vls.adapter.OutstadingListAdapter;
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

public class OutstandingList extends ArtActivity {

    RecyclerView rv_outstanding_list;
    OutstadingListAdapter outstadingListAdapter;
    XMLParser parser = new XMLParser();
    /**
     * doInBackground writes this list and onPostExecute reads it on the UI thread; AsyncTask runs
     * onPostExecute only after doInBackground returns.
     */
    ArrayList<HashMap<String, String>> getOutstandingList = new ArrayList<>();

    private AsyncTask<String, Integer, Boolean> async_task;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_outstanding_list);
        initView();
    }

    private void initView() {
        rv_outstanding_list = findViewById(R.id.rv_outstanding_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_outstanding_list.setLayoutManager(linearLayoutManager);
        // Starting the task in initView means the list loads once per onCreate. The no-internet
        // path calls NativeUtils.callNoInternetActivity and starts no task.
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
                // The URL carries only the app_domain, uid, pwd and rid values, unencoded, with
                // app_domain followed directly by the service path.
                response = postData.postData(NativeUtils.getShdPrefByKey(OutstandingList.this, "app_domain") + "GPRSService.asmx/DisOutstandingList?uid=" + NativeUtils.getShdPrefByKey(OutstandingList.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(OutstandingList.this, "pwd") + "&rid=" + NativeUtils.getShdPrefByKey(OutstandingList.this, "rid"));
                if (!response.equals("failed")) {
                    // The list is cleared only when a reply other than "failed" arrives, right
                    // before it is refilled from that reply's TR rows.
                    getOutstandingList.clear();
                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("TR");
                    // For example, three TR elements give three maps, each keyed RETAILERID,
                    // RETAILERNAME and CURRENTOS.
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        map.put("RETAILERID", parser.getValue(e, "RETAILERID"));
                        map.put("RETAILERNAME", parser.getValue(e, "RETAILERNAME"));
                        map.put("CURRENTOS", parser.getValue(e, "CURRENTOS"));
                        getOutstandingList.add(map);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(OutstandingList.this, getString(R.string.please_try_again));
            }
            // This value is returned on every path; onPostExecute does not read it and branches on
            // the list instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // If the list is empty after parsing, it receives one MESSAGE map and goes to
            // FailDialog. Otherwise a new adapter is built from the list and set on the
            // RecyclerView.
            if (!getOutstandingList.isEmpty()) {
                outstadingListAdapter = new OutstadingListAdapter(OutstandingList.this, getOutstandingList);
                rv_outstanding_list.setAdapter(outstadingListAdapter);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("MESSAGE", "No Record Found");
                getOutstandingList.add(map);
                new FailDialog(OutstandingList.this, getOutstandingList).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(OutstandingList.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

}
