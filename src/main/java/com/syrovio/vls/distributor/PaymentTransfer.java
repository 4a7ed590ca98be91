/*
 * Lets a distributor transfer stock to a chosen account once payment is done. The account comes
 * either from the launching intent's "retID" extra or from a retailer list fetched from the
 * server. The fetch action looks up a web reference ID and then a flat commission rate, and fills
 * in the amount plus commission. The transfer action sends both amounts to the StockTransfer
 * service, first asking for the PIN whenever one is stored. Every server call is an inner
 * AsyncTask that builds a service URL from stored preferences (app_domain, uid, pwd, rid), parses
 * the XML reply with the shared XMLParser and writes into activity fields that the UI thread reads
 * in onPostExecute.
 */
package com.syrovio.vls.distributor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.SuccessDialog;
import com.syrovio.vls.adapter.RecentTransactionAdapter;
import com.syrovio.vls.interfaces.RetailerListInterface;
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

/** The class is responsible for stock transfer- when payment is done.It calculates Flat commission and Gets the
 * transaction pin from the user before the transfer is done*/
public class PaymentTransfer extends ArtActivity {
    /**
     * Holds only the most recently started task; each execute() overwrites it, so earlier tasks
     * are not tracked.
     */
    private AsyncTask<String,Integer,Boolean> async_task;
    EditText edt_amount;
    EditText et_flatcommison;
    RadioButton rdb_payment;
    TextView tv_accountId,tv_ret_id,tv_transfer,tv_fetch;
    /**
     * accountId stays empty until an account is preset or picked, and the fetch button checks for
     * that; webID is written by fetchWebId and read by fetchFlatComm.
     */
    String accountId="",webID="",option="";
    /**
     * flatcomm is the commission rate as a percentage; commstionAmt is the entered amount with
     * that percentage added.
     */
    Double flatcomm=0.00,commstionAmt=0.00;
    /**
     * Filled by callTransfer from the reply's STATUS values and handed to the success or fail
     * dialog.
     */
    ArrayList<HashMap<String,String>> responseMap=new ArrayList<>();
    /**
     * Filled by callRetailerList and cleared both before each fetch and after a retailer is
     * picked.
     */
    ArrayList<HashMap<String,String>> retailerList=new ArrayList<>();
    HashMap<String,String> map=new HashMap<>();
    /**
     * One parser instance is shared by all the background tasks.
     */
    XMLParser parser=new XMLParser();
    /**
     * Captured when transfer is tapped so that the PIN dialog later sends the same amount.
     */
    String amount="";
    RecyclerView rv_recent_transfer_list;
    SwipeRefreshLayout srl_recent_transaction;
    RecentTransactionAdapter recentTransactionAdapter;
    RetailerListDialog retailerListDialog;
    ArrayList<HashMap<String,String>> recentTranscations=new ArrayList<>();
    public Dialog pinDialog;

