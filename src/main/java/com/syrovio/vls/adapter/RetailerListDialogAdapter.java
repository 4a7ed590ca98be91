/*
 * Lists retailers for selection in row_retailer_list_dialog, with each row one line of RETAILERID,
 * RETAILERNAME and MAINBAL joined by " - ", so ID R1, name Shop and balance 200 give R1 - Shop -
 * 200. Taps go with the adapter position to the listener set by SetOnItemClickListener, and the
 * caller maps that position back to its own list.
 */
package com.syrovio.vls.adapter;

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

public class RetailerListDialogAdapter extends RecyclerView.Adapter<RetailerListDialogAdapter.ViewHolder> {

	LayoutInflater layoutInflater;
	ArrayList<HashMap<String, String>> retailerList;
	OnItemRecycleViewClickListener mItemClickListener;
	Context mContext;

	public RetailerListDialogAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		mContext = context;
		retailerList = list;
		layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_retailer_list_dialog, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		holder.tv_branch_list.setText(retailerList.get(position).get("RETAILERID") + " - "
				+ retailerList.get(position).get("RETAILERNAME") + " - " + retailerList.get(position).get("MAINBAL"));

	}

	@Override
	public int getItemCount() {
		return retailerList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView tv_branch_list;

		public ViewHolder(View itemView) {
			super(itemView);
			tv_branch_list = itemView.findViewById(R.id.tv_branch_list);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			if (mItemClickListener != null) {

				// The position is read at tap time, so it follows the list order the adapter was
				// last notified of.
				mItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}

	/**
	 * Also applies to rows that already exist, because each click reads the field; passing null
	 * stops forwarding.
	 */
	public void SetOnItemClickListener(final OnItemRecycleViewClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}
}
