/*
 * Signs a user in against a server whose address is looked up at startup. onCreate fills the form
 * from saved preferences, then starts two lookups on a dynamic-URL service: one stores the app
 * domain and the other a money-transfer URL, each with a trailing slash. Tapping login saves or
 * clears the remembered credentials and, when a non-empty app domain is stored, runs DoLogin.
 * DoLogin validates the credentials, stores uid, pwd, rid and tpass, and on success chains to
 * checkUserType, which stores the user category and opens the retailer or distributor menu. The
 * tasks pass data to each other only through preferences and the menuItems list, so login depends
 * on the domain lookup having completed.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.R;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Login screen; its network work runs as AsyncTasks, with the login step chaining into the
 * user-category step.
 */
public class LoginActivity extends AppCompatActivity {
    CheckBox cb_save_password;
    TextView tv_login;
    EditText et_user_name, et_password;
    XMLParser parser = new XMLParser();
    /**
     * AIR records parsed from the login reply; whether this list is empty decides, in
     * DoLogin.onPostExecute, if login failed.
     */
    ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the most recently started task; each new execute overwrites the reference.
     */
    private AsyncTask<String, Integer, Boolean> async_task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setTitle(R.string.login);
        }
        initView();
        // Lookups start before any tap, so that app_domain can already be stored when doLogin
        // checks it.
        callFetchDynamicId();
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty; otherwise the tap does nothing.
                if (et_user_name.getText().toString().length() != 0 && et_password.getText().toString().length() != 0) {
                    // With the box checked, name, password and the checked flag are stored so
                    // initView can refill the form on the next launch.
                    if (cb_save_password.isChecked()) {
                        NativeUtils.setShdPrefByKey(LoginActivity.this, "user_name", et_user_name.getText().toString());
                        NativeUtils.setShdPrefByKey(LoginActivity.this, "user_password", et_password.getText().toString());
                        NativeUtils.setBooleanPreference(LoginActivity.this, "id_checked", true);
                    } else {
                        // Unchecked: the remembered name and password, plus rid and tpass from an
                        // earlier login, are cleared, but only if a name had been saved.
                        if (NativeUtils.getShdPrefByKey(LoginActivity.this, "user_name") != null) {
                            NativeUtils.clearShdPrefSelected(LoginActivity.this, "user_name");
                            NativeUtils.clearShdPrefSelected(LoginActivity.this, "user_password");
                            NativeUtils.clearShdPrefSelected(LoginActivity.this, "rid");
                            NativeUtils.clearShdPrefSelected(LoginActivity.this, "tpass");
                            NativeUtils.setBooleanPreference(LoginActivity.this, "id_checked", false);
                        }
                    }
                    // Login runs after the preference update, whether or not the credentials were
                    // saved.
                    doLogin();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void callFetchDynamicId() {
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new FetchDynamicID().execute();
        } else {
            NativeUtils.callNoInternetActivity(LoginActivity.this);
        }
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new FetchMoneyTransferURL().execute();
        } else {
            NativeUtils.callNoInternetActivity(LoginActivity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The home item is treated as back, although the up button is disabled in onCreate.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Proceeds only when FetchDynamicID has stored a non-empty app domain; otherwise the
     * address-failure toast is shown.
     */
    private void doLogin() {
        if (!NativeUtils.getShdPrefByKey(LoginActivity.this, "app_domain").equals("")) {
            if (NetworkConnectivity.checkNow(getApplicationContext())) {
                // The raw text of both fields is passed; DoLogin URL-encodes it.
                async_task = new DoLogin().execute(et_user_name.getText().toString(), et_password.getText().toString());
            } else {
                NativeUtils.callNoInternetActivity(LoginActivity.this);
            }
        } else {
            loginFailedAlert();
        }
    }

    /**
     * Binds the views and pre-fills name, password and checkbox from values saved by an earlier
     * checked login.
     */
    private void initView() {
        cb_save_password = findViewById(R.id.cb_save_password);
        tv_login = findViewById(R.id.tv_login);
        et_user_name = findViewById(R.id.et_user_name);
        et_password = findViewById(R.id.et_password);
        if (NativeUtils.getShdPrefByKey(LoginActivity.this, "user_name") != null) {
            et_user_name.setText(NativeUtils.getShdPrefByKey(LoginActivity.this, "user_name"));
        }
        if (NativeUtils.getShdPrefByKey(LoginActivity.this, "user_password") != null) {
            et_password.setText(NativeUtils.getShdPrefByKey(LoginActivity.this, "user_password"));
        }
        if (NativeUtils.getBooleanPreference(LoginActivity.this, "id_checked", false)) {
            cb_save_password.setChecked(true);
        }
    }

    /**
     * Shared failure toast: used when the domain is missing, when login yields no records, when
     * the money URL lookup gives nothing, and when the user type is unrecognised.
     */
    private void loginFailedAlert() {
        Toast.makeText(LoginActivity.this, getString(R.string.ip_address_failed), Toast.LENGTH_SHORT).show();
    }

    //Fetch Money Transfer URL
    private class FetchMoneyTransferURL extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        /**
         * Lookup reply; "failed" and "0 results" are the two replies not treated as a URL.
         */
        String response;
        /**
         * Looked-up URL; it stays empty unless the reply is something other than those two, and
         * onPostExecute treats empty as failure.
         */
        String url = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                // This local url shadows the field; the field is set through this.url.
                String url = "http://dynamic-url.example/DynamicURL.php?ID=" + getString(R.string.app_id) + "&ServiceType=MONEY";
                response = postData.getData(url);
                if (!response.equals("failed")) {
                    if (response.equals("0 results")) {
                        return false;
                    } else {
                        this.url = response;
                    }
                } else {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aboolean) {
            super.onPostExecute(aboolean);
            if (!url.equals("")) {
                String url = this.url + "/";
                NativeUtils.setShdPrefByKey(LoginActivity.this, "money_transfer_url", url);
            } else {
                // An empty URL here shows the address-failure toast even though no login has been
                // attempted.
                loginFailedAlert();
            }
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }

    //Fetch Domain URL
    private class FetchDynamicID extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        String url = "";
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(LoginActivity.this, false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                // Same lookup service as the money URL, with service type APP.
                String url = "http://dynamic-url.example/DynamicURL.php?ID=" + getString(R.string.app_id) + "&ServiceType=APP";
                response = postData.getData(url);
                if (!response.equals("failed")) {
                    if (response.equals("0 results")) {
                        return false;
                    } else {
                        this.url = response;
                    }
                } else {
                    // On "failed" the dialog is closed here. Its isShowing check in onPostExecute
                    // then fails, so no domain is stored and only the retry toast appears.
                    if (progressDialog != null) progressDialog.dismiss();
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aboolean) {
            super.onPostExecute(aboolean);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (!url.equals("")) {
                    String url = this.url + "/";
                    NativeUtils.setShdPrefByKey(LoginActivity.this, "app_domain", url);
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.ip_address_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }

    //Login Method
    @SuppressLint("NewApi")
    private class DoLogin extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(final String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                // UTF-8 form encoding turns, for example, "a b&c" into "a+b%26c"; the later
                // requests reuse these encoded forms as stored.
                String uid = URLEncoder.encode(strings[0], "UTF-8");
                String pwd = URLEncoder.encode(strings[1], "UTF-8");
                NativeUtils.ErrorLog("URL", "GPRSService.asmx/ValidateLoginCredentials?");
                response = postData.postData(NativeUtils.getShdPrefByKey(LoginActivity.this, "app_domain") + "GPRSService.asmx/ValidateLoginCredentials?uid=" + uid + "&pwd=" + pwd);
                if (!response.equals("failed")) {
                    NativeUtils.setShdPrefByKey(LoginActivity.this, "uid", uid);
                    NativeUtils.setShdPrefByKey(LoginActivity.this, "pwd", pwd);
                    if (progressDialog != null) progressDialog.dismiss();
                    NodeList nl = parser.getDomElement(response).getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        // Cleared on every pass, so after the loop menuItems holds only the last
                        // AIR record, and rid and tpass from index 0 come from that same record.
                        menuItems.clear();
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        // A FAILED result returns before the map is added; because the list was
                        // just cleared, menuItems is empty and onPostExecute reports a failed
                        // login.
                        if (parser.getValue(e, "RESULT").contains("FAILED")) {
                            return false;
                        }
                        map.put("ID", parser.getValue(e, "ID"));
                        map.put("NAME", parser.getValue(e, "NAME"));
                        map.put("RID", parser.getValue(e, "RID"));
                        map.put("TPASS", parser.getValue(e, "TPASS"));
                        menuItems.add(map);
                        // Old rid and tpass are removed before being written again from the
                        // current record.
                        NativeUtils.clearShdPrefSelected(LoginActivity.this, "rid");
                        NativeUtils.clearShdPrefSelected(LoginActivity.this, "tpass");
                        NativeUtils.setShdPrefByKey(LoginActivity.this, "rid", menuItems.get(0).get("RID"));
                        NativeUtils.setShdPrefByKey(LoginActivity.this, "tpass", menuItems.get(0).get("TPASS"));
                    }
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                    NativeUtils.showToast(LoginActivity.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aboolean) {
            super.onPostExecute(aboolean);
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (menuItems.isEmpty()) {
                loginFailedAlert();
                // Clearing here has no further effect, since the list is already empty.
                menuItems.clear();
            } else {
                if (NetworkConnectivity.checkNow(getApplicationContext())) {
                    async_task = new checkUserType().execute();
                } else {
                    NativeUtils.callNoInternetActivity(LoginActivity.this);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(LoginActivity.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    //Check User Type
    private class checkUserType extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                String uid = NativeUtils.getShdPrefByKey(LoginActivity.this, "uid");
                String pwd = NativeUtils.getShdPrefByKey(LoginActivity.this, "pwd");
                String rid = NativeUtils.getShdPrefByKey(LoginActivity.this, "rid");
                response = postData.postData(NativeUtils.getShdPrefByKey(LoginActivity.this, "app_domain") + "GPRSService.asmx/CheckUserCategory?uid=" + uid + "&pwd=" + pwd + "&rid=" + rid);
                if (!response.equals("failed")) {
                    if (progressDialog != null) progressDialog.dismiss();
                    NodeList nl = parser.getDomElement(response).getElementsByTagName("AIR");
                    // Only the first AIR element is read.
                    Element e = (Element) nl.item(0);
                    NativeUtils.setShdPrefByKey(LoginActivity.this, "user_type", parser.getValue(e, "RESULT"));
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                    NativeUtils.showToast(LoginActivity.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aboolean) {
            super.onPostExecute(aboolean);
            if (progressDialog.isShowing()) progressDialog.dismiss();
            Log.e("UserType", NativeUtils.getShdPrefByKey(LoginActivity.this, "user_type"));
            if (NativeUtils.getShdPrefByKey(LoginActivity.this, "user_type") != null) {
                if (NativeUtils.getShdPrefByKey(LoginActivity.this, "user_type").contains("RETAILER")) {
                    Intent i = new Intent(LoginActivity.this, RetailerMenuActivity.class);
                    startActivity(i);
                } else if (NativeUtils.getShdPrefByKey(LoginActivity.this, "user_type").contains("DISTRIBUTOR")) {
                    Intent i = new Intent(LoginActivity.this, DistributorMenu.class);
                    startActivity(i);
                } else {
                    loginFailedAlert();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog is closed in onPostExecute before routing.
            progressDialog = ArtProgressDialog.show(LoginActivity.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

}
