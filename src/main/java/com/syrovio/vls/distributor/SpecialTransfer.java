/*
 * Moves an entered amount through the DisSpecialTransfer endpoint while showing the main and
 * special balances. initView starts getMainBal and getSplBal back to back, each behind its own
 * connectivity check and with its own progress dialog. Each balance task writes its own String
 * field, main_bal or spl_bal, and updates the matching label only when a value was parsed. Tapping
 * tv_transfer runs callTransfer when the amount field is not empty. Its result is collected in
 * responseMap through the shared map and then shown in a SuccessDialog or a FailDialog.
 */
package com.syrovio.vls.distributor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.SuccessDialog;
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

public class SpecialTransfer extends ArtActivity {

    private AsyncTask<String,Integer,Boolean> async_task;

    TextView tv_dist_mainbal,tv_dist_splbal,tv_transfer;
    EditText edt_amount;

    /**
     * Start out as empty strings, and a balance label is only updated once its field differs from
     * "".
     */
    String amount="",main_bal="",spl_bal="";

    ArrayList<HashMap<String,String>> responseMap=new ArrayList<>();
    XMLParser parser=new XMLParser();
    /**
     * One map instance is used for both RESULT and MESSAGE, and every entry that callTransfer adds
     * to responseMap is this same object.
     */
    HashMap<String,String> map=new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_special_transfer);

        initView();
    }

    private void initView() {
        tv_dist_mainbal =findViewById(R.id.tv_dist_mainbal);
        tv_dist_splbal =findViewById(R.id.tv_dist_splbal);
        tv_transfer =findViewById(R.id.tv_transfer);

        edt_amount =findViewById(R.id.edt_amount);

        // Each balance request has its own check, so when offline callNoInternetActivity runs once
        // per balance.
        if (NetworkConnectivity.checkNow(this)) {

            async_task = new getMainBal().execute();

        } else {

            NativeUtils.callNoInternetActivity(this);

        }

        if (NetworkConnectivity.checkNow(this)) {

            // This overwrites async_task, so the field holds getSplBal while getMainBal keeps
            // running.
            async_task = new getSplBal().execute();

        } else {

            NativeUtils.callNoInternetActivity(this);

        }

        tv_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at tap time and stored in the field that callTransfer's doInBackground
                // appends to the URL.
                amount=edt_amount.getText().toString();

                // Only an empty field is rejected here, and it gets an inline error on edt_amount.
                if (amount.length()!=0){

                    if (NetworkConnectivity.checkNow(SpecialTransfer.this)) {

                        async_task = new callTransfer().execute();

                    } else {

                        NativeUtils.callNoInternetActivity(SpecialTransfer.this);

                    }

                }else {
                    edt_amount.setError("Please Enter Amount");
                }

            }
        });

    }

    ////////////////////// Transfer api call ////////////////////////////////

    private class callTransfer extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener{

        ProgressDialog progressDialog;

        String response;

        @Override
        protected Boolean doInBackground(String... strings) {

            PostData data=new PostData(getApplicationContext());

            try {
                // Uses the same shared-preference parameters as the balance calls, plus the amount
                // text appended exactly as typed.
                response =  data.postData(NativeUtils.getShdPrefByKey(SpecialTransfer.this, "app_domain") +"GPRSService.asmx/DisSpecialTransfer?uid="+
                        NativeUtils.getShdPrefByKey(SpecialTransfer.this, "uid")+"&pwd="+ NativeUtils.getShdPrefByKey(SpecialTransfer.this, "pwd")
                        +"&rid="+NativeUtils.getShdPrefByKey(SpecialTransfer.this, "rid")+"&amount="+amount);

                if (!response.equals("failed")){

                    Element element;
                    Document document=parser.getDomElement(response);
                    // Each AIR element's RESULT overwrites the shared map's RESULT and the map is
                    // appended again, so with two AIR nodes both entries show the last RESULT.
                    NodeList nodeList=document.getElementsByTagName("AIR");

                    for (int p=0;p<nodeList.getLength();p++){

                        element=(Element)nodeList.item(p);
                        map.put("RESULT",parser.getValue(element,"RESULT"));
                        responseMap.add(map);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(progressDialog!=null)
                progressDialog.dismiss();

            // Success needs a non-empty responseMap whose first entry's RESULT contains the
            // substring "TRANS"; otherwise the FailDialog branch runs.
            if (!responseMap.isEmpty() && responseMap.get(0).get("RESULT").contains("TRANS")){
                SuccessDialog successDialog=new SuccessDialog(SpecialTransfer.this,responseMap);
                successDialog.show();

            }else {
                // MESSAGE is written into that same shared map, so every row already in
                // responseMap also carries this key when FailDialog gets the list.
                map.put("MESSAGE","Please Try Again !!!.");
                responseMap.add(map);
                FailDialog failDialog=new FailDialog(SpecialTransfer.this,responseMap);
                failDialog.show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ArtProgressDialog.show(SpecialTransfer.this, false);

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    ///////////////////////////////// Main balance Api call ////////////////////////////////

    private class getMainBal extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener{

        ProgressDialog progressDialog;

        String response;

        @Override
        protected Boolean doInBackground(String... strings) {

            PostData data=new PostData(getApplicationContext());

            try {
                // Calls DisGetAccountMainBalance with the same uid, pwd and rid preference values.
                response =  data.postData(NativeUtils.getShdPrefByKey(SpecialTransfer.this, "app_domain") +"GPRSService.asmx/DisGetAccountMainBalance?uid="+
                        NativeUtils.getShdPrefByKey(SpecialTransfer.this, "uid")+"&pwd="+ NativeUtils.getShdPrefByKey(SpecialTransfer.this, "pwd")
                        +"&rid="+NativeUtils.getShdPrefByKey(SpecialTransfer.this, "rid"));

                if (!response.equals("failed")){

                    Element element;

                    Document document=parser.getDomElement(response);

                    NodeList nodeList=document.getElementsByTagName("AIR");

                    // When several AIR elements arrive, main_bal keeps the RESULT of the last one.
                    for (int p=0;p<nodeList.getLength();p++){

                        element=(Element)nodeList.item(p);


                        main_bal=parser.getValue(element,"RESULT");


                     }



                }
            } catch (IOException e) {


                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(progressDialog!=null)
                progressDialog.dismiss();

            // main_bal is still "" when the response was "failed", had no AIR elements or the
            // request threw, and in those cases the label keeps its previous text.
            if (!"".equals(main_bal)){
                tv_dist_mainbal.setText(main_bal);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // getMainBal and getSplBal each show their own progress dialog, so two can be open at
            // once and each task dismisses only its own.
            progressDialog = ArtProgressDialog.show(SpecialTransfer.this, false);

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    ///////////////////////////////// Spl balance Api call ////////////////////////////////

    private class getSplBal extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener{

        ProgressDialog progressDialog;

        String response;

        @Override
        protected Boolean doInBackground(String... strings) {

            PostData data=new PostData(getApplicationContext());

            try {
                // Calls DisGetAccountSpecialBalance with the same parameters that getMainBal uses.
                response =  data.postData(NativeUtils.getShdPrefByKey(SpecialTransfer.this, "app_domain") +"GPRSService.asmx/DisGetAccountSpecialBalance?uid="+
                        NativeUtils.getShdPrefByKey(SpecialTransfer.this, "uid")+"&pwd="+ NativeUtils.getShdPrefByKey(SpecialTransfer.this, "pwd")
                        +"&rid="+NativeUtils.getShdPrefByKey(SpecialTransfer.this, "rid"));

                if (!response.equals("failed")){

                    Element element;

                    Document document=parser.getDomElement(response);

                    NodeList nodeList=document.getElementsByTagName("AIR");

                    for (int p=0;p<nodeList.getLength();p++){

                        element=(Element)nodeList.item(p);

                        // As with main_bal, the last AIR element's RESULT wins.
                        spl_bal=parser.getValue(element,"RESULT");

                    }



                }
            } catch (IOException e) {


                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(progressDialog!=null)
                progressDialog.dismiss();

            // The label is left unchanged when no RESULT was parsed into spl_bal.
            if (!"".equals(spl_bal)){
                tv_dist_splbal.setText(spl_bal);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ArtProgressDialog.show(SpecialTransfer.this, false);

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

}
