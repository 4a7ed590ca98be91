/*
 * Collects a service number, amount, mobile number and customer name, and sends them to the
 * EBRequest service as a bill-payment request. The Continue handler checks that each field is
 * non-empty and then starts calllRechage. That task reads the four values straight from the
 * activity's fields, not from its parameters. The RESULT text of each AIR element in the reply is
 * collected into menuItems and shown in a SuccessDialog. A failed request returns false, so no
 * dialog appears and only the retry toast is shown.
 */
package com.syrovio.vls.gprs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.R;
import com.syrovio.vls.SuccessDialog;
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

public class ElectricityRequest extends ArtActivity {

	EditText et_service_number, et_amount, et_mobilenumber, et_name;
	TextView tv_continue;
	/**
	 * These four fields are written by the Continue handler on the UI thread and read by the
	 * background task, which starts only after all four are set.
	 */
	String serviceNumber = "";
	String amount = "";
	String mobilenumber = "";
	String name = "";
	private AsyncTask<String, Integer, Boolean> async_task;
	XMLParser parser = new XMLParser();
	/**
	 * Each map holds one RESULT value, one per AIR element in the reply. The whole list is handed
	 * to SuccessDialog.
	 */
	ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_electricity_request);
		initView();
	}

	private void initView() {

		et_service_number = findViewById(R.id.et_service_number);
		et_amount = findViewById(R.id.et_amount);
		et_mobilenumber = findViewById(R.id.et_mobilenumber);
		et_name = findViewById(R.id.et_name);
		tv_continue = findViewById(R.id.tv_continue);

		tv_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				serviceNumber = et_service_number.getText().toString();
				amount = et_amount.getText().toString();
				mobilenumber = et_mobilenumber.getText().toString();
				name = et_name.getText().toString();

				// The fields are checked in the order shown, and only the first empty one gets an
				// error. Values are not trimmed, so a single space passes.
				if (serviceNumber.length() == 0) {
					et_service_number.setError("Please enter Valid Number");
				} else if (amount.length() == 0) {
					et_amount.setError("Please enter Valid Amount");
				} else if (mobilenumber.length() == 0) {
					et_mobilenumber.setError("Please enter Valid Number");
				} else if (name.length() == 0) {
					et_name.setError("Please enter Valid name");
				} else {

					if (NetworkConnectivity
							.checkNow(getApplicationContext())) {
						// Started with no parameters because doInBackground reads the fields
						// directly; its params array is empty.
						async_task = new calllRechage()
								.execute();
					} else {
						NativeUtils.callNoInternetActivity(ElectricityRequest.this);
					}
				}
			}
		});
	}

	private class calllRechage extends
			AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {

		String response;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ArtProgressDialog.show(ElectricityRequest.this, false);
		}

		protected Boolean doInBackground(String... params) {

			PostData postData = new PostData(getApplicationContext());
			try {

				String app_domain = NativeUtils.getShdPrefByKey(ElectricityRequest.this,
						"app_domain");
				String uid = NativeUtils.getShdPrefByKey(ElectricityRequest.this, "uid");
				String pwd = NativeUtils.getShdPrefByKey(ElectricityRequest.this, "pwd");
				String rid = NativeUtils.getShdPrefByKey(ElectricityRequest.this,
						"rid");

				// The four user values are URL-encoded. URLEncoder turns a space into "+", so only
				// the name then has "+" replaced with "%20": "A B" is sent as "A%20B". A space in
				// the other fields stays as "+". The uid, pwd, rid and tpass preference values are
				// added without encoding.
				String strURL = app_domain
						+ "GPRSService.asmx/EBRequest?uid="
						+ uid + "&pwd="
						+ pwd + "&RID="
						+ rid + "&ConsumerNo="
						+ URLEncoder.encode(serviceNumber, "UTF-8") + "&Amount="
						+ URLEncoder.encode(amount, "UTF-8") + "&Mobileno="
						+ URLEncoder.encode(mobilenumber, "UTF-8") + "&CustomerName="
						+ URLEncoder.encode(name, "UTF-8").replace("+", "%20")
						+ "&tpass="
						+ NativeUtils.getShdPrefByKey(ElectricityRequest.this, "tpass");

				response = postData.postData(strURL);
				// Logs the raw reply before the "failed" check, so failures are logged too.
				NativeUtils.ErrorLog("response", response);
				if (!response.equals("failed")) {

					NodeList nodeList = parser.getDomElement(response).getElementsByTagName("AIR");

					for (int i = 0; i < nodeList.getLength(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nodeList.item(i);
						map.put("RESULT", parser.getValue(e, "RESULT"));
						menuItems.add(map);
					}
				}

				else {

					NativeUtils.showToast(ElectricityRequest.this,
							getString(R.string.please_try_again));
					// Returning false makes onPostExecute close the progress dialog and skip
					// SuccessDialog.
					return false;
				}

			} catch (IOException e) {
				e.printStackTrace();
				NativeUtils.showToast(ElectricityRequest.this,
						getString(R.string.please_try_again));
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The progress dialog is closed first, so it disappears on failure as well as on
			// success.
			if (!result) return;

			// Shown for any reply other than "failed", even one with no AIR elements.
			SuccessDialog dialog = new SuccessDialog(ElectricityRequest.this,
					menuItems);
			dialog.show();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}

	}
}
