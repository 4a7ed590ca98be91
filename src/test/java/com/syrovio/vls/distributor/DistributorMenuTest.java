/*
 * Tests the distributor menu, its transaction list, retailer creation and the branch picker
 * against the test server. Most tests log in as dist1 through menu() and seed transfers or
 * recharges with backend(). They then drive the screens with AppTestBase's click, type and next
 * helpers and read results from list rows, dialogs, toasts and the server's account records. The
 * failure runs switch the app's requests to non-200 replies with answerFailed, or to a refused
 * connection with cutConnection.
 */
package com.syrovio.vls.distributor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;
import com.syrovio.vls.SuccessDialog;
import com.syrovio.vls.gprs.BranchDialog;
import com.syrovio.vls.gprs.DistributorMenu;
import com.syrovio.vls.gprs.LoginActivity;
import com.syrovio.vls.gprs.RetailerMenuActivity;

import backend.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The distributor's menu and transaction list, retailer creation, the branch picker. */
public class DistributorMenuTest extends AppTestBase {

    @Test
    public void menuShowsRecentTransfersAndScrollerAndEachTileStartsItsScreen() throws IOException {
        // Two transfers with commission amounts of 1025 and 2040; the first has an empty status
        // and the second is marked PAID.
        backend("StockTransfer?uid=dist1&pwd=dist@123&rid=D2001&DID=R1001&RawAmount=1000&CommAmount=1025&PaymentSatus=&TPass=4321");
        backend("StockTransfer?uid=dist1&pwd=dist@123&rid=D2001&DID=R1002&RawAmount=2000&CommAmount=2040&PaymentSatus=PAID&TPass=4321");
        DistributorMenu menu = menu();
        // The scroller text must match the dist1 account on the server.
        assertEquals(server.account("dist1").scroller, text(menu, R.id.tv_scroller));
        // Newest first; each row shows the commission amount with two decimals, the retailer and
        // the status, and the PAID transfer still reads SUCCESS.
        assertEquals(asList("Rs.2040.00 to R1002\nSUCCESS", "Rs.1025.00 to R1001\nSUCCESS"),
                texts(menu.findViewById(R.id.rv_recent_transfer_list), R.id.tv_recenttransaction));

        int[] tiles = {R.id.ll_transfer, R.id.ll_payment_collection, R.id.ll_collection_report, R.id.ll_outstanding_report,
                R.id.ll_transfer_list, R.id.ll_retailer_list, R.id.ll_retailer_creation};
        Class<?>[] screens = {PaymentTransfer.class, PaymentCollection.class, PaymentCollectionList.class, OutstandingList.class,
                DistributorTransferList.class, RetailerListactivity.class, AccountCreation.class};
        // getNextStartedActivity also removes the intent it returns, so each step sees only the
        // screen its own tile started.
        for (int i = 0; i < tiles.length; i++) {
            click(menu, tiles[i]);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // The exit tile finishes the menu instead of opening a screen.
        click(menu, R.id.ll_exit);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void refreshKeepsTheShownTransfersUntilTheNewOnesCome() throws IOException {
        backend("StockTransfer?uid=dist1&pwd=dist@123&rid=D2001&DID=R1001&RawAmount=1000&CommAmount=1025&PaymentSatus=&TPass=4321");
        DistributorMenu menu = menu();
        // Added after the menu loaded, so only pull() can bring it in.
        backend("StockTransfer?uid=dist1&pwd=dist@123&rid=D2001&DID=R1002&RawAmount=2000&CommAmount=2040&PaymentSatus=PAID&TPass=4321");
        RecyclerView rows = menu.findViewById(R.id.rv_recent_transfer_list);
        pull(menu);
        // Checked before settle: the old row must still be shown while the refresh is in flight.
        assertEquals(asList("Rs.1025.00 to R1001\nSUCCESS"), texts(rows, R.id.tv_recenttransaction));
        settle();
        // Once the new answer arrives, both rows show, newest first.
        assertEquals(asList("Rs.2040.00 to R1002\nSUCCESS", "Rs.1025.00 to R1001\nSUCCESS"),
                texts(rows, R.id.tv_recenttransaction));
    }

    @Test
    public void failedAndBrokenAnswersCloseTheMenuAndTransactionListSpinners() {
        LoginActivity login = login("dist1", "dist@123");
        // Set after the login request, so the menu opened next gets non-200 replies.
        answerFailed(login);
        spinnersClose(next(login, DistributorMenu.class));
        cutConnection(login);
        // Cleared so that the check below sees only toasts from the menu started with the
        // connection cut.
        ShadowToast.reset();
        spinnersClose(start(DistributorMenu.class));
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transactionListAsksForACountThenShowsTheRetailersSales() throws IOException {
        // One recharge each from retailer1 (50) and retailer2 (30), recorded in that order.
        backend("Recharge?uid=retailer1&pwd=ret@123&RID=R1001&mno=9876543210&amount=50&msp=01&tpass=1234");
        backend("Recharge?uid=retailer2&pwd=ret2@123&RID=R1002&mno=9123456780&amount=30&msp=15&tpass=5678");
        DistributorMenu menu = menu();
        click(menu, R.id.ll_transaction_list);
        // Tapping done with no count chosen must show a toast and start nothing.
        click(latestDialog(), R.id.tv_done);
        assertEquals("Please Select Count", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        click(menu, R.id.ll_transaction_list);
        click(latestDialog(), R.id.cb_ten);
        click(latestDialog(), R.id.tv_done);
        DisTransactionListActivity ten = next(menu, DisTransactionListActivity.class);
        // The ten box passes the count as the string "10".
        assertEquals("10", ten.getIntent().getStringExtra("Count"));
        RecyclerView rows = ten.findViewById(R.id.rv_transaction_list);
        // Newest first: retailer2's 30 comes before retailer1's 50.
        assertEquals(asList("R1002", "R1001"), texts(rows, R.id.tv_retailer_id));
        assertEquals(asList("9123456780", "9876543210"), texts(rows, R.id.tv_mobile_number));
        assertEquals(asList("30.00", "50.00"), texts(rows, R.id.tv_amount));

        click(menu, R.id.ll_transaction_list);
        Dialog count = latestDialog();
        click(count, R.id.cb_custom);
        // Choosing custom reveals the count field.
        assertEquals(View.VISIBLE, count.findViewById(R.id.et_count).getVisibility());
        ((EditText) count.findViewById(R.id.et_count)).setText("1");
        click(count, R.id.tv_done);
        DisTransactionListActivity one = next(menu, DisTransactionListActivity.class);
        // A count of 1 keeps only the newest sale.
        assertEquals(asList("R1002"), texts(one.findViewById(R.id.rv_transaction_list), R.id.tv_retailer_id));
    }

    @Test
    public void accountCreationRegistersTwoRetailersThatCanLogIn() {
        DistributorMenu menu = menu();
        click(menu, R.id.ll_retailer_creation);
        AccountCreation form = next(menu, AccountCreation.class);
        click(form, R.id.tv_continue);
        assertEquals("Please enter RetailerID", ((EditText) form.findViewById(R.id.et_retailer_id)).getError().toString());
        // An empty form must stop at the first field and leave the server with its three accounts.
        assertEquals(3, server.accounts().size());

        // The first password contains a space, which must survive the request so that the login
        // below works with it.
        create(menu, "R1003", "Murugan Stores", "retailer3", "new ret@3", "1111");
        create(menu, "R1004", "Anbu Agencies", "retailer4", "ret4@123", "2222");
        Account third = server.account("retailer3");
        assertEquals("R1003", third.rid);
        assertEquals("Murugan Stores", third.name);
        // The new retailer is tied to the creating distributor's rid and takes the flat commission
        // typed as 1.5.
        assertEquals("D2001", third.distributor);
        assertEquals(1.5, third.commission, 0.001);
        assertEquals("2222", server.account("retailer4").pin);

        // Both new accounts must be able to log in and reach the retailer menu.
        next(login("retailer3", "new ret@3"), RetailerMenuActivity.class);
        next(login("retailer4", "ret4@123"), RetailerMenuActivity.class);
    }

    @Test
    public void accountCreationNeedsATransactionPasswordAndReportsARejectedOrFailedRegistration() {
        DistributorMenu menu = menu();
        click(menu, R.id.ll_retailer_creation);
        AccountCreation form = next(menu, AccountCreation.class);
        // Every field except the transaction password is filled, so validation stops there and
        // nothing is sent.
        fill(form, "R1003", "Murugan Stores", "retailer3", "new ret@3", "");
        click(form, R.id.tv_continue);
        assertEquals("Please enter TransactionPassword", ((EditText) form.findViewById(R.id.et_user_tran_password)).getError().toString());
        assertEquals(3, server.accounts().size());

        // retailer1 already exists, so the server is expected to reject this one; this gives the
        // first of three toasts.
        fill(form, "R1003", "Murugan Stores", "retailer1", "new ret@3", "1111");
        click(form, R.id.tv_continue);
        type(form, R.id.et_user_name, "retailer3");
        // Second toast: a non-200 reply, now with a username that is free.
        answerFailed(form);
        click(form, R.id.tv_continue);
        assertFalse(progressShowing());
        // Third toast: the request throws.
        cutConnection(form);
        click(form, R.id.tv_continue);
        assertFalse(progressShowing());
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(form.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
        // None of the three sends may show a success dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof SuccessDialog);
        }
        // Nothing was created; the server still has its three starting accounts.
        assertEquals(3, server.accounts().size());
    }

    @Test
    public void branchPickerHandsTheTappedBranchToItsCaller() {
        DistributorMenu menu = menu();
        ArrayList<HashMap<String, String>> branches = new ArrayList<>();
        // Builds rows with the BANKDET and BID keys that the dialog reads.
        for (String[] b : new String[][] {{"SBI ANNA NAGAR", "B01"}, {"IOB T NAGAR", "B02"}}) {
            HashMap<String, String> branch = new HashMap<>();
            branch.put("BANKDET", b[0]);
            branch.put("BID", b[1]);
            branches.add(branch);
        }
        final List<Object> received = new ArrayList<>();
        // The lambda records what the dialog passes, for comparison after the tap.
        BranchDialog picker = new BranchDialog(menu, branches, (dialog, bankDetails, branchId) -> {
            received.addAll(asList(dialog, bankDetails, branchId));
        });
        picker.show();
        RecyclerView rows = picker.findViewById(R.id.rv_branchlist);
        // The rows show each branch's BANKDET text in list order.
        assertEquals(asList("SBI ANNA NAGAR", "IOB T NAGAR"), texts(rows, R.id.tv_branch_list));
        // row() lays the list out so that a real row view can be clicked.
        click(row(rows, 1));
        // The dialog hands itself, the row's BANKDET and its BID to the callback.
        assertEquals(asList(picker, "IOB T NAGAR", "B02"), received);
    }

    private DistributorMenu menu() {
        return next(login("dist1", "dist@123"), DistributorMenu.class);
    }

    /** Fills the retailer creation form (flat commission 1.5) from the menu's tile and checks its success dialog. */
    private void create(DistributorMenu menu, String rid, String shop, String user, String password, String pin) {
        click(menu, R.id.ll_retailer_creation);
        AccountCreation form = next(menu, AccountCreation.class);
        fill(form, rid, shop, user, password, pin);
        click(form, R.id.tv_continue);
        // A registration counts as done when the latest dialog's message reads Success.
        assertEquals("Success", text(latestDialog(), R.id.tv_message));
    }

    private void fill(AccountCreation form, String rid, String shop, String user, String password, String pin) {
        type(form, R.id.et_retailer_id, rid);
        type(form, R.id.et_shop_name, shop);
        // The contact numbers and the commission are fixed; only the arguments differ from one
        // retailer to the next.
        type(form, R.id.et_contact_number, "9000000003");
        type(form, R.id.et_transaction_number, "9000000004");
        type(form, R.id.et_flatcommison, "1.5");
        type(form, R.id.et_user_name, user);
        type(form, R.id.et_user_password, password);
        type(form, R.id.et_user_tran_password, pin);
    }

    /** The menu's scroller spinner and, from a count of ten, the transaction list's are closed; the list says so. */
    private void spinnersClose(DistributorMenu menu) {
        // The menu's own spinner must already be closed after its failed load.
        assertFalse(progressShowing());
        click(menu, R.id.ll_transaction_list);
        click(latestDialog(), R.id.cb_ten);
        click(latestDialog(), R.id.tv_done);
        next(menu, DisTransactionListActivity.class);
        assertFalse(progressShowing());
        assertEquals("No Record Found", text(latestDialog(), R.id.tv_message));
    }

    /** Arranges the stand-in's state through its own GPRSService.asmx method. */
    private void backend(String call) throws IOException {
        // Calls the server directly, not through the app, and fails the test unless the reply
        // contains SUCCESS.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/GPRSService.asmx/" + call).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("SUCCESS"));
        }
    }
}
