/*
 * Lists beneficiaries, one string map per row, showing the beneficiaryName,
 * beneficiaryAccountNumber and ifscCode values in rows inflated from row_customer_list. Each row's
 * clicks go to its holder, which passes the clicked view and the holder's adapter position to the
 * listener registered through SetOnItemClickListener.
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
import com.syrovio.vls.interfaces.OnItemRecycleClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MnyCustomerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<HashMap<String, String>> customertList = new ArrayList<>();
    Activity activity;
    OnItemRecycleClickListener mItemClickListener;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The caller's list
     * object is stored rather than a new one, so changes to it need a notify call on the adapter.
     */
    public MnyCustomerListAdapter(Context context, ArrayList<HashMap<String, String>> customerList) {

        this.activity = (Activity) context;
        this.customertList = customerList;
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_bf_name,tv_bf_account_number,tv_bf_ifsc_code;

        public ViewHolder(final View itemView) {
            super(itemView);
            tv_bf_name = itemView.findViewById(R.id.tv_bf_name);
            tv_bf_account_number = itemView.findViewById(R.id.tv_bf_account_number);
            tv_bf_ifsc_code = itemView.findViewById(R.id.tv_bf_ifsc_code);

            // Registering the listener in the constructor sets up one listener per inflated row,
            // and it stays in place when the holder is rebound to another position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The position is read at click time, so it matches the row the holder shows now.
                // It can be RecyclerView.NO_POSITION (-1) when the item has been removed or is not
                // yet laid out, and the listener receives that value unchanged.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Can be called before or after rows exist, because onClick reads the field on each click.
     * With no listener set, or with null passed, clicks do nothing.
     */
    public void SetOnItemClickListener(final OnItemRecycleClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.row_customer_list, parent, false);

        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder itemHolder = (ViewHolder) holder;
        if (!customertList.isEmpty()) {

            itemHolder.tv_bf_name.setText(customertList.get(position).get("beneficiaryName"));
            itemHolder.tv_bf_account_number.setText(customertList.get(position).get("beneficiaryAccountNumber"));
            itemHolder.tv_bf_ifsc_code.setText(customertList.get(position).get("ifscCode"));


        }

    }

    @Override
    public int getItemCount() {
        return customertList.size();
    }
}
