/*
 * Drives the distributor's stock transfer, payment collection and special transfer screens after
 * login, and checks both what the screens show and the balances on the `server` object. Each test
 * logs in as dist1 and opens a screen from the menu or starts it directly. It then types, clicks
 * and enters a PIN, and compares dialog text, toasts and `server.account(...)` figures. The
 * `transfer` helper follows the full transfer path (retailer search, amount, commission fetch,
 * paid flag, PIN), so the first test can chain several transfers and compare the totals.
 * `answerFailed` and `cutConnection` are called between steps to make later requests fail, so the
 * same screen can be checked for an ordinary failure and for a dropped connection. `message()`
 * always reads the newest dialog, so each check has to come right after the action it belongs to.
 */
package com.syrovio.vls.distributor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;
import com.syrovio.vls.gprs.DistributorMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Stock transfer, payment collection and special transfer, after the distributor's login. */
public class StockTransferTest extends AppTestBase {

    @Test
    public void twoStockTransfersToTwoRetailersWithAWrongPinOnce() {
        // login returns the login screen, and `next` waits for the activity it starts; every test
        // reaches the menu this way before touching any tile.
        DistributorMenu menu = next(login("dist1", "dist@123"), DistributorMenu.class);

        // PIN 1111 is wrong, so this first transfer must leave `server.transactions` empty. Only
        // the retry with 4321 moves money.
        PaymentTransfer first = transfer(menu, "ganesh", "1000", false, "1111");
        assertEquals("R1001 - Sri Ganesh Mobiles - 5000.00", text(first, R.id.tv_accountId));
        // The fetched commission amount is what the retailer receives: 1000 typed gives 1025.0
        // here, and 2000 gives 2040.0 below.
        assertEquals("1025.0", text(first, R.id.et_flatcommison));
        assertEquals("Enter Pin is Wrong Please Try Again !!!.", message());
        assertTrue(server.transactions.isEmpty());
        // Closing the wrong-PIN dialog finishes the transfer screen, so the next transfer opens a
        // fresh one from the menu.
        click(latestDialog(), R.id.tv_done);
        assertTrue(first.isFinishing());

        transfer(menu, "ganesh", "1000", false, "4321");
        assertEquals("SUCCESS", message());
        PaymentTransfer second = transfer(menu, "lakshmi", "2000", true, "4321");
        assertEquals("R1002 - Lakshmi Stores - 2500.00", text(second, R.id.tv_accountId));
        assertEquals("2040.0", text(second, R.id.et_flatcommison));
        assertEquals("SUCCESS", message());

        // Only the two successful transfers count: 100000 − 1025 − 2040 = 96935. The wrong-PIN
        // attempt took nothing.
        assertEquals(100000 - 1025 - 2040, server.account("dist1").mainBalance, 0.001);
        assertEquals(5000 + 1025, server.account("retailer1").mainBalance, 0.001);
        // The ganesh transfer was sent with paid = false, so retailer1's outstanding rises by the
        // typed 1000 (1500 + 1000 = 2500), not by the 1025 credited.
        assertEquals(1500 + 1000, server.account("retailer1").outstanding, 0.001);
        assertEquals(2500 + 2040, server.account("retailer2").mainBalance, 0.001);
        // The lakshmi transfer had paid = true, so retailer2 owes nothing extra.
        assertEquals(0, server.account("retailer2").outstanding, 0.001);

        click(menu, R.id.ll_transfer);
        PaymentTransfer again = next(menu, PaymentTransfer.class);
        // Recent transfers are listed newest first: the 2040 to R1002 comes before the 1025 to
        // R1001, and the failed wrong-PIN attempt does not appear.
        assertEquals(asList("Rs.2040.00 to R1002\nSUCCESS", "Rs.1025.00 to R1001\nSUCCESS"),
                texts(again.findViewById(R.id.rv_recent_transfer_list), R.id.tv_recenttransaction));
    }

    @Test
    public void refusedStockTransferShowsTheFailMessage() {
        DistributorMenu menu = next(login("dist1", "dist@123"), DistributorMenu.class);
        // 200000 is more than dist1's 100000 main balance, so the server refuses, and both
        // balances below stay as they were.
        transfer(menu, "R1001", "200000", false, "4321");
        assertEquals("Failed Please Try again !!!", message());
        assertEquals(100000, server.account("dist1").mainBalance, 0.001);
        assertEquals(5000, server.account("retailer1").mainBalance, 0.001);
    }

