/*
 * Fetches retailer rows from the GPRSService NewRetailerList endpoint and lists them, with a
 * search box that filters the rows by name. initView wires the search watcher and then starts
 * loadRetailerList if a connection is present, or opens the no-internet screen if not. The task
 * parses each TR element into a map in getRetailerList on a background thread. onPostExecute then
 * either attaches a RetailerListAdapter or shows a FailDialog. The search watcher reads
 * getRetailerList, so a search only finds rows that are already stored there.
 */
package com.syrovio.vls.distributor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.adapter.RetailerListAdapter;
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

public class RetailerListactivity extends ArtActivity {

     private AsyncTask<String,Integer,Boolean> async_task;

    XMLParser parser=new XMLParser();
    /**
     * Holds the full result of the load: filled in doInBackground, and given a single placeholder
     * MESSAGE row when the load returns nothing.
     */
    ArrayList<HashMap<String,String>> getRetailerList=new ArrayList<>();
    /**
     * Reused filter buffer that is cleared and refilled on every search edit.
     */
    ArrayList<HashMap<String,String>> filterRetailerList=new ArrayList<>();

    RetailerListAdapter retailerListAdapter;
    RecyclerView rv_retailer_list;

    TextView et_search;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is passed to ArtActivity's two-argument onCreate instead of calling
        // setContentView here.
        super.onCreate(savedInstanceState, R.layout.activity_retailer_activity);

        initView();
    }

    private void initView() {
        rv_retailer_list = findViewById(R.id.rv_retailer_list);
        et_search=findViewById(R.id.et_search);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        rv_retailer_list.setLayoutManager(mLinearLayoutManager);
        rv_retailer_list.isClickable();

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().toLowerCase();

                filterRetailerList.clear();
                for (int i = 0; i < getRetailerList.size(); i++) {
                    // Only RETAILERNAME is matched here, case-insensitively, so an ID typed into
                    // the box finds nothing unless it also appears in a name.
                    if (getRetailerList.get(i).get("RETAILERNAME").toLowerCase().contains(text)) {
                        filterRetailerList.add(getRetailerList.get(i));
                    }
                }

                rv_retailer_list.setLayoutManager(new LinearLayoutManager(RetailerListactivity.this));
                // Clearing the box refills filterRetailerList with every row, so the full list
                // comes back through this new adapter.
                retailerListAdapter = new RetailerListAdapter(RetailerListactivity.this, filterRetailerList);
                rv_retailer_list.setAdapter(retailerListAdapter);
                retailerListAdapter.notifyDataSetChanged();
            }
        });

        // Connectivity is checked once, when the view is set up, and the load is not retried
        // later.
        if (NetworkConnectivity.checkNow(this)) {

            async_task = new loadRetailerList().execute();

        } else {

            NativeUtils.callNoInternetActivity(RetailerListactivity.this);

        }

    }

    ///////////////////////////////// load retailer list ///////////////////////////

    private class loadRetailerList extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener{

        ProgressDialog progressDialog;

        String response;

        @Override
        protected Boolean doInBackground(String... strings) {

            PostData data=new PostData(getApplicationContext());

            try {
                // The query string is built from the shared-preference values stored under
                // app_domain, uid, pwd and rid.
                response =  data.postData(NativeUtils.getShdPrefByKey(RetailerListactivity.this, "app_domain") +"GPRSService.asmx/NewRetailerList?uid="+
                        NativeUtils.getShdPrefByKey(RetailerListactivity.this, "uid")+"&pwd="+ NativeUtils.getShdPrefByKey(RetailerListactivity.this, "pwd")
                        +"&rid="+NativeUtils.getShdPrefByKey(RetailerListactivity.this, "rid"));

                // When the response is the literal "failed", parsing is skipped and
                // getRetailerList is not touched, so on a first load onPostExecute sees an empty
                // list.
                if (!response.equals("failed")){

                    Element element;
                    // The list is cleared before parsing so that a repeated load does not append
                    // duplicate rows.
                    getRetailerList.clear();

                    Document document=parser.getDomElement(response);


                    NodeList nodeList=document.getElementsByTagName("TR");

                    // Each TR element becomes one map with five keys, using the same key names
                    // that RetailerListDialog looks up.
                    for (int p=0;p<nodeList.getLength();p++){

                        HashMap<String,String> map = new HashMap<>();

                        element=(Element)nodeList.item(p);

                        map.put("RETAILERID",parser.getValue(element,"RETAILERID"));
                        map.put("RETAILERNAME",parser.getValue(element,"RETAILERNAME"));
                        map.put("MAINBAL",parser.getValue(element,"MAINBAL"));
                        map.put("SPECIALBAL",parser.getValue(element,"SPECIALBAL"));
                        map.put("OUTSTANDING",parser.getValue(element,"OUTSTANDING"));

                        getRetailerList.add(map);

                    }


                }

            } catch (IOException e) {


                e.printStackTrace();
                NativeUtils.showToast(RetailerListactivity.this, getString(R.string.please_try_again));
            }

            // Always returns true, so onPostExecute ignores aBoolean and decides only by whether
            // getRetailerList is empty.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(progressDialog!=null)
                progressDialog.dismiss();

            if(!getRetailerList.isEmpty()){


                retailerListAdapter = new RetailerListAdapter(RetailerListactivity.this, getRetailerList);

                rv_retailer_list.setAdapter(retailerListAdapter);

            }else {
                // An empty result is replaced by a one-row list holding only MESSAGE, and that
                // list is what FailDialog receives.
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("MESSAGE","No Record Found");

                getRetailerList.add(hashMap);

                FailDialog failDialog=new FailDialog(RetailerListactivity.this,getRetailerList);
                failDialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ArtProgressDialog.show(RetailerListactivity.this, false);

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

}
