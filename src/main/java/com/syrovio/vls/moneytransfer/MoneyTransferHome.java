/*
 * Shows the money-transfer home screen, whose three tiles each open another activity, and makes
 * sure three money-transfer credentials are stored in preferences. onCreate inflates the layout
 * and wires the tiles first, then checks the stored values. If any value is empty it starts a
 * background task, or opens the no-internet screen when offline. The task posts the account's uid
 * and pwd to the credentials endpoint, parses RESULT elements from the XML reply and writes
 * USERID, RID and PASSWORD into the keys onCreate checks. Once all three are non-empty, later
 * launches skip the request. Failures show up only as toasts.
 */
package com.syrovio.vls.moneytransfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrovio.vls.R;
import com.syrovio.vls.utils.ArtConstant;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MoneyTransferHome extends Activity {

    LinearLayout ll_add_customer, ll_transfer, ll_add_beneficiary;
    private AsyncTask<String, Integer, Boolean> async_task;
    XMLParser parser = new XMLParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_home);
        initView();
        // getShdPrefByKey returns "" both for a missing key and for one saved from a null value,
        // so any credential the server left out triggers a new fetch on the next launch.
        if (NativeUtils.getShdPrefByKey(this, ArtConstant.FUND_TRANSFER_PWD).equals("") ||
                NativeUtils.getShdPrefByKey(this, ArtConstant.FUND_TRANSFER_USERID).equals("") ||
                NativeUtils.getShdPrefByKey(this, ArtConstant.FUND_TRANSFER_RID).equals(""))
            fetchMoneyTransferCrenditials();
    }

    private void fetchMoneyTransferCrenditials() {
        if (NetworkConnectivity.checkNow(getApplicationContext()))
            async_task = new fetchFundCrendials().execute();
        else
            NativeUtils.callNoInternetActivity(MoneyTransferHome.this);

    }

    private void initView() {
        ll_add_customer = findViewById(R.id.ll_add_customer);
        ll_transfer = findViewById(R.id.ll_transfer);
        ll_add_beneficiary = findViewById(R.id.ll_add_beneficiary);

        // Each tile starts its activity on top of this one without finishing it, so pressing back
        // returns here.
        ll_transfer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoneyTransferHome.this, CustomerBeneficiaryDetailsActivity.class);
                startActivity(intent);
            }
        });
        ll_add_customer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoneyTransferHome.this, MoneyAddCustomerActivity.class);
                startActivity(intent);
            }
        });
        ll_add_beneficiary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoneyTransferHome.this, MoneyCreateBeneficiay.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Runs the credential request off the main thread. onPreExecute shows a non-cancelable
     * progress dialog and onPostExecute dismisses it.
     */
    private class fetchFundCrendials extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... url) {
            PostData postData = new PostData(getApplicationContext());
            try {
                response = postData.postData(NativeUtils.getShdPrefByKey(MoneyTransferHome.this, ArtConstant.APP_DOMAIN)
                        + ArtConstant.URL_FUND_TRANSFER_CRENETIALS + "uid="
                        + NativeUtils.getShdPrefByKey(MoneyTransferHome.this, ArtConstant.UID)
                        + "&pwd=" + NativeUtils.getShdPrefByKey(MoneyTransferHome.this, ArtConstant.PWD));
                // The literal reply "failed" is the only failure marker checked here; any other
                // text goes to the XML parser.
                if (!response.equals("failed")) {
                    NodeList nl = parser.getDomElement(response).getElementsByTagName("RESULT");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        if (response.contains("RESULT")) {
                            String STATUS = parser.getValue(e, "RESULT");
                            // A FAILED status leaves the stored credentials untouched, so they
                            // stay empty and onCreate asks again next time; showToast posts to the
                            // main looper, which lets it run from this background thread.
                            if (STATUS.equals("FAILED"))
                                NativeUtils.showToast(MoneyTransferHome.this, "You are Not Elgible to Money Transfer");
                            else {
                                // These writes fill exactly the keys tested in onCreate; each
                                // RESULT element overwrites the values written for the one before,
                                // so the last element wins.
                                NativeUtils.setShdPrefByKey(MoneyTransferHome.this, ArtConstant.FUND_TRANSFER_USERID, parser.getValue(e, "USERID"));
                                NativeUtils.setShdPrefByKey(MoneyTransferHome.this, ArtConstant.FUND_TRANSFER_RID, parser.getValue(e, "RID"));
                                NativeUtils.setShdPrefByKey(MoneyTransferHome.this, ArtConstant.FUND_TRANSFER_PWD, parser.getValue(e, "PASSWORD"));
                            }

                        }


                    }
                } else
                    NativeUtils.showToast(MoneyTransferHome.this, getString(R.string.please_try_again));

            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(MoneyTransferHome.this, getString(R.string.please_try_again));
            }
            // The result is always true and onPostExecute only dismisses the dialog, so success
            // and failure differ on screen only by the toasts posted above.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(MoneyTransferHome.this, false);

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }
}
