/*
 * RecyclerView adapter that shows one row_complliant_list row per map, filling seven text views
 * from the REFNO, DATETIME, MSP, MOBILENO, AMOUNT, STATUS and REMARKS keys. The list passed in is
 * kept by reference, so its size drives getItemCount directly. Taps on a row reach an optional
 * OnItemRecycleClickListener together with the holder's adapter position.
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
import com.syrovio.vls.interfaces.OnItemRecycleClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class BookingCompliantListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor's argument replaces this empty list.
     */
    ArrayList<HashMap<String, String>> compliantListMenu = new ArrayList<HashMap<String, String>>();
    Activity activity;

    public BookingCompliantListAdapter(Context context, ArrayList<HashMap<String, String>> menuItems) {
        // The context is cast, so it has to be an Activity; it is used as the inflater source.
        this.activity = (Activity) context;
        this.compliantListMenu = menuItems;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(activity).inflate(R.layout.row_complliant_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;


    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {


        final ViewHolder itemHolder = (ViewHolder) holder;
        // RecyclerView binds no rows while getItemCount is 0, so this guard only skips binding
        // when the list is empty at bind time.
        if (!compliantListMenu.isEmpty()) {


            // A missing key yields null, which setText shows as empty text.
            itemHolder.tv_ref_no.setText(compliantListMenu.get(position).get("REFNO"));
            itemHolder.tv_date_time.setText(compliantListMenu.get(position).get("DATETIME"));
            itemHolder.tv_network.setText(compliantListMenu.get(position).get("MSP"));
            itemHolder.tv_mobile_number.setText(compliantListMenu.get(position).get("MOBILENO"));
            itemHolder.tv_amount.setText(compliantListMenu.get(position).get("AMOUNT"));
            itemHolder.tv_status.setText(compliantListMenu.get(position).get("STATUS"));
            itemHolder.tv_remark.setText(compliantListMenu.get(position).get("REMARKS"));


        }

    }

    @Override
    public int getItemCount() {
        return compliantListMenu.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView tv_ref_no, tv_date_time, tv_network, tv_mobile_number, tv_amount, tv_status, tv_remark;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_ref_no = itemView.findViewById(R.id.tv_ref_no);
            tv_date_time = itemView.findViewById(R.id.tv_date_time);
            tv_network = itemView.findViewById(R.id.tv_network);
            tv_mobile_number = itemView.findViewById(R.id.tv_mobile_number);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_remark = itemView.findViewById(R.id.tv_remark);

            // The whole row is the click target, and this holder handles the tap.
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {

            if (mItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row was removed
                // while a layout is pending, so the listener may receive -1.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }

        }
    }

    OnItemRecycleClickListener mItemClickListener;

    /**
     * This can be set at any time; taps before it is set are ignored because of the null check.
     */
    public void SetOnItemClickListener(final OnItemRecycleClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
