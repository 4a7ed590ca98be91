/*
 * Lets the user recharge a mobile number for a chosen operator and lists recent transactions for
 * that operator. onCreate reads the "operator" and "activity" extras, builds the views, and starts
 * a background fetch whose "#"-separated RESULT fields fill a RecyclerView. Continue validates the
 * number and amount, then either posts the recharge straight away or, when a "tpass" preference is
 * stored, first asks for a matching PIN. The recharge request carries a code from checkoperator,
 * which depends on the operator, the normal/special option and whether the screen was opened in
 * postpaid mode. Picking another operator restarts this activity with new extras instead of
 * updating the current instance.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.RechargeSuccessDialog;
import com.syrovio.vls.adapter.RecentTransactionAdapter;
import com.syrovio.vls.interfaces.ArtPermissionChecker;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen state sits in fields shared by the click handlers and both AsyncTask inner classes, which
 * read operator, option, mobileNumber, amount and activity at the moment they run.
 */
public class RechargeActivity extends ArtActivity {

    EditText et_mobilenumber, et_amount;
    ImageView img_contact;
    TextView tv_continue, tv_network;
    public Dialog networkDialog, pinDialog;
    RadioButton radio_normal;
    RadioGroup rg_normal_special;
    /**
     * Request code passed to the contact-permission check before the contact picker may open.
     */
    public final int INTENT_GET_PER_RESULT = 111;
    /**
     * Request code for the contact picker; onActivityResult acts only on this value.
     */
    private final int REQUEST_CODE = 99;
    RecentTransactionAdapter recentTransactionAdapter;
    RecyclerView rv_recent_transactions;
    SwipeRefreshLayout srl_recent_transaction;
    /**
     * Holds the most recently started task; each new start replaces the reference without touching
     * the previous task.
     */
    private AsyncTask<String, Integer, Boolean> async_task;
    /**
     * Set to false whenever a connectivity check fails and the no-internet screen is opened.
     */
    Boolean internetFlag = true;
    XMLParser parser = new XMLParser();
    /**
     * Collects RESULT maps from recharge responses; the whole list is handed to
     * RechargeSuccessDialog.
     */
    ArrayList<HashMap<String, String>> menuItems = new ArrayList<>();
    /**
     * Replaced as a whole by the rows of each finished recent-transactions load.
     */
    ArrayList<HashMap<String, String>> recentTranscations = new ArrayList<>();
    /**
     * Empty until taken from the "operator" extra; used upper-cased as sMSP and as given as the
     * lookup key for checkoperator.
     */
    String operator = "";
    /**
     * "0" for normal and "1" for special, as set by onRadioButtonClicked; only some operators get
     * a different code per option.
     */
    String option = "0";
    String mobileNumber = "0";
    String amount = "0";
    /**
     * The value "postpaid" hides the normal/special choice and switches checkoperator to its
     * second code table.
     */
    String activity = "";

    @SuppressLint("MissingSuperCall")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Calls the two-argument ArtActivity form with the layout id rather than the platform
        // onCreate(Bundle), which is why the lint check is suppressed; initView must come after it
        // because it looks views up in that layout.
        super.onCreate(savedInstanceState, R.layout.activity_recharge);
        initView();

        if (getIntent().getExtras() != null) {
            activity = getIntent().getExtras().getString("activity");
        }

        // With no extras, activity stays empty and the normal/special group stays visible.
        if (activity.equals("postpaid")) {
            rg_normal_special.setVisibility(View.GONE);
        }

