/*
 * RecyclerView adapter showing transfer rows: each map fills a row_distributor_transfer_list row
 * with the DATETIME, RETAILERID, AMOUNT, CATEGORY, PREBAL and CURBAL values. These are copied as
 * text with no formatting or colour. The list is held by reference and rows have no click
 * handling.
 */
package com.syrovio.vls.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovio.vls.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DistributorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor's argument replaces this, so the initial empty list is never shown.
     */
    ArrayList<HashMap<String, String>> ListItems = new ArrayList<HashMap<String, String>>();
    Activity activity;

    public DistributorListAdapter(Context context, ArrayList<HashMap<String, String>> menuItems) {
        // The cast requires an Activity context, which is the source of the layout inflater.
        this.activity = (Activity) context;
        this.ListItems = menuItems;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(activity).inflate(R.layout.row_distributor_transfer_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;


    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {


        final ViewHolder itemHolder = (ViewHolder) holder;
        // Skips binding only for an empty list; RecyclerView already binds nothing when
        // getItemCount returns 0.
        if (!ListItems.isEmpty()) {


            // Missing keys give null, which each TextView shows as empty text.
            itemHolder.tv_date_time.setText(ListItems.get(position).get("DATETIME"));
            itemHolder.tv_retailer_id.setText(ListItems.get(position).get("RETAILERID"));
            itemHolder.tv_amount.setText(ListItems.get(position).get("AMOUNT"));
            itemHolder.tv_category.setText(ListItems.get(position).get("CATEGORY"));
            itemHolder.tv_pre_bal.setText(ListItems.get(position).get("PREBAL"));
            itemHolder.tv_cur_bal.setText(ListItems.get(position).get("CURBAL"));


        }

    }

    @Override
    public int getItemCount() {
        // Tracks the caller's list directly, so additions show once the adapter is notified.
        return ListItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_date_time, tv_retailer_id, tv_amount, tv_category, tv_pre_bal, tv_cur_bal;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_date_time = itemView.findViewById(R.id.tv_date_time);
            tv_retailer_id = itemView.findViewById(R.id.tv_retailer_id);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_category = itemView.findViewById(R.id.tv_category);
            tv_pre_bal = itemView.findViewById(R.id.tv_pre_bal);
            tv_cur_bal = itemView.findViewById(R.id.tv_cur_bal);


        }


    }


}
