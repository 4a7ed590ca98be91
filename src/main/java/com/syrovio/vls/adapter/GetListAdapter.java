/*
 * Shows transaction records, one string map per row, in rows inflated from row_get_list.
 * onCreateViewHolder builds a holder that looks up seven text views and one image view once.
 * onBindViewHolder then reads the row's map by key, hides each text view whose value is empty, and
 * otherwise shows and fills it. It colours the status text by its value, picks an icon for the
 * NETWORK value, and loads that icon through Picasso into the image view. The list passed to the
 * constructor is kept as is, so later changes to it only appear after a notify call.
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

public class GetListAdapter extends RecyclerView.Adapter<GetListAdapter.ViewHolder> {
    ArrayList<HashMap<String, String>> listItems = new ArrayList<>();
    Activity activity;


    /**
     * The context must be an Activity, or the cast throws ClassCastException. The stored activity
     * is also the context handed to Picasso on every bind.
     */
    public GetListAdapter(Context context, ArrayList<HashMap<String, String>> listItems) {

        this.activity = (Activity) context;
        this.listItems = listItems;
    }

    /**
     * Caches the view lookups for one row, so findViewById runs once per inflated row rather than
     * on every bind. RecyclerView reuses a holder for other positions as the list scrolls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_mobile_number, tv_date_time, tv_amount, tv_status, tv_transaction_id, tv_remark, tv_balance;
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
            img_network = itemView.findViewById(R.id.img_network);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView adds the
        // row to itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_get_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // MOBILENO, DATETIME, AMOUNT, STATUS, TRANSACTIONID, REMARKS and BALANCE must each be
        // present with a non-null value. HashMap.get returns null for a missing key, and calling
        // equalsIgnoreCase on that throws NullPointerException. Every else branch sets VISIBLE
        // again because the holder may come from an earlier row where that view was set to GONE.
        if (!listItems.isEmpty()) {
            if (listItems.get(position).get("MOBILENO").equalsIgnoreCase("")) {
                holder.tv_mobile_number.setVisibility(View.GONE);

            } else {
                holder.tv_mobile_number.setVisibility(View.VISIBLE);
                holder.tv_mobile_number.setText(listItems.get(position).get("MOBILENO"));
            }
            if (listItems.get(position).get("DATETIME").equalsIgnoreCase("")) {
                holder.tv_date_time.setVisibility(View.GONE);

            } else {
                holder.tv_date_time.setVisibility(View.VISIBLE);
                holder.tv_date_time.setText(listItems.get(position).get("DATETIME"));
            }

            if (listItems.get(position).get("AMOUNT").equalsIgnoreCase("")) {
                holder.tv_amount.setVisibility(View.GONE);
            } else {
                holder.tv_amount.setVisibility(View.VISIBLE);
                holder.tv_amount.setText(listItems.get(position).get("AMOUNT"));
            }

            // STATUS is read again just below for the text colour, so an empty value only hides
            // the view while the colour is still set.
            if (listItems.get(position).get("STATUS").equalsIgnoreCase("")) {
                holder.tv_status.setVisibility(View.GONE);

            } else {
                holder.tv_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText(listItems.get(position).get("STATUS"));
            }
            // The match is exact and case-sensitive, so "FAILED" turns red while "failed" or
            // "Failed" take the #0B8043 colour. The colour is applied even when the status view
            // was hidden above.
            if (listItems.get(position).get("STATUS").equals("FAILED")) {
                holder.tv_status.setTextColor(Color.RED);
            } else {
                holder.tv_status.setTextColor(Color.parseColor("#0B8043"));
            }

            if (listItems.get(position).get("TRANSACTIONID").equalsIgnoreCase("")) {
                holder.tv_transaction_id.setVisibility(View.GONE);
            } else {
                holder.tv_transaction_id.setVisibility(View.VISIBLE);
                // The prefix has no space after the colon, so a value of "12345" shows as "TranID
                // :12345".
                holder.tv_transaction_id.setText("TranID :" + listItems.get(position).get("TRANSACTIONID"));
            }
            // A remark of "" or of exactly one space hides the view. Two spaces, or any other
            // text, is shown as given.
            if (listItems.get(position).get("REMARKS").equalsIgnoreCase("") || listItems.get(position).get("REMARKS").equalsIgnoreCase(" ")) {
                holder.tv_remark.setVisibility(View.GONE);

            } else {
                holder.tv_remark.setVisibility(View.VISIBLE);
                holder.tv_remark.setText(listItems.get(position).get("REMARKS"));
            }

            if (listItems.get(position).get("BALANCE").equalsIgnoreCase("")) {
                holder.tv_balance.setVisibility(View.GONE);
            } else {
                holder.tv_balance.setVisibility(View.VISIBLE);
                holder.tv_balance.setText(listItems.get(position).get("BALANCE"));
            }

            // NETWORK may be absent: each branch checks for null before toUpperCase, and a null
            // value falls through to the final else. Upper-casing first makes the comparison
            // case-insensitive, so a lower-case value matches the same branch as its upper-case
            // form. Each plain name and its " POSTPAID" form load the same drawable. Branches are
            // tried in order and the first match wins.
            if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("AIRCEL")) {
                // Picasso loads the bundled drawable resource into the image view. A new load into
                // the same view replaces the view's earlier pending request, so a recycled holder
                // ends up with this row's icon.
                Picasso.with(activity).load(R.drawable.aircel).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("AIRCEL POSTPAID")) {
                Picasso.with(activity).load(R.drawable.aircel).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("VODAFONE")) {
                Picasso.with(activity).load(R.drawable.vodafone).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("VODAFONE POSTPAID")) {
                Picasso.with(activity).load(R.drawable.vodafone).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("JIO")) {
                Picasso.with(activity).load(R.drawable.jio).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("JIO POSTPAID")) {
                Picasso.with(activity).load(R.drawable.jio).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("AIRTEL")) {
                Picasso.with(activity).load(R.drawable.airtel).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("AIRTEL POSTPAID")) {
                Picasso.with(activity).load(R.drawable.airtel).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("BSNL")) {
                Picasso.with(activity).load(R.drawable.bsnl).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("BSNL POSTPAID")) {
                Picasso.with(activity).load(R.drawable.bsnl).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("RELIANCE")) {
                Picasso.with(activity).load(R.drawable.reliance).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("RELIANCE POSTPAID")) {
                Picasso.with(activity).load(R.drawable.reliance).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("DOCOMO")) {
                Picasso.with(activity).load(R.drawable.docomo).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("DOCOMO POSTPAID")) {
                Picasso.with(activity).load(R.drawable.docomo).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("IDEA")) {
                Picasso.with(activity).load(R.drawable.idea).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("IDEA POSTPAID")) {
                Picasso.with(activity).load(R.drawable.idea).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("MTS")) {
                Picasso.with(activity).load(R.drawable.mts).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("MTS POSTPAID")) {
                Picasso.with(activity).load(R.drawable.mts).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("UNINOR")) {
                Picasso.with(activity).load(R.drawable.uninor).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("UNINOR POSTPAID")) {
                Picasso.with(activity).load(R.drawable.uninor).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("TATA SKY")) {
                Picasso.with(activity).load(R.drawable.tatasky).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("AIRTEL DTH")) {
                Picasso.with(activity).load(R.drawable.airteldth).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("SUN DIRECT")) {
                Picasso.with(activity).load(R.drawable.sundirect).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("DISH TV")) {
                Picasso.with(activity).load(R.drawable.dishtv).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("VIDEOCON")) {
                Picasso.with(activity).load(R.drawable.videocondth).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("BIG TV")) {
                Picasso.with(activity).load(R.drawable.bigtv).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().equals("MONEY TRANSFER")) {
                Picasso.with(activity).load(R.drawable.new_moneytransfer).into(holder.img_network);
            } else if (listItems.get(position).get("NETWORK") != null && listItems.get(position).get("NETWORK").toUpperCase().contains("EB")) {
                Picasso.with(activity).load(R.drawable.new_electricity).into(holder.img_network);
            } else {
                // No icon for this network: clear the one the holder's earlier row left or is loading.
                Picasso.with(activity).cancelRequest(holder.img_network);
                holder.img_network.setImageDrawable(null);
            }

        }

    }

    @Override
    public int getItemCount() {
        // The row count is the current size of the caller's list, and onBindViewHolder relies on
        // every position it gets being below it.
        return listItems.size();
    }
}
