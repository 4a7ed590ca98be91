/*
 * The retailer's home menu. Tiles open the recharge, bill, electricity, status and report screens,
 * and the money transfer tile first asks the server whether the account is eligible. On creation,
 * initView binds the views and starts background requests for the customer care numbers (only when
 * none are stored) and the scroller text, and onCreate then loads the recent transactions; pulling
 * to refresh loads them again. Each request builds its URL from the shared-preference values
 * app_domain, uid, pwd and rid, sends it through PostData, and parses the XML reply with the
 * shared parser on the worker thread, then applies the results in onPostExecute on the UI thread.
 * The customer care numbers are saved in shared preferences, where the menu click check and the
 * call dialog read them.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.R;
import com.syrovio.vls.adapter.RecentTransactionAdapter;
import com.syrovio.vls.interfaces.ArtPermissionChecker;
import com.syrovio.vls.moneytransfer.CustomerBeneficiaryDetailsActivity;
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

public class RetailerMenuActivity extends ArtActivity {

    /**
     * Menu tiles bound in initView; the click listeners in onCreate need them bound first, which
     * is why initView runs before any listener is attached.
     */
    LinearLayout ll_mobile_recharge, ll_dth_recharge, ll_post_paid, ll_electricity, ll_search, ll_money_transfer, ll_transaction_list, ll_customer_care, ll_exit;
    RecentTransactionAdapter recentTransactionAdapter;
    RecyclerView rv_recent_transactions;
    SwipeRefreshLayout srl_recent_transaction;
    Dialog dialog_CustomercareNumber, dialog_Count;
    /**
     * Reference to the last AsyncTask started; each new request overwrites it, and tasks started
     * earlier keep running on their own.
     */
    private AsyncTask<String, Integer, Boolean> async_task;
    TextView tv_scroller;
    /**
     * One parser instance shared by every task below and called from their background threads.
     */
    XMLParser parser = new XMLParser();
    /**
     * Filled by callCustomerCareNumber with one map per RESULT element, holding the keys NO1 and
     * NO2; only the entry at index 0 is read afterwards.
     */
    ArrayList<HashMap<String, String>> number = new ArrayList<HashMap<String, String>>();
    /**
     * customerCareNumber1 and customerCareNumber2 mirror the values last written to shared
     * preferences; scrollerMessage is set in the background by callScrollerContent and shown in
     * its onPostExecute.
     */
    String customerCareNumber1 = "", customerCareNumber2 = "", scrollerMessage = "";
    /**
     * Replaced by the rows of each completed loadRecentTransactions run, and wrapped by a new
     * adapter every time.
     */
    ArrayList<HashMap<String, String>> recentTranscations = new ArrayList<>();
    /**
     * Request codes handed to the NativeUtils permission helpers for the call and SMS permission
     * requests.
     */
    public final int INTENT_GET_PER_RESULT = 111;
    public final int INTENT_GET_SMS_RESULT = 111;

    /**
     * Count chosen in the count dialog: "10", "30" or "50" from the preset boxes, or the typed
     * text when Done is pressed with custom checked; an empty value means nothing was picked. As a
     * field it keeps its value between openings of the dialog.
     */
    String count = "";


    /**
     * The lint check is suppressed because the super call goes to ArtActivity's two-argument
     * onCreate, which takes the layout, and not to onCreate(Bundle).
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // initView must come after this call, because its findViewById lookups need the views of
        // the layout passed here.
        super.onCreate(savedInstanceState, R.layout.activity_retailer_menu);
        initView();

        // Mobile recharge opens MobileNetwork with no extras; the post-paid tile opens the same
        // screen with an extra, which is the only thing that tells the two apart.
        ll_mobile_recharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RetailerMenuActivity.this, MobileNetwork.class);
                startActivity(intent);

            }
        });

        ll_dth_recharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RetailerMenuActivity.this, DTHNetwork.class);
                startActivity(intent);

            }
        });

        // Same destination as mobile recharge, with the extra "activity" = "postpaid" added.
        ll_post_paid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RetailerMenuActivity.this, MobileNetwork.class);
                intent.putExtra("activity", "postpaid");
                startActivity(intent);
            }
        });

        ll_electricity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RetailerMenuActivity.this, EbMenu.class);
                startActivity(intent);
            }
        });

        ll_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RetailerMenuActivity.this, TransactionStatus.class);
                startActivity(intent);
            }
        });

        // The screen does not open straight away: validateMoneyTransferEligible asks the server
        // and opens CustomerBeneficiaryDetailsActivity only on a TRUE reply. setOnClickListener
        // replaces the listener set at the end of initView, so this one is the one in effect.
        ll_money_transfer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every network request in this class is preceded by this connectivity check; when
                // offline, NativeUtils.callNoInternetActivity runs in its place.
                if (NetworkConnectivity.checkNow(getApplicationContext())) {
                    async_task = new validateMoneyTransferEligible().execute();
                } else {
                    NativeUtils.callNoInternetActivity(RetailerMenuActivity.this);
                }
            }
        });

        ll_transaction_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RetailerMenuActivity.this, ReportHomeActivity.class);
                startActivity(intent);
            }
        });

        // The dialog opens only when customer_care_number1 is stored and non-empty; a stored
        // second number alone does not open it and shows the toast instead.
        ll_customer_care.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "customer_care_number1").equals("")) {
                    showCustomerCareListDialog();
                } else {
                    NativeUtils.showToast(RetailerMenuActivity.this, "Please Contract your Distributor");
                }
            }
        });

        ll_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit tile behaves exactly like the device back button.
                onBackPressed();
            }
        });




        /*Scroller*/
        tv_scroller.setSelected(true);

        // The recent transactions load on each creation of the activity, and with no progress
        // dialog, unlike the other requests.
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new loadRecentTransactions().execute();
        } else {
            NativeUtils.callNoInternetActivity(RetailerMenuActivity.this);
        }

    }


    /*Customer Cares Dialog*/
    private void showCustomerCareListDialog() {
        // A new Dialog is built on each tap; the field only keeps a reference to the most recent
        // one.
        dialog_CustomercareNumber = new Dialog(RetailerMenuActivity.this);
        dialog_CustomercareNumber.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_CustomercareNumber.setContentView(R.layout.dialog_customer_care_numbers);
        dialog_CustomercareNumber.setTitle("");
        // Widening the window to the full screen width is done after setContentView so that it
        // applies to the inflated layout.
        dialog_CustomercareNumber.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_CustomercareNumber.show();

        // The labels are looked up after show() and filled from shared preferences rather than
        // from the customerCareNumber fields, so numbers saved in an earlier session are shown
        // too.
        TextView tv_customer_1 = dialog_CustomercareNumber.findViewById(R.id.tv_customer_care_number1);
        TextView tv_customer_2 = dialog_CustomercareNumber.findViewById(R.id.tv_customer_care_number2);

        if (NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "customer_care_number1") != "") {
            tv_customer_1.setText(NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "customer_care_number1"));
        }
        if (NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "customer_care_number2") != "") {
            tv_customer_2.setText(NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "customer_care_number2"));
        }

        tv_customer_1.setOnClickListener(new OnClickListener() {
            @Override

            public void onClick(View v) {

                // The helper takes care of requesting the permission and calls onPermissionSuccess
                // once it is available; the number is read from preferences again at tap time.
                NativeUtils.checkArtCallPermission(RetailerMenuActivity.this, INTENT_GET_PER_RESULT, new ArtPermissionChecker() {
                            @Override
                            public void onPermissionSuccess() {

                                // ACTION_CALL dials without user confirmation and needs
                                // CALL_PHONE, so the grant is checked again here and the tap is
                                // dropped silently without it.
                                if (ActivityCompat.checkSelfPermission(RetailerMenuActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                if (!NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "customer_care_number1").equals("")) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "customer_care_number1")));
                                    startActivity(callIntent);
                                }
                            }
                        }
                );
            }

        });

        // Same flow as the first label, using the second stored number.
        tv_customer_2.setOnClickListener(new OnClickListener() {

            @Override

            public void onClick(View v) {

                NativeUtils.checkArtCallPermission(RetailerMenuActivity.this, INTENT_GET_PER_RESULT, new ArtPermissionChecker() {
                            @Override
                            public void onPermissionSuccess() {

                                if (ActivityCompat.checkSelfPermission(RetailerMenuActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                if (!NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "customer_care_number2").equals("")) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "customer_care_number2")));
                                    startActivity(callIntent);
                                }
                            }
                        }
                );
            }
        });
    }


    /*Initialise Views*/
    private void initView() {
        // Besides binding views, initView also starts the permission request and the network
        // requests below, so moving it changes when those requests fire.
        ll_mobile_recharge = findViewById(R.id.ll_mobile_recharge);
        ll_dth_recharge = findViewById(R.id.ll_dth_recharge);
        ll_post_paid = findViewById(R.id.ll_post_paid);
        ll_electricity = findViewById(R.id.ll_electricity);
        ll_search = findViewById(R.id.ll_search);
        ll_money_transfer = findViewById(R.id.ll_money_transfer);
        ll_transaction_list = findViewById(R.id.ll_transaction_list);
        ll_customer_care = findViewById(R.id.ll_customer_care);
        ll_exit = findViewById(R.id.ll_exit);
        rv_recent_transactions = findViewById(R.id.rv_recent_transactions);
        // Recent transactions appear as a vertical list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_recent_transactions.setLayoutManager(linearLayoutManager);
        tv_scroller = findViewById(R.id.tv_scroller);

        srl_recent_transaction = findViewById(R.id.srl_recent_transaction);
        srl_recent_transaction.setEnabled(true);
        srl_recent_transaction.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once; the reload then runs in the background
                // with no indicator until the adapter is replaced.
                srl_recent_transaction.setRefreshing(false);

                if (NetworkConnectivity.checkNow(getApplicationContext())) {
                    async_task = new loadRecentTransactions().execute();
                } else {
                    NativeUtils.callNoInternetActivity(RetailerMenuActivity.this);
                }
            }
        });


        // The SMS permission is requested at menu start; on success it is only logged.
        NativeUtils.checkArtSendSMSPermission(RetailerMenuActivity.this, INTENT_GET_SMS_RESULT, new ArtPermissionChecker() {
            @Override
            public void onPermissionSuccess() {
                NativeUtils.ErrorLog("Permission", "Permission Successed");
            }
        });

        // The numbers are fetched only while none are stored; after callCustomerCareNumber saves
        // them, later launches skip this request.
        if (NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "customer_care_number1").equals("")) {
            if (NetworkConnectivity.checkNow(getApplicationContext())) {
                async_task = new callCustomerCareNumber().execute();
            } else {
                NativeUtils.callNoInternetActivity(RetailerMenuActivity.this);
            }
        }


        // The scroller text is fetched on every launch, independent of the customer care check
        // above.
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new callScrollerContent().execute();
        } else {
            NativeUtils.callNoInternetActivity(RetailerMenuActivity.this);
        }


        // This listener is replaced by the identical one set in onCreate after initView returns.
        ll_money_transfer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkConnectivity.checkNow(getApplicationContext())) {
                    async_task = new validateMoneyTransferEligible().execute();
                } else {
                    NativeUtils.callNoInternetActivity(RetailerMenuActivity.this);
                }
            }
        });
    }


    /*Async Task for Recent Transactions*/
    private class loadRecentTransactions extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        /**
         * Raw server reply and the parsed rows, built on the worker thread and handed to the
         * activity in onPostExecute.
         */
        String response;
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            PostData postData = new PostData(getApplicationContext());

            try {

                // The URL is app_domain followed by GPRSService.asmx/DoFetchRecentTransactions,
                // with uid, pwd and RID from preferences, sType=0 and an empty sMSP; PostData
                // signals failure with the string "failed".
                response = postData.postData(NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "app_domain") + "GPRSService.asmx/DoFetchRecentTransactions?uid=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "pwd") + "&RID=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "rid") + "&sType=0&sMSP=");

                if (!response.equals("failed")) {

                    Document doc = parser.getDomElement(response); // getting DOM element
                    // Each AIR element carries one RESULT text whose fields are separated by '#',
                    // and the fields are stored under their index as the key. Example: "a#b#c"
                    // gives {"0"="a", "1"="b", "2"="c"}.
                    NodeList nl = doc.getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);

                        String[] values = parser.getValue(e, "RESULT").split("\\#");
                        for (int j = 0; j < values.length; j++) {
                            map.put(String.valueOf(j), values[j]);
                            rows.add(map);
                        }
                    }
                } else {
                    NativeUtils.showToast(RetailerMenuActivity.this, getString(R.string.please_try_again));
                }

            } catch (IOException e) {
                // An IOException is only printed; the task still goes on to onPostExecute, which
                // installs whatever rows were collected, possibly none.
                e.printStackTrace();
            }

            // The result is always true, and onPostExecute does not read it.
            return true;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Rather than updating the existing adapter, a new adapter over the new list is
            // attached.
            recentTranscations = rows;
            recentTransactionAdapter = new RecentTransactionAdapter(RetailerMenuActivity.this, recentTranscations);
            rv_recent_transactions.setAdapter(recentTransactionAdapter);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }


    /*Async Task for Customer Care Numbers*/
    private class callCustomerCareNumber extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is dismissed in onPostExecute.
            progressDialog = ArtProgressDialog.show(RetailerMenuActivity.this, false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            PostData postData = new PostData(getApplicationContext());

            try {

                // The URL is built the same way as for recent transactions, with only the
                // credentials and RID as parameters.
                response = postData.postData(NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "app_domain") + "GPRSService.asmx/DoFecthCustomerCareNos?uid=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "pwd") + "&RID=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "rid"));

                if (!response.equals("failed")) {

                    Document doc = parser.getDomElement(response); // getting DOM element
                    // Each RESULT element gives one map holding its NO1 and NO2 child values.
                    NodeList nl = doc.getElementsByTagName("RESULT");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);

                        map.put("NO1", parser.getValue(e, "NO1"));
                        map.put("NO2", parser.getValue(e, "NO2"));
                        number.add(map);
                    }
                } else {
                    NativeUtils.showToast(RetailerMenuActivity.this, getString(R.string.please_try_again));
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
            // nothing was fetched, keep the stored numbers
            if (number.isEmpty()) {
                return;
            }
            // Only the first RESULT pair is used. Saving it to preferences is what lets the
            // customer care tile open its dialog and stops initView from fetching again.
            customerCareNumber1 = number.get(0).get("NO1");
            customerCareNumber2 = number.get(0).get("NO2");

            NativeUtils.setShdPrefByKey(RetailerMenuActivity.this, "customer_care_number1", customerCareNumber1);
            NativeUtils.setShdPrefByKey(RetailerMenuActivity.this, "customer_care_number2", customerCareNumber2);

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }


    /*Async Task for Scroller Content*/
    private class callScrollerContent extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(RetailerMenuActivity.this, false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            PostData postData = new PostData(getApplicationContext());

            try {

                // The URL is built the same way as above, pointing at the ROV endpoint.
                response = postData.postData(NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "app_domain") + "GPRSService.asmx/ROV?uid=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "pwd") + "&RID=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "rid"));

                if (!response.equals("failed")) {

                    Document doc = parser.getDomElement(response); // getting DOM element
                    // Each AIR element overwrites scrollerMessage, so the last RESULT wins; with
                    // no AIR elements the previous text, initially "", stays.
                    NodeList nl = doc.getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        scrollerMessage = parser.getValue(e, "RESULT");
                    }
                } else {
                    NativeUtils.showToast(RetailerMenuActivity.this, getString(R.string.please_try_again));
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
            // The text is applied on the UI thread, after the progress dialog is closed.
            tv_scroller.setText(scrollerMessage);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }


    /**
     * Asks the server whether money transfer is enabled for this retailer and either opens the
     * beneficiary screen or shows a toast.
     */
    private class validateMoneyTransferEligible extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        HashMap<String, String> map = new HashMap<String, String>();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(RetailerMenuActivity.this, false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            PostData postData = new PostData(getApplicationContext());

            try {

                // Same URL pattern, pointing at MONEYTRANSFERELIGIBLE; the raw reply is logged
                // before it is parsed.
                response = postData.postData(NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "app_domain") + "GPRSService.asmx/MONEYTRANSFERELIGIBLE?uid=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "pwd") + "&RID=" + NativeUtils.getShdPrefByKey(RetailerMenuActivity.this, "rid"));

                NativeUtils.ErrorLog("Response", response);

                if (!response.equals("failed")) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Document doc = parser.getDomElement(response); // getting DOM element
                    NodeList nl = doc.getElementsByTagName("AIR");
                    // Only the first AIR element is read, and eligibility needs RESULT to equal
                    // "TRUE" exactly. Example: "True" or "FALSE" both give false.
                    Element e = (Element) nl.item(0);

                    String result = parser.getValue(e, "RESULT");

                    return result.equals("TRUE");

                } else {

                    NativeUtils.showToast(RetailerMenuActivity.this, getString(R.string.please_try_again));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached on the "failed" reply or an IOException, so these cases end in the same "not
            // available" toast as an ineligible account.
            return false;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // isShowing is checked because the dialog may already have been dismissed during
            // doInBackground.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The null check keeps the unboxing of the Boolean result from failing.
            if (aBoolean != null && aBoolean) {
                Intent intent = new Intent(RetailerMenuActivity.this, CustomerBeneficiaryDetailsActivity.class);
                startActivity(intent);
            } else {
                NativeUtils.showToast(RetailerMenuActivity.this, "Money Transfer is not available for your account");
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }


    /**
     * Builds a dialog in which four check boxes act as one single choice for how many items to
     * pass to GetList.
     */
    private void showGetListCountDialog() {
        dialog_Count = new Dialog(RetailerMenuActivity.this);
        dialog_Count.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_Count.setContentView(R.layout.dialog_count);
        dialog_Count.setTitle("");
        dialog_Count.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_Count.show();

        TextView tv_done = dialog_Count.findViewById(R.id.tv_done);
        TextView tv_cancel = dialog_Count.findViewById(R.id.tv_cancel);
        final TextView et_count = dialog_Count.findViewById(R.id.et_count);

        final CheckBox cb_ten = dialog_Count.findViewById(R.id.cb_ten);
        final CheckBox cb_thirty = dialog_Count.findViewById(R.id.cb_thirty);
        final CheckBox cb_fifty = dialog_Count.findViewById(R.id.cb_fifty);
        final CheckBox cb_custom = dialog_Count.findViewById(R.id.cb_custom);


        cb_custom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking custom clears the presets and shows the count field; unchecking it
                // hides the field again.
                if (cb_custom.isChecked()) {
                    cb_ten.setChecked(false);
                    cb_thirty.setChecked(false);
                    cb_fifty.setChecked(false);
                    et_count.setVisibility(View.VISIBLE);
                } else {
                    cb_custom.setChecked(false);
                    et_count.setVisibility(View.GONE);
                }
            }
        });

        cb_ten.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking a preset clears the other three boxes and sets count; the thirty and
                // fifty boxes below follow the same pattern with "30" and "50".
                if (cb_ten.isChecked()) {
                    cb_custom.setChecked(false);
                    cb_thirty.setChecked(false);
                    cb_fifty.setChecked(false);
                    count = "10";
                } else {
                    cb_ten.setChecked(false);
                }

            }
        });

        cb_thirty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_thirty.isChecked()) {
                    cb_custom.setChecked(false);
                    cb_ten.setChecked(false);
                    cb_fifty.setChecked(false);
                    count = "30";
                } else {
                    cb_thirty.setChecked(false);
                }

            }
        });

        cb_fifty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_fifty.isChecked()) {
                    cb_custom.setChecked(false);
                    cb_ten.setChecked(false);
                    cb_thirty.setChecked(false);
                    count = "50";
                } else {
                    cb_fifty.setChecked(false);
                }

            }
        });


        // The dialog is dismissed first. With custom checked, the typed text becomes the count;
        // otherwise the value from the last preset is used, and an empty count only shows a toast.
        // Example: tap 30, then Done, and GetList starts with Count = "30".
        tv_done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_Count.dismiss();

                if (cb_custom.isChecked()) {

                    count = et_count.getText().toString();

                    Intent intent = new Intent(RetailerMenuActivity.this, GetList.class);
                    intent.putExtra("Count", count);
                    startActivity(intent);
                } else {
                    if (!count.equals("")) {
                        Intent intent = new Intent(RetailerMenuActivity.this, GetList.class);
                        intent.putExtra("Count", count);
                        startActivity(intent);
                    } else {
                        Toast.makeText(RetailerMenuActivity.this, "Please Select Count", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Cancel only closes the dialog; count keeps whatever value it already held.
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_Count.dismiss();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Delegates to the default back handling, which the exit tile also triggers.
        super.onBackPressed();
    }
}
