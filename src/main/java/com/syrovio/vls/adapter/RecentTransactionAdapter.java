/*
 * Shows recent transactions where each map holds one message stored under the key equal to its own
 * list position, so item 2 is read with key "2". A message containing $ is split into two display
 * lines and coloured by whether it contains SUCCESS. A message without $ is shown as it is, in the
 * #008000 colour. Rows pass taps to the click listener with the adapter position when one is
 * assigned.
 */
package com.syrovio.vls.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovio.vls.R;
import com.syrovio.vls.interfaces.OnItemRecycleViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Activity activity;
	OnItemRecycleViewClickListener mItemClickListener;
	ArrayList<HashMap<String, String>> recenttransaction = new ArrayList<HashMap<String, String>>();

	// RecyclerViewAdapter required constructor to pass value from the main
	// activity.
	public RecentTransactionAdapter(Context context, ArrayList<HashMap<String, String>> recenttransaction) {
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

	// the actual point where the view and holder are assembled together
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final ViewHolder view_hold = (ViewHolder) holder;
		if (!recenttransaction.isEmpty()) {

			// With $, SUCCESS anywhere in the message gives #008000 and anything else gives red;
			// without $, the colour is always #008000. The colour is set on every bind, so a
			// recycled row does not keep the previous row's colour.
			if (recenttransaction.get(position).get(String.valueOf(position)).contains("$")) {
				if (recenttransaction.get(position).get(String.valueOf(position)).contains("SUCCESS")) {
					view_hold.tv_recenttransaction.setTextColor(Color.parseColor("#008000"));
				} else {
					view_hold.tv_recenttransaction.setTextColor(Color.RED);
				}
			} else {
				view_hold.tv_recenttransaction.setTextColor(Color.parseColor("#008000"));
			}
			if (recenttransaction.get(position).get(String.valueOf(position)).contains("$")) {
				// split takes a regex, so $ is escaped, and only the first two parts are shown:
				// "Paid 50$SUCCESS" shows Paid 50 and SUCCESS on separate lines.
				String lines[] = recenttransaction.get(position).get(String.valueOf(position)).split("\\$");
				view_hold.tv_recenttransaction.setText(lines[0] + "\n" + lines[1]);
			} else {
				view_hold.tv_recenttransaction.setText(recenttransaction.get(position).get(String.valueOf(position)));
			}
		}
	}

	// number of data item you want to display
	@Override
	public int getItemCount() {
		return recenttransaction.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView tv_recenttransaction;

		public ViewHolder(View itemView) {
			super(itemView);
			tv_recenttransaction = itemView.findViewById(R.id.tv_recenttransaction);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				mItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}
}
