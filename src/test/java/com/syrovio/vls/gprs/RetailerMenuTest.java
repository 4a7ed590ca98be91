/*
 * Drives the retailer's main menu through logins on the test server and checks what it shows and
 * starts. The checks cover the scroller text, the recent-transaction list, and the main balance
 * after recharges. They also cover the customer-care dialog and its calls, each tile's target
 * screen, the money-transfer gate, and the spinner after failed answers. Each test begins with a
 * login that lands on the menu. Balances and transactions live on the shared `server`, so a later
 * login sees the recharges of earlier steps.
 */
package com.syrovio.vls.gprs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;
import com.syrovio.vls.moneytransfer.CustomerBeneficiaryDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class RetailerMenuTest extends AppTestBase {

    @Test
    public void menuShowsRecentTransactionsScrollerAndCallsCustomerCare() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        assertEquals(server.account("retailer1").scroller, text(menu, R.id.tv_scroller));
        // A retailer with no transactions yet gets a single placeholder row rather than an empty
        // list.
        assertEquals(asList("No recent transactions"), rows(menu));

        recharge(menu, R.id.img_airtel, "9876543210", "100");
        recharge(menu, R.id.img_jio, "9123456780", "50");
        // The list is read again from the fresh menu of a new login, fetched after both recharges.
        menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        // Rows come newest first: the second recharge, made last, heads the list.
        assertEquals(asList("JIO 9123456780 Rs.50.00\nSUCCESS", "AIRTEL 9876543210 Rs.100.00\nSUCCESS"), rows(menu));
        // Main balance 5000.00, less 100 and 50 for the two recharges, gives 4850.00 both on
        // screen and on the server.
        assertEquals("4850.00", text(menu, R.id.tv_mainbal));
        assertEquals(4850.00, server.account("retailer1").mainBalance, 0.001);

        click(menu, R.id.ll_customer_care);
        Dialog care = latestDialog();
        assertEquals("18004251234", ((TextView) care.findViewById(R.id.tv_customer_care_number1)).getText().toString());
        assertEquals("9444012345", ((TextView) care.findViewById(R.id.tv_customer_care_number2)).getText().toString());
        // without CALL_PHONE a tap only asks for it
        click(care, R.id.tv_customer_care_number1);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(menu).getNextStartedActivity().getAction());
        // Once the permission is granted, each number's tap starts an ACTION_CALL with a tel: URI
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(care, R.id.tv_customer_care_number1);
        assertCall(menu, "tel:18004251234");
        click(care, R.id.tv_customer_care_number2);
        assertCall(menu, "tel:9444012345");

        click(menu, R.id.ll_exit);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void eachTileStartsItsScreen() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        int[] tiles = {R.id.ll_mobile_recharge, R.id.ll_dth_recharge, R.id.ll_post_paid, R.id.ll_electricity,
                R.id.ll_search, R.id.ll_transaction_list};
        Class<?>[] screens = {MobileNetwork.class, DTHNetwork.class, MobileNetwork.class, EbMenu.class,
                TransactionStatus.class, ReportHomeActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(menu, tiles[i]);
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Mobile recharge and post-paid both open MobileNetwork. Only the post-paid tile adds
            // the "activity" extra "postpaid" that tells them apart; every other tile in this loop
            // sends none.
            assertEquals(tiles[i] == R.id.ll_post_paid ? "postpaid" : null, started.getStringExtra("activity"));
        }
    }

    @Test
    public void moneyTransferOpensOnlyForAnEligibleRetailer() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        click(menu, R.id.ll_money_transfer);
        assertEquals(CustomerBeneficiaryDetailsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu = next(login("retailer2", "ret2@123"), RetailerMenuActivity.class);
        // Earlier starts are cleared so that the null check below sees only what the tap starts
        // for this ineligible retailer.
        shadowOf(menu).clearNextStartedActivities();
        click(menu, R.id.ll_money_transfer);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Money Transfer is not available for your account", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeKeepsTheShownListUntilTheNewOneComes() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        recharge(menu, R.id.img_airtel, "9876543210", "100");
        pull(menu);
        // Before the refresh answer is processed, the list still shows the old placeholder row.
        assertEquals(asList("No recent transactions"), rows(menu));
        settle();
        assertEquals(asList("AIRTEL 9876543210 Rs.100.00\nSUCCESS"), rows(menu));
    }

    @Test
    public void failedAndBrokenAnswersCloseTheMenuSpinners() {
        LoginActivity login = login("retailer1", "ret@123");
        // After the failed answer, and again after the cut connection, no progress spinner may
        // remain showing.
        answerFailed(login);
        next(login, RetailerMenuActivity.class);
        assertFalse(progressShowing());
        cutConnection(login);
        start(RetailerMenuActivity.class);
        assertFalse(progressShowing());
    }

    private void assertCall(Activity from, String number) {
        // Each call consumes one started intent, so the assertions must follow the taps in order.
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(number, call.getData().toString());
    }

    /** The text of each row of the screen's recent-transaction list. */
    private List<String> rows(Activity activity) {
        return texts(activity.<RecyclerView>findViewById(R.id.rv_recent_transactions), R.id.tv_recenttransaction);
    }
}