    @Test
    public void stockTransferScreenClosesItsSpinnerAndCrashesNotWhenAnswersFail() {
        DistributorMenu menu = next(login("dist1", "dist@123"), DistributorMenu.class);
        click(menu, R.id.ll_transfer);
        PaymentTransfer screen = next(menu, PaymentTransfer.class);
        click(screen, R.id.tv_ret_id);
        click(row(latestDialog().findViewById(R.id.rv_retailer_list), 0));
        click(screen, R.id.tv_fetch);
        // Fetching with no amount typed gives a toast and sends no request.
        assertEquals("Please Enter the Valid Amount", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.edt_amount, "1000");
        server.account("dist1").password = "changed"; // the commission answer is then no number
        click(screen, R.id.tv_fetch);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        // When the commission answer is not a number, the field is left empty and the user sees a
        // retry toast.
        assertEquals("", text(screen, R.id.et_flatcommison));
        server.account("dist1").password = "dist@123";
        click(screen, R.id.tv_fetch);
        // With the password restored, the same fetch fills 1025.0 again. This shows the screen
        // recovered after the bad answer.
        assertEquals("1025.0", text(screen, R.id.et_flatcommison));

        answerFailed(screen);
        click(screen, R.id.tv_ret_id);
        // After `answerFailed` the retailer list request must close its spinner and must not open
        // a `RetailerListDialog` with no data.
        assertFalse(progressShowing());
        assertFalse(latestDialog() instanceof RetailerListDialog);
        click(screen, R.id.tv_fetch);
        assertFalse(progressShowing());

        cutConnection(screen);
        click(screen, R.id.tv_transfer);
        enterPin("4321");
        assertFalse(progressShowing());
        assertEquals("Failed Please Try again !!!", message());
        // The transfer fails with the connection cut, after the PIN is entered, and the server
        // records no transaction.
        assertTrue(server.transactions.isEmpty());
    }

    @Test
    public void paymentCollectionClosesItsSpinnerAndSaysSoWhenARequestThrows() throws InterruptedException {
        DistributorMenu menu = next(login("dist1", "dist@123"), DistributorMenu.class);
        click(menu, R.id.ll_payment_collection);
        PaymentCollection screen = next(menu, PaymentCollection.class);
        pickRetailer(screen, 0);
        type(screen, R.id.edt_amount, "500");
        // the web reference comes, then the connection drops before the payment is sent
        screen.findViewById(R.id.tv_done).performClick();
        // Polls at most 1000 times at 10 ms, about ten seconds. If `webID` never fills, the loop
        // simply ends and the test goes on.
        for (int i = 0; i < 1000 && screen.webID.isEmpty(); i++) {
            Thread.sleep(10);
        }
        cutConnection(screen);
        // settle lets the pending request finish against the cut connection, so the spinner and
        // toast checks below see the outcome.
        settle();
        assertFalse(progressShowing());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With the connection still cut, both the done button and the retailer picker must fail
        // with the same toast and no spinner.
        click(screen, R.id.tv_done);
        assertFalse(progressShowing());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(screen, R.id.tv_ret_id);
        assertFalse(progressShowing());
        assertFalse(latestDialog() instanceof RetailerListDialog);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        // No payment got through, so retailer1 still owes the starting 1500.
        assertEquals(1500, server.account("retailer1").outstanding, 0.001);
    }

    @Test
    public void paymentCollectionsLowerWhatTwoRetailersOwe() {
        // Gives retailer2 a debt, so collecting 400 below can bring it to exactly zero.
        server.account("retailer2").outstanding = 400;
        DistributorMenu menu = next(login("dist1", "dist@123"), DistributorMenu.class);
        click(menu, R.id.ll_payment_collection);
        PaymentCollection first = next(menu, PaymentCollection.class);
        click(first, R.id.tv_done);
        // The account check comes before the amount check: done with nothing chosen gives the
        // account toast.
        assertEquals("Please select account Id First", ShadowToast.getTextOfLatestToast());
        pickRetailer(first, 0);
        assertEquals("R1001 - Sri Ganesh Mobiles - 5000.00", text(first, R.id.tv_accountId));
        click(first, R.id.tv_done);
        assertEquals("Please Enter Valid Amount", ((EditText) first.findViewById(R.id.edt_amount)).getError().toString());
        type(first, R.id.edt_amount, "500");
        click(first, R.id.tv_done);
        // 1500 owed − 500 collected = 1000 outstanding. The middle of the message is matched with
        // `.*`.
        assertTrue(message(), message().matches("SUCCESS: Rs.500.00 collected from R1001, .*, Outstanding Rs.1000.00"));
        assertEquals(1000, server.account("retailer1").outstanding, 0.001);

        click(menu, R.id.ll_payment_collection);
        PaymentCollection second = next(menu, PaymentCollection.class);
        // The new collection screen lists the one earlier payment as its only recent entry.
        assertEquals(asList("Rs.500.00 from R1001\nSUCCESS"),
                texts(second.findViewById(R.id.rv_recent_transfer_list), R.id.tv_recenttransaction));
        pickRetailer(second, 1);
        type(second, R.id.edt_amount, "400");
        click(second, R.id.tv_done);
        assertTrue(message(), message().contains("collected from R1002"));
        assertEquals(0, server.account("retailer2").outstanding, 0.001);
        // Collecting from R1002 leaves retailer1's figure unchanged.
        assertEquals(1000, server.account("retailer1").outstanding, 0.001);
    }

