/*
 * Collects eight retailer-account fields from a form, checks that none is blank, and sends them
 * with stored credentials as query parameters of a RegisterCustomer URL passed to PostData on a
 * background AsyncTask. The click handler copies the inputs into the activity's string fields, and
 * the task reads those fields when it builds the URL, so they must be set before the task starts.
 * The XML reply counts as success only when its first AIR element has RESULT equal to SUCCESS. The
 * task's Boolean result then chooses between a retry toast and a SuccessDialog.
 */
package com.syrovio.vls.distributor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.R;
import com.syrovio.vls.SuccessDialog;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountCreation extends ArtActivity{

    EditText et_shop_name, et_retailer_id, et_contact_number, et_transaction_number, et_flatcommison, et_user_name, et_user_password, et_user_tran_password;
    TextView tv_continue;

    /**
     * These are filled from the form on each click and read by the background task when it builds
     * the request URL.
     */
    String retailerId = "", shop_name = "", contact_number = "", transaction_number = "", flatcommsion = "";
    String user_name = "", tran_password = "", user_password = "";

    XMLParser parser = new XMLParser();
    ArrayList<HashMap<String, String>> resultMap = new ArrayList<>();

    private AsyncTask<String, Integer, Boolean> async_task;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ArtActivity's onCreate receives the layout id here, and initView's findViewById calls
        // rely on that layout containing these ids.
        super.onCreate(savedInstanceState, R.layout.activity_account_creation);
        initView();
    }

    private void initView() {
        et_shop_name = findViewById(R.id.et_shop_name);
        et_retailer_id = findViewById(R.id.et_retailer_id);
        et_contact_number = findViewById(R.id.et_contact_number);
        et_transaction_number = findViewById(R.id.et_transaction_number);
        et_flatcommison = findViewById(R.id.et_flatcommison);
        tv_continue = findViewById(R.id.tv_continue);
        et_user_name = findViewById(R.id.et_user_name);
        et_user_password = findViewById(R.id.et_user_password);
        et_user_tran_password = findViewById(R.id.et_user_tran_password);

        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are encoded when they are put into the request URL
                shop_name = et_shop_name.getText().toString();
                retailerId = et_retailer_id.getText().toString();
                contact_number = et_contact_number.getText().toString();
                transaction_number = et_transaction_number.getText().toString();
                flatcommsion = et_flatcommison.getText().toString();
                user_name = et_user_name.getText().toString();
                user_password = et_user_password.getText().toString();
                tran_password = et_user_tran_password.getText().toString();

                // The checks run in a fixed order that starts with the retailer ID, and only the
                // first blank field gets an error. A form with both the retailer ID and the
                // contact number empty marks only the retailer ID field. Whitespace-only input is
                // not equal to "", so it passes.
                if (retailerId.equals("")) {
                    et_retailer_id.setError("Please enter RetailerID");
                } else if (shop_name.equals("")) {
                    et_shop_name.setError("Please enter Shop Name");
                } else if (contact_number.equals("")) {
                    et_contact_number.setError("Please enter Contact Number");
                } else if (transaction_number.equals("")) {
                    et_transaction_number.setError("Please Enter Transaction Number");
                } else if (flatcommsion.equals("")) {
                    et_flatcommison.setError("Please enter FlaTCommssion");
                } else if (user_name.equals("")) {
                    et_user_name.setError("Please enter UserName");
                } else if (user_password.equals("")) {
                    et_user_password.setError("Please enter UserPassword");
                } else if (tran_password.equals("")) {
                    et_user_tran_password.setError("Please enter TransactionPassword");
                } else {
                    callRetailerCreation();
                }
            }
        });
    }

    /**
     * URLEncoder turns each space into '+', and that '+' is then replaced by %20. A literal '+' in
     * the input has already become %2B, so the replace does not touch it. For example, "Shop A&B"
     * becomes "Shop+A%26B" and then "Shop%20A%26B". The declared exception is a subclass of
     * IOException, so the catch in doInBackground covers it.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    protected void callRetailerCreation() {
        // Without connectivity no task is created, and NativeUtils.callNoInternetActivity is
        // called instead.
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new callAccountCreation().execute();
        } else {
            NativeUtils.callNoInternetActivity(this);
        }
    }

    /**
     * onPreExecute shows the progress dialog, doInBackground posts the request and parses the
     * reply off the UI thread, and onPostExecute dismisses the dialog and reports the outcome on
     * the UI thread.
     */
    private class callAccountCreation extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {

        ProgressDialog progressDialog;
        String response;

        @Override
        protected Boolean doInBackground(String... args) {
            PostData postData = new PostData(getApplicationContext());
            try {
                // The stored app_domain, uid, pwd and rid values are concatenated as returned,
                // while the eight form values go through encodeParam. Because app_domain is joined
                // directly to "GPRSService.asmx", it must supply any trailing separator itself.
                response = postData.postData(NativeUtils.getShdPrefByKey(AccountCreation.this, "app_domain") + "GPRSService.asmx/RegisterCustomer?uid=" + NativeUtils.getShdPrefByKey(AccountCreation.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(AccountCreation.this, "pwd") + "&RID=" + NativeUtils.getShdPrefByKey(AccountCreation.this, "rid") + "&RetailerID=" + encodeParam(retailerId) + "&Cperson=" + encodeParam(shop_name) + "&ContactNo=" + encodeParam(contact_number) + "&TransactionNo=" + encodeParam(transaction_number) + "&FComm=" + encodeParam(flatcommsion) + "&UserName=" + encodeParam(user_name) + "&Password=" + encodeParam(user_password) + "&TranPassword=" + encodeParam(tran_password));
                // A reply equal to "failed" skips parsing and falls through to the final return of
                // false.
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("AIR");
                    // A reply with no AIR element also falls through to false. Only the first AIR
                    // element is examined, and RESULT must match SUCCESS exactly, including case.
                    if (nl.getLength() > 0) {
                        Element e = (Element) nl.item(0);
                        if (parser.getValue(e, "RESULT").equals("SUCCESS")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Every failure path shows the same toast, and the form keeps its values, so the user
            // can tap continue again.
            if (!res) {
                NativeUtils.showToast(AccountCreation.this, getString(R.string.please_try_again));
                return;
            }
            // One map with RESULT set to Success is appended to resultMap, and the whole list is
            // passed to SuccessDialog.
            HashMap<String, String> map = new HashMap<>();
            map.put("RESULT", "Success");
            resultMap.add(map);
            new SuccessDialog(AccountCreation.this, resultMap).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(AccountCreation.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }
}
