/*
 * Shows each recent money transfer as one text row built from the map keys ACCOUNTNO, AMOUNT and
 * STATUS, with a trailing icon chosen by whether STATUS is exactly SUCCESS. The adapter keeps the
 * caller's list by reference, and its size is the row count, so the caller must notify the adapter
 * after changing it. A tap on a row reaches the click listener with the row's adapter position, if
 * a listener has been assigned.
 */
package com.syrovio.vls.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovio.vls.R;
import com.syrovio.vls.interfaces.OnItemRecycleViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MoneyTransferRecentTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Activity activity;
	OnItemRecycleViewClickListener mItemClickListener;
	ArrayList<HashMap<String, String>> recenttransaction = new ArrayList<HashMap<String, String>>();

	// RecyclerViewAdapter requiered constructor to pass value from the main
	// activity.
	public MoneyTransferRecentTransactionAdapter(Context context, ArrayList<HashMap<String, String>> recenttransaction) {
		// The context must be an Activity, because any other Context makes this cast throw
		// ClassCastException.
		this.activity = (Activity) context;// type cast
		this.recenttransaction = recenttransaction;
	}

	// Create new view for the item when current view hold is no longer alive.
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(activity).inflate(R.layout.row_recent_transactions, parent, false);
		ViewHolder view_hold = new ViewHolder(view);

		return view_hold;
	}

	// the actual point where the view and holder are assembaled together
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		final ViewHolder view_hold = (ViewHolder) holder;
		if (!recenttransaction.isEmpty()) {
			// Example: ACCOUNTNO 1234, AMOUNT 500 and STATUS FAILED give the text 1234 - 500 -
			// FAILED.
			String accountDetails = recenttransaction.get(position).get("ACCOUNTNO") + " - "
					+ recenttransaction.get(position).get("AMOUNT") + " - "
					+ recenttransaction.get(position).get("STATUS");
			view_hold.tv_recenttransaction.setText(accountDetails);

			// The comparison is exact and case-sensitive, so Success or any other value gets the
			// cancel icon.
			if (recenttransaction.get(position).get("STATUS").equals("SUCCESS")) {
				// Context.getDrawable needs API 21, so on older devices the text is set but no
				// icon is drawn.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
					view_hold.tv_recenttransaction.setCompoundDrawablesWithIntrinsicBounds(null, null,
							activity.getDrawable(R.drawable.icons8_ok_36), null);
			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
					view_hold.tv_recenttransaction.setCompoundDrawablesWithIntrinsicBounds(null, null,
							activity.getDrawable(R.drawable.icons8_cancel_36), null);
			}
		}
	}

	// number of data item you want to display
	@Override
	public int getItemCount() {
		return recenttransaction.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView tv_recenttransaction;

		public ViewHolder(View itemView) {
			super(itemView);
			tv_recenttransaction = itemView.findViewById(R.id.tv_recenttransaction);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				// getAdapterPosition gives the row's current place in the data, not the position
				// it was first bound at.
				mItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}
}
