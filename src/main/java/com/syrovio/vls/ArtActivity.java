/*
 * Base activity that installs a toolbar and fills two header text views from one server call. A
 * subclass passes its layout id to the protected onCreate(Bundle, int), which sets the layout and
 * binds the views. It then starts LoadToolbarValue if NetworkConnectivity reports a connection, or
 * calls NativeUtils.callNoInternetActivity if not. The task shows a progress dialog and posts to
 * the DoFrameHeader endpoint in the background. It turns each AIR element of the reply into an
 * ID/MAIN/SPECIAL map in menuItems, then on the UI thread dismisses the dialog and shows the first
 * map's MAIN and ID.
 */
package com.syrovio.vls;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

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

public abstract class ArtActivity extends AppCompatActivity {

    XMLParser parser = new XMLParser();
    /**
     * The task's background thread writes this list and onPostExecute reads it. Maps are only
     * appended, never cleared, so the header always shows index 0.
     */
    ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
    TextView tv_mainbal, tv_retailer_id;
    private AsyncTask<String, Integer, Boolean> async_task;

    /**
     * This is an overload, not the lifecycle callback, so a subclass must call it from its own
     * onCreate with its layout id; it calls super.onCreate itself. The layout is expected to
     * contain toolbar, tv_mainbal and tv_retailer_id.
     */
    protected final void onCreate(Bundle savedInstanceState, int id) {
        super.onCreate(savedInstanceState);
        setContentView(id);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setTitle("");
        }
        // The views are bound before the task starts because onPostExecute writes to them.
        initView();

        if(NetworkConnectivity.checkNow(getApplicationContext())){

            async_task = new LoadToolbarValue().execute();

        }else {
            NativeUtils.callNoInternetActivity(ArtActivity.this);
        }



    }

    private void initView() {
        tv_mainbal = findViewById(R.id.tv_mainbal);
        tv_retailer_id = findViewById(R.id.tv_retailer_id);
    }

    private class LoadToolbarValue extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {

            PostData p = new PostData(getApplicationContext());
            try {

                NativeUtils.ErrorLog("URL", "GPRSService.asmx/DoFrameHeader?");

                // The URL is the stored app_domain value, then the endpoint path, then uid and pwd
                // as query parameters, both read from the same preferences.
                response = p.postData(NativeUtils.getShdPrefByKey(ArtActivity.this, "app_domain") + "GPRSService.asmx/DoFrameHeader?uid=" + NativeUtils.getShdPrefByKey(ArtActivity.this, "uid") + "&pwd=" + NativeUtils.getShdPrefByKey(ArtActivity.this, "pwd"));


                NativeUtils.ErrorLog("Result", response);
                // A reply of exactly "failed" skips parsing and leaves menuItems as it was.
                if (!response.equals("failed")) {
                    Document doc = parser.getDomElement(response);
                    NodeList nl = doc.getElementsByTagName("AIR");
                    for (int j = 0; j < nl.getLength(); j++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(j);
                        // adding each child node to HashMap key => value

                        map.put("ID", parser.getValue(e, "ID"));
                        map.put("MAIN", parser.getValue(e, "MAIN"));
                        map.put("SPECIAL", parser.getValue(e, "SPECIAL"));
                        // adding menuItem to menuItems
                        menuItems.add(map);

                    }


                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The result is always true, even after an IOException; onPostExecute decides by
            // whether menuItems holds anything.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            if (menuItems != null && !menuItems.isEmpty()) {
                tv_mainbal.setText(menuItems.get(0).get("MAIN"));
                tv_retailer_id.setText(menuItems.get(0).get("ID"));
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog = ArtProgressDialog.show(ArtActivity.this, false);

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }


}
