package com.syrovio.vls.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovio.vls.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one row per map, using its RETAILERID, RETAILERNAME and CURRENTOS values.
 */
public class OutstadingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Activity activity;
	ArrayList<HashMap<String, String>> outStandingItems = new ArrayList<HashMap<String, String>>();

	// RecyclerViewAdapter requiered constructor to pass value from the main
	// activity.
	public OutstadingListAdapter(Context context, ArrayList<HashMap<String, String>> outStandingItems) {
		// The cast throws ClassCastException when the context is not an Activity.
		this.activity = (Activity) context;// type cast
		// The list is shared with the caller, and changes need a notify call before they show.
		this.outStandingItems = outStandingItems;
	}

	// Create new view for the item when current view hold is no longer alive.
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(activity).inflate(R.layout.row_outstanding_list, parent, false);
		ViewHolder view_hold = new ViewHolder(view);
		return view_hold;
	}

	// the actual point where the view and holder are assembaled together
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		final ViewHolder view_hold = (ViewHolder) holder;
		// getItemCount returns zero for an empty list, so this check never skips a bind.
		if (!outStandingItems.isEmpty()) {

			// A missing key passes null to setText, which leaves the field blank.
			view_hold.tv_retailer_id.setText(outStandingItems.get(position).get("RETAILERID"));
			view_hold.tv_retailer_name.setText(outStandingItems.get(position).get("RETAILERNAME"));
			view_hold.tv_amount.setText(outStandingItems.get(position).get("CURRENTOS"));

		}
	}

	// number of data item you want to display
	@Override
	public int getItemCount() {
		return outStandingItems.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView tv_retailer_id, tv_retailer_name, tv_amount;

		public ViewHolder(View itemView) {
			super(itemView);
			tv_retailer_id = itemView.findViewById(R.id.tv_retailer_id);
			tv_retailer_name = itemView.findViewById(R.id.tv_retailer_name);
			tv_amount = itemView.findViewById(R.id.tv_amount);

		}
	}
}
