/*
 * Runs a money transfer to a beneficiary whose details arrive in the launching Intent. Typing an
 * amount fetches the service charge and shows the net amount. The done button then runs a chain of
 * background requests: a balance check on the net amount, an initiate step that some builds skip,
 * and the transfer itself, each started from the previous task's onPostExecute only when it
 * succeeds. The amount, charge and net fields are shared across these tasks and carry the values
 * sent in each request, and the final result is shown in a non-cancelable dialog whose button
 * returns to the beneficiary details screen.
 */
package com.syrovio.vls.moneytransfer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.vls.R;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen that collects a transfer amount and drives the charge lookup, balance check, initiate and
 * transfer requests, keeping the amount and charge state they all read.
 */
public class MoneyTransferActivity extends AppCompatActivity {

    TextView tv_customer_name, tv_bf_account_number, tv_bf_ifsc_code, tv_net_amount, tv_done, tv_commison_amt;
    EditText et_amount;
    /**
     * Beneficiary name, account, IFSC and id plus the customer mobile number come from the Intent;
     * transferAmount holds the last accepted amount as text and is empty while the field holds no
     * valid amount.
     */
    String bfname, bfaccnum, bfifsc, bfid, mobileNumber, transferAmount;
    XMLParser parser;
    /**
     * Holds whichever background task was started last; each new request replaces the reference
     * without touching the earlier task.
     */
    private AsyncTask<String, Integer, Boolean> async_task;
    Dialog transferStatusDialog;

