/*
 * Exercises the money-transfer screens against the test server. It covers customer look-up by
 * mobile number, registration, and adding beneficiaries with OTP verification by SMS or by hand.
 * It also covers transfers with their charges and limits, the recent and full transfer lists, and
 * MoneyTransferHome's credential fetch. Tests seed customers and beneficiaries straight into the
 * server's lists and reach the screens through a login and the menu tile. They then check both
 * what the screens show and what the server recorded. Failure tests either make the server answer
 * with a failure or point the stored money-transfer address at a closed port, then check that
 * spinners close and a try-again toast shows.
 */
package com.syrovio.vls.moneytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.FailDialog;
import com.syrovio.vls.R;
import com.syrovio.vls.gprs.LoginActivity;
import com.syrovio.vls.gprs.RetailerMenuActivity;
import com.syrovio.vls.utils.NativeUtils;

import backend.Beneficiary;
import backend.Customer;
import backend.Transaction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

public class MoneyTransferTest extends AppTestBase {

    /** Two transfers to a customer's beneficiaries, then the recent transfers and the transfer list. */
    @Test
    public void transfersToTwoBeneficiariesAndListsThem() {
        // The customer and its two beneficiaries are seeded on the server, so the look-up finds
        // them without registration; the beneficiaries get IDs 8001 and 8002.
        Customer c = customer("9876543210", "ARUN");
        beneficiary(c, "RAVI KUMAR", "123456789012", "SBIN0001234");
        beneficiary(c, "MEENA", "55501234567", "HDFC0004321");
        CustomerBeneficiaryDetailsActivity home = moneyTransfer("retailer1", "ret@123");
        // retailer1 has made no transfers yet, so the recent list has no items at all.
        assertEquals(0, home.rv_recent_transactions.getAdapter().getItemCount());

        // Counts the dialogs shown so far; an unchanged count after the nine-digit entry proves no
        // look-up dialog opened.
        int dialogs = shownDialogs();
        type(home, R.id.et_mobile_number, "987654321");     // 9 digits: no look-up
        settle();
        assertEquals(dialogs, shownDialogs());
        MoneyTransferActivity transfer = pick(home, "9876543210", 0, "RAVI KUMAR");
        assertEquals("123456789012", text(transfer, R.id.tv_bf_account_number));
        assertEquals("SBIN0001234", text(transfer, R.id.tv_bf_ifsc_code));
        // Charges are 1% of the amount, so 2500 gives 25.0. The net 2525.0 is what leaves the main
        // balance: 5000.00 - 2525.00 = 2475.00.
        Dialog status = send(transfer, "2500", "25.0", "2525.0");
        Transaction first = server.transactions.get(0);
        assertEquals("Transaction Success", text(status, R.id.tv_tittle));
        assertEquals("2500.00", text(status, R.id.tv_amount));
        // The transaction ID shown is the server's reference number of the first recorded
        // transaction.
        assertEquals(String.valueOf(first.refNo), text(status, R.id.tv_transaction_id));
        assertEquals(2475.00, server.account("retailer1").mainBalance, 0.001);
        assertEquals("9876543210 123456789012 2500.0 25.0 SUCCESS", record(first));

        click(status, R.id.tv_done);
        // Done on the status dialog returns to the customer screen, a new activity from which the
        // next beneficiary is picked.
        home = next(transfer, CustomerBeneficiaryDetailsActivity.class);
        transfer = pick(home, "9876543210", 1, "MEENA");
        assertEquals("Transaction Success", text(send(transfer, "1000", "10.0", "1010.0"), R.id.tv_tittle));
        // The second transfer of 1000 with 10.0 charges takes 1010.00, so 2475.00 falls to
        // 1465.00.
        assertEquals(1465.00, server.account("retailer1").mainBalance, 0.001);
        assertEquals("9876543210 55501234567 1000.0 10.0 SUCCESS", record(server.transactions.get(1)));

        click(latestDialog(), R.id.tv_done);
        home = next(transfer, CustomerBeneficiaryDetailsActivity.class);
        // Recent transfers are listed newest first, each as account, amount and status.
        assertEquals("55501234567 - 1000.00 - SUCCESS", rowText(home.rv_recent_transactions, 0, R.id.tv_recenttransaction));
        assertEquals("123456789012 - 2500.00 - SUCCESS", rowText(home.rv_recent_transactions, 1, R.id.tv_recenttransaction));

        click(home, R.id.ll_transfer_list);
        // The count dialog's ten option is ticked before Done; without a count the list screen
        // does not open, as the refusal test shows.
        click(latestDialog(), R.id.cb_ten);
        click(latestDialog(), R.id.tv_done);
        MoneyTransferListAcivity list = next(home, MoneyTransferListAcivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_money_transfer_list);
        // Only two transfers exist, so a count of ten yields two rows, newest first. Each row's
        // balance is the main balance after that transfer.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("1465.00", rowText(rows, 0, R.id.tv_balance));
        assertEquals("55501234567", rowText(rows, 0, R.id.tv_account_number));
        assertEquals("TranID :" + first.refNo, rowText(rows, 1, R.id.tv_transaction_id));
        assertEquals("2475.00", rowText(rows, 1, R.id.tv_balance));
    }

