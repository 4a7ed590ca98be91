/*
 * Lets the user look up a past transaction by mobile number, amount and date, lists the matching
 * records, and files a complaint with a typed message against one of them. The continue button
 * checks the three inputs and starts fetchTranctionDetails, which posts a FetchTransactionDetail
 * request and turns each returned TR element into a map added to transactionReportItems. When that
 * task finishes, the form is swapped for the list, or FailDialog is shown if the list is empty.
 * Tapping a row opens callAlertDialog, which records the row index in postion. Its Done button
 * starts callBookCompliants, which reads that row and the typed message from the activity's
 * fields. These fields must therefore be set before each task is executed.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.SuccessDialog;
import com.syrovio.vls.adapter.BookingCompliantListAdapter;
import com.syrovio.vls.interfaces.OnItemRecycleClickListener;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BookingCompliants extends ArtActivity {
    EditText et_mobile_number, et_amount;
    TextView tv_date, tv_continue;
    /**
     * The three search values are copied from the inputs only after validation passes. date is
     * written only by the date picker, and the empty string means no date has been picked yet.
     */
    String mobileNumber = "";
    String amount = "";
    String date = "";
    /**
     * Index into transactionReportItems of the row whose complaint dialog was opened last.
     * callBookCompliants reads the row at this index when it builds its request.
     */
    int postion;
    /**
     * Formats the picked date as a two-digit day, a two-digit month and a four-digit year,
     * separated by slashes.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    DatePickerDialog datePickerDialog;
    XMLParser parser = new XMLParser();
    /**
     * Rows parsed from the fetch response, each keyed REFNO, DATETIME, MSP, MOBILENO, AMOUNT,
     * STATUS, TID and REMARKS. The same list backs the adapter. When no rows come back, it
     * receives a single MESSAGE entry that is handed to FailDialog.
     */
    ArrayList<HashMap<String, String>> transactionReportItems = new ArrayList<>();
    BookingCompliantListAdapter bookingCompliantListAdapter;
    RecyclerView rv_compliants_list;
    LinearLayout ll_parent, ll_list;
    private AsyncTask<String, Integer, Boolean> async_task;
    private Dialog dialog_Booking_Compliants;
    /**
     * Reference number of the selected row, parsed as an int from its REFNO text.
     */
    int refId;
    /**
     * Complaint text typed in the dialog. It is sent as the ComplaintContent parameter.
     */
    String message = "";
    /**
     * Text of the RESULT element from the BookComplaint response, kept for the success check and
     * the error toast.
     */
    String result = "";

    /**
     * Lint is suppressed because the super call goes to ArtActivity's two-argument onCreate, which
     * also takes the layout id, not the one-argument overload that lint looks for.
     */
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up its views in it.
        super.onCreate(savedInstanceState, R.layout.activity_booking_compliants);
        initView();

        // The form container is visible at start. fetchTranctionDetails hides it once results
        // arrive.
        ll_parent.setVisibility(View.VISIBLE);

        /*To Show Date picker*/
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order: mobile number, then amount, then date. The first empty
                // one shows a toast and stops; only emptiness is tested, not format.
                if (!et_mobile_number.getText().toString().isEmpty()) {

                    if (!et_amount.getText().toString().isEmpty()) {

                        if(!date.isEmpty()){

                            // The input text is copied into fields here, so that doInBackground
                            // reads plain strings rather than touching the views.
                            mobileNumber = et_mobile_number.getText().toString();
                            amount = et_amount.getText().toString();

                            // Without connectivity, no request is made and NativeUtils opens its
                            // no-internet screen instead.
                            if (NetworkConnectivity.checkNow(BookingCompliants.this)) {
                                async_task = new fetchTranctionDetails().execute();
                            } else {
                                NativeUtils.callNoInternetActivity(BookingCompliants.this);
                            }

                        }else{
                            Toast.makeText(BookingCompliants.this, "Please Select date", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(BookingCompliants.this, "Please enter Valid Amount", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BookingCompliants.this, "Please enter Mobile Valid Number", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * URL-encodes a value as UTF-8 for use in a query string. For example, "a b&c" becomes
     * "a+b%26c". String.valueOf turns a null argument into the text "null" before encoding.
     */
    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * The RecyclerView needs a layout manager before an adapter is attached, or it draws no rows.
     */
    protected void initView() {
        et_mobile_number = findViewById(R.id.et_mobile_number);
        et_amount = findViewById(R.id.et_amount);
        tv_date = findViewById(R.id.tv_date);
        tv_continue = findViewById(R.id.tv_continue);
        ll_parent = findViewById(R.id.ll_parent);
        ll_list = findViewById(R.id.ll_list);
        rv_compliants_list = findViewById(R.id.rv_compliants_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        rv_compliants_list.setLayoutManager(mLinearLayoutManager);

    }

    /* To call Custom Alert Dialog*/
    private void callAlertDialog(int postion) {


        // A new dialog is built on every row tap. The field is replaced each time, so the
        // listeners below always dismiss the dialog that is currently open.
        dialog_Booking_Compliants = new Dialog(BookingCompliants.this);
        dialog_Booking_Compliants.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_Booking_Compliants.setContentView(R.layout.dialog_booking_compliants);
        dialog_Booking_Compliants.setTitle("");
        // The window is stretched to full width with content height. This is applied after
        // setContentView so it governs the inflated layout.
        dialog_Booking_Compliants.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_Booking_Compliants.show();

        // The position is saved on the activity because callBookCompliants runs later and has no
        // other way to know which row was chosen.
        this.postion = postion;

        ImageView img_close = dialog_Booking_Compliants.findViewById(R.id.img_close);

        TextView tv_ref_no = dialog_Booking_Compliants.findViewById(R.id.tv_ref_no);
        TextView tv_mobile_number = dialog_Booking_Compliants.findViewById(R.id.tv_mobile_number);
        TextView tv_network = dialog_Booking_Compliants.findViewById(R.id.tv_network);
        TextView tv_amount = dialog_Booking_Compliants.findViewById(R.id.tv_amount);
        TextView tv_cancel = dialog_Booking_Compliants.findViewById(R.id.tv_cancel);
        TextView tv_done = dialog_Booking_Compliants.findViewById(R.id.tv_done);

        final EditText et_compliant_message = dialog_Booking_Compliants.findViewById(R.id.et_compliant_message);


        // Each label is filled from the selected row's map. The REFNO text is shown and also
        // parsed into refId.
        tv_ref_no.setText(transactionReportItems.get(postion).get("REFNO"));
        refId = Integer.parseInt(transactionReportItems.get(postion).get("REFNO"));
        tv_mobile_number.setText(transactionReportItems.get(postion).get("MOBILENO"));
        tv_network.setText(transactionReportItems.get(postion).get("MSP"));
        tv_amount.setText(transactionReportItems.get(postion).get("AMOUNT"));

        // Both close and cancel only dismiss the dialog, without sending anything.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_Booking_Compliants.dismiss();

            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_Booking_Compliants.dismiss();

            }
        });

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The message is read before dismissing, because the EditText belongs to the
                // dialog. The dialog closes even when the message is empty, so the user has to tap
                // the row again to retry.
                message = et_compliant_message.getText().toString();
                dialog_Booking_Compliants.dismiss();
                if (message.length() != 0) {
                    if (NetworkConnectivity.checkNow(getApplicationContext())) {
                        // The request is started only for a non-empty message and only when a
                        // connection is available.
                        async_task = new callBookCompliants().execute();
                    } else {
                        NativeUtils.callNoInternetActivity(BookingCompliants.this);
                    }

                } else {
                    Toast.makeText(BookingCompliants.this, "Please Enter Message", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    /**
     * Opens a date picker preset to today. On selection, it builds a Calendar from the current
     * moment with its day, month and year replaced. DatePicker delivers a zero-based month, and
     * Calendar.MONTH is zero-based too, so the value is passed straight through; the time of day
     * is ignored by the format.
     */
    private void showDatePicker() {

        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int mdatePicked) {

                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(Calendar.DAY_OF_MONTH, mdatePicked);
                calendar1.set(Calendar.MONTH, month);
                calendar1.set(Calendar.YEAR, year);
                // The formatted date is stored for the request and shown in tv_date. This is the
                // only place date becomes non-empty.
                date = sdf.format(calendar1.getTime());
                tv_date.setText(sdf.format(calendar1.getTime()));

            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();

    }


    /**
     * Background search. onPreExecute shows a progress dialog, doInBackground builds and posts the
     * FetchTransactionDetail URL and parses the XML, and onPostExecute switches the screen to the
     * results.
     */
    private class fetchTranctionDetails extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... arg0) {

            PostData newpostdata = new PostData(getApplicationContext());
            try {

                // The domain and account values are read from shared preferences under app_domain,
                // uid, pwd and rid and are inserted as stored. Only the user's inputs are encoded.
                // The mobile number is sent as ReferenceNo.
                String uri = NativeUtils.getShdPrefByKey(BookingCompliants.this, "app_domain") + "GPRSService.asmx/FetchTransactionDetail?uid="
                        + NativeUtils.getShdPrefByKey(BookingCompliants.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(BookingCompliants.this, "pwd")
                        + "&rid=" + NativeUtils.getShdPrefByKey(BookingCompliants.this, "rid") + "&TranDate=" + encode(date) + "&ReferenceNo=" + encode(mobileNumber) + "&Amount=" + encode(amount);


                response = newpostdata.postData(uri);

                // The literal string "failed" from postData marks a failed request. Any other
                // response is parsed as XML.
                if (!response.equals("failed")) {

                    Document doc = parser.getDomElement(response);

                    // Each TR element becomes one map. The tag names read inside it are the same
                    // keys the adapter and complaint dialog use.
                    NodeList nl = doc.getElementsByTagName("TR");
                    for (int i = 0; i < nl.getLength(); i++) {

                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nl.item(i);

                        map.put("REFNO", parser.getValue(e, "REFNO"));
                        map.put("DATETIME", parser.getValue(e, "DATETIME"));
                        map.put("MSP", parser.getValue(e, "MSP"));
                        map.put("MOBILENO", parser.getValue(e, "MOBILENO"));
                        map.put("AMOUNT", parser.getValue(e, "AMOUNT"));
                        map.put("STATUS", parser.getValue(e, "STATUS"));
                        map.put("TID", parser.getValue(e, "TID"));
                        map.put("REMARKS", parser.getValue(e, "REMARKS"));


                        transactionReportItems.add(map);
                    }
                } else {
                    // On a failed request, no rows are added, so onPostExecute takes its
                    // empty-list branch.
                    NativeUtils.showToast(BookingCompliants.this, getString(R.string.please_try_again));
                }


            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(BookingCompliants.this, getString(R.string.please_try_again));
            }

            // The task always returns true. onPostExecute decides what to show from whether
            // transactionReportItems is empty, not from this value.
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The form is hidden and the list area shown even when no rows came back.
            ll_parent.setVisibility(View.GONE);
            ll_list.setVisibility(View.VISIBLE);


            if (!transactionReportItems.isEmpty()) {

                bookingCompliantListAdapter = new BookingCompliantListAdapter(BookingCompliants.this, transactionReportItems);
                rv_compliants_list.setAdapter(bookingCompliantListAdapter);

                // A row tap passes the adapter position to callAlertDialog. That position indexes
                // the same list the adapter was given.
                bookingCompliantListAdapter.SetOnItemClickListener(new OnItemRecycleClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        callAlertDialog(position);

                    }
                });

            } else {

                // With no rows, a single map holding only MESSAGE is added, and FailDialog is
                // given the list to display.
                HashMap<String, String> myMap = new HashMap<>();
                myMap.put("MESSAGE", "No Record Found");

                transactionReportItems.add(myMap);

                Dialog failDialog = new FailDialog(BookingCompliants.this, transactionReportItems);
                failDialog.show();

            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog is opened on the UI thread before the request and closed in
            // onPostExecute.
            progressDialog = ArtProgressDialog.show(BookingCompliants.this, false);

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }

    }

    /**
     * Background complaint submission for the row at postion. It returns true only when the RESULT
     * text contains SUCCESS; every other path shows a toast and returns false.
     */
    private class callBookCompliants extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... arg0) {

            PostData newpostdata = new PostData(getApplicationContext());
            try {

                // Category comes from the user_type preference. The row values are taken from
                // transactionReportItems at postion and, like the message, are URL-encoded.
                String uri = NativeUtils.getShdPrefByKey(BookingCompliants.this, "app_domain") + "GPRSService.asmx/BookComplaint?uid="
                        + NativeUtils.getShdPrefByKey(BookingCompliants.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(BookingCompliants.this, "pwd")
                        + "&RID=" + NativeUtils.getShdPrefByKey(BookingCompliants.this, "rid") + "&Category=" + NativeUtils.getShdPrefByKey(BookingCompliants.this, "user_type")
                        + "&ReferenceNo=" + encode(transactionReportItems.get(postion).get("REFNO"))
                        + "&MobileNo=" + encode(transactionReportItems.get(postion).get("MOBILENO"))
                        + "&Amount=" + encode(transactionReportItems.get(postion).get("AMOUNT"))
                        + "&MSP=" + encode(transactionReportItems.get(postion).get("MSP"))
                        + "&ComplaintContent=" + encode(message);

                response = newpostdata.postData(uri);

                if (!response.equals("failed")) {

                    Document doc = parser.getDomElement(response);

                    // Only the first RESULT element is used. Its RESULT value is read through
                    // parser.getValue.
                    NodeList nl = doc.getElementsByTagName("RESULT");

                    Element e = (Element) nl.item(0);

                    result = parser.getValue(e, "RESULT");

                    // This is a substring test, so any result text containing SUCCESS counts as
                    // success. Otherwise the server's text itself is shown as the toast.
                    if (result.contains("SUCCESS")) {


                        return true;
                    }
                    NativeUtils.showToast(BookingCompliants.this, result);
                } else {
                    NativeUtils.showToast(BookingCompliants.this, getString(R.string.please_try_again));
                }


            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(BookingCompliants.this, getString(R.string.please_try_again));
            }

            // This is reached for a failed request, an IOException, or a result without SUCCESS.
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The date is cleared after every complaint attempt, whatever the outcome. The
            // continue button's date check then fails until a date is picked again.
            date="";
            // On failure, the cause was already shown as a toast in doInBackground, so nothing
            // more is shown here.
            if (!result) {
                return;
            }

            // SuccessDialog receives a one-entry list whose RESULT key holds the confirmation
            // text.
            ArrayList<HashMap<String, String>> resultItems = new ArrayList<>();

            HashMap<String, String> myMap = new HashMap<>();

            myMap.put("RESULT", "You Successfully Booked!");
            resultItems.add(myMap);

            Dialog successDialog = new SuccessDialog(BookingCompliants.this, resultItems);
            successDialog.show();


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ArtProgressDialog.show(BookingCompliants.this, false);

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }

    }


}
