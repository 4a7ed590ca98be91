/*
 * Lists purchases in the row_branch_list layout, one line per map that joins DATETIME and AMOUNT
 * with " - ", so an AMOUNT of 300 ends the row text with "- 300". Row taps reach the listener set
 * through SetOnItemClickListener, which receives the tapped view and its adapter position; if no
 * listener is set, taps do nothing.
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

public class PurchaseListAdapter extends RecyclerView.Adapter<PurchaseListAdapter.ViewHolder> {

	LayoutInflater layoutInflater;
	ArrayList<HashMap<String, String>> purchaseList;
	OnItemRecycleViewClickListener mItemClickListener;
	Context mContext;

	public PurchaseListAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		mContext = context;
		purchaseList = list;
		layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the parent's context and attachToRoot false, because RecyclerView adds the
		// row view to the parent itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_branch_list, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		holder.tv_branch_list.setText(
				purchaseList.get(position).get("DATETIME") + " - " + purchaseList.get(position).get("AMOUNT"));

	}

	@Override
	public int getItemCount() {
		return purchaseList.size();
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

				mItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}

	/**
	 * Can be called after rows already exist, because each ViewHolder reads the field at click
	 * time; passing null turns click forwarding off.
	 */
	public void SetOnItemClickListener(final OnItemRecycleViewClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}
}
