/*
 * A menu screen with three actions. The first opens ElectricityRequest to pay a bill. The second
 * asks for a service number, looks up its status in the background, and shows the first record in
 * a result dialog. The third lets the user pick how many records to list, by preset checkbox or
 * custom text, and opens EBList with that value as the "Count" extra. The count field is written
 * by the checkbox handlers and read by the Done handler. The ebStatus list is filled by
 * checkEbstatus and read by showEBStatusResultDialog.
 */
package com.syrovio.vls.gprs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.vls.ArtActivity;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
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

public class EbMenu extends ArtActivity {

	ImageView img_billpayment;
	TextView tv_service_number, tv_name, tv_amount, tv_status, tv_ref_no,
			tv_remark;
	EditText edt_mobileNumber, et_count;
	/**
	 * Set from the trimmed text of the phone-number dialog and passed as the task's only
	 * parameter.
	 */
	String serviceNumber = "";
	ImageView img_getstatus, img_close, img_getlist;
	/**
	 * Set to "10", "30" or "50" when a preset checkbox is ticked, or to the custom text on Done.
	 * It is a field and is not reset when showCountDialog builds a new dialog, so an earlier
	 * preset choice is still there when the dialog is opened again.
	 */
	String count = "";
	XMLParser parser = new XMLParser();
	/**
	 * Shared between checkEbstatus and showEBStatusResultDialog. Only its first entry is ever
	 * shown.
	 */
	ArrayList<HashMap<String, String>> ebStatus = new ArrayList<HashMap<String, String>>();
	private Dialog dialog_phone, dialog_result, dialog_Count;
	
	
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_eb_menu);
		initView();
	}

	private void initView() {

		img_billpayment = findViewById(R.id.img_billpayment);
		img_getstatus = findViewById(R.id.img_getstatus);
		img_getlist = findViewById(R.id.img_getlist);

		img_billpayment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(EbMenu.this,
						ElectricityRequest.class);
				startActivity(intent);
			}
		});

		img_getstatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showEBStatusDialog();
			}
		});

		img_getlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showCountDialog();
			}
		});
	}

	/**
	 * Holds the status task started from the phone-number dialog; nothing else in this class reads
	 * it.
	 */
	private AsyncTask<String, Integer, Boolean> async_task;

	/**
	 * Builds a new dialog on each call and wires Done to start checkEbstatus. Cancel just
	 * dismisses it.
	 */
	private void showEBStatusDialog() {

		dialog_phone = new Dialog(EbMenu.this);

		dialog_phone.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_phone.setContentView(R.layout.dialog_phonenumber);
		dialog_phone.setTitle("");
		dialog_phone.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		edt_mobileNumber = (EditText) dialog_phone
				.findViewById(R.id.edt_mobileNumber);
		edt_mobileNumber.requestFocus();

		TextView tv_done = dialog_phone.findViewById(R.id.tv_done);
		tv_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				serviceNumber = edt_mobileNumber.getText().toString().trim();
				// An entry of only spaces becomes empty after trim, so it is rejected here. The
				// dialog stays open for another try.
				if (serviceNumber.length() <= 0) {

					Toast.makeText(EbMenu.this, "Please enter mobile number",
							Toast.LENGTH_SHORT).show();
				} else {

					// The dialog is dismissed before the network check, so it closes even when the
					// no-internet screen is shown.
					dialog_phone.dismiss();
					if (NetworkConnectivity.checkNow(EbMenu.this)) {
						async_task = new checkEbstatus()
								.execute(serviceNumber);
					} else {
						NativeUtils.callNoInternetActivity(EbMenu.this);
					}
				}
			}
		});

		TextView tv_cancel = (TextView) dialog_phone
				.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog_phone.dismiss();
			}
		});
		// The keyboard opens with the dialog, and the number field already has focus.
		dialog_phone.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog_phone.show();
	}

	/**
	 * The four checkboxes act as a single choice: ticking one clears the other three. Custom also
	 * shows the text field where the count is typed.
	 */
	private void showCountDialog() {

		dialog_Count = new Dialog(EbMenu.this);
		dialog_Count.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_Count.setContentView(R.layout.dialog_count);
		dialog_Count.setTitle("");
		dialog_Count.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		// Dialog.findViewById works once setContentView has run, so the views can be looked up
		// after show().
		dialog_Count.show();
		TextView tv_count_done = dialog_Count.findViewById(R.id.tv_done);
		TextView tv_count_cancel = dialog_Count.findViewById(R.id.tv_cancel);
		// A local with the same name as the et_count field; the handlers below use this local.
		final TextView et_count = dialog_Count.findViewById(R.id.et_count);
		
		final CheckBox cb_ten = dialog_Count.findViewById(R.id.cb_ten);
		final CheckBox cb_thirty = dialog_Count.findViewById(R.id.cb_thirty);
		final CheckBox cb_fifty = dialog_Count.findViewById(R.id.cb_fifty);
		final CheckBox cb_custom = dialog_Count.findViewById(R.id.cb_custom);

		cb_custom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (cb_custom.isChecked()) {

					cb_ten.setChecked(false);
					cb_thirty.setChecked(false);
					cb_fifty.setChecked(false);
					et_count.setVisibility(View.VISIBLE);
				} else {

					// Unticking custom hides the text field. The count is left as it was.
					cb_custom.setChecked(false);
					et_count.setVisibility(View.GONE);
				}
			}
		});

		cb_ten.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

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
			public void onClick(View v) {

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
			public void onClick(View v) {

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

		tv_count_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog closes in every branch, including the one that only shows the "Please
				// Select Count" toast.
				dialog_Count.dismiss();

				// Custom takes priority. Its text is sent untrimmed and unchecked, so an empty
				// field opens EBList with an empty count. Otherwise, a count set earlier by a
				// preset is used.
				if (cb_custom.isChecked()) {

					count = et_count.getText().toString();
					Intent intent = new Intent(EbMenu.this, EBList.class);
					intent.putExtra("Count", count);
					startActivity(intent);
				} else if (!count.equals("")) {

					Intent intent = new Intent(EbMenu.this, EBList.class);
					intent.putExtra("Count", count);
					startActivity(intent);
				} else {

					Toast.makeText(EbMenu.this, "Please Select Count",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		tv_count_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog_Count.dismiss();
			}
		});
	}
	
	/**
	 * Shows the first entry of ebStatus. The fields are filled only when that entry has SERVICENO,
	 * so a MESSAGE-only map leaves them with whatever the layout holds.
	 */
	private void showEBStatusResultDialog() {

		dialog_result = new Dialog(EbMenu.this);
		dialog_result.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_result.setContentView(R.layout.dialog_eb_status);
		dialog_result.setTitle("");
		dialog_result.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		tv_service_number = (TextView) dialog_result
				.findViewById(R.id.tv_service_number);
		tv_name = dialog_result.findViewById(R.id.tv_name);
		tv_amount = dialog_result.findViewById(R.id.tv_amount);
		tv_status = dialog_result.findViewById(R.id.tv_status);
		tv_ref_no = dialog_result.findViewById(R.id.tv_ref_no);
		tv_remark = dialog_result.findViewById(R.id.tv_remark);
		img_close = dialog_result.findViewById(R.id.img_close);

		if (!ebStatus.isEmpty()) {

			if (ebStatus.get(0).get("SERVICENO") != null) {

				tv_service_number.setText(ebStatus.get(0).get("SERVICENO"));
				tv_name.setText(ebStatus.get(0).get("NAME"));
				tv_amount.setText(ebStatus.get(0).get("AMOUNT"));
				tv_status.setText(ebStatus.get(0).get("STATUS"));
				tv_ref_no.setText(ebStatus.get(0).get("REFNO"));
				tv_remark.setText(ebStatus.get(0).get("REMARKS"));
			}
		}

		dialog_result.show();

		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog_result.dismiss();
			}
		});
	}
	
	/**
	 * Calls the EBStatus service for a single service number. It fills ebStatus from the AIR
	 * elements of the reply, and then shows either the result dialog or a FailDialog.
	 */
	private class checkEbstatus extends
	AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {

String response;
ProgressDialog progressDialog;

@Override
protected void onPreExecute() {
super.onPreExecute();
progressDialog = ArtProgressDialog.show(EbMenu.this, false);
// Cleared on the UI thread before the background fill, so results from an earlier lookup never mix
// with the new ones.
ebStatus.clear();
}

protected Boolean doInBackground(String... params) {

PostData postData = new PostData(getApplicationContext());
try {

String app_domain = NativeUtils.getShdPrefByKey(EbMenu.this,
	"app_domain");
String uid =  NativeUtils.getShdPrefByKey(EbMenu.this, "uid");
String pwd =  NativeUtils.getShdPrefByKey(EbMenu.this, "pwd");
String rid = NativeUtils.getShdPrefByKey(EbMenu.this, "rid");

// params[0] is the trimmed service number, never empty because the Done handler checks it first.
// For "1234", the URL ends in "&ServiceNo=1234".
String strURL = app_domain
+ "GPRSService.asmx/EBStatus?uid=" + uid + "&pwd=" + pwd
+ "&rid=" + rid + "&ServiceNo=" + URLEncoder.encode(params[0], "UTF-8");

response = postData.postData(strURL);

if (!response.equals("failed")) {

NodeList nodeList = parser.getDomElement(response).getElementsByTagName("AIR");

for (int i = 0; i < nodeList.getLength(); i++) {

HashMap<String, String> map = new HashMap<String, String>();
Element e = (Element) nodeList.item(i);

// An AIR element without SERVICENO adds a MESSAGE map instead of a record. Its FailDialog is
// posted to the UI thread because doInBackground runs off the main thread, and dialogs must be
// shown from the UI thread.
if (parser.getValue(e, "SERVICENO") != null) {

map.put("SERVICENO", parser.getValue(e, "SERVICENO"));
map.put("NAME", parser.getValue(e, "NAME"));
map.put("AMOUNT", parser.getValue(e, "AMOUNT"));
map.put("STATUS", parser.getValue(e, "STATUS"));
map.put("REFNO", parser.getValue(e, "REFNO"));
map.put("REMARKS", parser.getValue(e, "REMARKS"));

ebStatus.add(map);

} else {

map.put("MESSAGE", "No Record Found");
ebStatus.add(map);
runOnUiThread(new Runnable() {
public void run() {
FailDialog dialog = new FailDialog(EbMenu.this, ebStatus);
dialog.show();
}
});
}
}
}

else {

NativeUtils.showToast(EbMenu.this,
getString(R.string.please_try_again));
}

} catch (IOException e) {
e.printStackTrace();
NativeUtils.showToast(EbMenu.this,
getString(R.string.please_try_again));
}
// Always returns true. onPostExecute goes by whether ebStatus is empty, not by the result.
return true;
}

@Override
protected void onPostExecute(Boolean result) {
super.onPostExecute(result);
if (progressDialog != null) {
progressDialog.dismiss();
}

// An empty list means a "failed" reply, an IOException or no AIR elements. That case gets a
// MESSAGE-only map and a FailDialog instead of the result dialog.
if (!ebStatus.isEmpty()) {

showEBStatusResultDialog();
}

else {

HashMap<String, String> map = new HashMap<String, String>();
map.put("MESSAGE", "No Record Found");
ebStatus.add(map);
FailDialog dialog = new FailDialog(EbMenu.this, ebStatus);
dialog.show();
}
}

@Override
public void onCancel(DialogInterface dialog) {
}

}
}
