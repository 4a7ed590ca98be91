/*
 * Distributor home screen: a set of menu tiles that each open another screen, a scrolling text
 * line, and a swipe-to-refresh list of recent transfers. initView wires the tiles, then starts two
 * background requests, one for the recent-transfer list and one for the scrolling text, each only
 * when the network check passes. The transaction-list tile first opens a count dialog whose
 * checkboxes act as a single choice and store the pick in the count field, which Done passes to
 * the next screen as the "Count" extra. Both tasks build their URL from the same shared-preference
 * credentials and read the reply's AIR elements through the shared XMLParser.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.R;
import com.syrovio.vls.adapter.RecentTransactionAdapter;
import com.syrovio.vls.distributor.AccountCreation;
import com.syrovio.vls.distributor.DisTransactionListActivity;
import com.syrovio.vls.distributor.DistributorTransferList;
import com.syrovio.vls.distributor.OutstandingList;
import com.syrovio.vls.distributor.PaymentCollection;
import com.syrovio.vls.distributor.PaymentCollectionList;
import com.syrovio.vls.distributor.PaymentTransfer;
import com.syrovio.vls.distributor.RetailerListactivity;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DistributorMenu extends ArtActivity {

    /**
     * Menu tiles; initView gives each one a click listener.
     */
    LinearLayout ll_transfer, ll_exit,ll_payment_collection,ll_collection_report,ll_transaction_list,ll_outstanding_report,ll_transfer_list,ll_retailer_creation,ll_retailer_list;
    TextView tv_scroller;
    XMLParser parser = new XMLParser();
    /**
     * Text shown by callAlertDialog; it is only set on the message view when not null.
     */
    String balanceMessage = "";
    /**
     * Scrolling text; holds the RESULT of the last AIR element in the ROV reply.
     */
    String scrollerMessage = "";
    /**
     * Transaction count picked in the count dialog, as text ("10", "30", "50" or typed); as a
     * field it keeps its value between openings of the dialog.
     */
    String count="";
    /**
     * balance_alert is built by callAlertDialog and dialog_Count by showCountDialog; each call
     * creates a new dialog and overwrites the field.
     */
    private Dialog balance_alert,dialog_Count;

    private AsyncTask<String, Integer, Boolean> async_task;
    RecyclerView rv_recent_transfer_list;
    SwipeRefreshLayout srl_recent_transaction;
    /**
     * Replaced as a whole by each loadRecentTransactions run, and the adapter is rebuilt around
     * the new list.
     */
    ArrayList<HashMap<String, String>> recentTranscations = new ArrayList<HashMap<String,String>>();
    RecentTransactionAdapter recentTransactionAdapter;
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_distributor_menu);
        initView();
    }

    private void initView() {
        ll_transfer = findViewById(R.id.ll_transfer);
        ll_transaction_list = findViewById(R.id.ll_transaction_list);
        ll_outstanding_report = findViewById(R.id.ll_outstanding_report);
        ll_payment_collection = findViewById(R.id.ll_payment_collection);
        ll_collection_report = findViewById(R.id.ll_collection_report);
        ll_retailer_list = findViewById(R.id.ll_retailer_list);
        ll_transfer_list = findViewById(R.id.ll_transfer_list);
        ll_retailer_creation = findViewById(R.id.ll_retailer_creation);
        ll_exit = findViewById(R.id.ll_exit);
        rv_recent_transfer_list = findViewById(R.id.rv_recent_transfer_list);
        tv_scroller = findViewById(R.id.tv_scroller);
        srl_recent_transaction = findViewById(R.id.srl_recent_transaction);
        srl_recent_transaction.setEnabled(true);
        srl_recent_transaction.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The refresh spinner is stopped at once; the reload itself shows no
                        // progress indicator.
                        srl_recent_transaction.setRefreshing(false);
                        if (NetworkConnectivity.checkNow(getApplicationContext())) {
                            async_task = new loadRecentTransactions().execute();
                        } else {
                            NativeUtils.callNoInternetActivity(DistributorMenu.this);
                        }
                    }
                }
        );
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_recent_transfer_list.setLayoutManager(layoutManager);
        // A TextView's marquee scrolling only runs while the view is selected, so this starts the
        // scrolling text moving if the layout uses marquee ellipsizing.
        tv_scroller.setSelected(true);

        // Opens the count dialog rather than the list; the list screen is started from that
        // dialog's Done button.
        ll_transaction_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountDialog();
            }
        });

        ll_outstanding_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DistributorMenu.this,OutstandingList.class);
                startActivity(i);
            }
        });
        ll_retailer_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DistributorMenu.this,RetailerListactivity.class);
                startActivity(i);
            }
        });
        ll_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DistributorMenu.this, PaymentTransfer.class);
                startActivity(intent);
            }
        });

        ll_payment_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DistributorMenu.this, PaymentCollection.class);
                startActivity(intent);
            }
        });

        ll_collection_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DistributorMenu.this, PaymentCollection.class);
                startActivity(intent);
            }
        });

        // setOnClickListener keeps only the latest listener, so this one sets the tile's action:
        // it opens PaymentCollectionList, not PaymentCollection.
        ll_collection_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DistributorMenu.this, PaymentCollectionList.class);
                startActivity(intent);
            }
        });

        ll_transfer_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DistributorMenu.this, DistributorTransferList.class);
                startActivity(intent);
            }
        });

        ll_retailer_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DistributorMenu.this, AccountCreation.class);
                startActivity(intent);
            }
        });

        // Both initial loads start during creation; each checks the network on its own, so with no
        // connection the no-internet screen is requested twice, and async_task ends up holding the
        // scroller task.
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new loadRecentTransactions().execute();
        } else {
            NativeUtils.callNoInternetActivity(DistributorMenu.this);
        }
        if (NetworkConnectivity.checkNow(getApplicationContext())) {
            async_task = new callScrollerContent().execute();
        } else {
            NativeUtils.callNoInternetActivity(DistributorMenu.this);
        }
        ll_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Exit tile reuses the back-button handling.
                onBackPressed();
            }
        });
    }

    /**
     * Four checkboxes behave like one choice: checking any one unchecks the other three. Preset
     * boxes write count at once, while the custom box only reveals et_count, whose text is read
     * when Done is tapped.
     */
    private void showCountDialog() {
        dialog_Count = new Dialog(DistributorMenu.this);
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
        cb_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_custom.isChecked()) {
                    cb_ten.setChecked(false);
                    cb_thirty.setChecked(false);
                    cb_fifty.setChecked(false);
                    et_count.setVisibility(View.VISIBLE);
                } else {
                    // Unchecking custom hides the entry field but leaves count at whatever preset
                    // was picked before.
                    cb_custom.setChecked(false);
                    et_count.setVisibility(View.GONE);
                }
            }
        });
        cb_ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_ten.isChecked()) {
                    cb_custom.setChecked(false);
                    cb_thirty.setChecked(false);
                    cb_fifty.setChecked(false);
                    count = "10";
                } else {
                    // Unchecking a preset does not clear count, so Done still sends the last
                    // preset picked.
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
        // Custom takes priority: when it is checked, the typed text is sent as count just as
        // entered; otherwise a preset must have set count, or a toast asks for one. The dialog
        // closes first in every case.
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_Count.dismiss();
                if (cb_custom.isChecked()) {
                    count = et_count.getText().toString();
                    Intent intent = new Intent(DistributorMenu.this, DisTransactionListActivity.class);
                    intent.putExtra("Count", count);
                    startActivity(intent);
                }else {
                    if(!count.equals("")){
                        Intent intent = new Intent(DistributorMenu.this, DisTransactionListActivity.class);
                        intent.putExtra("Count",count);
                        startActivity(intent);
                    }else {
                        Toast.makeText(DistributorMenu.this,"Please Select Count", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_Count.dismiss();
            }
        });
    }

    /**
     * Shows balanceMessage in a full-width, untitled alert with a single Done button that closes
     * it.
     */
    private void callAlertDialog() {
        balance_alert = new Dialog(DistributorMenu.this);
        balance_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        balance_alert.setContentView(R.layout.dialog_balance_alert);
        balance_alert.setTitle("");
        balance_alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        balance_alert.show();
        TextView tv_done = balance_alert.findViewById(R.id.tv_done);
        TextView tv_message = balance_alert.findViewById(R.id.tv_message);
        if (balanceMessage != null)
            tv_message.setText(balanceMessage);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                balance_alert.dismiss();
            }
        });

    }

    /**
     * Fetches the scrolling text from the ROV method behind a progress dialog, then sets
     * tv_scroller on the UI thread.
     */
    private class callScrollerContent extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData postData = new PostData(getApplicationContext());
            try {
                String URL = NativeUtils.getShdPrefByKey(DistributorMenu.this, "app_domain") + "GPRSService.asmx/ROV" +
                        "?uid=" + NativeUtils.getShdPrefByKey(DistributorMenu.this, "uid")
                        + "&pwd=" + NativeUtils.getShdPrefByKey(DistributorMenu.this, "pwd")
                        + "&RID=" + NativeUtils.getShdPrefByKey(DistributorMenu.this, "rid");
                response = postData.postData(URL);
                if (!response.equals("failed")) {
                    // Each AIR element overwrites scrollerMessage, so the last one's RESULT is
                    // shown; a reply with none leaves the earlier text in place.
                    NodeList nl = parser.getDomElement(response).getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        scrollerMessage = parser.getValue(e, "RESULT");
                    }
                } else {
                    NativeUtils.showToast(DistributorMenu.this,getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                // An IOException is only logged; onPostExecute still runs and shows whatever
                // scrollerMessage holds.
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
            tv_scroller.setText(scrollerMessage);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ArtProgressDialog.show(DistributorMenu.this, false);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
        }
    }

    /**
     * Fetches recent transfers without a progress dialog. It collects them in its own rows list
     * and swaps that list into the RecyclerView only in onPostExecute, so the shown list does not
     * change while the request runs.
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
            PostData postData = new PostData(getApplicationContext());
            try {
                String URL = NativeUtils.getShdPrefByKey(DistributorMenu.this, "app_domain") + "GPRSService.asmx/DoFetchRecentTransfers" +
                        "?uid=" + NativeUtils.getShdPrefByKey(DistributorMenu.this, "uid")
                        + "&pwd=" + NativeUtils.getShdPrefByKey(DistributorMenu.this, "pwd")
                        + "&RID=" + NativeUtils.getShdPrefByKey(DistributorMenu.this, "rid");
                response = postData.postData(URL);
                if (!response.equals("failed")) {
                    NodeList nl = parser.getDomElement(response).getElementsByTagName("AIR");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        // Each RESULT is a '#'-separated record whose fields are stored under
                        // their positions as keys, e.g. "A#B#C" gives "0"→A, "1"→B, "2"→C;
                        // String.split drops trailing empty fields, so "A#B#" yields only two.
                        String[] values = parser.getValue(e, "RESULT").split("\\#");
                        for (int j = 0; j < values.length; j++) {
                            map.put(String.valueOf(j), values[j]);
                            rows.add(map);
                        }
                    }
                } else {
                    NativeUtils.showToast(DistributorMenu.this,getString(R.string.please_try_again));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A "failed" reply, an IOException or a reply with no AIR elements leaves rows empty,
            // which clears the list on screen.
            recentTranscations = rows;
            recentTransactionAdapter= new RecentTransactionAdapter(DistributorMenu.this, recentTranscations);
            rv_recent_transfer_list.setAdapter(recentTransactionAdapter);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * Adds nothing to the inherited back handling, which the Exit tile also calls.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
