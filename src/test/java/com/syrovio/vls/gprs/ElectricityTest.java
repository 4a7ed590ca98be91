/*
 * Pays electricity bills from a retailer's EB menu and checks the status lookup and the bill list
 * against the `server` object. `payBill` opens the request screen and fills service number,
 * amount, a fixed mobile number and name before continuing. The status and list dialogs are then
 * filled in and checked on the newest dialog. The second test checks a lookup with no payment
 * first, then repeats payment, status and list requests after `cutConnection` and `answerFailed`.
 * It checks that spinners close, a retry toast appears, and no stale result or success dialog is
 * left. `triedAgain` resets the toast record, so each retry toast check sees only the toast from
 * its own request.
 */
package com.syrovio.vls.gprs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ElectricityTest extends AppTestBase {

    @Test
    public void paysTwoBillsThenShowsStatusAndList() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        click(menu, R.id.ll_electricity);
        EbMenu eb = next(menu, EbMenu.class);

        ElectricityRequest pay = payBill(eb, "SN4501", "450", "");
        // A blank name stops the payment with a field error, and no transaction is recorded.
        assertEquals("Please enter Valid name", ((EditText) pay.findViewById(R.id.et_name)).getError().toString());
        assertTrue(server.transactions.isEmpty());
        type(pay, R.id.et_name, "Ravi Kumar");
        click(pay, R.id.tv_continue);
        assertTrue(text(latestDialog(), R.id.tv_message).startsWith("SUCCESS: EB bill of service no SN4501 Rs.450.00 paid"));
        payBill(eb, "SN7702", "1200.50", "Meena S");
        // 5000 − 450 − 1200.50 = 3349.50 left after both bills, and the message shows the same
        // figure.
        assertTrue(text(latestDialog(), R.id.tv_message).contains("Balance Rs.3349.50"));
        assertEquals(3349.50, server.account("retailer1").mainBalance, 0.001);
        assertEquals(2, server.transactions.size());

        click(eb, R.id.img_getstatus);
        Dialog ask = latestDialog();
        click(ask, R.id.tv_done);
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.edt_mobileNumber)).setText("SN4501");
        click(ask, R.id.tv_done);
        Dialog status = latestDialog();
        assertEquals("SN4501", text(status, R.id.tv_service_number));
        assertEquals("Ravi Kumar", text(status, R.id.tv_name));
        assertEquals("450.00", text(status, R.id.tv_amount));
        assertEquals("SUCCESS", text(status, R.id.tv_status));
        // Status for SN4501 shows the ref no of the first recorded transaction.
        assertEquals(String.valueOf(server.transactions.get(0).refNo), text(status, R.id.tv_ref_no));

        click(eb, R.id.img_getlist);
        click(latestDialog(), R.id.tv_done);
        // Tapping done with no count box ticked gives a toast. The dialog is opened again before a
        // count is chosen.
        assertEquals("Please Select Count", ShadowToast.getTextOfLatestToast());
        click(eb, R.id.img_getlist);
        Dialog count = latestDialog();
        click(count, R.id.cb_ten);
        click(count, R.id.tv_done);
        RecyclerView rows = next(eb, EBList.class).findViewById(R.id.rv_eb_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Bills are listed newest first: SN7702 then SN4501, with the amount shown to two
        // decimals.
        assertEquals("SN7702", rowText(rows, 0, R.id.tv_service_number));
        assertEquals("1200.50", rowText(rows, 0, R.id.tv_amount));
        assertEquals("SN4501", rowText(rows, 1, R.id.tv_service_number));
    }

    @Test
    public void failedAndBrokenAnswersCloseTheSpinnerAndShowNoOldOrEmptyResult() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        click(menu, R.id.ll_electricity);
        EbMenu eb = next(menu, EbMenu.class);
        checkStatus(eb, "SN4501");
        // Before any payment the status dialog reports NOT FOUND, and it is closed before paying.
        assertEquals("NOT FOUND", text(latestDialog(), R.id.tv_status));
        click(latestDialog(), R.id.img_close);
        click(eb, R.id.img_billpayment);
        ElectricityRequest pay = next(eb, ElectricityRequest.class);
        type(pay, R.id.et_service_number, "SN4501");
        type(pay, R.id.et_amount, "450");
        type(pay, R.id.et_mobilenumber, "9876543210");
        type(pay, R.id.et_name, "Ravi Kumar");

        cutConnection(eb);
        click(pay, R.id.tv_continue);
        assertFalse(progressShowing());
        // No result dialog may be left showing after a cut or failed payment.
        assertFalse(latestDialog().isShowing());
        triedAgain();
        answerFailed(eb);
        click(pay, R.id.tv_continue);
        assertFalse(progressShowing());
        assertFalse(latestDialog().isShowing());
        triedAgain();
        // Neither failed payment reached the server.
        assertTrue(server.transactions.isEmpty());
        pay.onBackPressed();

        cutConnection(eb);
        checkStatus(eb, "SN4501");
        assertFalse(progressShowing());
        triedAgain();
        // The failed status request leaves a showing "No Record Found" dialog, which is dismissed
        // before the list is tried.
        noRecordFoundClosed();

        // A new EB menu is opened before the list request, which is then checked the same way.
        click(menu, R.id.ll_electricity);
        eb = next(menu, EbMenu.class);
        click(eb, R.id.img_getlist);
        Dialog count = latestDialog();
        click(count, R.id.cb_ten);
        click(count, R.id.tv_done);
        next(eb, EBList.class);
        assertFalse(progressShowing());
        triedAgain();
        noRecordFoundClosed();
    }

    private void checkStatus(EbMenu eb, String serviceNo) {
        click(eb, R.id.img_getstatus);
        Dialog ask = latestDialog();
        ((EditText) ask.findViewById(R.id.edt_mobileNumber)).setText(serviceNo);
        click(ask, R.id.tv_done);
    }

    /** The user was told to try again. */
    private static void triedAgain() {
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private void noRecordFoundClosed() {
        Dialog fail = latestDialog();
        assertTrue(fail.isShowing());
        assertEquals("No Record Found", text(fail, R.id.tv_message));
        click(fail, R.id.tv_done);
    }

    /**
     * The mobile number is always 9876543210. A blank `name` makes the payment stop at the name
     * check, as the first test uses.
     */
    private ElectricityRequest payBill(EbMenu eb, String serviceNo, String amount, String name) {
        click(eb, R.id.img_billpayment);
        ElectricityRequest pay = next(eb, ElectricityRequest.class);
        type(pay, R.id.et_service_number, serviceNo);
        type(pay, R.id.et_amount, amount);
        type(pay, R.id.et_mobilenumber, "9876543210");
        type(pay, R.id.et_name, name);
        click(pay, R.id.tv_continue);
        return pay;
    }
}