        if (internetFlag) {
            if (NetworkConnectivity.checkNow(getApplicationContext())) {
                // The request filters by operator, so operator must already be set, which initView
                // does before this point.
                async_task = new loadRecentTransactions().execute();
            } else {
                internetFlag = false;
                NativeUtils.callNoInternetActivity(this);
            }
        }

    }

    private void initView() {
        et_mobilenumber = findViewById(R.id.et_mobilenumber);
        et_amount = findViewById(R.id.et_amount);
        img_contact = findViewById(R.id.img_contact);
        tv_continue = findViewById(R.id.tv_continue);
        tv_network = findViewById(R.id.tv_network);
        radio_normal = findViewById(R.id.radio_normal);
        rg_normal_special = findViewById(R.id.rg_normal_special);
        // Starts checked so the screen matches the default option of "0".
        radio_normal.setChecked(true);
        rv_recent_transactions = findViewById(R.id.rv_recent_transactions);
        srl_recent_transaction = findViewById(R.id.srl_recent_transaction);
        srl_recent_transaction.setEnabled(true);
        //Layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_recent_transactions.setLayoutManager(linearLayoutManager);
        rv_recent_transactions.setNestedScrollingEnabled(true);

        // The "select" value opens the operator dialog and leaves operator empty until the user
        // picks one; any other value becomes the operator.
        if (getIntent().getStringExtra("operator").toString() != "") {
            if (getIntent().getStringExtra("operator").equals("select")) {
                showNetworkDialog();
            } else {
                operator = getIntent().getStringExtra("operator");
                // Shown upper-cased, but stored exactly as given because checkoperator matches
                // case-sensitive strings.
                tv_network.setText(operator.toUpperCase());
            }
        }

        srl_recent_transaction.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Stops the spinner at once, so the reload runs without the swipe
                        // indicator.
                        srl_recent_transaction.setRefreshing(false);
                        if (NetworkConnectivity.checkNow(getApplicationContext())) {
                            async_task = new loadRecentTransactions().execute();
                        } else {
                            internetFlag = false;
                            NativeUtils.callNoInternetActivity(RechargeActivity.this);
                        }
                    }
                }
        );
        img_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact picker is launched only from the success callback, so nothing opens
                // until the permission is granted.
                NativeUtils.checkArtContactPermission(RechargeActivity.this, INTENT_GET_PER_RESULT, new ArtPermissionChecker() {
                    @Override
                    public void onPermissionSuccess() {
                        NativeUtils.ErrorLog("Permission", "Permission Granded");
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        });

        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = et_mobilenumber.getText().toString();
                amount = et_amount.getText().toString();
                // The && short-circuits, so the amount is checked only after the number passes;
                // each check sets an error on its own field.
                if (validateMobileNumber() && validateAmount()) {
                    // An empty "tpass" preference means no PIN is set and the recharge is posted
                    // at once; otherwise the PIN dialog gates it.
                    if (NativeUtils.getShdPrefByKey(RechargeActivity.this, "tpass").equals("")) {
                        if (NetworkConnectivity.checkNow(getApplicationContext())) {
                            async_task = new calllRechage().execute();
                        }else {
                            NativeUtils.callNoInternetActivity(RechargeActivity.this);
                        }
                    } else {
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

    private void showNetworkDialog() {
        // A new dialog is built on every call and overwrites the previous reference.
        networkDialog = new Dialog(RechargeActivity.this);
        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkDialog.setContentView(R.layout.dialog_network_list);
        networkDialog.setTitle("");
        // The window size is set after setContentView so the dialog spans the full width and wraps
        // its height.
        networkDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        networkDialog.show();

        // Six selectable rows; their handlers differ only in the operator string they pass on.
        RelativeLayout rr_airtel = networkDialog.findViewById(R.id.rl_airtel);
        RelativeLayout rr_vodafone = networkDialog.findViewById(R.id.rl_vodafone);
        RelativeLayout rr_bsnl = networkDialog.findViewById(R.id.rl_bsnl);
        RelativeLayout rr_docomo = networkDialog.findViewById(R.id.rl_tata_docomo);
        RelativeLayout rr_idea = networkDialog.findViewById(R.id.rl_idea);
        RelativeLayout rr_jio = networkDialog.findViewById(R.id.rl_jio);

        rr_airtel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                // Relaunches this activity with the chosen operator and the current activity extra
                // so postpaid mode survives; finish() removes the old instance, and the new
                // onCreate reloads recent transactions for the new operator.
                Intent i = new Intent(RechargeActivity.this, RechargeActivity.class);
                i.putExtra("operator", "airtel");
                i.putExtra("activity", activity);
                startActivity(i);
                finish();
            }
        });
        rr_vodafone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                Intent i = new Intent(RechargeActivity.this, RechargeActivity.class);
                i.putExtra("operator", "vodafone");
                i.putExtra("activity", activity);
                startActivity(i);
                finish();
            }
        });
        rr_bsnl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                Intent i = new Intent(RechargeActivity.this, RechargeActivity.class);
                i.putExtra("operator", "BSNL");
                i.putExtra("activity", activity);
                startActivity(i);
                finish();
            }
        });
        rr_docomo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                Intent i = new Intent(RechargeActivity.this, RechargeActivity.class);
                i.putExtra("operator", "docomo");
                i.putExtra("activity", activity);
                startActivity(i);
                finish();
            }
        });
        rr_idea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                Intent i = new Intent(RechargeActivity.this, RechargeActivity.class);
                i.putExtra("operator", "idea");
                i.putExtra("activity", activity);
                startActivity(i);
                finish();
            }
        });
        rr_jio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                Intent i = new Intent(RechargeActivity.this, RechargeActivity.class);
                i.putExtra("operator", "JIO");
                i.putExtra("activity", activity);
                startActivity(i);
                finish();
            }
        });

    }

    private void showPinDialog() {
        pinDialog = new Dialog(RechargeActivity.this);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.setContentView(R.layout.dialog_pin_enter);
        pinDialog.setTitle("");
        pinDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        pinDialog.show();

        // Declared final so the anonymous done handler can read the entered PIN.
        final EditText et_pin = pinDialog.findViewById(R.id.et_pin);
        TextView tv_cancel = pinDialog.findViewById(R.id.tv_cancel);
        TextView tv_done = pinDialog.findViewById(R.id.tv_done);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exact string match against the stored "tpass" preference; the dialog closes on
                // either outcome.
                if (et_pin.getText().toString().equals(NativeUtils.getShdPrefByKey(RechargeActivity.this, "tpass"))){
                    if (NetworkConnectivity.checkNow(getApplicationContext())) {
                        async_task = new calllRechage().execute();
                    }else {
                        NativeUtils.callNoInternetActivity(RechargeActivity.this);
                    }
                    pinDialog.dismiss();
                }else {
                    HashMap<String, String> message = new HashMap<>();
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    // FailDialog reads its text from the "MESSAGE" key of the first map in the
                    // list.
                    message.put("MESSAGE", "Enter Pin is Wrong Please Try Again !!!.");
                    list.add(message);
                    new FailDialog(RechargeActivity.this, list).show();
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
     * Maps an operator string and option to the msp code sent with a recharge, using a separate
     * table in postpaid mode. Example: operator "BSNL" with option "1" returns "06" normally and
     * "26" in postpaid mode.
     */
    public String checkoperator(String operator, String option) {
        if (activity.equals("postpaid")){
            // In the postpaid table, both option values give the same code for the operators that
            // test the option, and "JIO" returns an empty string.
            if (operator.equals("airtel")) {
                return "22";
            } else if (operator.equals("aircel")) {
                return "23";
            } else if (operator.equals("vodafone")) {
                return "24";
            } else if (operator.equals("reliance")) {
                return "25";
            } else if (operator.equals("BSNL") & option.equals("0")) {
                return "26";
            } else if (operator.equals("BSNL") & option.equals("1")) {
                return "26";
            } else if (operator.equals("docomo") & option.equals("0")) {
                return "27";
            } else if (operator.equals("docomo") & option.equals("1")) {
                return "27";
            } else if (operator.equals("uninor") & option.equals("0")) {
                return "30";
            } else if (operator.equals("uninor") & option.equals("1")) {
                return "30";
            } else if (operator.equals("idea")) {
                return "28";
            } else if (operator.equals("mts")) {
                return "29";
            } else if (operator.equals("JIO")) {
                return "";
            }
        }else {
            // Prepaid table: three operators get a different code for option "0" and "1"; the rest
            // ignore the option.
            if (operator.equals("airtel")) {
                return "01";
            } else if (operator.equals("aircel")) {
                return "02";
            } else if (operator.equals("vodafone")) {
                return "03";
            } else if (operator.equals("reliance")) {
                return "04";
            } else if (operator.equals("BSNL") & option.equals("0")) {
                return "05";
            } else if (operator.equals("BSNL") & option.equals("1")) {
                return "06";
            } else if (operator.equals("docomo") & option.equals("0")) {
                return "08";
            } else if (operator.equals("docomo") & option.equals("1")) {
                return "07";
            } else if (operator.equals("uninor") & option.equals("0")) {
                return "11";
            } else if (operator.equals("uninor") & option.equals("1")) {
                return "12";
            } else if (operator.equals("idea")) {
                return "09";
            } else if (operator.equals("mts")) {
                return "10";
            } else if (operator.equals("JIO")) {
                return "15";
            } else if (operator.equals("SRILANKAAIRTEL")) {
                return "31";
            } else if (operator.equals("MOBITEL")) {
                return "32";
            } else if (operator.equals("DIALOG")) {
                return "33";
            } else if (operator.equals("ETISLAT")) {
                return "34";
            } else if (operator.equals("HUTCH")) {
                return "35";
            }
        }

        // Reached for any operator matched by neither table; string concatenation then puts the
        // text "null" into the msp parameter.
        return null;
    }

    public boolean validateMobileNumber() {
        boolean result = false;
        // Only the length is checked. Example: "12345" sets the error and returns false, while any
        // ten characters pass.
        if (mobileNumber.length() != 10) {
            et_mobilenumber.setError("Invalid number");
        } else {
            result = true;

        }
        return result;
    }

    public boolean validateAmount() {
        boolean result = false;
        // Rejects only empty text and the exact string "0"; other amounts pass unchanged.
        if (amount.length() == 0 || amount.equals("0")) {
            et_amount.setError("Invalid amount");
        } else {
            result = true;
        }
        return result;

    }


    /**
     * Takes a View so it fits the android:onClick handler signature; the view's id decides which
     * option is stored.
     */
    public void onRadioButtonClicked(View view) {

        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_normal:
                if (checked) {
                    option = "0";
                }
                break;

            case R.id.radio_special:
                if (checked) {
                    option = "1";
                    // Also clears radio_normal directly when special is chosen.
                    radio_normal.setChecked(false);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked contact's URI is queried for its id and its HAS_PHONE_NUMBER
                    // flag.
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // The flag comes back as a string and is parsed before comparing with 1.
                        if (Integer.valueOf(hasPhone) == 1) {
                            // Loads every phone row belonging to the picked contact id.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            while (phones.moveToNext()) {
                                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Removes the first of the listed punctuation characters, then
                                // normalises by length. Example: "+91 12345 67890" becomes "91
                                // 12345 67890" (14 characters), loses its spaces to
                                // "911234567890", then its first "91" to "1234567890";
                                // "01234567890" (11 characters) loses its leading zero.
                                number = number.trim().replaceFirst("[-+.^:,]", "");

                                // Each phone row overwrites the field, so the contact's last
                                // number is the one left shown.
                                if (number.length() == 10) {
                                    et_mobilenumber.setText(number);
                                } else if (number.length() == 11) {
                                    number = number.replaceFirst("^0", "");
                                    et_mobilenumber.setText(number);
                                } else {
                                    number = number.replaceAll("\\s+", "");
                                    number = number.replaceFirst("91", "");
                                    et_mobilenumber.setText(number);
                                }

                            }
                        }
                    }
                }
                break;

        }

    }


    /**
     * Fetches recent transactions in the background and swaps a new adapter into the list when
     * done.
     */
    private class loadRecentTransactions extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData post = new PostData(getApplicationContext());
            try {
                // All parameters ride in the query string: stored uid, pwd and rid preferences,
                // sType=0, and the upper-cased operator as sMSP.
                response = post.postData(NativeUtils.getShdPrefByKey(RechargeActivity.this, "app_domain") + "GPRSService.asmx/DoFetchRecentTransactions?uid=" + NativeUtils.getShdPrefByKey(RechargeActivity.this, "uid") + "&pwd="+NativeUtils.getShdPrefByKey(RechargeActivity.this,"pwd")+"&RID="+NativeUtils.getShdPrefByKey(RechargeActivity.this,"rid")+"&sType=0&sMSP="+operator.toUpperCase());

                // The literal "failed" is what this code treats as an unsuccessful post.
                if (!response.equals("failed")) {


                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("AIR");

                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        // Splits each RESULT on "#" into a map keyed by position. Example: "A#B#C"
                        // gives {"0":"A","1":"B","2":"C"}.
                        String[] values = parser.getValue(e, "RESULT").split("\\#");
                        for (int j = 0; j < values.length; j++) {
                            map.put(String.valueOf(j), values[j]);
                            rows.add(map);
                        }

                    }
                } else {
                    NativeUtils.showToast(RechargeActivity.this, getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns true on every path, so onPostExecute always runs and installs whatever rows
            // were collected, an empty list after a failure or an IOException.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Replaces the field and builds a fresh adapter instead of updating the old one.
            recentTranscations = rows;
            recentTransactionAdapter = new RecentTransactionAdapter(RechargeActivity.this, recentTranscations);
            rv_recent_transactions.setAdapter(recentTransactionAdapter);
        }


        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Posts the recharge in the background under a progress dialog, then shows a success dialog
     * when the post succeeds.
     */
    private class calllRechage extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and closed again in onPostExecute.
            progressDialog = ArtProgressDialog.show(RechargeActivity.this, false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData post = new PostData(getApplicationContext());
            try {
                // Day/month/year directly followed by hour:minute:second, with no separator
                // between year and hour.
                String date = new SimpleDateFormat("dd/MM/yyyyHH:mm:ss").format(new Date());
                // The msp value comes from checkoperator; altno is sent as a URL-encoded pair of
                // single quotes, and the stored tpass preference goes along as well.
                response = post.postData(NativeUtils.getShdPrefByKey(RechargeActivity.this, "app_domain") + "GPRSService.asmx/Recharge?uid=" + NativeUtils.getShdPrefByKey(RechargeActivity.this, "uid") + "&pwd="+NativeUtils.getShdPrefByKey(RechargeActivity.this,"pwd")+"&RID=" + NativeUtils.getShdPrefByKey(RechargeActivity.this, "rid") + "&mno=" + mobileNumber + "&amount=" + amount + "&msp=" + checkoperator(operator, option) + "&altno=%27%27&tpass=" + NativeUtils.getShdPrefByKey(RechargeActivity.this, "tpass") + "&rqtime=" + date);
                NativeUtils.ErrorLog("response",response);
                if (!response.equals("failed")) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }


                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("AIR");

                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        map.put("RESULT", parser.getValue(e, "RESULT"));
                        // Appended to the shared menuItems field.
                        menuItems.add(map);
                    }
                } else {
                    NativeUtils.showToast(RechargeActivity.this, getString(R.string.please_try_again));
                    // Returning false on "failed" or an IOException makes onPostExecute only close
                    // the progress dialog.
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(RechargeActivity.this, getString(R.string.please_try_again));
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Cancels the progress dialog on every outcome, before the result is checked.
            progressDialog.cancel();
            if (!aBoolean) return;
            // The success dialog gets every collected RESULT map plus the operator and activity
            // mode.
            new RechargeSuccessDialog(RechargeActivity.this, menuItems, operator, activity).show();
        }


        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }
}
