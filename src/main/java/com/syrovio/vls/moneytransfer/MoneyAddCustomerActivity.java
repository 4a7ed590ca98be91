/*
 * Registers a money-transfer customer from a mobile number and a name. Tapping register validates
 * the two fields, checks connectivity and runs the registerCustomer task. That task sends both
 * values, with the stored fund-transfer credentials, as one query string and reads resText from
 * the XML reply. In onPostExecute it either moves on to CustomerBeneficiaryDetailsActivity or
 * shows the server's message. The number and name are kept in fields because the task reads them
 * on its background thread.
 */
package com.syrovio.vls.moneytransfer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.R;
import com.syrovio.vls.utils.ArtConstant;
import com.syrovio.vls.utils.ArtProgressDialog;
import com.syrovio.vls.utils.NativeUtils;
import com.syrovio.vls.utils.NetworkConnectivity;
import com.syrovio.vls.utils.PostData;
import com.syrovio.vls.utils.XMLParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MoneyAddCustomerActivity extends AppCompatActivity {
	EditText et_customer_mobile_number, et_customer_name;
	TextView tv_register_customer;
	private AsyncTask<String, Integer, Boolean> async_task;
	XMLParser parser = new XMLParser();
	String customerNumber = "", customerName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_add_customer);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			// The up arrow is handled in onOptionsItemSelected, which treats android.R.id.home as
			// a back press.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setTitle(R.string.money_transfer);
		}
		initView();
	}

	private void initView() {
		et_customer_mobile_number = findViewById(R.id.et_customer_mobile_number);
		et_customer_name = findViewById(R.id.et_customer_name);
		tv_register_customer = findViewById(R.id.tv_register_customer);

		// Lets a caller pre-fill the number; the name is always typed by hand.
		if (getIntent().getStringExtra("MobileNumber") != null) {
			et_customer_mobile_number.setText(getIntent().getStringExtra("MobileNumber"));
		}
		tv_register_customer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customerNumber = et_customer_mobile_number.getText().toString().trim();
				customerName = et_customer_name.getText().toString().trim();
				// Only the trimmed length is checked, not whether the characters are digits; "
				// 98765 43210 " trims to 11 characters and is rejected. The checks run in order,
				// so each tap marks only the first failing field.
				if (customerNumber.length() != 10) {
					et_customer_mobile_number.setError("Enter valid Customer Mobile Number");
				} else if (customerName.equals("")) {
					et_customer_name.setError("Please enter Customer Name");
				} else if (NetworkConnectivity.checkNow(getApplicationContext())) {
					// customerNumber and customerName were set just above, before execute, so the
					// task sends these values.
					async_task = new registerCustomer().execute();
				} else {
					NativeUtils.callNoInternetActivity(MoneyAddCustomerActivity.this);
				}
			}
		});
	}

	private class registerCustomer extends AsyncTask<String, Integer, Boolean> implements
			DialogInterface.OnCancelListener {
		ProgressDialog progressDialog;
		String responseMessage = "";
		String response;

		@Override
		protected Boolean doInBackground(String... params) {
			PostData posting = new PostData(getApplicationContext());
			try {
				// The name is upper-cased, then every value is URL-encoded in UTF-8, so a name
				// typed as "shop one" is sent as SHOP+ONE.
				response = posting.postData(NativeUtils.getShdPrefByKey(MoneyAddCustomerActivity.this, ArtConstant.FUND_TRANSFER_URL) + ArtConstant.URL_MONEY_REGISTER_CUSTOMER + "CustomerMobileNo=" + encodeParam(customerNumber) + "&" + "CustomerName=" + encodeParam(customerName.toUpperCase()) + "&" + "uid=" + encodeParam(NativeUtils.getShdPrefByKey(MoneyAddCustomerActivity.this, ArtConstant.FUND_TRANSFER_USERID)) + "&" + "rid=" + encodeParam(NativeUtils.getShdPrefByKey(MoneyAddCustomerActivity.this, ArtConstant.FUND_TRANSFER_RID)) + "&" + "pwd=" + encodeParam(NativeUtils.getShdPrefByKey(MoneyAddCustomerActivity.this, ArtConstant.FUND_TRANSFER_PWD)));
				// PostData returns "failed" for any reply other than HTTP 200.
				if (!response.equals("failed")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Document doc = parser.getDomElement(response);
					NodeList listData = doc.getElementsByTagName("data");
					// When several data elements come back, the last one's resText wins; with
					// none, responseMessage stays empty and onPostExecute shows nothing.
					for (int i = 0; i < listData.getLength(); i++) {
						responseMessage = parser.getValue((Element) listData.item(i), "resText");
					}
				} else {
					NativeUtils.showToast(MoneyAddCustomerActivity.this, getString(R.string.please_try_again));
				}
			} catch (IOException e) {
				e.printStackTrace();
				NativeUtils.showToast(MoneyAddCustomerActivity.this, getString(R.string.please_try_again));
			}
			// onPostExecute ignores this value and decides from responseMessage alone.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (progressDialog.isShowing()) progressDialog.dismiss();
			// Success is recognised only by this exact server text; finish() removes the form so
			// back does not return to it.
			if (responseMessage.equals("Customer successfully registered")) {
				Toast.makeText(MoneyAddCustomerActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(MoneyAddCustomerActivity.this, CustomerBeneficiaryDetailsActivity.class);
				startActivity(intent);
				finish();
			} else if (!responseMessage.equals("")) {
				Toast.makeText(MoneyAddCustomerActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ArtProgressDialog.show(MoneyAddCustomerActivity.this, false);
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	}

	/**
	 * String.valueOf turns a null into the text "null", which is then encoded like any other
	 * value.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