    /**
     * The super call goes through ArtActivity's overload that also takes the layout, so lint's
     * missing-super-call check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_payment_transfer);
        initView();
        // When opened with extras, the account is preset from "retID" and the retailer picker is
        // hidden, so the user only types the amount.
        if(getIntent().getExtras()!=null)
        {
            accountId=getIntent().getExtras().getString("retID");
            tv_ret_id.setVisibility(View.GONE);
            tv_accountId.setText(accountId);
            edt_amount.requestFocus();
        }

    }

    /**Links the widgets to the layout file, loads the recent transfers and sets the listeners*/
    private void initView()
    {
        tv_accountId= findViewById(R.id.tv_accountId);
        edt_amount= findViewById(R.id.edt_amount);
        et_flatcommison= findViewById(R.id.et_flatcommison);
        tv_ret_id= findViewById(R.id.tv_ret_id);
        tv_transfer= findViewById(R.id.tv_transfer);
        tv_fetch= findViewById(R.id.tv_fetch);
        rdb_payment= findViewById(R.id.rdbPaymentRecd);
        rv_recent_transfer_list= findViewById(R.id.rv_recent_transfer_list);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this);
        rv_recent_transfer_list.setLayoutManager(layoutManager);
        // Recent transfers load as soon as the views are bound, provided a connection is
        // available.
        if(NetworkConnectivity.checkNow(getApplicationContext()))
            async_task=new loadRecentTransactions().execute();
        else
            NativeUtils.callNoInternetActivity(PaymentTransfer.this);
        tv_fetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!accountId.equals(""))
                {
                    // fetchWebID must come first because fetchFlatComm sends webID; both use
                    // execute(), which runs on AsyncTask's default serial executor, so the
                    // commission lookup sees the ID written by the first task.
                    fetchWebID();
                    calculateFlatCommision();

                }
                else
                {
                    Toast.makeText(PaymentTransfer.this,"Please select Account ID First",Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_ret_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkConnectivity.checkNow(getApplicationContext()))
                    async_task=new callRetailerList().execute();
                else
                    NativeUtils.callNoInternetActivity(PaymentTransfer.this);

            }
        });
        tv_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount=edt_amount.getText().toString().trim();
                String commissionAmount=et_flatcommison.getText().toString().trim();
                // The commission field is filled only by the fetch step, so a transfer needs a
                // fetch first; either field empty shows the amount toast.
                if(amount.length()!=0&&!commissionAmount.equals(""))
                {
                    // An empty stored "tpass" means no PIN is set, so the transfer starts at once;
                    // otherwise the PIN dialog must confirm it.
                    if(NativeUtils.getShdPrefByKey(PaymentTransfer.this,"tpass").equals(""))
                    {
                        if(NetworkConnectivity.checkNow(PaymentTransfer.this))
                            async_task=new callTransfer().execute(amount,commissionAmount);
                        else
                            NativeUtils.callNoInternetActivity(PaymentTransfer.this);
                    }
                    else
                        showPinDialog();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Please Enter the Valid Amount",Toast.LENGTH_SHORT).show();
                }
            }
        });
        srl_recent_transaction= findViewById(R.id.srl_recent_transaction);
        srl_recent_transaction.setEnabled(true);
        srl_recent_transaction.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner is stopped at once, so the reload runs with no visible progress
                // indicator.
                srl_recent_transaction.setRefreshing(false);
                if(NetworkConnectivity.checkNow(getApplicationContext()))
                    async_task=new loadRecentTransactions().execute();
                else
                    NativeUtils.callNoInternetActivity(PaymentTransfer.this);
            }
            });

    }

    /**
     * Builds a title-less, full-width PIN dialog and only starts callTransfer when the typed PIN
     * equals the stored "tpass".
     */
    private void showPinDialog(){
        pinDialog = new Dialog(this);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.setContentView(R.layout.dialog_pin_enter);
        pinDialog.setTitle("");
        pinDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pinDialog.show();

        final EditText et_pin = pinDialog.findViewById(R.id.et_pin);
        TextView btnCancel = pinDialog.findViewById(R.id.tv_cancel);
        TextView btnDone = pinDialog.findViewById(R.id.tv_done);
        // The commission is read when the dialog opens, while the amount comes from the field set
        // by the transfer click.
        final String commissionAmount=et_flatcommison.getText().toString().trim();

        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                String pin=et_pin.getText().toString();
                // This dialog is only shown when a PIN is stored, so when "tpass" is empty the
                // Done button does nothing.
                if(!NativeUtils.getShdPrefByKey(PaymentTransfer.this,"tpass").equals(""))
                {
                    if(pin.equals(NativeUtils.getShdPrefByKey(PaymentTransfer.this,"tpass")))
                    {
                        if(NetworkConnectivity.checkNow(PaymentTransfer.this))
                            async_task=new callTransfer().execute(amount,commissionAmount);
                        else
                            NativeUtils.callNoInternetActivity(PaymentTransfer.this);

                        // Dismissed after the task is started, so the task's progress dialog takes
                        // over.
                        pinDialog.dismiss();

                        return;
                    }
                    else
                    {
                        // This local map is separate from the activity's shared map field;
                        // FailDialog reads its "MESSAGE" key.
                        HashMap<String, String> map=new HashMap<>();
                        ArrayList<HashMap<String,String>> failmap=new ArrayList<>();
                        map.put("MESSAGE","Enter Pin is Wrong Please Try Again !!!.");
                        failmap.add(map);
                        FailDialog failDialog=new FailDialog(PaymentTransfer.this,failmap);
                        failDialog.show();
                        pinDialog.dismiss();
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinDialog.dismiss();
            }
        });
    }

    /**
     * Starts fetchFlatComm, or opens the no-internet screen when offline.
     */
    private void calculateFlatCommision()
    {
        if(NetworkConnectivity.checkNow(getApplicationContext()))
            async_task=new fetchFlatComm().execute();
        else
            NativeUtils.callNoInternetActivity(PaymentTransfer.this);


    }

    /**
     * Starts fetchWebId, or opens the no-internet screen when offline.
     */
    private void fetchWebID()
    {
        if(NetworkConnectivity.checkNow(getApplicationContext()))
            async_task=new fetchWebId().execute();
        else
            NativeUtils.callNoInternetActivity(PaymentTransfer.this);
    }

    /*Class fetches the Retailer ID's list from the Server*/
    private class callRetailerList extends AsyncTask<String,Integer,Boolean> implements DialogInterface
            .OnCancelListener{
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData service_PostData=new PostData(getApplicationContext());
            try {
                // Requests the retailer list for the logged-in user; the reply string "failed" is
                // treated as a failed request.
                response = service_PostData.postData(NativeUtils.getShdPrefByKey(PaymentTransfer.this,
                        "app_domain")+"GPRSService.asmx/NewRetailerList?uid="+NativeUtils.getShdPrefByKey
                        (PaymentTransfer.this,"uid")+"&"+"pwd="+NativeUtils.getShdPrefByKey
                        (PaymentTransfer.this,"pwd")+"&"+"rid="+NativeUtils.getShdPrefByKey(PaymentTransfer.this,"rid"));
                if(!response.equals("failed"))
                {
                    // Each TR element is one retailer, read into a map with RETAILERID,
                    // RETAILERNAME and MAINBAL keys.
                    Document doc = parser.getDomElement(response);
                    NodeList nodeList = doc.getElementsByTagName("TR");

                    for(int i=0; i < nodeList.getLength(); i++) {
                        HashMap<String, String> map=new HashMap<>();
                        Element childElement = (Element) nodeList.item(i);
                        map.put("RETAILERID", parser.getValue(childElement, "RETAILERID"));
                        map.put("RETAILERNAME", parser.getValue(childElement, "RETAILERNAME"));
                        map.put("MAINBAL", parser.getValue(childElement, "MAINBAL"));
                        retailerList.add(map);
                    }
                }
                else
                {
                    NativeUtils.showToast(PaymentTransfer.this, getString(R.string.please_try_again));
                    // Returning false makes onPostExecute skip the picker dialog.
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                NativeUtils.showToast(PaymentTransfer.this, getString(R.string.please_try_again));
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            if(progressDialog!=null)
                progressDialog.dismiss();
            if(!aBoolean)
                return;
            // The picker calls back with the chosen row. The ID goes into accountId, and the
            // account text shows "id - name - balance", for example "R12 - Shop - 500".
            retailerListDialog=new RetailerListDialog(PaymentTransfer.this, retailerList, new RetailerListInterface() {
                @Override
                public void onReceive(Dialog dialog, String id, String name, String balance) {
                    tv_ret_id.setText(id);
                    tv_accountId.setText(id+" - "+name+" - "+balance);
                    accountId=id;
                    dialog.dismiss();
                    // The list is cleared after a pick; the next tap on the picker fetches it
                    // again.
                    retailerList.clear();
                    Log.e("Retailer Id",id);
                }
            });
            retailerListDialog.show();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog=ArtProgressDialog.show(PaymentTransfer.this,false);
            // Clearing here keeps a second fetch from appending to the previous list.
            retailerList.clear();
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }

    /*Class sends the stock transfer to the Server and shows its response*/
    private class callTransfer extends AsyncTask<String,Integer,Boolean> implements DialogInterface.OnCancelListener{
        String response;
        ProgressDialog progressDialog;
        @Override
        protected Boolean doInBackground(String... strings) {
            PostData service_PostData=new PostData(getApplicationContext());
            try {
                // The payment status is sent as "PAID" when the payment-received radio is checked,
                // and as an empty value otherwise.
                String payment=rdb_payment.isChecked()?"PAID":"";
                // Sends the selected account as DID, strings[0] as RawAmount, strings[1] as
                // CommAmount and the stored "tpass" as TPass.
                response = service_PostData.postData(NativeUtils.getShdPrefByKey(PaymentTransfer.this,
                        "app_domain")+"GPRSService.asmx/StockTransfer?uid="+NativeUtils.getShdPrefByKey
                        (PaymentTransfer.this,"uid")+"&pwd="+NativeUtils.getShdPrefByKey
                        (PaymentTransfer.this,"pwd")+"&rid="+NativeUtils.getShdPrefByKey(PaymentTransfer.this,"rid")+
                        "&DID="+accountId+"&RawAmount="+strings[0]+"&CommAmount="+strings[1]+"&PaymentSatus="+payment+
                        "&"+"TPass="+NativeUtils.getShdPrefByKey(PaymentTransfer.this,"tpass"));
                if(!response.equals("failed"))
                {
                    Document doc = parser.getDomElement(response);
                    // Each AIR element's STATUS is put into the shared map, and that map is added
                    // to responseMap.
                    NodeList nodeList = doc.getElementsByTagName("AIR");
                    for(int i=0; i < nodeList.getLength(); i++) {
                        Element childElement = (Element) nodeList.item(i);
                        map.put("STATUS", parser.getValue(childElement, "STATUS"));
                        responseMap.add(map);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always returns true; success or failure is decided from the STATUS read in
            // onPostExecute.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            if(progressDialog!=null)
                progressDialog.dismiss();
            // An empty responseMap (a "failed" reply, an IO error or no AIR element) gives status
            // "", which leads to the fail dialog.
            String status=responseMap.isEmpty()?"":responseMap.get(0).get("STATUS");
            if(status.equals("SUCCESS"))
            {
                // SuccessDialog gets the same responseMap, now carrying RESULT=SUCCESS in its map.
                map.put("RESULT","SUCCESS");
                SuccessDialog successDialog=new SuccessDialog(PaymentTransfer.this,responseMap);
                successDialog.show();
            }
            else
            {
                // FailDialog reads the "MESSAGE" key from the entries it is given.
                map.put("MESSAGE","Failed Please Try again !!!");
                responseMap.add(map);
                FailDialog failDialog=new FailDialog(PaymentTransfer.this,responseMap);
                failDialog.show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog=ArtProgressDialog.show(PaymentTransfer.this,false);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }

    /*Class fetches the web reference id based on the selected account id*/
    private class fetchWebId extends AsyncTask<String,Integer,Boolean> implements DialogInterface
            .OnCancelListener{
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData service_PostData=new PostData(getApplicationContext());
            if(webID!=null) {
                try {
                    // orid carries the logged-in user's own rid, while rid carries the selected
                    // accountId.
                    response = service_PostData.postData(NativeUtils.getShdPrefByKey(PaymentTransfer.this,
                            "app_domain")+"GPRSService.asmx/FetchWebReferenceID?uid="+NativeUtils.getShdPrefByKey
                            (PaymentTransfer.this,"uid")+"&"+"pwd="+NativeUtils.getShdPrefByKey
                            (PaymentTransfer.this,"pwd")+"&orid="+NativeUtils.getShdPrefByKey(PaymentTransfer.this,
                            "rid")+"&rid="+accountId);
                    if(!response.equals("failed"))
                    {
                        Document doc = parser.getDomElement(response);
                        NodeList nodeList = doc.getElementsByTagName("AIR");
                        for(int i=0; i < nodeList.getLength(); i++) {
                            Element childElement = (Element) nodeList.item(i);
                            // If several AIR elements come back, the RESULT of the last one is
                            // kept.
                            webID=parser.getValue(childElement,"RESULT");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Always returns true, and onPostExecute only dismisses the progress dialog, so a
            // failed lookup leaves webID unchanged without telling the user.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            if(progressDialog!=null)
                progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog=ArtProgressDialog.show(PaymentTransfer.this,false);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }

    /*Class gives the Flat commission for the fetched web id and adds it to the entered amount*/
    private class fetchFlatComm extends AsyncTask<String,Integer,Boolean> implements DialogInterface
            .OnCancelListener{
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData service_PostData=new PostData(getApplicationContext());
            if(webID!=null) {
                try {
                    // The flat commission is requested for the logged-in user's rid, with the
                    // fetched webID sent as did.
                    response = service_PostData.postData(NativeUtils.getShdPrefByKey(PaymentTransfer.this,
                            "app_domain")+"GPRSService.asmx/FetchPrimaryCommission?uid="+NativeUtils.getShdPrefByKey
                            (PaymentTransfer.this,"uid")+"&"+"pwd="+NativeUtils.getShdPrefByKey
                            (PaymentTransfer.this,"pwd")+"&"+"RID="+NativeUtils.getShdPrefByKey(PaymentTransfer.this,
                            "rid")+"&did="+webID);
                    if(!response.equals("failed"))
                    {
                        Document doc = parser.getDomElement(response);
                        NodeList nodeList = doc.getElementsByTagName("AIR");
                        for(int i=0; i < nodeList.getLength(); i++) {
                            Element childElement = (Element) nodeList.item(i);
                            // A non-numeric RESULT throws NumberFormatException, which is caught
                            // below; with several AIR elements, the last one wins.
                            flatcomm=Double.valueOf(parser.getValue(childElement,"RESULT"));
                        }
                    }
                    else
                    {
                        NativeUtils.showToast(PaymentTransfer.this, getString(R.string.please_try_again));
                        return false;
                    }
                } catch (IOException | NumberFormatException e) {
                    e.printStackTrace();
                    NativeUtils.showToast(PaymentTransfer.this, getString(R.string.please_try_again));
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            if(progressDialog!=null)
                progressDialog.dismiss();
            if(!aBoolean)
                return;
            int amount;
            try {
                // Only whole numbers are accepted here; for example, "10.5" or an empty field
                // shows the toast and stops.
                amount=Integer.parseInt(edt_amount.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(PaymentTransfer.this,"Please Enter the Valid Amount",Toast.LENGTH_SHORT).show();
                return;
            }
            // The amount plus its percentage: amount 1000 with flatcomm 2.5 gives 1000 + 2500/100
            // = 1025.0.
            commstionAmt= amount + (flatcomm * amount) / 100;
            Log.e("commstionAmt",String.valueOf(commstionAmt));
            // The field shows the Double's text form, for example "1025.0", which the transfer
            // then sends as CommAmount.
            et_flatcommison.setText(String.valueOf(commstionAmt));


        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog=ArtProgressDialog.show(PaymentTransfer.this,false);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
    }

    /**
     * Loads the user's recent transfers and shows them in the RecyclerView; it runs at startup and
     * on each swipe-to-refresh.
     */
    private class loadRecentTransactions extends AsyncTask<String,Integer,Boolean> implements
            DialogInterface.OnCancelListener
    {

        String response;
        /**
         * Each task instance starts with its own rows list, so every load replaces the shown data
         * instead of adding to it.
         */
        ArrayList<HashMap<String,String>> rows=new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            // No progress dialog is shown, so this load runs quietly in the background.
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            PostData service_PostData=new PostData(getApplicationContext());
            try {
                response = service_PostData.postData(NativeUtils.getShdPrefByKey(PaymentTransfer.this,
                        "app_domain") + "GPRSService.asmx/DoFetchRecentTransfers?uid=" +
                        NativeUtils.getShdPrefByKey(PaymentTransfer.this, "uid") + "&pwd=" +
                        NativeUtils.getShdPrefByKey(PaymentTransfer.this, "pwd") + "&RID=" +
                        NativeUtils.getShdPrefByKey(PaymentTransfer.this, "rid"));
                if(!response.equals("failed"))
                {
                    Document doc = parser.getDomElement(response);
                    NodeList nodeList = doc.getElementsByTagName("AIR");
                    for(int i=0; i < nodeList.getLength(); i++) {
                        HashMap<String,String> map=new HashMap<>();
                        Element childElement = (Element) nodeList.item(i);
                        // RESULT holds the fields of one transfer separated by '#'; for example,
                        // "A#B#C" becomes keys "0", "1" and "2".
                        String[] result = parser.getValue(childElement,"RESULT").split("\\#");
                        for(int j=0;j< result.length;j++)
                        {
                            map.put(String.valueOf(j),result[j]);
                            rows.add(map);
                        }
                    }
                }
                else
                {
                    // On a "failed" reply, rows stays empty and the list is cleared in
                    // onPostExecute.
                    NativeUtils.showToast(PaymentTransfer.this, getString(R.string.please_try_again));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always returns true, so onPostExecute replaces the adapter even after an IO error,
            // with whatever rows were gathered.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            // A new adapter is built over the fresh rows each time, instead of updating the old
            // one.
            recentTranscations=rows;
            recentTransactionAdapter=new RecentTransactionAdapter(PaymentTransfer.this,recentTranscations);
            rv_recent_transfer_list.setAdapter(recentTransactionAdapter);

        }

        @Override
        public void onCancel(DialogInterface dialogInterface)
        {

        }
    }
}
