/*
 * Fetches a list of electricity bill records from the server and shows them in a scrolling list.
 * The number of records to ask for comes from the intent extra "Count", which EbMenu sets. A
 * background task turns each TR element of the XML reply into a map of six fields and adds it to
 * ebStatus, which is shared with the task's UI-thread callbacks. When the task ends, the list is
 * shown through EbListAdapter, or a FailDialog appears if nothing was parsed.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.adapter.EbListAdapter;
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

public class EBList extends ArtActivity {

	/**
	 * Holds the task started in initView; nothing else in this class reads it.
	 */
	private AsyncTask<String, Integer, Boolean> async_task;
	EbListAdapter ebListAdapter;
	RecyclerView rv_eb_list;
	XMLParser parser = new XMLParser();
	/**
	 * Filled in doInBackground and read in onPostExecute. Each map holds the keys SERVICENO,
	 * DATETIME, AMOUNT, STATUS, REFNO and REMARKS, or only MESSAGE when no record was found.
	 */
	ArrayList<HashMap<String, String>> ebStatus = new ArrayList<HashMap<String, String>>();

	/**
	 * Stays empty unless the intent carries extras. If extras exist but hold no "Count" key,
	 * Bundle.getString returns null and that null is passed on to the task.
	 */
	String count = "";

	/**
	 * The two-argument base onCreate is called with the layout in place of the one-argument
	 * framework method, so the lint check for a super call is suppressed.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_eblist);

		initView();
	}

	private void initView() {

		rv_eb_list = findViewById(R.id.rv_eb_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		rv_eb_list.setLayoutManager(layoutManager);

		if (getIntent().getExtras() != null)
			count = getIntent().getExtras().getString("Count");

		// Without a connection the task never runs, and the screen shows no list.
		if (NetworkConnectivity.checkNow(EBList.this)) {
			async_task = new loadEbList().execute(count);
		} else {
			NativeUtils.callNoInternetActivity(EBList.this);
		}
	}

	private class loadEbList extends
			AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {

		String response;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ArtProgressDialog.show(EBList.this, false);
			// Runs on the UI thread before doInBackground, so a rerun starts from an empty list
			// and does not add rows after old ones.
			ebStatus.clear();
		}

		protected Boolean doInBackground(String... params) {

			PostData postData = new PostData(getApplicationContext());
			try {

				String app_domain = NativeUtils.getShdPrefByKey(EBList.this,
						"app_domain");
				String uid = NativeUtils.getShdPrefByKey(EBList.this, "uid");
				String pwd = NativeUtils.getShdPrefByKey(EBList.this, "pwd");
				String rid = NativeUtils.getShdPrefByKey(EBList.this, "rid");

				// Only the count is URL-encoded; the stored preference values are added as they
				// are. For count "10", the URL ends in "&Nos=10". A null count skips encoding and
				// is joined as the text "null".
				String strURL = app_domain
						+ "GPRSService.asmx/EBList?uid=" + uid + "&pwd=" + pwd
						+ "&rid=" + rid + "&Nos="
						+ (params[0] == null ? null : URLEncoder.encode(params[0], "UTF-8"));

				response = postData.postData(strURL);

				// postData signals a request failure with the exact string "failed"; any other
				// reply is parsed as XML.
				if (!response.equals("failed")) {

					NodeList nodeList = parser.getDomElement(response).getElementsByTagName("TR");

					for (int i = 0; i < nodeList.getLength(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nodeList.item(i);

						map.put("SERVICENO",
								parser.getValue(e, "SERVICENO"));
						map.put("DATETIME",
								parser.getValue(e, "DATETIME"));
						map.put("AMOUNT",
								parser.getValue(e, "AMOUNT"));
						map.put("STATUS",
								parser.getValue(e, "STATUS"));
						map.put("REFNO", parser.getValue(e, "REFNO"));
						map.put("REMARKS",
								parser.getValue(e, "REMARKS"));

						ebStatus.add(map);

					}

				}

				else {

					NativeUtils.showToast(EBList.this,
							getString(R.string.please_try_again));
				}

			} catch (IOException e) {
				e.printStackTrace();
				NativeUtils.showToast(EBList.this,
						getString(R.string.please_try_again));
			}
			// Always returns true, and onPostExecute ignores the result. Whether the fetch
			// succeeded is judged only by whether ebStatus is empty.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// An empty list covers a "failed" reply, an IOException and a reply with no TR
			// elements. A single MESSAGE map is added so FailDialog has something to show.
			if (ebStatus.isEmpty()) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("MESSAGE", "No Record Found");
				ebStatus.add(map);
				FailDialog dialog = new FailDialog(EBList.this, ebStatus);
				dialog.show();
			} else {

				ebListAdapter = new EbListAdapter(EBList.this, ebStatus);
				rv_eb_list.setAdapter(ebListAdapter);
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}

	}
}
