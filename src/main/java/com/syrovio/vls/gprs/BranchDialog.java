/*
 * Dialog that shows a caller-supplied list of branches in a RecyclerView. Tapping a row passes the
 * dialog itself, plus that row's BANKDET and BID values, to the BranchDialogInterface given at
 * construction. The dialog does not dismiss itself; the receiver decides what to do with it.
 */
package com.syrovio.vls.gprs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.syrovio.vls.R;
import com.syrovio.vls.adapter.BranchListAdapter;
import com.syrovio.vls.interfaces.BranchDialogInterface;
import com.syrovio.vls.interfaces.OnItemRecycleViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class BranchDialog extends Dialog {
    RecyclerView rv_branchlist;
    private ArrayList<HashMap<String, String>> branch_List = new ArrayList<>();
    LinearLayoutManager mLinearLayoutManager;
    Activity mcontex;
    BranchListAdapter branchListAdapter;
    BranchDialogInterface mBranchDialogInterface;

    public BranchDialog(Context context, ArrayList<HashMap<String, String>> branch_List,BranchDialogInterface mBranchDialogInterface) {
        super(context, R.style.MyDialog_TRANSPARENT);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // when the dialog is constructed.
        this.mcontex = (Activity) context;
        // The caller's list is kept, not copied. Positions reported by the adapter index into this
        // same list.
        this.branch_List=branch_List;
        this.mBranchDialogInterface = mBranchDialogInterface;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_branch_list);
        // initViews must run before clickListener, because clickListener uses the adapter created
        // there and would hit a null field otherwise.
        initViews();
        clickListener();
    }

    private void clickListener()
    {
        branchListAdapter.SetOnItemClickListener(new OnItemRecycleViewClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The dialog itself is passed along so the receiver can dismiss it after handling
                // the selected branch.
                mBranchDialogInterface.onReceive(BranchDialog.this,branch_List.get(position).get("BANKDET"),branch_List.get(position).get("BID"));
            }
        });
    }

    private void initViews() {
        rv_branchlist = findViewById(R.id.rv_branchlist);
        mLinearLayoutManager = new LinearLayoutManager(mcontex);
        rv_branchlist.setLayoutManager(mLinearLayoutManager);

        branchListAdapter = new BranchListAdapter(mcontex, branch_List);
        rv_branchlist.setAdapter(branchListAdapter);
    }
}
