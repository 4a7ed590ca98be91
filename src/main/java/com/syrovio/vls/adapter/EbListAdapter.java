/*
 * Binds a list of string maps, one map per row, into rows inflated from row_eb_list, filling six
 * text views from the keys SERVICENO, DATETIME, AMOUNT, STATUS, REFNO and REMARKS. The adapter
 * keeps the caller's list object itself, so the row count and the contents follow that list, and
 * the caller must notify the adapter after changing it.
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

import java.util.ArrayList;
import java.util.HashMap;

public class EbListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<HashMap<String, String>> ebListItems = new ArrayList<>();
    Activity activity;


    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException here. The empty list from the field initializer is replaced by the list
     * passed in.
     */
    public EbListAdapter(Context context, ArrayList<HashMap<String, String>> ebListItems) {

        this.activity = (Activity) context;
        this.ebListItems = ebListItems;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_service_number,tv_date_time,tv_amount,tv_status,tv_ref_no,tv_remark;

        public ViewHolder(final View itemView) {
            super(itemView);
            tv_service_number = itemView.findViewById(R.id.tv_service_number);
            tv_date_time = itemView.findViewById(R.id.tv_date_time);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_ref_no = itemView.findViewById(R.id.tv_ref_no);
            tv_remark = itemView.findViewById(R.id.tv_remark);

        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it, because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.row_eb_list, parent, false);

        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder itemHolder = (ViewHolder) holder;
        if (!ebListItems.isEmpty()) {

            // HashMap.get returns null for a key the row's map lacks, and that null is what the
            // text view is given.
            itemHolder.tv_service_number.setText(ebListItems.get(position).get("SERVICENO"));
            itemHolder.tv_date_time.setText(ebListItems.get(position).get("DATETIME"));
            itemHolder.tv_amount.setText(ebListItems.get(position).get("AMOUNT"));
            itemHolder.tv_status.setText(ebListItems.get(position).get("STATUS"));
            itemHolder.tv_ref_no.setText(ebListItems.get(position).get("REFNO"));
            itemHolder.tv_remark.setText(ebListItems.get(position).get("REMARKS"));

        }

    }

    @Override
    public int getItemCount() {
        return ebListItems.size();
    }
}
