/*
 * Looks up a retailer's recent transactions for a mobile number and shows them in a dialog. A
 * click on the status button reads the number, checks its length and connectivity, then starts
 * loadGetStatus. That task clears getList and shows a progress dialog on the UI thread, then
 * requests the TransactionList service and turns each TR element into a map in getList. Back on
 * the UI thread it shows either callAlertDialog's list over getList or a FailDialog. The inner
 * task loadtTransactionsStatus fills transcationsMap from AIR elements of the TransactionStatus
 * service.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TransactionStatus extends ArtActivity {

    EditText et_mobile_number;
    TextView tv_get_status;

    /**
     * Set on each click and read later by the background task when the request URL is built.
     */
    String mobileNumber = "";
    private AsyncTask<String, Integer, Boolean> async_task;
    XMLParser parser = new XMLParser();
    /**
     * Filled by loadtTransactionsStatus with one map per AIR element (DATETIME, AMOUNT, TRANID,
     * REASON) and cleared before each parse.
     */
    ArrayList<HashMap<String, String>> transcationsMap = new ArrayList<HashMap<String, String>>();
    /**
     * One list object shared by loadGetStatus, which writes it, and by GetListAdapter and
     * FailDialog, which receive it directly.
     */
    ArrayList<HashMap<String, String>> getList= new ArrayList<>();

    GetListAdapter getListAdapter;
    private Dialog dialog_status;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to ArtActivity's two-argument onCreate rather than to setContentView
        // here.
        super.onCreate(savedInstanceState,R.layout.activity_transaction_status);
        initViews();

    }

    public void initViews(){

        et_mobile_number=findViewById(R.id.et_mobile_number);
        tv_get_status=findViewById(R.id.tv_get_status);

        tv_get_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mobileNumber=et_mobile_number.getText().toString();
                // Requires at least two characters, so "5" shows the toast while "55" starts a
                // lookup; digits are not checked.
                if (mobileNumber.length()>1) {
                    // Without a connection no task starts and the no-internet screen opens
                    // instead.
                    if (NetworkConnectivity.checkNow(getApplicationContext())) {
                        async_task = new loadGetStatus().execute();
                    }else {
                        NativeUtils.callNoInternetActivity(TransactionStatus.this);
                    }
                }else {
                    Toast.makeText(TransactionStatus.this,"Please Enter Valid Phone Number",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private class loadtTransactionsStatus extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener{

        String response;
        ProgressDialog progressDialog;


        @Override
        protected Boolean doInBackground(String... strings) {


            PostData call = new PostData(getApplicationContext());

            try {


                // The base address comes from the "app_domain" preference, and uid, pwd, rid and
                // the typed number are appended as query values.
                response = call.postData(NativeUtils.getShdPrefByKey(TransactionStatus.this, "app_domain") +
                        "GPRSService.asmx/TransactionStatus?uid="+
                        NativeUtils.getShdPrefByKey(TransactionStatus.this, "uid")+"&pwd=" +
                        NativeUtils.getShdPrefByKey(TransactionStatus.this, "pwd")+"&RID=" +
                        NativeUtils.getShdPrefByKey(TransactionStatus.this, "rid")+"&MobileNo=" +
                        mobileNumber);

                // The literal "failed" marks a failed request; any other text is parsed as XML.
                if (!response.equals("failed")) {
                    transcationsMap.clear();

                    // Each AIR element yields one map holding four child values, in document
                    // order.
                    Document doc = parser.getDomElement(response);
                    NodeList xmlData = doc.getElementsByTagName("AIR");

                    for (int i = 0; i < xmlData.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) xmlData.item(i);

                        map.put("DATETIME", parser.getValue(e, "DATETIME"));
                        map.put("AMOUNT", parser.getValue(e, "AMOUNT"));
                        map.put("TRANID", parser.getValue(e, "TRANID"));
                        map.put("REASON", parser.getValue(e, "REASON"));
                        transcationsMap.add(map);
                    }

                } else {
                    NativeUtils.showToast(TransactionStatus.this, getString(R.string.please_try_again));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The flag is true on every path, so onPostExecute cannot tell success from failure by
            // it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (transcationsMap!=null) {
                callAlertDialog();
            }else{
                Toast.makeText(TransactionStatus.this,R.string.no_data_found,Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the UI thread before doInBackground and dismissed in onPostExecute; the
            // null check there guards the dismiss.
            progressDialog = ArtProgressDialog.show(TransactionStatus.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }


    /**
     * Builds a full-width dialog whose RecyclerView lists getList through a new GetListAdapter on
     * each call.
     */
    private void callAlertDialog() {

        dialog_status = new Dialog(this);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of it.
        dialog_status.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_status.setContentView(R.layout.dialog_transation_status);
        dialog_status.setTitle("");
        Window window = dialog_status.getWindow();
        // Widens the dialog to the screen width while its height follows the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_status.show();

        RecyclerView rv_transaction_status = dialog_status.findViewById(R.id.rv_transaction_status);
        rv_transaction_status.setLayoutManager(new LinearLayoutManager(TransactionStatus.this));

        // The adapter gets getList itself, so rows added to that list later appear only after the
        // adapter is notified.
        getListAdapter=new GetListAdapter(TransactionStatus.this,getList);
        rv_transaction_status.setAdapter(getListAdapter);

    }


    private class loadGetStatus extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener{

        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData call = new PostData(getApplicationContext());
            try {
                // Same credential preferences as the other task, plus Nos=10 and the typed number,
                // sent to the TransactionList service.
                response = call.postData(NativeUtils.getShdPrefByKey(TransactionStatus.this, "app_domain") +
                        "GPRSService.asmx/TransactionList?uid="+
                        NativeUtils.getShdPrefByKey(TransactionStatus.this, "uid")+"&pwd=" +
                        NativeUtils.getShdPrefByKey(TransactionStatus.this, "pwd")+"&rid=" +
                        NativeUtils.getShdPrefByKey(TransactionStatus.this, "rid")+"&Nos=10&MobileNo="+
                        mobileNumber);

                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response);
                    // Each TR element becomes one row of eight fields; two TR elements give two
                    // rows in getList.
                    NodeList xmlData = doc.getElementsByTagName("TR");

                    for (int i = 0; i < xmlData.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) xmlData.item(i);

                        map.put("DATETIME", parser.getValue(e, "DATETIME"));
                        map.put("NETWORK", parser.getValue(e, "NETWORK"));
                        map.put("MOBILENO", parser.getValue(e, "MOBILENO"));
                        map.put("AMOUNT", parser.getValue(e, "AMOUNT"));
                        map.put("STATUS", parser.getValue(e, "STATUS"));
                        map.put("BALANCE", parser.getValue(e, "BALANCE"));
                        map.put("TRANSACTIONID", parser.getValue(e, "TRANSACTIONID"));
                        map.put("REMARKS", parser.getValue(e, "REMARKS"));

                        // Rows are only appended here; the clear in onPreExecute keeps one
                        // lookup's rows from mixing with the last.
                        getList.add(map);
                    }

                } else {
                    NativeUtils.showToast(TransactionStatus.this, getString(R.string.please_try_again));
                }


            } catch (IOException e) {
                e.printStackTrace();
                // The toast is shown after the exception, and getList stays empty, which leads
                // onPostExecute to the no-record branch.
                NativeUtils.showToast(TransactionStatus.this, getString(R.string.please_try_again));
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // An empty list covers a "failed" reply, an IOException or a reply without TR
            // elements.
            if (!getList.isEmpty()) {
                callAlertDialog();
            }else{
                // The placeholder MESSAGE row goes into getList itself and is removed by the next
                // run's onPreExecute.
                HashMap<String,String> map=new HashMap<>();
                map.put("MESSAGE","No Record Found");
                getList.add(map);
                FailDialog failDialog=new FailDialog(TransactionStatus.this,getList);
                failDialog.show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, dropping earlier rows and any earlier "No
            // Record Found" entry.
            getList.clear();

            progressDialog = ArtProgressDialog.show(TransactionStatus.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }

    }

}
