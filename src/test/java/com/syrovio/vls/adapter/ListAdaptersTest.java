/*
 * Checks that the transaction list and money-transfer list adapters clear a reused holder's icon
 * when the new row has none. Each test records two sales on the test server and logs in as
 * retailer1. It then opens the list with a count of ten and binds rows 0 and 1 to the same holder.
 */
package com.syrovio.vls.adapter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;
import com.syrovio.vls.gprs.GetList;
import com.syrovio.vls.gprs.RetailerMenuActivity;
import com.syrovio.vls.moneytransfer.MoneyTransferListAcivity;

import backend.Transaction;

import org.junit.Test;

import java.time.LocalDateTime;

/** A row whose network or status has no icon, bound to a holder that showed another row's icon. */
public class ListAdaptersTest extends AppTestBase {

    @Test
    public void transactionListShowsNoIconForANetworkWithoutOne() {
        // Recorded first, so it is expected at row 1, below the newer AIRTEL sale, which must show
        // an icon at row 0.
        record("MOBILE", "MTNL", "SUCCESS");
        record("MOBILE", "AIRTEL", "SUCCESS");
        next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        RecyclerView rows = start(GetList.class, new Intent().putExtra("Count", "10")).findViewById(R.id.rv_eb_list);
        assertNull(iconAfterRebinding(rows));
    }

    @Test
    public void moneyTransferListShowsNoIconForAPendingTransfer() {
        // PENDING is recorded first and expected at row 1; the newer SUCCESS row at 0 must show an
        // icon.
        record("MONEY TRANSFER", "MONEY TRANSFER", "PENDING");
        record("MONEY TRANSFER", "MONEY TRANSFER", "SUCCESS");
        next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        RecyclerView rows = start(MoneyTransferListAcivity.class, new Intent().putExtra("Count", "10"))
                .findViewById(R.id.rv_money_transfer_list);
        assertNull(iconAfterRebinding(rows));
    }

    /** Binds row 0, waits for its icon, then binds row 1 to the same holder, as a scrolled list does. */
    @SuppressWarnings("unchecked")
    private Drawable iconAfterRebinding(RecyclerView rv) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(0));
        ImageView icon = holder.itemView.findViewById(R.id.img_network);
        adapter.bindViewHolder(holder, 0);
        // The icon can appear after bindViewHolder returns, so settle runs up to 100 times until
        // it does.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            settle();
        }
        assertNotNull(icon.getDrawable());
        // Same holder, new row: a drawable left over from row 0 would make the result non-null.
        adapter.bindViewHolder(holder, 1);
        settle();
        return icon.getDrawable();
    }

    /** A sale of retailer1 on the stand-in, newer than those before it. */
    private void record(String type, String network, String status) {
        Transaction t = new Transaction();
        // Gives 7001, 7002 and so on in recording order, so reference numbers do not repeat within
        // a test.
        t.refNo = 7001 + server.transactions.size();
        t.date = LocalDateTime.now();
        t.user = "R1001";
        t.type = type;
        t.operator = network;
        t.number = "9876500001";
        t.amount = 100;
        t.status = status;
        server.transactions.add(t);
    }
}
