/*
 * Runs a two-step screen that adds a money-transfer beneficiary for a customer mobile number. The
 * create button checks the form and starts createBeneficiary. That task sends the fields and the
 * stored credentials to the AddBeneficiary service. If the reply asks for verification, it saves
 * the returned beneficiary id in bfid and swaps the form for the OTP panel. A six-digit OTP,
 * entered by button, by typing or through updateOtp, starts callValidateOTP, which sends
 * customerNumber, bfid and the OTP to VerifyBeneficiary and shows the reply in a dialog. The tasks
 * share their data through activity fields, so verification only has a usable bfid after a
 * successful create step.
 */
package com.syrovio.vls.moneytransfer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.R;
import com.syrovio.vls.SmsBroadcastReceiver;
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

public class MoneyCreateBeneficiay extends AppCompatActivity {
	EditText et_customer_mobile_number, et_beneficiary_name, et_beneficiary_mobile_number, et_beneficiary_account_number, et_beneficiary_ifsc_code;
	EditText et_otp;
	TextView tv_create_beneficiary, tv_validate_otp;
	/**
	 * Holds whichever task was started last; each button press or completed OTP replaces it with a
	 * new task.
	 */
	private AsyncTask<String, Integer, Boolean> async_task;
	/**
	 * One parser is shared by both background tasks to turn the XML reply into a DOM and read
	 * child values.
	 */
	XMLParser parser = new XMLParser();
	String customerNumber = "", beneficiaryName = "", beneficiaryMobilenumber = "";
	/**
	 * bfid stays empty until createBeneficiary gets the exact "Verification Pending" reply, and
	 * callValidateOTP sends it as BFID.
	 */
	String beneficiaryAccountNumber = "", beneficiaryIfscCode = "", otp = "", bfid = "";
	/**
	 * Set only by createBeneficiary and never reset in this class, so after one
	 * verification-pending reply every later create result also shows the OTP panel.
	 */
	boolean otpVerification = false;
	Dialog otpDialog;
	LinearLayout ll_beneficiary_details, ll_otp_verification;
	private SmsBroadcastReceiver smsBroadcastReceiver = null;

	/**
	 * Static handle to the most recently created activity, assigned in onCreate, so code outside
	 * the instance can reach it, for example to call updateOtp.
	 */
	private static MoneyCreateBeneficiay inst;

