/*
 * Runs a screen that recharges a customer account with one of six operators, picked through an
 * "operator" intent extra. onCreate builds the views through initView and, when online, starts
 * loadRecentTransactions to fill the list for that operator. Tapping continue reads both inputs,
 * runs validatenumber then validateamt, and starts calllRechage either at once when the stored
 * "tpass" preference is empty or after showPinDialog matches it. calllRechage builds its request
 * from shared preferences, the msp code from checkoperator and the inputs, then shows the parsed
 * RESULT values in a SuccessDialog. The operator field is shared by all of these and is set only
 * in initView.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.SuccessDialog;
import com.syrovio.vls.adapter.RecentTransactionAdapter;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DTHRechargeActivity extends ArtActivity {
    EditText et_customerid,et_amount;
    TextView tv_continue,tv_network,tv_currency_amount;
    Boolean internetFlag = true;
    /**
     * Hold the last values read from the two inputs and the operator key taken from the intent;
     * the background tasks read them while building URLs, so they must be set before a task
     * starts.
     */
    String customerId="",amount="",operator = "";
    /**
     * One parser instance is shared by both background tasks for turning responses into DOM
     * documents and reading child values.
     */
    XMLParser parser = new XMLParser();
    /**
     * Receives one map per AIR element from every calllRechage run of this activity instance and
     * is handed whole to the SuccessDialog.
     */
    ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
    SwipeRefreshLayout srl_recent_transaction;
    RecyclerView rv_recent_transactions;
    RecentTransactionAdapter recentTransactionAdapter;
    /**
     * Replaced with the task's own row list each time loadRecentTransactions finishes.
     */
    ArrayList<HashMap<String, String>> recentTranscations = new ArrayList<HashMap<String, String>>();
    public Dialog pinDialog,networkDialog;


    /**
     * Keeps only the most recently started task; each new start overwrites the reference.
     */
    private AsyncTask<String, Integer, Boolean> async_task;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to ArtActivity's onCreate, and initView runs after it because
        // findViewById needs the inflated views.
        super.onCreate(savedInstanceState,R.layout.activity_dth_recharge);
        initView();
        // Recent transactions load only when connectivity is present; otherwise the no-internet
        // screen is opened and the list stays unset.
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new loadRecentTransactions().execute();
        } else {
            NativeUtils.callNoInternetActivity(this);
        }
    }

    private void initView(){
        et_customerid=findViewById(R.id.et_customerid);
        et_amount=findViewById(R.id.et_amount);
        tv_continue=findViewById(R.id.tv_continue);
        tv_network=findViewById(R.id.tv_network);
        tv_currency_amount=findViewById(R.id.tv_currency_amount);
        srl_recent_transaction = findViewById(R.id.srl_recent_transaction);
        srl_recent_transaction.setEnabled(true);
        rv_recent_transactions = findViewById(R.id.rv_recent_transactions);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv_recent_transactions.setLayoutManager(llm);
        srl_recent_transaction.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is switched off at once because the reload task never
                // touches it; the list changes later when the task's onPostExecute installs a new
                // adapter.
                srl_recent_transaction.setRefreshing(false);
                if (NetworkConnectivity.checkNow(getApplicationContext())) {
                    async_task = new loadRecentTransactions().execute();
                } else {
                    internetFlag = false;
                    NativeUtils.callNoInternetActivity(DTHRechargeActivity.this);
                }
            }
        });
        // An "operator" extra of "select" opens the chooser straight away; any other value is
        // shown upper-cased as the network label and used as the key for checkoperator and
        // changekoperatorName.
        if (getIntent().getStringExtra("operator").toString() != "") {
            operator = getIntent().getStringExtra("operator");
            if(operator.equals("select")){
                showNetworkDialog();
            }else{
                tv_network.setText(operator.toUpperCase());
            }
        }
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the amount text into the currency label on every keystroke.
                tv_currency_amount.setText(s);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are re-read on each tap so the tasks always see the current text.
                customerId = et_customerid.getText().toString();
                amount = et_amount.getText().toString();
                // With && validateamt runs only when validatenumber passes, so a bad customer id
                // shows its error without an error on the amount field even if that is empty too.
                if (validatenumber() && validateamt()) {
                    // An empty "tpass" preference skips the PIN step; any stored value routes
                    // through showPinDialog, which starts the same task only after a match.
                    if(NativeUtils.getShdPrefByKey(DTHRechargeActivity.this, "tpass").equals("")) {
                        if (NetworkConnectivity.checkNow(getApplicationContext())) {
                            async_task = new calllRechage().execute();
                        } else {
                            NativeUtils.callNoInternetActivity(DTHRechargeActivity.this);
                        }
                    }else {
                        showPinDialog();
                    }
                }
            }
        });
        tv_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNetworkDialog();
            }
        });
    }

    /**
     * Each option relaunches this activity with a fixed operator key and finishes the current
     * instance, so onCreate runs again and reloads recent transactions for the new operator; the
     * keys here must match those tested in checkoperator and changekoperatorName.
     */
    private void showNetworkDialog() {
        networkDialog = new Dialog(this);
        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkDialog.setContentView(R.layout.dialog_dth_network_list);
        networkDialog.setTitle("");
        networkDialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        networkDialog.show();

        RelativeLayout rl_airtel_dth = networkDialog.findViewById(R.id.rl_airtel_dth);
        RelativeLayout rl_sun_direct = networkDialog.findViewById(R.id.rl_sun_direct);
        RelativeLayout rl_tata_sky = networkDialog.findViewById(R.id.rl_tata_sky);
        RelativeLayout rl_big_tv = networkDialog.findViewById(R.id.rl_big_tv);
        RelativeLayout rl_dish_tv = networkDialog.findViewById(R.id.rl_dish_tv);
        RelativeLayout rl_video_con = networkDialog.findViewById(R.id.rl_video_con);

        rl_airtel_dth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity finishes so its window is not left
                // attached to a finishing activity.
                networkDialog.dismiss();
                Intent intent = new Intent(DTHRechargeActivity.this, DTHRechargeActivity.class);
                intent.putExtra("operator", "airteldth");
                startActivity(intent);
                finish();
            }
        });

        rl_sun_direct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                Intent intent = new Intent(DTHRechargeActivity.this, DTHRechargeActivity.class);
                intent.putExtra("operator", "sundirectdth");
                startActivity(intent);
                finish();
            }
        });

        rl_tata_sky.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                Intent intent = new Intent(DTHRechargeActivity.this, DTHRechargeActivity.class);
                intent.putExtra("operator", "tataskydth");
                startActivity(intent);
                finish();
            }
        });

        rl_big_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                Intent intent = new Intent(DTHRechargeActivity.this, DTHRechargeActivity.class);
                intent.putExtra("operator", "bigtvdth");
                startActivity(intent);
                finish();
            }
        });

        rl_dish_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                Intent intent = new Intent(DTHRechargeActivity.this, DTHRechargeActivity.class);
                intent.putExtra("operator", "dishtvdth");
                startActivity(intent);
                finish();
            }
        });

        rl_video_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                Intent intent = new Intent(DTHRechargeActivity.this, DTHRechargeActivity.class);
                intent.putExtra("operator", "videocondth");
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps an operator key to the code sent as the msp parameter and used by validatenumber to
     * pick length limits; a key that matches none of the six branches returns an empty string.
     */
    public String checkoperator(String operatorKey) {
        String mspCode = "";
        if (operatorKey.equals("airteldth")) {
            mspCode = "17";
        } else if (operatorKey.equals("sundirectdth")) {
            mspCode = "16";
        } else if (operatorKey.equals("tataskydth")) {
            mspCode = "18";
        } else if (operatorKey.equals("bigtvdth")) {
            mspCode = "19";
        } else if (operatorKey.equals("dishtvdth")) {
            mspCode = "20";
        }  else if (operatorKey.equals("videocondth")) {
            mspCode = "21";
        }
        return mspCode;
    }

    /**
     * Maps an operator key to the display name sent as sMSP when fetching recent transactions;
     * unlike checkoperator, an unmatched key returns null.
     */
    public String changekoperatorName(String operatorKey) {
        String operatorName = null;
        if (operatorKey.equals("airteldth")) {
            operatorName = "AIRTEL";
        } else if (operatorKey.equals("sundirectdth")) {
            operatorName = "SUN DIRECT";
        } else if (operatorKey.equals("tataskydth")) {
            operatorName = "TATA SKY";
        } else if (operatorKey.equals("bigtvdth")) {
            operatorName = "BIG TV";
        } else if (operatorKey.equals("dishtvdth")) {
            operatorName = "DISH TV";
        }  else if (operatorKey.equals("videocondth")) {
            operatorName = "VIDEOCON";
        }
        return operatorName;
    }

    /**
     * Compares the typed text with the stored "tpass" preference by exact string equality. A match
     * starts calllRechage when online and closes the dialog; a mismatch shows a FailDialog and
     * closes the dialog too, so a retry needs another tap on continue.
     */
    private void showPinDialog() {
        pinDialog = new Dialog(this);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.setContentView(R.layout.dialog_pin_enter);
        pinDialog.setTitle("");
        pinDialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        pinDialog.show();

        final EditText et_pin = pinDialog.findViewById(R.id.et_pin);
        TextView tv_cancel = pinDialog.findViewById(R.id.tv_cancel);
        final TextView tv_done = pinDialog.findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_pin.getText().toString().equals(NativeUtils.getShdPrefByKey(DTHRechargeActivity.this, "tpass"))) {
                    if (NetworkConnectivity.checkNow(getApplicationContext())) {
                        async_task = new calllRechage().execute();
                    } else {
                        NativeUtils.callNoInternetActivity(DTHRechargeActivity.this);
                    }
                    pinDialog.dismiss();
                } else {
                    HashMap<String, String> item = new HashMap<String, String>();
                    ArrayList<HashMap<String, String>> menuItem = new ArrayList<HashMap<String, String>>();
                    // FailDialog takes a list of maps, so the single message is wrapped in a
                    // one-item list under the key "MESSAGE".
                    item.put("MESSAGE", "Enter Pin is Wrong Please Try Again !!!." );
                    menuItem.add(item);
                    new FailDialog(DTHRechargeActivity.this,menuItem).show();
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

    /**
     * Sends one recharge request off the main thread, shows a progress dialog while it runs and a
     * SuccessDialog only when doInBackground returns true.
     */
    private class calllRechage extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        ProgressDialog progressDialog;
        String response,date_time;

        protected Boolean doInBackground(String... args) {
            PostData post_data = new PostData(getApplicationContext());
            String URL = null;

            try {
                // The pattern puts no separator between year and hour, and the formatted value
                // goes into rqtime without URL encoding.
                SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyyHH:mm:ss");
                date_time = s.format(new Date());
                // Only customerId and amount pass through URLEncoder; preference values and the
                // msp code are appended as stored, and altno carries two percent-encoded single
                // quotes.
                URL = NativeUtils.getShdPrefByKey(DTHRechargeActivity.this, "app_domain") + "GPRSService.asmx/Recharge?uid=" + NativeUtils.getShdPrefByKey(DTHRechargeActivity.this,"uid") + "&pwd=" + NativeUtils.getShdPrefByKey(DTHRechargeActivity.this,"pwd") + "&RID=" + NativeUtils.getShdPrefByKey(DTHRechargeActivity.this,"rid") + "&mno="+URLEncoder.encode(customerId, "UTF-8")+"&amount="+URLEncoder.encode(amount, "UTF-8")+"&msp="+checkoperator(operator)+"&altno=%27%27&tpass="+NativeUtils.getShdPrefByKey(DTHRechargeActivity.this,"tpass")+"&rqtime="+date_time;
                response = post_data.postData(URL);
                NativeUtils.ErrorLog("response",response);
                // postData signals failure with the literal string "failed"; any other body is
                // parsed as XML and the RESULT child of each AIR element is appended to menuItems.
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        map.put("RESULT", parser.getValue(e, "RESULT"));
                        menuItems.add(map);
                    }
                } else {
                    NativeUtils.showToast(DTHRechargeActivity.this, getString(R.string.please_try_again));
                    // Returning false makes onPostExecute close the progress dialog without
                    // showing the success dialog.
                    return false;
                }

            } catch (IOException e) {
                // Covers IOException from postData and the encoding exception URLEncoder.encode
                // may throw, both ending as a false result.
                e.printStackTrace();
                NativeUtils.showToast(DTHRechargeActivity.this, getString(R.string.please_try_again));
                return false;
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The progress dialog is closed before the result is checked, so it goes away on both
            // success and failure.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!result) return;
            new SuccessDialog(DTHRechargeActivity.this,menuItems).show();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(DTHRechargeActivity.this, false);
        }

        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Accepts customerId when its length falls within the range for the current msp code; only the
     * length is checked, not the characters. Code "21" accepts 7 to 9 characters, so "1234567"
     * passes and a 10-character id fails, while every other code needs one exact length. If
     * checkoperator returned an empty string no case matches, both limits stay 0 and only an empty
     * id passes.
     */
    public boolean validatenumber() {
        int maxLen = 0, minLen = 0;
        boolean flag = false;

        switch (checkoperator(operator)) {
            //AIRTEL
            case "17":
                maxLen = 10;
                minLen = 10;
                break;

            //SUN_DIRECT
            case  "16":
                maxLen = 11;
                minLen = 11;
                break;

            //TATA SKY
            case  "18":
                maxLen = 10;
                minLen = 10;
                break;

            //BIG TV
            case  "19":
                maxLen = 12;
                minLen = 12;
                break;

            //DISH TV
            case  "20":
                maxLen = 11;
                minLen = 11;
                break;

            //VIDEOCON
            case  "21":
                maxLen = 9;
                minLen = 7;
                break;


        }
        // Both bounds are inclusive, so for code "16" an 11-character id gives 11 >= 11 and 11 <=
        // 11 and is accepted.
        if ((customerId.length() >= minLen) & (customerId.length() <= maxLen)) {
            flag = true;
        } else {
            // The error is set on the customer id field, so the user sees the message next to that
            // input.
            et_customerid.setError("Invalid number");
            flag = false;
        }
        return flag;
    }

    /**
     * Accepts any non-empty amount; the content itself, such as zero or a decimal point, is not
     * examined here.
     */
    public boolean validateamt() {
        boolean flag = false;
        if (amount.length() != 0) {
            flag = true;
        } else {
            et_amount.setError("Invalid amount");
            flag = false;
        }
        return flag;
    }

    /**
     * Fetches recent transactions for the current operator off the main thread and installs them
     * in the RecyclerView when done.
     */
    private class loadRecentTransactions extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        protected Boolean doInBackground(String... args) {
            PostData post_data = new PostData(getApplicationContext());
            String URL = null;
            try {
                // sType is fixed at 1, and sMSP is the display name from changekoperatorName
                // appended without encoding, so a name with a space goes into the URL as is.
                URL = NativeUtils.getShdPrefByKey(DTHRechargeActivity.this, "app_domain") + "GPRSService.asmx/DoFetchRecentTransactions?uid=" + NativeUtils.getShdPrefByKey(DTHRechargeActivity.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(DTHRechargeActivity.this, "pwd") + "&RID=" + NativeUtils.getShdPrefByKey(DTHRechargeActivity.this, "rid")+ "&sType=1&sMSP=" + changekoperatorName(operator);
                response = post_data.postData(URL);
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        // RESULT holds the recent transactions separated by '#'; row j shows key j
                        String[] values = parser.getValue(e, "RESULT").split("\\#");

                        // For RESULT "a#b#c" the loop fills one map with keys "0", "1" and "2" and
                        // adds that same map object to rows three times, once per piece.
                        for (int j=0;j<values.length; j++) {
                            map.put(String.valueOf(j), values[j]);
                            rows.add(map);
                        }
                    }
                }else {
                    // The "failed" reply only raises a toast; doInBackground still returns true,
                    // so onPostExecute installs an empty list.
                    NativeUtils.showToast(DTHRechargeActivity.this, getString(R.string.please_try_again));
                }

            } catch (IOException e) {
                // After an exception rows keeps whatever was added before it, and that partial
                // list is still shown.
                e.printStackTrace();
            }

            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread, replacing both the list reference and the adapter on every
            // load rather than updating the existing adapter.
            recentTranscations = rows;
            recentTransactionAdapter = new RecentTransactionAdapter(DTHRechargeActivity.this, recentTranscations);
            rv_recent_transactions.setAdapter(recentTransactionAdapter);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void onCancel(DialogInterface dialog) {
        }
    }
}
