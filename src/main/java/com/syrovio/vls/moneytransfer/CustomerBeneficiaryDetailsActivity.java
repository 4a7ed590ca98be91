/*
 * Runs a money-transfer start screen. On creation it loads the five most recent transfers into a
 * swipe-to-refresh list and, when the "mnyrid" preference is empty, fetches transfer credentials
 * into shared preferences. Typing a ten-character mobile number starts a customer lookup. The XML
 * reply fills CustomerList and the static errorCodeState and errorMessage, and onPostExecute uses
 * them to show a beneficiary picker or open the add-customer or create-beneficiary screen. A
 * separate count dialog chooses how many transfers the list screen should show. The three
 * AsyncTask subclasses share the parser field and the async_task slot, and all UI updates happen
 * in onPostExecute or in click handlers.
 */
package com.syrovio.vls.moneytransfer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.R;
import com.syrovio.vls.adapter.MnyCustomerListAdapter;
import com.syrovio.vls.adapter.MoneyTransferRecentTransactionAdapter;
import com.syrovio.vls.interfaces.OnItemRecycleClickListener;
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

/**
 * Instance fields carry state between the UI handlers and the background tasks, so a task started
 * by one handler leaves results that a later handler reads.
 */
public class CustomerBeneficiaryDetailsActivity extends AppCompatActivity {
    EditText et_mobile_number;
    XMLParser parser = new XMLParser();
    /**
     * Filled by fetchCustomerList and read by the popup adapter and its click handler. It is
     * cleared at the start of each lookup, so it only ever holds the latest lookup's
     * beneficiaries.
     */
    ArrayList<HashMap<String, String>> CustomerList = new ArrayList<>();
    /**
     * Replaced as a whole, not modified in place, each time loadRecentTransactions finishes.
     */
    ArrayList<HashMap<String, String>> TransactionList = new ArrayList<>();
    /**
     * Holds only the most recently started task; starting a new one overwrites the reference, and
     * earlier tasks keep running.
     */
    private AsyncTask<String, Integer, Boolean> async_task;
    /**
     * Set when the input reaches ten characters and forwarded as the "MobileNumber" extra to the
     * screens opened after a lookup.
     */
    String mobileNumber = "";
    LinearLayout ll_add_customer, ll_add_beneficiary, ll_transfer_list;
    RecyclerView rv_recent_transactions;
    SwipeRefreshLayout srl_recent_transaction;
    MoneyTransferRecentTransactionAdapter moneyTransferRecentTransactionAdapter;
    /**
     * Static, so the value is shared by every instance of this activity and survives recreation.
     * The value "110" means the service reported the customer as not eligible; the add-beneficiary
     * button checks for it.
     */
    static String errorCodeState = "";
    static String errorMessage = "";
    MnyCustomerListAdapter mnyCustomerListAdapter;
    Dialog customerListDialog;
    private Dialog dialog_Count;
    /**
     * String form of the chosen transfer count. Empty means no preset has been picked. It is not
     * reset when the dialog reopens, so an earlier choice carries over.
     */
    String count = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_beneficiary_details);
        initView();
    }

    private void initView() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        rv_recent_transactions = findViewById(R.id.rv_recent_transactions);
        srl_recent_transaction = findViewById(R.id.srl_recent_transaction);
        ll_add_customer = findViewById(R.id.ll_add_customer);
        ll_add_beneficiary = findViewById(R.id.ll_add_beneficiary);
        ll_transfer_list = findViewById(R.id.ll_transfer_list);
        // Refresh stays enabled; the refresh listener below reloads the recent transactions.
        srl_recent_transaction.setEnabled(true);
        LinearLayoutManager mlinearlayout = new LinearLayoutManager(this);
        rv_recent_transactions.setLayoutManager(mlinearlayout);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setTitle(R.string.money_transfer);
        }
        // The recent-transaction load runs on every creation. When there is no connection, the
        // no-internet screen opens instead.
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new loadRecentTransactions().execute();
        } else {
            NativeUtils.callNoInternetActivity(CustomerBeneficiaryDetailsActivity.this);
        }

        // Money transfer credentials are fetched once and kept in shared preferences
        if (NativeUtils.getShdPrefByKey(this, "mnyrid").equals("")) {
            // fetchCustomerList builds its request from the three preference keys this task stores
            // (mnyuid, mnypwd, mnyrid), so a lookup depends on these having been saved.
            if (NetworkConnectivity.checkNow(getApplicationContext())) {
                async_task = new FetchFundTransferCredentials().execute();
            } else {
                NativeUtils.callNoInternetActivity(CustomerBeneficiaryDetailsActivity.this);
            }
        }

        et_mobile_number = findViewById(R.id.et_mobile_number);
        et_mobile_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence mobile, int start, int before, int count) {
                // Fires on every edit that leaves exactly ten characters. For example, typing the
                // tenth digit starts a lookup, and deleting to nine then retyping starts another.
                // The length counts raw characters, before any trimming.
                if (mobile.length() == 10) {

                    // The number is read back from the field and trimmed rather than taken from
                    // the callback argument.
                    mobileNumber = et_mobile_number.getText().toString().trim();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_mobile_number.getWindowToken(),0);
                    if (NetworkConnectivity.checkNow(CustomerBeneficiaryDetailsActivity.this)) {
                        async_task = new fetchCustomerList().execute(mobileNumber);

                    } else {
                        NativeUtils.callNoInternetActivity(CustomerBeneficiaryDetailsActivity.this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        srl_recent_transaction.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off at once, so the reload shows no progress indicator
                // while it runs.
                srl_recent_transaction.setRefreshing(false);
                if (NetworkConnectivity.checkNow(getApplicationContext())) {
                    async_task = new loadRecentTransactions().execute();
                } else {
                    NativeUtils.callNoInternetActivity(CustomerBeneficiaryDetailsActivity.this);
                }


            }
        });
        ll_add_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerBeneficiaryDetailsActivity.this, MoneyAddCustomerActivity.class);
                startActivity(intent);

            }
        });
        ll_add_beneficiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After trimming, the number must have more than nine characters, so ten or more
                // pass. The lookup, by contrast, needs exactly ten.
                if (et_mobile_number.getText().toString().trim().length() > 9) {
                    // errorCodeState becomes "110" only when a lookup returns a "NOT ELIGIBLE" AIR
                    // result. Any other value, including empty before any lookup, lets the user
                    // continue. This screen is sent the extra "MOBILENUMBER", unlike the
                    // "MobileNumber" key used elsewhere.
                    if (!errorCodeState.equals("110")) {
                        Intent intent = new Intent(CustomerBeneficiaryDetailsActivity.this, MoneyCreateBeneficiay.class);
                        intent.putExtra("MOBILENUMBER", et_mobile_number.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        Toast.makeText(CustomerBeneficiaryDetailsActivity.this, "You Are Not Eligible for this service", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    NativeUtils.showToast(CustomerBeneficiaryDetailsActivity.this, "Please Enter Valid Mobile Number");
                }
            }
        });

        ll_transfer_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGetListCountDialog();
            }
        });
    }


    /**
     * Builds a new dialog on every tap. The four checkboxes are made to behave like radio buttons
     * by hand, and the result is kept in the count field.
     */
    private void showGetListCountDialog() {
        dialog_Count = new Dialog(CustomerBeneficiaryDetailsActivity.this);
        dialog_Count.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_Count.setContentView(R.layout.dialog_count);
        dialog_Count.setTitle("");
        dialog_Count.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_Count.show();
        final TextView tvDone = dialog_Count.findViewById(R.id.tv_done);
        final TextView tvCancel = dialog_Count.findViewById(R.id.tv_cancel);
        final TextView et_count = dialog_Count.findViewById(R.id.et_count);
        final CheckBox cb_ten = dialog_Count.findViewById(R.id.cb_ten);
        final CheckBox cb_thirty = dialog_Count.findViewById(R.id.cb_thirty);
        final CheckBox cb_fifty = dialog_Count.findViewById(R.id.cb_fifty);
        final CheckBox cb_custom = dialog_Count.findViewById(R.id.cb_custom);
        // Checking custom clears the three presets and shows the free-text count field. count
        // still holds any earlier preset until Done replaces it with the typed text.
        cb_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_custom.isChecked()) {
                    cb_ten.setChecked(false);
                    cb_thirty.setChecked(false);
                    cb_fifty.setChecked(false);
                    et_count.setVisibility(View.VISIBLE);
                } else {
                    // The click has already unchecked the box; this line sets the same state again
                    // and hides the text field.
                    cb_custom.setChecked(false);
                    et_count.setVisibility(View.GONE);
                }
            }


        });

        // Each preset handler unchecks the other boxes and stores its own value. Unchecking a
        // preset leaves count as it was: tap 30, then tap 30 again, and Done still opens the list
        // with "30".
        cb_ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        cb_thirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        cb_fifty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // The dialog is dismissed first. A checked custom box then takes priority and sends
        // et_count's text as typed, even if it is empty. Otherwise the stored preset is used.
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_Count.dismiss();


                if (cb_custom.isChecked()) {
                    count = et_count.getText().toString();
                    Intent intent = new Intent(CustomerBeneficiaryDetailsActivity.this, MoneyTransferListAcivity.class);
                    intent.putExtra("Count", count);
                    startActivity(intent);
                } else {
                    // count is empty only when no preset has been picked since this activity
                    // started.
                    if (!count.equals("")) {
                        Intent intent = new Intent(CustomerBeneficiaryDetailsActivity.this, MoneyTransferListAcivity.class);
                        intent.putExtra("Count", count);
                        startActivity(intent);
                    } else {
                        Toast.makeText(CustomerBeneficiaryDetailsActivity.this, "Please Select Count", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_Count.dismiss();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Hides the keyboard before leaving through the toolbar's up arrow, then uses the normal
        // back behaviour.
        if (id == android.R.id.home) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_mobile_number.getWindowToken(),0);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up a customer by the mobile number passed as arg[0]. The result is left in
     * CustomerList, errorCodeState and errorMessage, which onPostExecute uses to choose the next
     * screen.
     */
    private class fetchCustomerList extends AsyncTask<String, Integer, Boolean>
            implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list and both statics are reset before the request, so routing cannot act on a
            // previous lookup's result.
            progressDialog = ArtProgressDialog.show(CustomerBeneficiaryDetailsActivity.this, false);
            CustomerList.clear();
            errorCodeState = "";
            errorMessage = "";
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            PostData postData = new PostData(getApplicationContext());
            try {

                // The base URL comes from the "money_transfer_url" preference. The number and the
                // three stored credentials are added as query parameters by plain string
                // concatenation, with no encoding.
                response = postData.postData(NativeUtils.getShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "money_transfer_url") + "MoneyTransfer.asmx/CustomerList?CustomerMobileNo=" + arg[0] + "&UID=" + NativeUtils.getShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "mnyuid") + "&pwd=" +
                        NativeUtils.getShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "mnypwd") + "&rid=" + NativeUtils.getShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "mnyrid"));
                NativeUtils.ErrorLog("Response", response);
                // "failed" is the string PostData returns when the request does not succeed, and
                // it is compared exactly.
                if (!response.equals("failed")) {
                    // On a reply the progress dialog is dismissed here; onPostExecute also
                    // dismisses it.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Document doc = parser.getDomElement(response);
                    NodeList customerNode = doc.getElementsByTagName("data");
                    NodeList AirNode = doc.getElementsByTagName("AIR");
                    // item(0) returns null when the reply has no matching element, so both
                    // elements may be null.
                    Element custoemrNodeElement = (Element) customerNode.item(0);
                    Element AirNodeElement = (Element) AirNode.item(0);
                    NodeList CustomerListNode = doc.getElementsByTagName("beneficiaryList");

                    // getElementsByTagName returns a NodeList that may be empty, so the check on
                    // AirNodeElement is what decides whether an AIR result exists.
                    if (AirNode != null) {
                        if (AirNodeElement != null)
                            if (parser.getValue(AirNodeElement, "RESULT").equals("NOT ELIGIBLE")) {
                                // "110" is set here on the client, not read from the reply; the
                                // add-beneficiary button and onPostExecute both look for it.
                                errorCodeState = "110";
                                return false;
                            }
                        // contains, not equals, so any error_code with "200" inside it, such as
                        // "1200", counts as success.
                        if ((parser.getValue(custoemrNodeElement, "error_code")).contains("200")) {

                            // Each beneficiaryList element becomes a map with five fields. The
                            // popup's click handler reads these exact keys.
                            if (CustomerListNode.getLength() > 0) {
                                for (int i = 0; i < CustomerListNode.getLength(); i++) {
                                    HashMap<String, String> tempHash = new HashMap<>();
                                    Element element = (Element) CustomerListNode.item(i);
                                    tempHash.put("beneficiaryName", parser.getValue(element, "beneficiaryName"));
                                    tempHash.put("beneficiaryMobileNumber", parser.getValue(element, "beneficiaryMobileNumber"));
                                    tempHash.put("beneficiaryAccountNumber", parser.getValue(element, "beneficiaryAccountNumber"));
                                    tempHash.put("ifscCode", parser.getValue(element, "ifscCode"));
                                    tempHash.put("beneficiaryId", parser.getValue(element, "beneficiaryId"));
                                    CustomerList.add(tempHash);
                                }
                                // Both branches store the code and text and return true. When the
                                // list is empty, onPostExecute opens create-beneficiary only if
                                // the code is exactly "200".
                                errorCodeState = parser.getValue(custoemrNodeElement, "error_code");
                                errorMessage = parser.getValue(custoemrNodeElement, "resText");
                                return true;
                            } else {
                                errorCodeState = parser.getValue(custoemrNodeElement, "error_code");
                                errorMessage = parser.getValue(custoemrNodeElement, "resText");
                                return true;

                            }

                        } else if ((parser.getValue(custoemrNodeElement, "error_code")).contains("123")) {
                            // A code containing "123" stores the code and text and returns false.
                            // Codes matching neither test fall through with both statics still
                            // empty.
                            errorCodeState = parser.getValue(custoemrNodeElement, "error_code");
                            errorMessage = parser.getValue(custoemrNodeElement, "resText");
                            return false;
                        }
                    }

                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // The request failed, so the list stays empty and onPostExecute opens no
                    // screen.
                    NativeUtils.showToast(CustomerBeneficiaryDetailsActivity.this, getString(R.string.please_try_again));
                }

            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(CustomerBeneficiaryDetailsActivity.this, getString(R.string.please_try_again));
            }
            // Reached on failure, on an exception, and on unmatched codes.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            super.onPostExecute(flag);
            if (progressDialog != null)
                progressDialog.dismiss();
            // Any beneficiaries found open the picker, regardless of the error code.
            if (!CustomerList.isEmpty()) {
                ShowCustomerListPopUp();
            } else {
                // An exact comparison with the server's resText. A reply carrying that text, for
                // example with code "123", opens add-customer prefilled with the number.
                if (errorMessage.equals("Mobile number not registered")) {
                    Intent intent = new Intent(CustomerBeneficiaryDetailsActivity.this, MoneyAddCustomerActivity.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    startActivity(intent);
                } else if (errorCodeState.equals("200") && CustomerList.size() == 0) {
                    Intent intent = new Intent(CustomerBeneficiaryDetailsActivity.this, MoneyCreateBeneficiay.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    startActivity(intent);
                } else if (errorCodeState.equals("110")) {
                    Toast.makeText(CustomerBeneficiaryDetailsActivity.this, "You Are Not Eligible for this service", Toast.LENGTH_SHORT).show();
                }

            }

        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Shows the lookup's beneficiaries. The adapter is given the CustomerList reference itself,
     * and a tap passes the chosen beneficiary on to the transfer screen.
     */
    private void ShowCustomerListPopUp() {

        customerListDialog = new Dialog(CustomerBeneficiaryDetailsActivity.this);
        customerListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customerListDialog.setContentView(R.layout.dialog_customer_list_fundtransfer);
        customerListDialog.setTitle("");
        customerListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customerListDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customerListDialog.show();
        final RecyclerView rv_customer_list = customerListDialog.findViewById(R.id.rv_customer_list);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(CustomerBeneficiaryDetailsActivity.this);
        rv_customer_list.setLayoutManager(mLinearLayout);
        mnyCustomerListAdapter = new MnyCustomerListAdapter(CustomerBeneficiaryDetailsActivity.this, CustomerList);
        rv_customer_list.setAdapter(mnyCustomerListAdapter);
        mnyCustomerListAdapter.SetOnItemClickListener(new OnItemRecycleClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes CustomerList, so the list must still be full when these reads
                // happen. That is why it is cleared only after the extras are put.
                customerListDialog.dismiss();


                Intent intent = new Intent(CustomerBeneficiaryDetailsActivity.this, MoneyTransferActivity.class);
                intent.putExtra("Bfname", CustomerList.get(position).get("beneficiaryName"));
                intent.putExtra("Bfaccnum", CustomerList.get(position).get("beneficiaryAccountNumber"));
                intent.putExtra("Bfifsc", CustomerList.get(position).get("ifscCode"));
                intent.putExtra("Bfid", CustomerList.get(position).get("beneficiaryId"));
                intent.putExtra("MobileNumber", mobileNumber);
                startActivity(intent);
                // This screen closes after the transfer screen opens. The extras already hold the
                // strings, so clearing the list afterwards does not change them.
                finish();
                CustomerList.clear();
                // Setting empty text fires onTextChanged with length 0, which starts no lookup.
                et_mobile_number.setText("");

            }
        });
    }

    /**
     * Fetches the money-transfer user name, RID and password and stores them in shared
     * preferences. Its result flag is not read.
     */
    private class FetchFundTransferCredentials extends AsyncTask<String, Integer, Boolean>
            implements DialogInterface.OnCancelListener {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            PostData postData = new PostData(getApplicationContext());
            try {
                // Calls a fixed service address, passing this app's id as MLID.
                response = postData.postData("http://203.0.113.10:3795/GPRSService.asmx/ValidateRCPandaCredentials?MLID=" + getString(R.string.app_id));

                if (!response.equals("failed")) {

                    Document doc = parser.getDomElement(response);
                    NodeList resultnodes = doc.getElementsByTagName("RESULT");
                    // Every RESULT element writes the same three keys, so the last element's
                    // values win. A reply with no RESULT element writes nothing.
                    for (int i = 0; i < resultnodes.getLength(); i++) {
                        HashMap<String, String> tempHash = new HashMap<>();
                        Element result = (Element) resultnodes.item(i);
                        NativeUtils.setShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "mnyuid", parser.getValue(result, "USERNAME"));
                        NativeUtils.setShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "mnyrid", parser.getValue(result, "RID"));
                        NativeUtils.setShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "mnypwd", parser.getValue(result, "PASSWORD"));


                    }

                } else {
                    NativeUtils.showToast(CustomerBeneficiaryDetailsActivity.this, getString(R.string.please_try_again));

                }

            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(CustomerBeneficiaryDetailsActivity.this, getString(R.string.please_try_again));
            }
            // Returns true on every path, including failure.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            super.onPostExecute(flag);

        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }


    /**
     * Loads the recent transfers into a list owned by this task. onPostExecute then installs that
     * list as TransactionList behind a new adapter.
     */
    private class loadRecentTransactions extends AsyncTask<String, Integer, Boolean>
            implements DialogInterface.OnCancelListener {
        String response;
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            PostData postData = new PostData(getApplicationContext());
            try {
                // Uses the general "app_domain", "uid", "pwd" and "rid" preferences, not the
                // money-transfer ones, and asks for five rows through Nos.
                response = postData.postData(NativeUtils.getShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "app_domain") +
                        "GPRSService.asmx/MoneyTransferList?uid=" +
                        NativeUtils.getShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "uid") + "&pwd=" +
                        NativeUtils.getShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "pwd") + "&RID=" +
                        NativeUtils.getShdPrefByKey(CustomerBeneficiaryDetailsActivity.this, "rid") + "&Nos=" + "5");
                if (!response.equals("failed")) {

                    Document doc = parser.getDomElement(response);
                    // Each TR element becomes a map with seven fields, added in reply order.
                    NodeList trnode = doc.getElementsByTagName("TR");
                    for (int i = 0; i < trnode.getLength(); i++) {
                        HashMap<String, String> tempHash = new HashMap<>();
                        Element result = (Element) trnode.item(i);
                        tempHash.put("DATETIME", parser.getValue(result, "DATETIME"));
                        tempHash.put("MOBILENO", parser.getValue(result, "MOBILENO"));
                        tempHash.put("ACCOUNTNO", parser.getValue(result, "ACCOUNTNO"));
                        tempHash.put("AMOUNT", parser.getValue(result, "AMOUNT"));
                        tempHash.put("STATUS", parser.getValue(result, "STATUS"));
                        tempHash.put("TRANSACTIONID", parser.getValue(result, "TRANSACTIONID"));
                        tempHash.put("REMARKS", parser.getValue(result, "REMARKS"));
                        rows.add(tempHash);
                    }
                    return true;
                } else {
                    NativeUtils.showToast(CustomerBeneficiaryDetailsActivity.this, getString(R.string.please_try_again));

                }

            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(CustomerBeneficiaryDetailsActivity.this, getString(R.string.please_try_again));
            }
            // Also returns true after a failure. rows is then empty, and onPostExecute shows an
            // empty list in place of the previous one.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            super.onPostExecute(flag);
            // The field is replaced with this task's list, and a new adapter is built around it.
            TransactionList = rows;
            moneyTransferRecentTransactionAdapter = new MoneyTransferRecentTransactionAdapter(CustomerBeneficiaryDetailsActivity.this, TransactionList);
            rv_recent_transactions.setAdapter(moneyTransferRecentTransactionAdapter);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }
}
