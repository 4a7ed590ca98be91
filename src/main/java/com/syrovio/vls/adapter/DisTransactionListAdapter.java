/*
 * RecyclerView adapter for transaction rows. Each map fills a row_dis_transaction_list row with
 * DATETIME, RETAILERID, NETWORK, MOBILENO, AMOUNT, STATUS, BALANCE and TRANSACTIONID. The status
 * is coloured green or red, and the remark block is shown only when REMARKS is non-empty. Rows
 * carry no click handling.
 */
package com.syrovio.vls.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovio.vls.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DisTransactionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<HashMap<String, String>> transactionItems = new ArrayList<HashMap<String, String>>();
    Activity activity;

    public DisTransactionListAdapter(Context context, ArrayList<HashMap<String, String>> menuItems) {
        // The context is cast, so it must be an Activity; it serves as the layout inflater source.
        this.activity = (Activity) context;
        this.transactionItems = menuItems;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(activity).inflate(R.layout.row_dis_transaction_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;


    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {


        final ViewHolder itemHolder = (ViewHolder) holder;
        // Only an empty list is skipped; with getItemCount at 0, RecyclerView binds nothing
        // anyway.
        if (!transactionItems.isEmpty()) {


            itemHolder.tv_date_time.setText(transactionItems.get(position).get("DATETIME"));
            itemHolder.tv_retailer_id.setText(transactionItems.get(position).get("RETAILERID"));
            itemHolder.tv_network.setText(transactionItems.get(position).get("NETWORK"));
            itemHolder.tv_mobile_number.setText(transactionItems.get(position).get("MOBILENO"));
            itemHolder.tv_amount.setText(transactionItems.get(position).get("AMOUNT"));
            itemHolder.tv_status.setText(transactionItems.get(position).get("STATUS"));

            // This is a case-sensitive exact match: "SUCCESS" is green, while "success", "FAILED"
            // or "PENDING" all fall to red. Every map needs a STATUS value, since equals is called
            // on it. Both branches set a colour because holders are reused, and a row left green
            // from an earlier bind would otherwise stay green.
            if (transactionItems.get(position).get("STATUS").equals("SUCCESS")) {
                itemHolder.tv_status.setTextColor(Color.GREEN);
            } else {
                itemHolder.tv_status.setTextColor(Color.RED);
            }

            itemHolder.tv_balance.setText(transactionItems.get(position).get("BALANCE"));
            itemHolder.tv_transaction_id.setText(transactionItems.get(position).get("TRANSACTIONID"));
            // An empty REMARKS hides ll_remark with GONE, so it takes no space; any other value
            // shows it and sets the text. Visibility is set both ways for the same reuse reason.
            // Every map needs a REMARKS value because equals is called on it.
            if (transactionItems.get(position).get("REMARKS").equals("")) {
                itemHolder.ll_remark.setVisibility(View.GONE);

            } else {
                itemHolder.ll_remark.setVisibility(View.VISIBLE);
                itemHolder.tv_remark.setText(transactionItems.get(position).get("REMARKS"));
            }


        }

    }

    @Override
    public int getItemCount() {
        return transactionItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_date_time, tv_retailer_id, tv_network, tv_mobile_number, tv_amount, tv_status, tv_balance, tv_transaction_id, tv_remark;
        /**
         * The remark container is toggled as a whole rather than just tv_remark.
         */
        LinearLayout ll_remark;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_date_time = itemView.findViewById(R.id.tv_date_time);
            tv_retailer_id = itemView.findViewById(R.id.tv_retailer_id);
            tv_network = itemView.findViewById(R.id.tv_network);
            tv_mobile_number = itemView.findViewById(R.id.tv_mobile_number);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_balance = itemView.findViewById(R.id.tv_balance);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_transaction_id = itemView.findViewById(R.id.tv_transaction_id);
            tv_remark = itemView.findViewById(R.id.tv_remark);
            ll_remark = itemView.findViewById(R.id.ll_remark);


        }


    }


}