	public static MoneyCreateBeneficiay instance() {
		return inst;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publish this instance before anything else so instance() callers can find it as early as
		// possible.
		inst = this;
		setContentView(R.layout.activity_money_create_beneficiay);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setTitle(R.string.money_transfer);
		}
		// The "MOBILENUMBER" extra fills customerNumber first; initView then lets a "MobileNumber"
		// extra override it.
		if (getIntent().getExtras() != null) {
			customerNumber = getIntent().getExtras().getString("MOBILENUMBER");
		}
		initView();
	}

	/**
	 * Keeps only the first six characters of a message longer than six, e.g. "123456 is your code"
	 * becomes "123456". Putting six characters in et_otp fires its TextWatcher, which starts
	 * verification by itself, and then the SMS receiver is released.
	 */
	public void updateOtp(String message) {
		if (message != null && message.length() > 6) {
			et_otp.setText("");
			et_otp.setText(message.substring(0, 6));
			et_otp.setSelection(et_otp.getText().toString().trim().length());
			unRegisteredReceiver();
		}
	}

	/**
	 * The null check and reset make repeated calls harmless, because the receiver is unregistered
	 * at most once.
	 */
	private void unRegisteredReceiver() {
		if (smsBroadcastReceiver != null) {
			unregisterReceiver(smsBroadcastReceiver);
			smsBroadcastReceiver = null;
		}
	}

	private void initView() {

		et_customer_mobile_number = findViewById(R.id.et_customer_mobile_number);
		et_beneficiary_name = findViewById(R.id.et_beneficiary_name);

		et_beneficiary_mobile_number = findViewById(R.id.et_beneficiary_mobile_number);
		et_beneficiary_account_number = findViewById(R.id.et_beneficiary_account_number);
		et_beneficiary_ifsc_code = findViewById(R.id.et_beneficiary_ifsc_code);
		et_otp = findViewById(R.id.et_otp);

		tv_create_beneficiary = findViewById(R.id.tv_create_beneficiary);
		tv_validate_otp = findViewById(R.id.tv_validate_otp);

		ll_beneficiary_details = findViewById(R.id.ll_beneficiary_details);
		ll_otp_verification = findViewById(R.id.ll_otp_verification);

		et_customer_mobile_number.setText(customerNumber);
		// A "MobileNumber" string extra takes priority over the value set just above.
		if (getIntent().getStringExtra("MobileNumber") != null) {
			customerNumber = getIntent().getStringExtra("MobileNumber");
			et_customer_mobile_number.setText(customerNumber);
		}
		tv_create_beneficiary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are re-read on every press, so edits made after a failed attempt are
				// used.
				customerNumber = et_customer_mobile_number.getText().toString().trim();
				beneficiaryName = et_beneficiary_name.getText().toString().trim();
				beneficiaryMobilenumber = et_beneficiary_mobile_number.getText().toString().trim();
				beneficiaryAccountNumber = et_beneficiary_account_number.getText().toString().trim();
				beneficiaryIfscCode = et_beneficiary_ifsc_code.getText().toString().trim();
				// Checks run in a fixed order: emptiness for each field, then lengths, and only
				// the first failing field gets an error. For example, a customer number "98765"
				// passes the empty check and then fails the 10-character check.
				if (!customerNumber.equals("")) {
					if (!beneficiaryName.equals("")) {
						if (!beneficiaryMobilenumber.equals("")) {
							if (!beneficiaryAccountNumber.equals("")) {
								if (!beneficiaryIfscCode.equals("")) {
									if (customerNumber.length() == 10) {
										if (beneficiaryMobilenumber.length() == 10) {
											// The account number needs at least 7 characters and
											// the IFSC code at least 6; the two mobile numbers
											// need exactly 10.
											if (beneficiaryAccountNumber.length() > 6) {
												if (beneficiaryIfscCode.length() > 5) {
													// With no connectivity the request is not sent and a
													// separate no-internet screen opens.
													if (NetworkConnectivity.checkNow(getApplicationContext())) {
														async_task = new createBeneficiary().execute();
													} else {
														NativeUtils.callNoInternetActivity(MoneyCreateBeneficiay.this);
													}
												} else {
													et_beneficiary_ifsc_code.setError("Enter valid IFSC Code");
												}
											} else {
												et_beneficiary_account_number.setError("Enter valid Account Number");
											}
										} else {
											et_beneficiary_mobile_number.setError("Enter valid Beneficiary Mobile Number");
										}
									} else {
										et_customer_mobile_number.setError("Enter valid Customer Mobile Number");
									}
								} else {
									et_beneficiary_ifsc_code.setError("Please Enter IFSC Code");
								}
							} else {
								et_beneficiary_account_number.setError("Please enter Account Number");
							}
						} else {
							et_beneficiary_mobile_number.setError("Please enter Beneficiary Mobile Number");
						}
					} else {
						et_beneficiary_name.setError("Please enter Beneficiary Name");
					}
				} else {
					et_customer_mobile_number.setError("Please enter Customer Mobile Number");
				}
			}
		});

		tv_validate_otp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otp = et_otp.getText().toString().trim();
				// An empty entry gets "Please Enter OTP" and any length other than six gets
				// "Please Verify the OTP".
				if (otp.length() != 0) {
					if (otp.length() == 6) {
						if (NetworkConnectivity.checkNow(getApplicationContext())) {
							async_task = new callValidateOTP().execute();
						} else {
							NativeUtils.callNoInternetActivity(MoneyCreateBeneficiay.this);
						}
					} else {
						et_otp.setError("Please Verify the OTP");
					}
				} else {
					et_otp.setError("Please Enter OTP");
				}
			}
		});

		et_otp.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A complete 6-digit OTP triggers verification automatically
				if (s.length() == 6) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_otp.getWindowToken(), 0);

					if (NetworkConnectivity.checkNow(getApplicationContext())) {
						otp = s.toString().trim();
						async_task = new callValidateOTP().execute();
					} else {
						NativeUtils.callNoInternetActivity(MoneyCreateBeneficiay.this);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Sends the beneficiary form to AddBeneficiary in the background and decides whether to show
	 * the OTP panel or leave the screen.
	 */
	private class createBeneficiary extends AsyncTask<String, Integer, Boolean>implements
			DialogInterface.OnCancelListener {
		ProgressDialog progressDialog;
		String responseMessage = "";
		String response;
		@Override
		protected Boolean doInBackground(String... params) {
			PostData posting = new PostData(getApplicationContext());
			try {
				// The service URL and the uid, rid and pwd credentials come from shared
				// preferences. Each value is URL-encoded, and the name and IFSC code are
				// upper-cased, before being joined into the query string.
				response = posting.postData(NativeUtils.getShdPrefByKey(MoneyCreateBeneficiay.this, "money_transfer_url")+"MoneyTransfer.asmx/AddBeneficiary"+"?"+"CustomerMobileNo="+encodeParam(customerNumber)+"&"+"BFName="+encodeParam(beneficiaryName.toUpperCase())+"&"+"BFMobileNumber="+encodeParam(beneficiaryMobilenumber)+"&"+"BFAccountNo="+encodeParam(beneficiaryAccountNumber)+"&"+"IFSCCode="+encodeParam(beneficiaryIfscCode.toUpperCase())+"&"+"uid="+encodeParam(NativeUtils.getShdPrefByKey(MoneyCreateBeneficiay.this, "mnyuid"))+"&"+"rid="+encodeParam(NativeUtils.getShdPrefByKey(MoneyCreateBeneficiay.this, "mnyrid"))+"&"+"pwd="+encodeParam(NativeUtils.getShdPrefByKey(MoneyCreateBeneficiay.this,"mnypwd")));
				// PostData answers with the literal "failed" when the request did not succeed, so
				// only other replies are parsed.
				if (!response.equals("failed")) {
					Document doc = parser.getDomElement(response);
					NodeList listData = doc.getElementsByTagName("data");
					// When there are several data elements, responseMessage keeps the last
					// resText. Any element with the exact pending-verification text sets the flag
					// and bfid.
					for (int i = 0; i < listData.getLength(); i++) {
						Element element = (Element) listData.item(i);
						responseMessage = parser.getValue(element, "resText");
						if(responseMessage.equals("Successfully Added , Verification Pending")){
							otpVerification = true;
							bfid = parser.getValue(element, "beneficiaryId");
						}
					}
				} else {
					NativeUtils.showToast(MoneyCreateBeneficiay.this, getString(R.string.please_try_again));
				}
			} catch (IOException e) {
				e.printStackTrace();
				NativeUtils.showToast(MoneyCreateBeneficiay.this, getString(R.string.please_try_again));
			}
			// Always reports true; the outcome is carried in otpVerification and responseMessage
			// instead.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A pending-verification reply swaps the form for the OTP panel.
			if(otpVerification){
				ll_beneficiary_details.setVisibility(View.GONE);
				ll_otp_verification.setVisibility(View.VISIBLE);
			}else {
				// Only these three exact server texts open the beneficiary details screen and
				// close this one. Any other reply, including an empty one after a failure, leaves
				// the form as it was.
				if(responseMessage.equals("Customer successfully registered")){
					Toast.makeText(MoneyCreateBeneficiay.this, "Customer successfully registered", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MoneyCreateBeneficiay.this, CustomerBeneficiaryDetailsActivity.class);
							startActivity(intent);
					finish();
				}else if(responseMessage.equals("Customer already exists")){
					Toast.makeText(MoneyCreateBeneficiay.this, "Customer already exists", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MoneyCreateBeneficiay.this, CustomerBeneficiaryDetailsActivity.class);
							startActivity(intent);
					finish();
				}else if(responseMessage.equals("Invalid Ifsc Code")){
					Toast.makeText(MoneyCreateBeneficiay.this, "Invalid Ifsc Code", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MoneyCreateBeneficiay.this, CustomerBeneficiaryDetailsActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ArtProgressDialog.show(MoneyCreateBeneficiay.this,
					false);
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	}

	/**
	 * Sends the entered OTP together with bfid to VerifyBeneficiary and shows the server's answer
	 * in a dialog.
	 */
	private class callValidateOTP extends AsyncTask<String, Integer, Boolean>implements
			DialogInterface.OnCancelListener {
		ProgressDialog progressDialog;
		String responseMessage = "";
		String response;
		@Override
		protected Boolean doInBackground(String... params) {
			PostData posting = new PostData(getApplicationContext());
			try {
				response = posting.postData(NativeUtils.getShdPrefByKey(MoneyCreateBeneficiay.this, "money_transfer_url")+"MoneyTransfer.asmx/VerifyBeneficiary"+"?"+"CustomerMobileNo="+encodeParam(customerNumber)+"&"+"BFID="+encodeParam(bfid)+"&"+"OTP="+encodeParam(otp)+"&"+"uid="+encodeParam(NativeUtils.getShdPrefByKey(MoneyCreateBeneficiay.this, "mnyuid"))+"&"+"rid="+encodeParam(NativeUtils.getShdPrefByKey(MoneyCreateBeneficiay.this, "mnyrid"))+"&"+"pwd="+encodeParam(NativeUtils.getShdPrefByKey(MoneyCreateBeneficiay.this,"mnypwd")));
				if (!response.equals("failed")) {
					Document doc = parser.getDomElement(response);
					NodeList listData = doc.getElementsByTagName("data");
					for (int i = 0; i < listData.getLength(); i++) {
						Element element = (Element) listData.item(i);
						responseMessage = parser.getValue(element, "resText");
					}
				} else {
					NativeUtils.showToast(MoneyCreateBeneficiay.this, getString(R.string.please_try_again));
				}
			} catch (IOException e) {
				e.printStackTrace();
				NativeUtils.showToast(MoneyCreateBeneficiay.this, getString(R.string.please_try_again));
			}
			// True only when some data element supplied a non-empty resText.
			return !responseMessage.equals("");
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// With no parsed message, for instance after a "failed" reply or an IOException, no
			// dialog is shown.
			if (!aBoolean) {
				return;
			}
			if(responseMessage.equals("Successfully Verified")){
				showOtpDialog(responseMessage);
			}else {
				showOtpDialog(responseMessage);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ArtProgressDialog.show(MoneyCreateBeneficiay.this,
					false);
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	}

	/**
	 * String.valueOf turns a null into the text "null", so a missing preference is sent as that
	 * word rather than throwing.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Builds a full-width, transparent-background dialog showing the server message. Its done
	 * button is the only way forward from this dialog: it opens the beneficiary details screen and
	 * finishes this activity, whatever the message said.
	 */
	private void showOtpDialog(String message) {
		otpDialog = new Dialog(this);
		otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		otpDialog.setContentView(R.layout.dialog_otp);
		otpDialog.setTitle("");
		otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		otpDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		TextView tv_otp_message = otpDialog.findViewById(R.id.tv_otp_message);
		TextView tv_done = otpDialog.findViewById(R.id.tv_done);
		tv_otp_message.setText(message);
		tv_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otpDialog.dismiss();
				Intent intent = new Intent(MoneyCreateBeneficiay.this, CustomerBeneficiaryDetailsActivity.class);
				startActivity(intent);
				finish();
			}
		});
		otpDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Hides the keyboard before leaving, using the account field's window token, which
				// belongs to the same window as the other fields.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_beneficiary_account_number.getWindowToken(), 0);
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