    /**
     * Starts every text field empty and every charge figure at zero, so a request built before any
     * Intent data or charge arrives sends empty or zero values.
     */
    public MoneyTransferActivity() {
        bfname = "";
        bfaccnum = "";
        bfifsc = "";
        bfid = "";
        mobileNumber = "";
        transferAmount = "";
        parser = new XMLParser();
        trasnferCommison = 0;
        comssionAmount = 0;
        netAmount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer);
        initView();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setTitle(R.string.add_beneficiary);
        }
        // The beneficiary and mobile values copied here are what the initiate and transfer
        // requests later put into their query strings.
        if (getIntent().getStringExtra("Bfname").toString() != "") {
            bfname = getIntent().getStringExtra("Bfname");
            bfaccnum = getIntent().getStringExtra("Bfaccnum");
            bfifsc = getIntent().getStringExtra("Bfifsc");
            bfid = getIntent().getStringExtra("Bfid");
            mobileNumber = getIntent().getStringExtra("MobileNumber");
            tv_customer_name.setText(bfname);
            tv_bf_account_number.setText(bfaccnum);
            tv_bf_ifsc_code.setText(bfifsc);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the keyboard, anchored to the account number view's window, before
                // leaving, so it does not stay open over the next screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tv_bf_account_number.getWindowToken(), 0);
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the views and wires the two listeners that start the whole flow: amount edits trigger
     * the charge lookup, and the done button triggers the balance check.
     */
    private void initView() {
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_bf_account_number = findViewById(R.id.tv_bf_account_number);
        tv_bf_ifsc_code = findViewById(R.id.tv_bf_ifsc_code);
        tv_net_amount = findViewById(R.id.tv_net_amount);
        tv_done = findViewById(R.id.tv_done);
        tv_commison_amt = findViewById(R.id.tv_commison_amt);

        et_amount = findViewById(R.id.et_amount);
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String amountText = String.valueOf(charSequence);
                if (amountText != null && !amountText.equals("") && amountText.length()>1) {
                    Integer amount = Integer.parseInt(amountText);
                    // Accepted range is 100 to 5000 inclusive; for example 99 or 5001 only sets
                    // the error, while 250 goes on to fetch its charge.
                    if (amount > 5000 || amount < 100) {
                        et_amount.setError("Enter between 100 to 5000");
                    } else {
                        transferAmount = String.valueOf(amount);
                        if (!transferAmount.equals("")) {
                            if (NetworkConnectivity.checkNow(getApplicationContext())) {
                                // Starts a charge lookup for each accepted edit; its onPostExecute
                                // computes the net amount and shows the done button again.
                                async_task = new fetchCommisionAmount().execute(String.valueOf(amount));
                            } else {
                                NativeUtils.callNoInternetActivity(MoneyTransferActivity.this);
                            }
                        }
                    }
                    // The done button is hidden on every edit of two or more characters, so it
                    // stays hidden until a charge lookup finishes, and an amount that fails the
                    // range check leaves it hidden.
                    tv_done.setVisibility(View.GONE);

                } else {
                    // Clears the amount and every charge figure so that no stale net amount can be
                    // sent once the field is emptied or cut to one character.
                    transferAmount = "";
                    trasnferCommison = 0;
                    comssionAmount = 0;
                    netAmount = 0;
                    tv_net_amount.setText("");
                    tv_done.setVisibility(View.GONE);
                    tv_commison_amt.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBalance();
            }
        });
    }

    /**
     * First network step after the done button: checks the connection, then starts the balance
     * check on the current net amount.
     */
    private void checkBalance() {
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task= new validatebalance().execute();
        } else {
            NativeUtils.callNoInternetActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, CustomerBeneficiaryDetailsActivity.class));
        finish();
    }

    /**
     * Last step of the chain; callTransfer shows the result dialog if the response yields any
     * result data.
     */
    private void callMoneyTransfer() {
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task= new callTransfer().execute();
        } else {
            NativeUtils.callNoInternetActivity(this);
        }
    }

    // This app variant skips the initiate step and transfers directly
    private void callIntiateMonetTransfer() {
        if (!getString(R.string.app_name).toLowerCase().equals("rechargepanda")) {
            if (NetworkConnectivity.checkNow(getApplicationContext())) {
                // A successful initiate calls callMoneyTransfer from its onPostExecute, so both
                // branches end in the same transfer request.
                async_task= new callIntiateTransfer().execute();
            } else {
                NativeUtils.callNoInternetActivity(this);
            }
        } else {
            callMoneyTransfer();
        }
    }

    /**
     * Asks the service whether the account can cover netAmount, which is the entered amount plus
     * the fetched charge, and moves on to the initiate step only when it confirms.
     */
    private class validatebalance extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        ProgressDialog progressDialog;
        String response;
        HashMap<String, String> map = new HashMap<>();

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData data = new PostData(getApplicationContext());
            try {
                // Credentials and the service base address are read from shared preferences on
                // each call, and netAmount is appended as a double, so 250 plus a charge of 10.0
                // is sent as Amount=260.0.
                response = data.postData(NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "app_domain") +"GPRSService.asmx/ValidateMoneyTransferBalance?" +
                        "uid=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "uid") +
                        "&pwd=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "pwd") +
                        "&RID=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "rid") +
                        "&Amount=" + netAmount
                );
                NativeUtils.ErrorLog("Response", response);
                // The literal "failed" is the response PostData treats as a request failure;
                // anything else is parsed as XML.
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response); // getting DOM element
                    NodeList nl = doc.getElementsByTagName("AIR");
                    Element e = (Element) nl.item(0);
                    // Success means the first AIR element holds a RESULT whose text is exactly
                    // "TRUE"; any other text counts as refusal.
                    return parser.getValue(e, "RESULT").equals("TRUE");

                } else {
                    NativeUtils.showToast(MoneyTransferActivity.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A false or null result, including an IOException in the background, shows the retry
            // toast and stops the chain.
            if (aBoolean != null && aBoolean) {
                callIntiateMonetTransfer();
            } else {
                NativeUtils.showToast(MoneyTransferActivity.this, getString(R.string.please_try_again));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(MoneyTransferActivity.this, false);

        }


        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }

    /**
     * Registers the transfer with the service before it is carried out; a positive reply leads to
     * callMoneyTransfer.
     */
    private class callIntiateTransfer extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        ProgressDialog progressDialog;
        String response;
        HashMap<String, String> map = new HashMap<>();

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData data = new PostData(getApplicationContext());
            try {
                // The same parameter set is sent here and in callTransfer: AdminCharges carries
                // the fetched charge and RetailerCharges carries netAmount.
                response = data.postData(NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "app_domain") +"GPRSService.asmx/InitiateMoneyTransfer?" +
                        "CustomerMobileNo=" + mobileNumber +
                        "&Amount=" + transferAmount +
                        "&AdminCharges=" + trasnferCommison +
                        "&RetailerCharges=" + netAmount +
                        "&BFID=" + bfid +
                        "&AccountNo=" + bfaccnum +
                        "&AccountName=" + URLEncoder.encode(bfname, "UTF-8") +
                        "&IFSCCode=" + bfifsc +
                        "&URID=RC" + System.currentTimeMillis() / 1000L +
                        "&rid=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "rid") +
                        "&UID=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "uid") +
                        "&pwd=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "pwd")

                );
                NativeUtils.ErrorLog("Response", response);
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response); // getting DOM element
                    NodeList nl = doc.getElementsByTagName("AIR");
                    // Unlike the balance check, an empty AIR list is tested before reading item 0
                    // and simply yields false.
                    if (nl.getLength() > 0) {
                        Element e = (Element) nl.item(0);
                        return parser.getValue(e, "RESULT").equals("TRUE");
                    }

                } else {
                    NativeUtils.showToast(MoneyTransferActivity.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (aBoolean != null && aBoolean) {
                callMoneyTransfer();
            } else {
                NativeUtils.showToast(MoneyTransferActivity.this, getString(R.string.please_try_again));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(MoneyTransferActivity.this, false);

        }


        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }

    /**
     * Performs the transfer and collects STATUS, REFNO, ACCOUNTNO and AMOUNT from the response for
     * the result dialog.
     */
    private class callTransfer extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        ProgressDialog progressDialog;
        String response;
        HashMap<String, String> map = new HashMap<>();

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData data = new PostData(getApplicationContext());
            try {
                response = data.postData(NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "app_domain") + "GPRSService.asmx/TransferMoney?" +
                        "CustomerMobileNo=" + mobileNumber +
                        "&Amount=" + transferAmount +
                        "&AdminCharges=" + trasnferCommison +
                        "&RetailerCharges=" + netAmount +
                        "&BFID=" + bfid +
                        "&AccountNo=" + bfaccnum +
                        "&AccountName=" + URLEncoder.encode(bfname, "UTF-8") +
                        "&IFSCCode=" + bfifsc +
                        "&URID=RC" + System.currentTimeMillis() / 1000L +
                        "&rid=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "rid") +
                        "&UID=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "uid") +
                        "&pwd=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "pwd")

                );
                NativeUtils.ErrorLog("Response", response);
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response); // getting DOM element
                    NodeList nl = doc.getElementsByTagName("RESULT");

                    // Each RESULT element overwrites the same four keys, so when several are
                    // returned the last one's values are shown.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        map.put("STATUS", parser.getValue(e, "STATUS"));
                        map.put("REFNO", parser.getValue(e, "REFNO"));
                        map.put("ACCOUNTNO", parser.getValue(e, "ACCOUNTNO"));
                        map.put("AMOUNT", parser.getValue(e, "AMOUNT"));

                    }

                } else {
                    NativeUtils.showToast(MoneyTransferActivity.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Success here means at least one RESULT element was parsed, not that the transfer
            // went through; the dialog decides that from STATUS.
            return !map.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (aBoolean != null && aBoolean) {
                showSuccessPopup(map);
            } else {
                NativeUtils.showToast(MoneyTransferActivity.this, getString(R.string.please_try_again));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(MoneyTransferActivity.this, false);

        }


        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }

    /**
     * Builds a full-width dialog with a transparent background showing the outcome, reference
     * number and amount; it cannot be dismissed by back or an outside touch, only by its done
     * button.
     */
    private void showSuccessPopup(HashMap<String, String> map) {
        transferStatusDialog = new Dialog(this);
        transferStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        transferStatusDialog.setContentView(R.layout.dialog_fundtransfer_status);
        transferStatusDialog.setCancelable(false);

        transferStatusDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        transferStatusDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView img_failed = transferStatusDialog.findViewById(R.id.img_failed);
        ImageView img_success = transferStatusDialog.findViewById(R.id.img_success);
        TextView tv_amount = transferStatusDialog.findViewById(R.id.tv_amount);
        TextView tv_transaction_id = transferStatusDialog.findViewById(R.id.tv_transaction_id);
        TextView tv_done = transferStatusDialog.findViewById(R.id.tv_done);
        TextView tv_tittle = transferStatusDialog.findViewById(R.id.tv_tittle);

        // Only the exact status "FAILED" shows the failure image and title; every other status is
        // shown as a success.
        if (map.get("STATUS").equals("FAILED")) {
            img_failed.setVisibility(View.VISIBLE);
            tv_tittle.setText("Transaction Failed");
        } else {
            img_success.setVisibility(View.VISIBLE);
            tv_tittle.setText("Transaction Success");
        }

        tv_transaction_id.setText(map.get("REFNO"));
        tv_amount.setText(map.get("AMOUNT"));
        // The done button here is the dialog's own view, not the activity field of the same name;
        // it closes the dialog and returns to the beneficiary details screen.
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferStatusDialog.dismiss();
                Intent i = new Intent(MoneyTransferActivity.this, CustomerBeneficiaryDetailsActivity.class);
                startActivity(i);
                finish();
            }
        });
        transferStatusDialog.show();
    }

    /**
     * Charge state shared by the tasks: trasnferCommison is written in the charge lookup's
     * background thread, comssionAmount and netAmount in its onPostExecute, and all three are
     * reset when the amount field is cleared.
     */
    double trasnferCommison = 0;
    double comssionAmount = 0;
    double netAmount = 0;

    /**
     * Looks up the service charge for a typed amount with no progress dialog, then fills in the
     * charge and net amount on screen and reveals the done button.
     */
    private class fetchCommisionAmount extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData data = new PostData(getApplicationContext());
            try {
                // The amount comes from the task argument, the value that was checked against the
                // 100 to 5000 range when the task started.
                response = data.postData(NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "app_domain") + "GPRSService.asmx/MoneyTransferCharges?Amount="
                        + strings[0]
                        + "&rid="+ NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "rid")
                        + "&pwd=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "pwd")
                        + "&uid=" + NativeUtils.getShdPrefByKey(MoneyTransferActivity.this, "uid")
                );
                NativeUtils.ErrorLog("Response", response);

                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response); // getting DOM element
                    NodeList nl = doc.getElementsByTagName("RESULT");

                    // With several RESULT elements the last CHARGES value wins; with none, the
                    // previous charge stays in place and the task still reports success.
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);
                        trasnferCommison = Double.parseDouble(parser.getValue(e, "CHARGES"));

                    }

                } else {
                    NativeUtils.showToast(MoneyTransferActivity.this, getString(R.string.please_try_again));
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(MoneyTransferActivity.this, getString(R.string.please_try_again));
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A failed lookup leaves the previous net amount on screen and the done button hidden,
            // since the text watcher hid it before starting the lookup.
            if (!aBoolean) {
                return;
            }
            if (!transferAmount.equals("")) {
                comssionAmount = trasnferCommison;
                // Net amount is the charge plus the entered amount, for example a charge of 10.0
                // on "250" gives 260.0, and this is the figure the balance check sends.
                netAmount = comssionAmount+Double.parseDouble(transferAmount);
                tv_net_amount.setText(String.valueOf(netAmount));
            } else if (transferAmount.equals("") || transferAmount.length()<1) {
                tv_net_amount.setText("");
                tv_done.setVisibility(View.GONE);
                tv_commison_amt.setText("");
            }
            tv_commison_amt.setText(String.valueOf(comssionAmount));
            tv_done.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }
}
