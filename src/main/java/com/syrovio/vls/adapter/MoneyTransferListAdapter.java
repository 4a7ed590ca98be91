/*
 * Shows money transfer records, one string map per row, in rows inflated from
 * row_money_transfer_list. The holder looks up eight text views and one image view once per
 * inflated row. onBindViewHolder reads each key from the row's map, hides text views whose value
 * is empty and fills the rest, then colours the status text. It also puts a success or failure
 * icon from STATUS into the image view through Picasso. The list given to the constructor is kept
 * as is, so the caller must notify the adapter after changing it.
 */
package com.syrovio.vls.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.vls.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class MoneyTransferListAdapter extends RecyclerView.Adapter<MoneyTransferListAdapter.ViewHolder> {
    ArrayList<HashMap<String, String>> moneyTransferList = new ArrayList<>();
    Activity activity;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The stored activity
     * is the context Picasso uses when binding.
     */
    public MoneyTransferListAdapter(Context context, ArrayList<HashMap<String, String>> moneyTransferList) {
        this.activity = (Activity) context;
        this.moneyTransferList = moneyTransferList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_mobile_number, tv_date_time, tv_amount, tv_status, tv_transaction_id, tv_remark, tv_balance, tv_account_number;
        private ImageView img_network;

        public ViewHolder(final View itemView) {
            super(itemView);
            tv_mobile_number = itemView.findViewById(R.id.tv_mobile_number);
            tv_date_time = itemView.findViewById(R.id.tv_date_time);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_transaction_id = itemView.findViewById(R.id.tv_transaction_id);
            tv_remark = itemView.findViewById(R.id.tv_remark);
            tv_balance = itemView.findViewById(R.id.tv_balance);
            tv_account_number = itemView.findViewById(R.id.tv_account_number);
            img_network = itemView.findViewById(R.id.img_network);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView attaches
        // the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_money_transfer_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // MOBILENO, DATETIME, AMOUNT, STATUS, TRANSACTIONID, REMARKS and BALANCE must map to
        // non-null strings, since each is tested with equalsIgnoreCase and a missing key gives
        // null and a NullPointerException. Each else branch sets VISIBLE again because a recycled
        // holder may still carry GONE from an earlier row.
        if (!moneyTransferList.isEmpty()) {

            if (moneyTransferList.get(position).get("MOBILENO").equalsIgnoreCase("")) {
                holder.tv_mobile_number.setVisibility(View.GONE);

            } else {
                holder.tv_mobile_number.setVisibility(View.VISIBLE);
                holder.tv_mobile_number.setText(moneyTransferList.get(position).get("MOBILENO"));
            }
            if (moneyTransferList.get(position).get("DATETIME").equalsIgnoreCase("")) {
                holder.tv_date_time.setVisibility(View.GONE);

            } else {
                holder.tv_date_time.setVisibility(View.VISIBLE);
                holder.tv_date_time.setText(moneyTransferList.get(position).get("DATETIME"));
            }

            if (moneyTransferList.get(position).get("AMOUNT").equalsIgnoreCase("")) {
                holder.tv_amount.setVisibility(View.GONE);
            } else {
                holder.tv_amount.setVisibility(View.VISIBLE);
                holder.tv_amount.setText(moneyTransferList.get(position).get("AMOUNT"));
            }

            if (moneyTransferList.get(position).get("STATUS").equalsIgnoreCase("")) {
                holder.tv_status.setVisibility(View.GONE);

            } else {
                holder.tv_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText(moneyTransferList.get(position).get("STATUS"));
            }

            if (moneyTransferList.get(position).get("STATUS").equalsIgnoreCase("")) {
                holder.tv_account_number.setVisibility(View.GONE);

            } else {
                holder.tv_account_number.setVisibility(View.VISIBLE);
                holder.tv_account_number.setText(moneyTransferList.get(position).get("ACCOUNTNO"));
            }

            // The match is exact and case-sensitive, so "FAILED" is red and anything else,
            // including "failed", gets #0B8043. The icon check further down upper-cases first, so
            // a status of "failed" gets the cancel icon while its text keeps the non-red colour.
            if (moneyTransferList.get(position).get("STATUS").equals("FAILED")) {
                holder.tv_status.setTextColor(Color.RED);
            } else {
                holder.tv_status.setTextColor(Color.parseColor("#0B8043"));
            }

            if (moneyTransferList.get(position).get("TRANSACTIONID").equalsIgnoreCase("")) {
                holder.tv_transaction_id.setVisibility(View.GONE);
            } else {
                holder.tv_transaction_id.setVisibility(View.VISIBLE);
                // The value follows the prefix directly, so "987" shows as "TranID :987".
                holder.tv_transaction_id.setText("TranID :" + moneyTransferList.get(position).get("TRANSACTIONID"));
            }
            // The view is hidden only for "" or exactly one space. Longer runs of whitespace are
            // shown as text.
            if (moneyTransferList.get(position).get("REMARKS").equalsIgnoreCase("") || moneyTransferList.get(position).get("REMARKS").equalsIgnoreCase(" ")) {
                holder.tv_remark.setVisibility(View.GONE);

            } else {
                holder.tv_remark.setVisibility(View.VISIBLE);
                holder.tv_remark.setText(moneyTransferList.get(position).get("REMARKS"));
            }

            if (moneyTransferList.get(position).get("BALANCE").equalsIgnoreCase("")) {
                holder.tv_balance.setVisibility(View.GONE);
            } else {
                holder.tv_balance.setVisibility(View.VISIBLE);
                holder.tv_balance.setText(moneyTransferList.get(position).get("BALANCE"));
            }

            // Only SUCCESS and FAILED load an icon. Any other status clears the icon from the
            // holder's earlier row.
            if (moneyTransferList.get(position).get("STATUS") != null && moneyTransferList.get(position).get("STATUS").toUpperCase().equals("SUCCESS")) {
                // Because the status is upper-cased first, "success" and "Success" load the same
                // icon as "SUCCESS".
                Picasso.with(activity).load(R.drawable.icons8_ok_36).into(holder.img_network);
            } else if (moneyTransferList.get(position).get("STATUS") != null && moneyTransferList.get(position).get("STATUS").toUpperCase().equals("FAILED")) {
                Picasso.with(activity).load(R.drawable.icons8_cancel_36).into(holder.img_network);
            } else {
                Picasso.with(activity).cancelRequest(holder.img_network);
                holder.img_network.setImageDrawable(null);
            }

        }

    }

    @Override
    public int getItemCount() {
        // The row count is the size of the caller's list right now, so positions passed to
        // onBindViewHolder stay within it.
        return moneyTransferList.size();
    }
}
