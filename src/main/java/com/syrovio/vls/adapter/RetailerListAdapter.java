/*
 * Lists retailers with their ID, name, two balances and outstanding amount, and opens an action
 * dialog when a row is tapped. A tap stores that row's RETAILERID in selectedId and then builds
 * the dialog. The dialog's transfer action reads selectedId to launch PaymentTransfer with it as
 * the retID extra, so the two steps share that field and it holds the last tapped retailer.
 */
package com.syrovio.vls.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.syrovio.vls.R;
import com.syrovio.vls.distributor.PaymentTransfer;

import java.util.ArrayList;
import java.util.HashMap;

public class RetailerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Activity activity;
	ArrayList<HashMap<String, String>> outRetailerItems = new ArrayList<HashMap<String, String>>();
	/**
	 * A new dialog is made on each tap and kept here so the transfer listener can dismiss the
	 * dialog it belongs to.
	 */
	Dialog alert;
	String selectedId = "";

	// RecyclerViewAdapter requiered constructor to pass value from the main
	// activity.
	public RetailerListAdapter(Context context, ArrayList<HashMap<String, String>> outRetailerItems) {
		// The cast needs an Activity, which then owns the dialog and starts PaymentTransfer.
		this.activity = (Activity) context;// type cast
		this.outRetailerItems = outRetailerItems;

	}

	// Create new view for the item when current view hold is no longer alive.
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(activity).inflate(R.layout.row_retailer_list, parent, false);
		ViewHolder view_hold = new ViewHolder(view);
		return view_hold;
	}

	// the actual point where the view and holder are assembaled together
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		final ViewHolder view_hold = (ViewHolder) holder;
		view_hold.tv_retailer_id.setText(outRetailerItems.get(position).get("RETAILERID"));
		view_hold.tv_retailer_name.setText(outRetailerItems.get(position).get("RETAILERNAME"));
		view_hold.tv_dist_mainbal.setText(outRetailerItems.get(position).get("MAINBAL"));
		view_hold.tv_dist_splbal.setText(outRetailerItems.get(position).get("SPECIALBAL"));
		view_hold.tv_outstanding.setText(outRetailerItems.get(position).get("OUTSTANDING"));

	}

	// number of data item you want to display
	@Override
	public int getItemCount() {
		return outRetailerItems.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView tv_retailer_id, tv_retailer_name, tv_dist_mainbal, tv_dist_splbal, tv_outstanding;

		public ViewHolder(View itemView) {
			super(itemView);
			tv_retailer_id = itemView.findViewById(R.id.tv_retailer_id);
			tv_retailer_name = itemView.findViewById(R.id.tv_retailer_name);
			tv_dist_mainbal = itemView.findViewById(R.id.tv_dist_mainbal);
			tv_dist_splbal = itemView.findViewById(R.id.tv_dist_splbal);
			tv_outstanding = itemView.findViewById(R.id.tv_outstanding);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// getAdapterPosition gives the tapped row's current index, so the stored ID
					// matches the data even after items move.
					selectedId = outRetailerItems.get(getAdapterPosition()).get("RETAILERID");
					showAlertDialog();
				}
			});

		}
	}

	public void showAlertDialog() {
		// A new Dialog is built on every call, and its content is set before the window size, so
		// the dialog is MATCH_PARENT wide and as tall as its content.
		alert = new Dialog(activity);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setContentView(R.layout.dialog_retailer_list);
		alert.setTitle("");
		alert.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		alert.show();

		// The action views are looked up in the dialog's content, dialog_retailer_list, not in the
		// tapped row.
		TextView tv_transfer = alert.findViewById(R.id.tv_transfer);
		TextView tv_profile = alert.findViewById(R.id.tv_profile);
		TextView tv_status = alert.findViewById(R.id.tv_status);

		tv_transfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				Intent in = new Intent(activity, PaymentTransfer.class);
				in.putExtra("retID", selectedId);
				activity.startActivity(in);

			}
		});

		tv_profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		tv_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * Uses the position as the item ID, so an item's ID changes when rows are inserted or removed
	 * before it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
