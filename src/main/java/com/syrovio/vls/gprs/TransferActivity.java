/*
 * Lets the logged-in retailer transfer an entered amount of stock, guarded by an optional
 * transaction password. The transfer button reads the amount; with no stored "tpass" preference
 * callTransfer starts at once, otherwise showPinDialog starts it only after the typed PIN matches.
 * callTransfer posts an OWNStockTransfer request, copies each AIR element's RESULT into the shared
 * map and collects it in responseMap. Back on the UI thread a RESULT containing "SUCCESS" opens
 * SuccessDialog, and anything else adds a retry message and opens FailDialog. Both responseMap and
 * map are activity fields reused by every transfer.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class TransferActivity extends ArtActivity {

    TextView tv_retailer_name, tv_transfer;
    EditText et_amount;
    /**
     * A new dialog is built on each showPinDialog call, replacing the field's earlier value.
     */
    public Dialog pinDialog;
    String amount = "";
    private AsyncTask<String, Integer, Boolean> async_task;
    /**
     * Holds the parsed reply of the latest transfer; callTransfer clears it before each request.
     */
    ArrayList<HashMap<String, String>> responseMap = new ArrayList<>();
    XMLParser parser = new XMLParser();

    /**
     * A single map instance shared by all parsing and by the failure message, so every entry in
     * responseMap refers to this same object.
     */
    HashMap<String, String> map = new HashMap<>();

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_transfer);

        initView();
    }

    private void initView() {

        tv_retailer_name = findViewById(R.id.tv_retailer_name);
        tv_transfer = findViewById(R.id.tv_transfer);
        et_amount = findViewById(R.id.et_amount);

        // The retailer label shows the stored "uid" preference.
        tv_retailer_name.setText(NativeUtils.getShdPrefByKey(TransferActivity.this, "uid"));
        tv_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                amount = et_amount.getText().toString();

                // An empty amount does nothing, with no message; other text is sent as typed.
                if (!amount.equals("")) {
                    // An empty stored "tpass" means no PIN is set, so the transfer skips the PIN
                    // dialog.
                    if (NativeUtils.getShdPrefByKey(TransferActivity.this, "tpass").equals("")) {
                        if (NetworkConnectivity.checkNow(TransferActivity.this)) {
                            async_task = new callTransfer().execute(amount);
                        } else {
                            NativeUtils.callNoInternetActivity(TransferActivity.this);
                        }
                    } else {
                        showPinDialog();
                    }
                }
            }
        });


    }

    // Asks for the transaction password before the transfer
    private void showPinDialog() {
        pinDialog = new Dialog(TransferActivity.this);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.setContentView(R.layout.dialog_pin_enter);
        pinDialog.setTitle("");
        Window window = pinDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pinDialog.show();

        final EditText et_pin = pinDialog.findViewById(R.id.et_pin);
        TextView tv_cancel = pinDialog.findViewById(R.id.tv_cancel);
        final TextView tv_done = pinDialog.findViewById(R.id.tv_done);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed PIN must equal the stored "tpass" exactly, including case and spacing.
                if (et_pin.getText().toString().equals(NativeUtils.getShdPrefByKey(
                        TransferActivity.this, "tpass"))) {

                    if (NetworkConnectivity.checkNow(TransferActivity.this)) {

                        async_task = new callTransfer().execute(amount);
                    } else {
                        NativeUtils.callNoInternetActivity(TransferActivity.this);
                    }

                    // The PIN dialog closes after a match whether or not the network check let the
                    // transfer start.
                    pinDialog.dismiss();


                } else {
                    // A fresh one-entry list is built here so the wrong-PIN message does not touch
                    // responseMap.
                    HashMap<String,String> message=new HashMap<>();
                    ArrayList<HashMap<String,String>> messages=new ArrayList<>();
                    message.put("MESSAGE","Enter Pin is Wrong Please Try Again !!!.");
                    messages.add(message);
                    FailDialog failDialog=new FailDialog(TransferActivity.this,messages);
                    failDialog.show();
                    pinDialog.dismiss();
                }


            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinDialog.dismiss();
            }
        });

    }


    private class callTransfer extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {

        ProgressDialog progressDialog;
        String response;

        @Override
        protected Boolean doInBackground(String... strings) {

            PostData call = new PostData(getApplicationContext());

            // results of an earlier transfer must not decide this one
            responseMap.clear();

            try {
                // The "rid" preference fills both the rid and DID parameters, strings[0] is the
                // amount passed to execute, and "tpass" is sent as TPass.
                response = call.postData(NativeUtils.getShdPrefByKey(TransferActivity.this, "app_domain") +
                        "GPRSService.asmx/OWNStockTransfer?uid=" +
                        NativeUtils.getShdPrefByKey(TransferActivity.this, "uid") + "&pwd=" +
                        NativeUtils.getShdPrefByKey(TransferActivity.this, "pwd") + "&rid=" +
                        NativeUtils.getShdPrefByKey(TransferActivity.this, "rid") + "&DID=" +
                        NativeUtils.getShdPrefByKey(TransferActivity.this, "rid") + "&RawAmount=" +
                        strings[0] + "&TPass=" +
                        NativeUtils.getShdPrefByKey(TransferActivity.this, "tpass"));

                // A "failed" reply leaves responseMap empty, which sends onPostExecute to the
                // failure branch.
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response);
                    NodeList xmlData = doc.getElementsByTagName("AIR");

                    for (int i = 0; i < xmlData.getLength(); i++) {
                        Element e = (Element) xmlData.item(i);
                        // Each AIR element overwrites RESULT in the shared map, so two elements
                        // add that map twice and both entries carry the second RESULT.
                        map.put("RESULT", parser.getValue(e, "RESULT"));

                        responseMap.add(map);
                    }


                } else {
                    NativeUtils.showToast(TransferActivity.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // An empty responseMap yields null, e.g. after an IOException, and null goes to the
            // failure branch.
            String result = responseMap.isEmpty() ? null : responseMap.get(0).get("RESULT");

            // A substring match, so a RESULT such as "TRANSFER SUCCESS" counts as success.
            if (result != null && result.contains("SUCCESS")) {
                SuccessDialog success = new SuccessDialog(TransferActivity.this, responseMap);
                success.show();
            } else {
                // MESSAGE is added to the shared map, which may still hold a RESULT, and the map
                // is appended again before FailDialog reads the list.
                map.put("MESSAGE", "Please Try Again !!!.");
                responseMap.add(map);
                FailDialog failDialog = new FailDialog(TransferActivity.this, responseMap);
                failDialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ArtProgressDialog.show(TransferActivity.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }

}
