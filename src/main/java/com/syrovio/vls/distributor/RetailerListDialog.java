/*
 * Shows a searchable, transparent dialog listing retailer rows, which are maps keyed RETAILERID,
 * RETAILERNAME and MAINBAL, and hands the tapped row's three values back through
 * RetailerListInterface.onReceive along with the dialog itself. onCreate builds the views and then
 * has clickListener attach the tap handler. Every edit in the search box rebuilds
 * filterRetailerList, installs a fresh adapter over it, sets isSearchFlag and calls clickListener
 * again. After that, tap positions are looked up in the filtered list instead of the full one.
 */
package com.syrovio.vls.distributor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.syrovio.vls.R;
import com.syrovio.vls.adapter.RetailerListDialogAdapter;
import com.syrovio.vls.interfaces.OnItemRecycleViewClickListener;
import com.syrovio.vls.interfaces.RetailerListInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class RetailerListDialog extends Dialog {

    /**
     * Cast from the constructor's Context, so the dialog must be created with an Activity or the
     * cast throws ClassCastException.
     */
    Activity mcontex;
    LinearLayoutManager mLinearLayoutManager;
    RetailerListDialogAdapter retailerListDialogAdapter;
    EditText et_search;
    RecyclerView rv_retailer_list;

    /**
     * Becomes true on the first search edit and stays true, so from then on taps are looked up in
     * filterRetailerList.
     */
    boolean isSearchFlag=false;

    /**
     * Replaced in the constructor by the caller's list, held by reference, so this initial empty
     * list is discarded.
     */
    private ArrayList<HashMap<String, String>> retailerList = new ArrayList<>();
    /**
     * Reused across searches: it is cleared and refilled on each edit, and it supplies tap
     * positions once isSearchFlag is set.
     */
    private ArrayList<HashMap<String, String>> filterRetailerList = new ArrayList<>();
    RetailerListInterface retailerListInterface;

    public RetailerListDialog(Context context, ArrayList<HashMap<String, String>> retailerListR,RetailerListInterface retailerListInterface) {
        super(context, R.style.MyDialog_TRANSPARENT);
        mcontex = (Activity) context;
        this.retailerList = retailerListR;
        this.retailerListInterface = retailerListInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the title and
        // background are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dialog_retailer_dialog_list);

        // initViews must run before clickListener, because clickListener dereferences the adapter
        // that initViews creates.
        initViews();

        clickListener();

    }

    private void clickListener() {
        retailerListDialogAdapter.SetOnItemClickListener(new OnItemRecycleViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes retailerList, which matches the rows only while the unfiltered
                // adapter from initViews is attached.
                retailerListInterface.onReceive(RetailerListDialog.this, retailerList.get(position).get("RETAILERID"),
                        retailerList.get(position).get("RETAILERNAME"),retailerList.get(position).get("MAINBAL"));

            }
        });
        // After a search the adapter shows the filtered list, so positions refer to it
        if(isSearchFlag) {
            retailerListDialogAdapter.SetOnItemClickListener(new OnItemRecycleViewClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    retailerListInterface.onReceive(RetailerListDialog.this, filterRetailerList.get(position).get("RETAILERID"),
                            filterRetailerList.get(position).get("RETAILERNAME"),filterRetailerList.get(position).get("MAINBAL"));

                }
            });
        }
    }



    private void initViews() {
        rv_retailer_list = findViewById(R.id.rv_retailer_list);
        et_search = findViewById(R.id.et_search);
        mLinearLayoutManager = new LinearLayoutManager(mcontex);
        rv_retailer_list.setLayoutManager(mLinearLayoutManager);

        retailerListDialogAdapter = new RetailerListDialogAdapter(mcontex,retailerList);
        rv_retailer_list.setAdapter(retailerListDialogAdapter);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing the query makes matching ignore case, and an empty query keeps every
                // row because contains("") is true.
                String text = s.toString().toLowerCase();

                filterRetailerList.clear();
                for (int i = 0; i < retailerList.size(); i++) {
                    // ID and name are joined with no separator, so ID "12" with name "Ab" gives
                    // "12ab", and the query "2a" matches across the join.
                    if ((retailerList.get(i).get("RETAILERID").toLowerCase()+retailerList.get(i).get("RETAILERNAME").toLowerCase()).contains(text)) {
                        filterRetailerList.add(retailerList.get(i));
                    }
                }

                rv_retailer_list.setLayoutManager(new LinearLayoutManager(mcontex));
                // A new adapter is built on each edit and the old one is dropped along with its
                // click listener, so clickListener is rerun below.
                retailerListDialogAdapter = new RetailerListDialogAdapter(mcontex, filterRetailerList);
                rv_retailer_list.setAdapter(retailerListDialogAdapter);
                retailerListDialogAdapter.notifyDataSetChanged();
                // The flag is set before clickListener runs, so that call attaches the handler
                // that reads filterRetailerList.
                isSearchFlag=true;
                clickListener();
            }
        });

    }



}