    /** The transfer's checks: the amount limits, the balance check, an initiation the server refuses, the count dialog. */
    @Test
    public void refusedTransfersLeaveTheBalance() {
        Customer c = customer("9876543210", "ARUN");
        beneficiary(c, "MEENA", "55501234567", "HDFC0004321");
        CustomerBeneficiaryDetailsActivity home = moneyTransfer("retailer1", "ret@123");
        MoneyTransferActivity transfer = pick(home, "9876543210", 0, "MEENA");

        // Both 6000 (above) and 50 (below) the 100 to 5000 range set the field error, clear the
        // net amount and hide the Transfer button.
        for (String amount : new String[] {"6000", "50"}) {
            type(transfer, R.id.et_amount, amount);
            settle();
            assertEquals("Enter between 100 to 5000", error(transfer, R.id.et_amount));
            assertEquals("", text(transfer, R.id.tv_net_amount));
            assertEquals(View.GONE, transfer.findViewById(R.id.tv_done).getVisibility());
        }

        // 5000 plus 50 charges is 5050, more than the 5000.00 main balance, so the balance check
        // refuses with a toast and nothing is recorded.
        send(transfer, "5000", "50.0", "5050.0");           // more than the balance
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(server.transactions.isEmpty());

        server.account("retailer1").moneyTransferEligible = false;  // the server refuses the initiation
        send(transfer, "1000", "10.0", "1010.0");
        // No status dialog appears and the balance stays untouched, so the refused initiation left
        // no trace on the server.
        assertNull(transfer.transferStatusDialog);
        assertEquals(5000.00, server.account("retailer1").mainBalance, 0.001);
        assertTrue(server.transactions.isEmpty());

        transfer.onBackPressed();
        home = next(transfer, CustomerBeneficiaryDetailsActivity.class);
        click(home, R.id.ll_transfer_list);
        // Starts from earlier steps are drained so that the null check below tests only the Done
        // tap.
        drainStarted(home);
        click(latestDialog(), R.id.tv_done);
        // Done with no count ticked only warns and starts nothing.
        assertEquals("Please Select Count", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Two beneficiaries added; the first OTP comes by SMS from iMONEY, the second is typed. */
    @Test
    public void addsTwoBeneficiariesVerifiedBySmsAndByHand() {
        Customer c = customer("9876543210", "ARUN");
        CustomerBeneficiaryDetailsActivity home = moneyTransfer("retailer1", "ret@123");
        // The customer is registered but has no beneficiary yet, so the look-up goes straight to
        // beneficiary creation with the number filled in.
        type(home, R.id.et_mobile_number, "9876543210");     // no beneficiary yet
        settle();
        MoneyCreateBeneficiay add = next(home, MoneyCreateBeneficiay.class);
        assertEquals("9876543210", text(add, R.id.et_customer_mobile_number));
        // The IFSC code is typed in lower case; the stored record below has both the name and the
        // IFSC code in upper case.
        fillBeneficiary(add, "Ravi Kumar", "912345678", "123456789012", "sbin0001234");
        click(add, R.id.tv_create_beneficiary);             // 9-digit beneficiary mobile
        assertEquals("Enter valid Beneficiary Mobile Number", error(add, R.id.et_beneficiary_mobile_number));
        assertTrue(c.beneficiaries.isEmpty());
        type(add, R.id.et_beneficiary_mobile_number, "9123456789");
        click(add, R.id.tv_create_beneficiary);
        // Creation shows the OTP section, and the server holds the new beneficiary unverified
        // until its OTP is validated.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_otp_verification).getVisibility());
        Beneficiary ravi = c.beneficiaries.get(0);
        assertEquals("RAVI KUMAR SBIN0001234 false", ravi.name + " " + ravi.ifsc + " " + ravi.verified);

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The broadcast mimics an incoming SMS carrying the beneficiary's OTP message; after
        // settling, the app has filled the OTP field and verified it without any tap.
        sms.putExtra("pdus", new Object[] {deliverPdu("iMONEY", ravi.smsText())});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        settle();
        assertEquals(ravi.otp, text(add, R.id.et_otp));
        assertEquals("Successfully Verified", text(latestDialog(), R.id.tv_otp_message));
        assertTrue(ravi.verified);

        click(latestDialog(), R.id.tv_done);
        home = next(add, CustomerBeneficiaryDetailsActivity.class);
        type(home, R.id.et_mobile_number, "9876543210");
        settle();
        // The look-up opens the beneficiary list dialog, which is dismissed to reach the
        // add-beneficiary tile.
        latestDialog().dismiss();
        click(home, R.id.ll_add_beneficiary);
        add = next(home, MoneyCreateBeneficiay.class);
        fillBeneficiary(add, "Meena", "9988776655", "55501234567", "HDFC0004321");
        click(add, R.id.tv_create_beneficiary);
        Beneficiary meena = c.beneficiaries.get(1);
        type(add, R.id.et_otp, "12345");
        click(add, R.id.tv_validate_otp);                   // 5 digits
        assertEquals("Please Verify the OTP", error(add, R.id.et_otp));
        // Typing the full OTP verifies it as soon as the typed text settles, without tapping
        // validate.
        type(add, R.id.et_otp, meena.otp);
        settle();
        assertEquals("Successfully Verified", text(latestDialog(), R.id.tv_otp_message));
        assertTrue(meena.verified);

        click(latestDialog(), R.id.tv_done);
        home = next(add, CustomerBeneficiaryDetailsActivity.class);
        type(home, R.id.et_mobile_number, "9876543210");
        settle();
        // Both beneficiaries now appear in the customer's list, in the order they were added.
        RecyclerView rows = latestDialog().findViewById(R.id.rv_customer_list);
        assertEquals("RAVI KUMAR", rowText(rows, 0, R.id.tv_bf_name));
        assertEquals("55501234567", rowText(rows, 1, R.id.tv_bf_account_number));
    }

    /** An unregistered number opens the registration; two customers; the same one twice. */
    @Test
    public void registersTwoCustomersOnce() {
        CustomerBeneficiaryDetailsActivity home = moneyTransfer("retailer1", "ret@123");
        // This number is not on the server, so the look-up opens customer registration with the
        // number filled in.
        type(home, R.id.et_mobile_number, "9123456780");
        settle();
        MoneyAddCustomerActivity add = next(home, MoneyAddCustomerActivity.class);
        assertEquals("9123456780", text(add, R.id.et_customer_mobile_number));
        click(add, R.id.tv_register_customer);              // no name
        assertEquals("Please enter Customer Name", error(add, R.id.et_customer_name));
        type(add, R.id.et_customer_name, "Arun Prasad");
        click(add, R.id.tv_register_customer);
        assertEquals("Customer successfully registered", ShadowToast.getTextOfLatestToast());
        // The server stores the name in upper case and records the retailer's money-transfer user
        // as the registrar.
        assertEquals("ARUN PRASAD mt_retailer1", server.customer("9123456780").name + " " + server.customer("9123456780").registeredBy);

        home = next(add, CustomerBeneficiaryDetailsActivity.class);
        click(home, R.id.ll_add_customer);
        add = next(home, MoneyAddCustomerActivity.class);
        type(add, R.id.et_customer_mobile_number, "9000011111");
        type(add, R.id.et_customer_name, "Divya");
        click(add, R.id.tv_register_customer);
        assertEquals("DIVYA", server.customer("9000011111").name);

        home = next(add, CustomerBeneficiaryDetailsActivity.class);
        click(home, R.id.ll_add_customer);
        add = next(home, MoneyAddCustomerActivity.class);
        type(add, R.id.et_customer_mobile_number, "9123456780");
        type(add, R.id.et_customer_name, "Arun");
        // Earlier starts are drained so that the null check below proves the duplicate opens no
        // screen.
        drainStarted(add);
        click(add, R.id.tv_register_customer);
        assertEquals("Customer already exists", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
        // The duplicate added nothing and left the first registration's name in place.
        assertEquals(2, server.customers.size());
        assertEquals("ARUN PRASAD", server.customer("9123456780").name);
    }

    /** MoneyTransferHome fetches the retailer's credentials; its three tiles. */
    @Test
    public void moneyTransferHomeFetchesCredentialsAndOpensItsTiles() {
        next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        MoneyTransferHome home = start(MoneyTransferHome.class);
        // The fetched credentials land in shared preferences under these three keys, joined here
        // into one string.
        assertEquals("mt_retailer1 MT1001 mt@123", NativeUtils.getShdPrefByKey(home, "mnyuid") + " "
                + NativeUtils.getShdPrefByKey(home, "mnyrid") + " " + NativeUtils.getShdPrefByKey(home, "mnypwd"));
        click(home, R.id.ll_transfer);
        CustomerBeneficiaryDetailsActivity transfer = next(home, CustomerBeneficiaryDetailsActivity.class);
        // The tiles are tapped in turn on the same home screen, and each opens its own screen.
        click(home, R.id.ll_add_customer);
        next(home, MoneyAddCustomerActivity.class);
        click(home, R.id.ll_add_beneficiary);
        next(home, MoneyCreateBeneficiay.class);

        type(transfer, R.id.et_mobile_number, "9123456780");   // the fetched credentials reach MoneyTransfer.asmx
        settle();
        // The number is unregistered, so the registration screen opening proves the look-up
        // reached the server.
        next(transfer, MoneyAddCustomerActivity.class);
    }

    /** Refused credentials (retailer2, not eligible) show a toast instead of crashing the task. */
    @Test
    public void moneyTransferHomeTellsAnIneligibleRetailer() {
        next(login("retailer2", "ret2@123"), RetailerMenuActivity.class);
        MoneyTransferHome home = start(MoneyTransferHome.class);
        // retailer2 is refused its credentials, so the toast shows and the user key is never
        // stored.
        assertEquals("You are Not Elgible to Money Transfer", ShadowToast.getTextOfLatestToast());
        assertEquals("", NativeUtils.getShdPrefByKey(home, "mnyuid"));
    }

    /** A failed or broken credentials request closes the spinner and says so. */
    @Test
    public void moneyTransferHomeClosesItsSpinnerWhenTheCredentialsFail() {
        LoginActivity login = login("retailer1", "ret@123");
        next(login, RetailerMenuActivity.class);
        // The failure is set before the screen starts, so the credentials request made on start
        // meets it.
        answerFailed(login);
        start(MoneyTransferHome.class);
        assertFalse(progressShowing());

        cutConnection(login);
        // Toasts from the first start are cleared so the assertion below sees only the broken
        // request's toast.
        ShadowToast.reset();
        MoneyTransferHome home = start(MoneyTransferHome.class);
        assertFalse(progressShowing());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("", NativeUtils.getShdPrefByKey(home, "mnyuid"));
    }

    /** A failed balance check closes its spinner; failed charges leave no Transfer button. */
    @Test
    public void failedChargesAndBalanceAnswersLeaveNoTransferAndNoSpinner() {
        Customer c = customer("9876543210", "ARUN");
        beneficiary(c, "MEENA", "55501234567", "HDFC0004321");
        MoneyTransferActivity transfer = pick(moneyTransfer("retailer1", "ret@123"), "9876543210", 0, "MEENA");
        type(transfer, R.id.et_amount, "1000");
        settle();
        // The charges for 1000 were already answered; the failure now meets the balance check that
        // the Transfer tap sends.
        answerFailed(transfer);
        click(transfer, R.id.tv_done);
        assertFalse(progressShowing());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());

        // With failures still on, the charges request for 2000 fails, so Transfer stays hidden and
        // no transaction reaches the server.
        type(transfer, R.id.et_amount, "2000");
        settle();
        assertEquals(View.GONE, transfer.findViewById(R.id.tv_done).getVisibility());
        assertTrue(server.transactions.isEmpty());
    }

    /** A failed or broken list request closes the spinner and says try again, not "No Record Found". */
    @Test
    public void transferListSaysTryAgainInsteadOfNoRecord() {
        LoginActivity login = login("retailer1", "ret@123");
        next(login, RetailerMenuActivity.class);
        // This is the count the list screen reads, as the count dialog would pass it.
        Intent ten = new Intent().putExtra("Count", "10");
        answerFailed(login);
        start(MoneyTransferListAcivity.class, ten);
        // A failed answer must not bring up the fail dialog that says no record was found.
        assertFalse(latestDialog() instanceof FailDialog);

        cutConnection(login);
        ShadowToast.reset();
        start(MoneyTransferListAcivity.class, ten);
        assertFalse(progressShowing());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
    }

    /** Broken requests of the transfer screen say try again; a failed look-up shows nothing of the one before. */
    @Test
    public void transferScreenFailuresSayTryAgainAndShowNothingStale() {
        Customer c = customer("9876543210", "ARUN");
        beneficiary(c, "MEENA", "55501234567", "HDFC0004321");
        customer("9123456780", "DIVYA");
        LoginActivity login = login("retailer1", "ret@123");
        next(login, RetailerMenuActivity.class);
        cutConnection(login);
        // Started right after the connection is cut, the screen's recent-transfer request fails
        // with a toast.
        CustomerBeneficiaryDetailsActivity home = start(CustomerBeneficiaryDetailsActivity.class);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());    // the recent transfers
        type(home, R.id.et_mobile_number, "9876543210");
        settle();
        // The look-up of the seeded customer opened the list dialog; it is closed so the failing
        // look-up below can show whether it reopens.
        home.customerListDialog.dismiss();
        drainStarted(home);

        ShadowToast.reset();
        // Only the money-transfer address is cut now, so the second customer's look-up fails
        // before any dialog or screen appears.
        cutMoneyTransfer(home);
        type(home, R.id.et_mobile_number, "9123456780");
        settle();
        assertFalse(home.customerListDialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
    }

    /** A broken add or OTP request closes the spinner, says try again and shows no empty message. */
    @Test
    public void beneficiaryFailuresCloseTheSpinnerAndShowNoEmptyMessage() {
        Customer c = customer("9876543210", "ARUN");
        CustomerBeneficiaryDetailsActivity home = moneyTransfer("retailer1", "ret@123");
        type(home, R.id.et_mobile_number, "9876543210");
        settle();
        MoneyCreateBeneficiay add = next(home, MoneyCreateBeneficiay.class);
        fillBeneficiary(add, "Ravi Kumar", "9123456789", "123456789012", "SBIN0001234");
        // The working address is saved so it can be restored for the second half of the test.
        String url = NativeUtils.getShdPrefByKey(add, "money_transfer_url");
        cutMoneyTransfer(add);
        click(add, R.id.tv_create_beneficiary);
        assertFalse(progressShowing());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(c.beneficiaries.isEmpty());

        NativeUtils.setShdPrefByKey(add, "money_transfer_url", url);
        click(add, R.id.tv_create_beneficiary);
        // The address is cut again after creation succeeded, so only the OTP validation fails: no
        // OTP dialog appears and the beneficiary stays unverified.
        cutMoneyTransfer(add);
        type(add, R.id.et_otp, c.beneficiaries.get(0).otp);
        settle();
        assertFalse(progressShowing());
        assertNull(add.otpDialog);
        assertFalse(c.beneficiaries.get(0).verified);
    }

    /** A broken registration request says try again. */
    @Test
    public void addCustomerSaysTryAgainWhenTheConnectionFails() {
        CustomerBeneficiaryDetailsActivity home = moneyTransfer("retailer1", "ret@123");
        click(home, R.id.ll_add_customer);
        MoneyAddCustomerActivity add = next(home, MoneyAddCustomerActivity.class);
        type(add, R.id.et_customer_mobile_number, "9123456780");
        type(add, R.id.et_customer_name, "Arun");
        cutMoneyTransfer(add);
        click(add, R.id.tv_register_customer);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        // The failed request registered nobody on the server.
        assertTrue(server.customers.isEmpty());
    }

    // ---- helpers ------------------------------------------------------------------------------------

    private CustomerBeneficiaryDetailsActivity moneyTransfer(String user, String password) {
        // Logs in, taps the money-transfer tile and returns the customer screen it opens, which
        // only eligible retailers reach.
        RetailerMenuActivity menu = next(login(user, password), RetailerMenuActivity.class);
        click(menu, R.id.ll_money_transfer);
        return next(menu, CustomerBeneficiaryDetailsActivity.class);
    }

    /** Types the customer's number and taps that beneficiary in the dialog. */
    private MoneyTransferActivity pick(CustomerBeneficiaryDetailsActivity home, String mobile, int row, String name) {
        type(home, R.id.et_mobile_number, mobile);
        settle();
        RecyclerView rows = latestDialog().findViewById(R.id.rv_customer_list);
        // The row's name is checked before the tap, so a wrong row index fails here rather than on
        // the next screen.
        assertEquals(name, rowText(rows, row, R.id.tv_bf_name));
        click(rows.getChildAt(row));
        MoneyTransferActivity transfer = next(home, MoneyTransferActivity.class);
        assertEquals(name, text(transfer, R.id.tv_customer_name));
        return transfer;
    }

    /** Types the amount, checks charges and net, and taps Transfer; returns the status dialog. */
    private Dialog send(MoneyTransferActivity transfer, String amount, String charges, String net) {
        type(transfer, R.id.et_amount, amount);
        settle();
        // Charges and net are asserted before tapping, which also shows that the charges answer
        // arrived before Transfer is tapped.
        assertEquals(charges, text(transfer, R.id.tv_commison_amt));
        assertEquals(net, text(transfer, R.id.tv_net_amount));
        click(transfer, R.id.tv_done);
        // The caller decides what the last dialog means, since a refused transfer may leave no
        // status dialog.
        return latestDialog();
    }

    /**
     * Fills the four beneficiary fields as given, without tapping create.
     */
    private void fillBeneficiary(Activity add, String name, String mobile, String account, String ifsc) {
        type(add, R.id.et_beneficiary_name, name);
        type(add, R.id.et_beneficiary_mobile_number, mobile);
        type(add, R.id.et_beneficiary_account_number, account);
        type(add, R.id.et_beneficiary_ifsc_code, ifsc);
    }

    private Customer customer(String mobile, String name) {
        Customer c = new Customer();
        c.mobile = mobile;
        c.name = name;
        // The customer is added straight to the server's list, as if registered earlier.
        server.customers.add(c);
        return c;
    }

    private void beneficiary(Customer c, String name, String account, String ifsc) {
        Beneficiary b = new Beneficiary();
        // IDs run from 8001 by the customer's current beneficiary count: the first gets 8001, the
        // second 8002.
        b.id = String.valueOf(8001 + c.beneficiaries.size());
        b.customerMobile = c.mobile;
        b.name = name;
        b.mobile = "9988776655";
        b.accountNo = account;
        b.ifsc = ifsc;
        b.otp = "000000";
        // Seeded beneficiaries are already verified, so transfers to them need no OTP step.
        b.verified = true;
        c.beneficiaries.add(b);
    }

    /** From now on the requests to MoneyTransfer.asmx throw an IOException: nothing listens on that port. */
    private static void cutMoneyTransfer(Context context) {
        NativeUtils.setShdPrefByKey(context, "money_transfer_url", "http://127.0.0.1:1/");
    }

    private static void drainStarted(Activity a) {
        // Each call removes one queued start, so the empty body loops until the queue is empty.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // screens started before this step
        }
    }

    private static String record(Transaction t) {
        // Amounts and charges are doubles, so 2500 prints as 2500.0 in the expected strings.
        return t.number + " " + t.accountNo + " " + t.amount + " " + t.charges + " " + t.status;
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a missing error into the text "null", so a test expecting a message
        // fails with a readable value.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }

    private static int shownDialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender with a 7-bit body (letters, digits, space, brackets). */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = septets(from);
        pdu.write(0x00);                                    // no SMSC address
        pdu.write(0x04);                                    // SMS-DELIVER, no more messages
        pdu.write(address.length * 2);                      // address length in semi-octets
        pdu.write(0xD0);                                    // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                                    // protocol id
        pdu.write(0x00);                                    // GSM 7-bit
        pdu.write(new byte[] {0x52, 0x21, 0x21, 0x01, 0x00, 0x00, 0x00}, 0, 7);   // 25-12-12 10:00:00
        // The user-data length counts septets, that is characters, not the packed bytes.
        pdu.write(body.length());
        byte[] text = septets(body);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    private static byte[] septets(String s) {
        // The packed size rounds n * 7 bits up to whole bytes: 8 characters take 63 / 8 = 7 bytes,
        // and one character takes 14 / 8 = 1.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7;
            // Only the low 7 bits of each character are packed; no mapping to the GSM alphabet is
            // done.
            int c = s.charAt(i) & 0x7f;
            // The low bits go into the current byte at the bit offset, and the byte cast drops the
            // bits that spill over.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // Seven bits starting at offset o fit in one byte only when o is 0 or 1. For example,
            // character 2 starts at bit 14, offset 6: two bits stay in byte 1 and the other five
            // go to byte 2 through c >> 2.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }
}
