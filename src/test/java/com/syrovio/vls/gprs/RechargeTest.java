/*
 * Exercises each retailer recharge path: menu tile, operator grid, RechargeActivity or
 * DTHRechargeActivity, PIN dialog, then the answer dialog. Each path is checked against the
 * server's recorded transactions and balances. openRecharge logs retailer1 in and reaches an
 * operator's form. rechargeAndClose and dthRechargeAndClose fill the form, confirm with PIN 1234
 * and close the SUCCESS dialog, and rows then reads the recent list of whatever screen comes next.
 * server.transactions is indexed in send order, and the first request in each test gets Ref No
 * 100001, which the expected messages rely on. The Contacts provider answers the phone-contact
 * picker with two fixed contacts.
 */
package com.syrovio.vls.gprs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;

import backend.Transaction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class RechargeTest extends AppTestBase {

    @Test
    public void prepaidRechargeToPickedContactsDebitsMainBalanceAndListsEachRecharge() {
        RechargeActivity recharge = openRecharge(R.id.ll_mobile_recharge, R.id.img_airtel);
        assertEquals("AIRTEL", text(recharge, R.id.tv_network));
        // With no earlier recharges, the recent list holds a single placeholder row, not zero
        // rows.
        assertEquals(asList("No recent transactions"), rows(recharge));

        // Nine digits: continue flags the number field and nothing reaches the server.
        type(recharge, R.id.et_mobilenumber, "987654321");
        type(recharge, R.id.et_amount, "100");
        click(recharge, R.id.tv_continue);
        assertEquals("Invalid number", ((EditText) recharge.findViewById(R.id.et_mobilenumber)).getError().toString());
        assertTrue(server.transactions.isEmpty());

        // Picking a contact needs READ_CONTACTS granted and the Contacts provider registered under
        // the contacts authority before the picker result is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Contact 7 holds "+91 98765 43210" and the field shows 9876543210, so the country code
        // and spaces are removed to leave ten digits.
        pickContact(recharge, "7");
        assertEquals("9876543210", text(recharge, R.id.et_mobilenumber));
        click(recharge, R.id.tv_continue);
        // Continue only opens the PIN dialog. The request is sent once the PIN is entered.
        assertTrue(server.transactions.isEmpty());
        enterPin("1234");
        Dialog done = latestDialog();
        // 5000.00 main balance minus 100 gives 4900.00. Ref No 100001 marks the first transaction
        // of this test.
        assertEquals("SUCCESS: AIRTEL 9876543210 Rs.100.00, Ref No 100001, Main Balance Rs.4900.00", text(done, R.id.tv_message));
        assertRecord(0, "MOBILE", "9876543210", "AIRTEL", "01", 100);

        click(done, R.id.tv_done);
        // Closing the SUCCESS dialog starts a fresh RechargeActivity, so the variable must be
        // switched to the new instance before it is used again.
        recharge = next(recharge, RechargeActivity.class);
        pickContact(recharge, "8");
        // Contact 8 holds "09123456780", and its leading zero is removed to give 9123456780.
        assertEquals("9123456780", text(recharge, R.id.et_mobilenumber));
        type(recharge, R.id.et_amount, "50");
        click(recharge, R.id.tv_continue);
        enterPin("1234");
        assertRecord(1, "MOBILE", "9123456780", "AIRTEL", "01", 50);
        click(latestDialog(), R.id.tv_done);
        recharge = next(recharge, RechargeActivity.class);
        // Recent rows are newest first, each as operator, number and amount, with the status on a
        // second line.
        assertEquals(asList("AIRTEL 9123456780 Rs.50.00\nSUCCESS", "AIRTEL 9876543210 Rs.100.00\nSUCCESS"), rows(recharge));
        // 5000 − 100 − 50 = 4850, seen both in the header and in the server account.
        assertEquals("4850.00", text(recharge, R.id.tv_mainbal));
        assertEquals(4850.00, server.account("retailer1").mainBalance, 0.001);
    }

    @Test
    public void operatorDialogSwitchesOperatorAndSpecialRechargeUsesSpecialBalance() {
        RechargeActivity airtel = openRecharge(R.id.ll_mobile_recharge, R.id.img_airtel);
        // An Airtel recharge is made first, so the empty BSNL list below shows that recent rows
        // are kept per operator.
        rechargeAndClose(airtel, "9876543210", "100");
        airtel = next(airtel, RechargeActivity.class);

        click(airtel, R.id.tv_network);
        // Choosing BSNL in the operator dialog finishes the Airtel screen and starts a new
        // RechargeActivity for BSNL.
        click(latestDialog(), R.id.rl_bsnl);
        assertTrue(airtel.isFinishing());
        RechargeActivity bsnl = next(airtel, RechargeActivity.class);
        assertEquals("BSNL", text(bsnl, R.id.tv_network));
        assertEquals(asList("No recent transactions"), rows(bsnl));
        // With special chosen, the amount comes from the special balance: 1000 − 200 = 800, while
        // main stays at 4900 after the Airtel recharge.
        click(bsnl, R.id.radio_special);
        type(bsnl, R.id.et_mobilenumber, "9444000001");
        type(bsnl, R.id.et_amount, "200");
        click(bsnl, R.id.tv_continue);
        enterPin("1234");
        assertEquals("SUCCESS: BSNL 9444000001 Rs.200.00, Ref No 100002, Special Balance Rs.800.00",
                text(latestDialog(), R.id.tv_message));
        // Index 1 because the Airtel recharge is record 0. BSNL is sent with msp code 06.
        assertRecord(1, "MOBILE", "9444000001", "BSNL", "06", 200);
        assertEquals(800.00, server.account("retailer1").specialBalance, 0.001);
        assertEquals(4900.00, server.account("retailer1").mainBalance, 0.001);
        click(latestDialog(), R.id.tv_done);
        assertEquals(asList("BSNL 9444000001 Rs.200.00\nSUCCESS"), rows(next(bsnl, RechargeActivity.class)));
    }

    @Test
    public void postpaidRechargeSendsPostpaidCodesWithoutNormalOrSpecial() {
        RechargeActivity vodafone = openRecharge(R.id.ll_post_paid, R.id.img_vodafone);
        // Postpaid screens hide the normal/special choice, so these recharges take the main
        // balance: 5000 − 499 − 199 = 4302 by the end.
        assertEquals(View.GONE, vodafone.findViewById(R.id.rg_normal_special).getVisibility());
        type(vodafone, R.id.et_mobilenumber, "9000012345");
        // With no amount typed, continue flags the amount field instead of the number.
        click(vodafone, R.id.tv_continue);
        assertEquals("Invalid amount", ((EditText) vodafone.findViewById(R.id.et_amount)).getError().toString());
        assertTrue(server.transactions.isEmpty());
        rechargeAndClose(vodafone, "9000012345", "499");
        // Postpaid appends " POSTPAID" to the operator name and sends Vodafone's postpaid code 24.
        assertRecord(0, "POSTPAID", "9000012345", "VODAFONE POSTPAID", "24", 499);

        vodafone = next(vodafone, RechargeActivity.class);
        assertEquals(asList("VODAFONE POSTPAID 9000012345 Rs.499.00\nSUCCESS"), rows(vodafone));
        click(vodafone, R.id.tv_network);
        // Switching operator from a postpaid screen keeps postpaid mode: Idea's form also hides
        // the choice and sends IDEA POSTPAID with code 28.
        click(latestDialog(), R.id.rl_idea);
        RechargeActivity idea = next(vodafone, RechargeActivity.class);
        assertEquals(View.GONE, idea.findViewById(R.id.rg_normal_special).getVisibility());
        rechargeAndClose(idea, "9000054321", "199");
        assertRecord(1, "POSTPAID", "9000054321", "IDEA POSTPAID", "28", 199);
        assertEquals(4302.00, server.account("retailer1").mainBalance, 0.001);
    }

    @Test
    public void dthRechargeChecksTheCustomerIdLengthOfEachOperator() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        click(menu, R.id.ll_dth_recharge);
        DTHNetwork networks = next(menu, DTHNetwork.class);
        click(networks, R.id.img_sundirect);
        DTHRechargeActivity sun = next(networks, DTHRechargeActivity.class);
        // Sun Direct rejects a 10-digit customer id and accepts 11 digits. Videocon below accepts
        // 8, so the length rule changes with the operator.
        type(sun, R.id.et_customerid, "1234567890");
        type(sun, R.id.et_amount, "300");
        click(sun, R.id.tv_continue);
        assertEquals("Invalid number", ((EditText) sun.findViewById(R.id.et_customerid)).getError().toString());
        assertTrue(server.transactions.isEmpty());
        type(sun, R.id.et_customerid, "12345678901");
        click(sun, R.id.tv_continue);
        assertTrue(server.transactions.isEmpty());
        enterPin("1234");
        assertEquals("SUCCESS: SUN DIRECT 12345678901 Rs.300.00, Ref No 100001, Main Balance Rs.4700.00",
                text(latestDialog(), R.id.tv_message));
        click(latestDialog(), R.id.tv_done);
        // Unlike the mobile form, closing a DTH answer finishes the screen without reopening it,
        // so each later recharge starts again from the DTHNetwork grid.
        assertTrue(sun.isFinishing());
        assertRecord(0, "DTH", "12345678901", "SUN DIRECT", "16", 300);

        click(networks, R.id.img_sundirect);
        dthRechargeAndClose(next(networks, DTHRechargeActivity.class), "10987654321", "150");
        assertRecord(1, "DTH", "10987654321", "SUN DIRECT", "16", 150);

        click(networks, R.id.img_sundirect);
        sun = next(networks, DTHRechargeActivity.class);
        // The same Sun Direct form lists both of its recharges, newest first.
        assertEquals(asList("SUN DIRECT 10987654321 Rs.150.00\nSUCCESS", "SUN DIRECT 12345678901 Rs.300.00\nSUCCESS"), rows(sun));
        click(sun, R.id.tv_network);
        click(latestDialog(), R.id.rl_video_con);
        dthRechargeAndClose(next(sun, DTHRechargeActivity.class), "12345678", "250");
        assertRecord(2, "DTH", "12345678", "VIDEOCON", "21", 250);
        // 5000 − 300 − 150 − 250 = 4300 across the three DTH recharges.
        assertEquals(4300.00, server.account("retailer1").mainBalance, 0.001);

        click(menu, R.id.ll_dth_recharge);
        // The DTHNetwork grid lists the recent DTH recharges of both operators: three rows.
        assertEquals(3, rows(next(menu, DTHNetwork.class)).size());

        // with no operator picked (its dialog closed), continue marks the number instead of failing
        DTHRechargeActivity none = start(DTHRechargeActivity.class, new Intent().putExtra("operator", "select"));
        latestDialog().cancel();
        type(none, R.id.et_customerid, "12345678901");
        type(none, R.id.et_amount, "300");
        click(none, R.id.tv_continue);
        // The same 11 digits that Sun Direct accepted are flagged here, so with "select" as the
        // operator the customer id is refused.
        assertEquals("Invalid number", ((EditText) none.findViewById(R.id.et_customerid)).getError().toString());
    }

    @Test
    public void selectNetworkListsMobileAndDthRechargesAndOpensBoth() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        // One Jio mobile recharge and then one Tata Sky DTH recharge, so the combined list must
        // mix both kinds.
        rechargeAndClose(openRecharge(menu, R.id.ll_mobile_recharge, R.id.img_jio), "9123456780", "150");
        click(menu, R.id.ll_dth_recharge);
        DTHNetwork networks = next(menu, DTHNetwork.class);
        click(networks, R.id.img_tatasky);
        dthRechargeAndClose(next(networks, DTHRechargeActivity.class), "1122334455", "200");

        SelectNetworkDthActivity select = start(SelectNetworkDthActivity.class);
        // SelectNetworkDthActivity shows both kinds in one list, newest first, so Tata Sky comes
        // before Jio.
        assertEquals(asList("TATA SKY 1122334455 Rs.200.00\nSUCCESS", "JIO 9123456780 Rs.150.00\nSUCCESS"), rows(select));
        // Its two images open the mobile grid and the DTH grid respectively.
        click(select, R.id.img_mobile);
        next(select, MobileNetwork.class);
        click(select, R.id.img_dth);
        next(select, DTHNetwork.class);
    }

    @Test
    public void refusedRechargesLeaveTheBalance() {
        RetailerMenuActivity menu = next(login("retailer2", "ret2@123"), RetailerMenuActivity.class);
        click(menu, R.id.ll_mobile_recharge);
        MobileNetwork networks = next(menu, MobileNetwork.class);
        // the PIN dialog asks for retailer2's PIN 5678; a wrong one sends nothing and closes the screen
        RechargeActivity recharge = askPin(networks, "1234");
        // A wrong PIN shows this message and records nothing, so no reference number is used up.
        assertEquals("Enter Pin is Wrong Please Try Again !!!.", text(latestDialog(), R.id.tv_message));
        click(latestDialog(), R.id.tv_done);
        assertTrue(recharge.isFinishing());
        assertTrue(server.transactions.isEmpty());

        // The correct PIN sends a 3000 recharge. That exceeds retailer2's 2500 main balance, so
        // the server records FAILED with Ref No 100001 and the balance is unchanged.
        askPin(networks, "5678");
        assertEquals("FAILED: INSUFFICIENT MAIN BALANCE, Ref No 100001", text(latestDialog(), R.id.tv_message));
        assertEquals("FAILED", server.transactions.get(0).status);
        assertEquals(2500.00, server.account("retailer2").mainBalance, 0.001);

        // with no PIN kept from login, continue sends the recharge without asking
        server.account("retailer2").pin = "";
        menu = next(login("retailer2", "ret2@123"), RetailerMenuActivity.class);
        recharge = openRecharge(menu, R.id.ll_mobile_recharge, R.id.img_airtel);
        type(recharge, R.id.et_mobilenumber, "9876543210");
        type(recharge, R.id.et_amount, "3000");
        // With no PIN, continue sends at once and the answer dialog appears without a PIN step.
        // Ref No 100002 follows the earlier failed request.
        click(recharge, R.id.tv_continue);
        assertEquals("FAILED: INSUFFICIENT MAIN BALANCE, Ref No 100002", text(latestDialog(), R.id.tv_message));
    }

    @Test
    public void failedAndBrokenRechargesCloseTheSpinnerAndShowNoSuccess() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        RechargeActivity recharge = openRecharge(menu, R.id.ll_mobile_recharge, R.id.img_airtel);
        type(recharge, R.id.et_mobilenumber, "9876543210");
        type(recharge, R.id.et_amount, "100");
        // The DTH form is opened from the same menu while the recharge form stays alive, so both
        // can be driven in turn by cutThenFail.
        click(menu, R.id.ll_dth_recharge);
        DTHNetwork networks = next(menu, DTHNetwork.class);
        click(networks, R.id.img_sundirect);
        DTHRechargeActivity dth = next(networks, DTHRechargeActivity.class);
        type(dth, R.id.et_customerid, "12345678901");
        type(dth, R.id.et_amount, "300");
        cutThenFail(recharge);
        cutThenFail(dth);
        // Neither a cut connection nor a failed answer leaves a record on the server.
        assertTrue(server.transactions.isEmpty());
    }

    @Test
    public void pullingTwiceQuicklyListsEachRecentRechargeOnce() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        RechargeActivity recharge = openRecharge(menu, R.id.ll_mobile_recharge, R.id.img_airtel);
        click(menu, R.id.ll_dth_recharge);
        DTHNetwork networks = next(menu, DTHNetwork.class);
        click(networks, R.id.img_sundirect);
        DTHRechargeActivity dth = next(networks, DTHRechargeActivity.class);
        // Each of the four screens loads recent rows. Two quick pulls followed by settle must
        // still leave exactly the one placeholder row, not two.
        for (Activity screen : asList(recharge, networks, dth, start(SelectNetworkDthActivity.class))) {
            pull(screen);
            pull(screen);
            settle();
            assertEquals(asList("No recent transactions"), rows(screen));
        }
    }

    /** Continues with the PIN, first with the connection cut, then with a failed answer: the spinner closes, no answer shows. */
    private void cutThenFail(Activity screen) {
        cutConnection(screen);
        // Clearing toasts ensures the check below sees only the toast from this attempt.
        ShadowToast.reset();
        click(screen, R.id.tv_continue);
        enterPin("1234");
        assertFalse(progressShowing());
        assertFalse(latestDialog().isShowing());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        // The second round gets a failed answer from the server. Only the closed spinner and the
        // hidden dialog are checked there, not a toast.
        answerFailed(screen);
        click(screen, R.id.tv_continue);
        enterPin("1234");
        assertFalse(progressShowing());
        assertFalse(latestDialog().isShowing());
    }

    /**
     * Opens Airtel from the given grid and asks for 3000 to 9876543210, more than retailer2's 2500
     * main balance, then enters the given PIN. It returns the form so the caller can check whether
     * it finishes.
     */
    private RechargeActivity askPin(MobileNetwork networks, String pin) {
        click(networks, R.id.img_airtel);
        RechargeActivity recharge = next(networks, RechargeActivity.class);
        type(recharge, R.id.et_mobilenumber, "9876543210");
        type(recharge, R.id.et_amount, "3000");
        click(recharge, R.id.tv_continue);
        enterPin(pin);
        return recharge;
    }

    /**
     * Logs retailer1 in on every call, so each use starts from a fresh login and a fresh menu.
     */
    private RechargeActivity openRecharge(int tile, int operator) {
        return openRecharge(next(login("retailer1", "ret@123"), RetailerMenuActivity.class), tile, operator);
    }

    /**
     * tile picks the grid, mobile or postpaid, and operator is the image that opens that
     * operator's form.
     */
    private RechargeActivity openRecharge(RetailerMenuActivity menu, int tile, int operator) {
        click(menu, tile);
        MobileNetwork networks = next(menu, MobileNetwork.class);
        click(networks, operator);
        return next(networks, RechargeActivity.class);
    }

    /** Recharges with retailer1's PIN and closes the answer, which opens the screen again. */
    private void rechargeAndClose(RechargeActivity recharge, String number, String amount) {
        type(recharge, R.id.et_mobilenumber, number);
        type(recharge, R.id.et_amount, amount);
        click(recharge, R.id.tv_continue);
        enterPin("1234");
        assertTrue(text(latestDialog(), R.id.tv_message).startsWith("SUCCESS"));
        click(latestDialog(), R.id.tv_done);
    }

    /**
     * Unlike rechargeAndClose, this also asserts that the form finishes, since a DTH form is not
     * reopened after its answer.
     */
    private void dthRechargeAndClose(DTHRechargeActivity recharge, String customerId, String amount) {
        type(recharge, R.id.et_customerid, customerId);
        type(recharge, R.id.et_amount, amount);
        click(recharge, R.id.tv_continue);
        enterPin("1234");
        assertTrue(text(latestDialog(), R.id.tv_message).startsWith("SUCCESS"));
        click(latestDialog(), R.id.tv_done);
        assertTrue(recharge.isFinishing());
    }

    /**
     * The contact image must start an ACTION_PICK intent. The result is then fed back with a
     * contacts URI ending in id, which the app resolves through the Contacts provider.
     */
    private void pickContact(RechargeActivity recharge, String id) {
        click(recharge, R.id.img_contact);
        Intent pick = shadowOf(recharge).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(recharge).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
    }

    /**
     * user and status are fixed to R1001 and SUCCESS, so this fits only retailer1's successful
     * recharges. The amount is compared within 0.001.
     */
    private void assertRecord(int index, String type, String number, String operator, String msp, double amount) {
        Transaction t = server.transactions.get(index);
        assertEquals(asList(type, number, operator, msp, "R1001", "SUCCESS"), asList(t.type, t.number, t.operator, t.msp, t.user, t.status));
        assertEquals(amount, t.amount, 0.001);
    }

    private List<String> rows(Activity activity) {
        // The text of each tv_recenttransaction row in rv_recent_transactions, in display order.
        return texts(activity.<RecyclerView>findViewById(R.id.rv_recent_transactions), R.id.tv_recenttransaction);
    }

    /** Contacts 7 ("+91 98765 43210") and 8 ("09123456780"), each with one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI whose first segment is contacts is the contact lookup. It returns the id from
            // the URI with HAS_PHONE_NUMBER "1", so the app then goes on to ask for the phone.
            if (uri.getPathSegments().get(0).equals("contacts")) {
                MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contact.addRow(new Object[] {uri.getLastPathSegment(), "1"});
                return contact;
            }
            MatrixCursor phone = new MatrixCursor(new String[] {Phone.NUMBER});
            // The phone query is told apart by its selection: one ending "= 7" gets contact 7's
            // number, and any other selection gets contact 8's.
            phone.addRow(new Object[] {selection.endsWith("= 7") ? "+91 98765 43210" : "09123456780"});
            return phone;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric treat the provider as loaded. The write and type
            // methods below are not reached on the picker path and return null or 0.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