    @Test
    public void specialTransferShowsBothBalancesAndMovesMainToSpecial() {
        next(login("dist1", "dist@123"), DistributorMenu.class);
        SpecialTransfer first = start(SpecialTransfer.class);
        // Both balances are shown with two decimals when the screen opens: main 100000, special
        // 10000.
        assertEquals("100000.00", text(first, R.id.tv_dist_mainbal));
        assertEquals("10000.00", text(first, R.id.tv_dist_splbal));
        click(first, R.id.tv_transfer);
        // An empty amount sets an error on the field and starts no transfer.
        assertEquals("Please Enter Amount", ((EditText) first.findViewById(R.id.edt_amount)).getError().toString());
        type(first, R.id.edt_amount, "2500");
        click(first, R.id.tv_transfer);
        assertTrue(message(), message().startsWith("TRANSFERRED Rs.2500.00 FROM MAIN TO SPECIAL BALANCE"));

        SpecialTransfer second = start(SpecialTransfer.class);
        // 100000 − 2500 = 97500 main and 10000 + 2500 = 12500 special, read by a newly started
        // screen.
        assertEquals("97500.00", text(second, R.id.tv_dist_mainbal));
        assertEquals("12500.00", text(second, R.id.tv_dist_splbal));
        type(second, R.id.edt_amount, "500");
        click(second, R.id.tv_transfer);
        // A further 500 moves: 97500 − 500 = 97000 main, 12500 + 500 = 13000 special.
        assertEquals(97000, server.account("dist1").mainBalance, 0.001);
        assertEquals(13000, server.account("dist1").specialBalance, 0.001);

        SpecialTransfer refused = start(SpecialTransfer.class);
        // 500000 exceeds the 97000 main balance, so the refusal message appears and main is
        // unchanged.
        type(refused, R.id.edt_amount, "500000");
        click(refused, R.id.tv_transfer);
        assertEquals("Please Try Again !!!.", message());
        assertEquals(97000, server.account("dist1").mainBalance, 0.001);
    }

    @Test
    public void specialTransferClosesItsSpinnersWhenAnswersFail() {
        next(login("dist1", "dist@123"), DistributorMenu.class);
        SpecialTransfer screen = start(SpecialTransfer.class);
        answerFailed(screen);
        type(screen, R.id.edt_amount, "500");
        click(screen, R.id.tv_transfer);
        assertFalse(progressShowing());
        // A failed answer shows the same refusal text as a refused transfer, and leaves no
        // spinner.
        assertEquals("Please Try Again !!!.", message());

        // Starting a new screen while answers still fail must not leave its balance spinner
        // showing either.
        start(SpecialTransfer.class);
        assertFalse(progressShowing());
    }

    @Test
    public void pullingTwiceQuicklyListsEachRecentTransferAndPaymentOnce() {
        DistributorMenu menu = next(login("dist1", "dist@123"), DistributorMenu.class);
        click(menu, R.id.ll_transfer);
        PaymentTransfer transfers = next(menu, PaymentTransfer.class);
        click(menu, R.id.ll_payment_collection);
        PaymentCollection payments = next(menu, PaymentCollection.class);
        // Each screen is pulled twice before `settle`, so both refreshes are pending at the same
        // time. With no history, the empty-state row must appear once, not twice.
        for (Activity screen : asList(transfers, payments)) {
            pull(screen);
            pull(screen);
            settle();
        }
        assertEquals(asList("No recent transfers"), texts(transfers.findViewById(R.id.rv_recent_transfer_list), R.id.tv_recenttransaction));
        assertEquals(asList("No recent payments"), texts(payments.findViewById(R.id.rv_recent_transfer_list), R.id.tv_recenttransaction));
    }

    /** Transfer tile → retailer picked from the searched list → amount → fetch → transfer → PIN. */
    private PaymentTransfer transfer(DistributorMenu menu, String search, String amount, boolean paid, String pin) {
        click(menu, R.id.ll_transfer);
        PaymentTransfer screen = next(menu, PaymentTransfer.class);
        click(screen, R.id.tv_ret_id);
        // The retailer picker is the newest dialog right after the click. The search text is set
        // before rows are counted.
        Dialog list = latestDialog();
        ((EditText) list.findViewById(R.id.et_search)).setText(search);
        RecyclerView rows = list.findViewById(R.id.rv_retailer_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        click(row(rows, 0));
        type(screen, R.id.edt_amount, amount);
        // The commission is fetched before the paid flag is set and before transfer is tapped, so
        // the amount shown is the one checked by callers.
        click(screen, R.id.tv_fetch);
        ((RadioButton) screen.findViewById(R.id.rdbPaymentRecd)).setChecked(paid);
        click(screen, R.id.tv_transfer);
        enterPin(pin);
        return screen;
    }

    private void pickRetailer(PaymentCollection screen, int position) {
        click(screen, R.id.tv_ret_id);
        click(row(latestDialog().findViewById(R.id.rv_retailer_list), position));
    }

    /**
     * Reads the message of whichever dialog is newest, so it must be called right after the action
     * that opened it.
     */
    private String message() {
        return text(latestDialog(), R.id.tv_message);
    }
}
