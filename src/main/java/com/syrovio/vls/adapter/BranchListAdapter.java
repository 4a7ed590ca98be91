/*
 * RecyclerView adapter listing branch details: each map's BANKDET value fills the single text view
 * of a row_branch_list row. Row taps go to an optional OnItemRecycleViewClickListener with the
 * adapter position.
 */
package com.syrovio.vls.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovio.vls.R;
import com.syrovio.vls.interfaces.OnItemRecycleViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class BranchListAdapter extends RecyclerView.Adapter<BranchListAdapter.ViewHolder> {
    Context mContext;
    ArrayList<HashMap<String, String>> branch_List;
    LayoutInflater layoutInflater;

    public BranchListAdapter(Context mContext, ArrayList<HashMap<String, String>> branch_List) {
        this.mContext = mContext;
        this.branch_List = branch_List;
        layoutInflater = LayoutInflater.from(this.mContext);

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Inflates with the parent's context and attachToRoot false, because RecyclerView adds the
        // view itself.
        ViewHolder mViewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_branch_list, parent, false));
        return mViewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        // No empty-list guard is needed here, since RecyclerView only binds positions below
        // getItemCount.
        holder.tv_branch_list.setText(branch_List.get(position).get("BANKDET"));
    }

    @Override
    public int getItemCount() {
        // Reads the list given to the constructor, so changes the caller makes show up after the
        // adapter is notified.
        return branch_List.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_branch_list;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_branch_list = itemView.findViewById(R.id.tv_branch_list);
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {

            if (mItemClickListener != null) {
                // The position may be RecyclerView.NO_POSITION (-1) during a pending layout after
                // a removal.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }

        }
    }

    OnItemRecycleViewClickListener mItemClickListener;

    /**
     * Until this is called, row taps do nothing.
     */
    public void SetOnItemClickListener(final OnItemRecycleViewClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
