/*
 * Books complaints against a retailer's recharges and checks what the booking screens show and
 * what the `server` object stores. A test first makes recharges from the retailer menu. It then
 * looks them up on `BookingCompliants` by mobile number, amount and date, opens a row's dialog,
 * and submits a message. The RecyclerView has to be measured and laid out before rows can be
 * clicked, because `openRow` uses child views rather than the adapter. The second test moves from
 * a duplicate booking to `answerFailed` and then `cutConnection`. It checks that no success dialog
 * appears and that later lookups show "No Record Found".
 */
package com.syrovio.vls.gprs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;
import com.syrovio.vls.SuccessDialog;

import backend.Complaint;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class ComplaintsTest extends AppTestBase {

    @Test
    public void booksComplaintsOnTwoRechargesAndListsThem() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        recharge(menu, R.id.img_airtel, "9876500001", "149");
        recharge(menu, R.id.img_airtel, "9876500001", "149");
        // Two identical recharges: index 0 is the older one, and its ref no is used to tell the
        // rows apart.
        long older = server.transactions.get(0).refNo;

        BookingCompliants book = start(BookingCompliants.class);
        type(book, R.id.et_mobile_number, "9876500001");
        type(book, R.id.et_amount, "149");
        click(book, R.id.tv_continue);
        assertEquals("Please Select date", ShadowToast.getTextOfLatestToast());
        click(book, R.id.tv_date);
        LocalDate day = server.transactions.get(0).date.toLocalDate();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePickerDialog months count from zero, so the recharge's 1–12 month is lowered by one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(book, R.id.tv_continue);
        RecyclerView rows = book.findViewById(R.id.rv_compliants_list);
        // Measuring and laying out gives the RecyclerView real child views. Without this,
        // `getChildCount` and `getChildAt` would find no rows to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getChildCount());

        // Rows are newest first, so row 1 is the older recharge, which the ref no check confirms.
        Dialog complaint = openRow(rows, 1);
        assertEquals(String.valueOf(older), text(complaint, R.id.tv_ref_no));
        assertEquals("AIRTEL", text(complaint, R.id.tv_network));
        click(complaint, R.id.tv_done);
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        // An empty message is stopped on the screen and nothing is stored.
        assertEquals(0, server.complaints.size());
        complain(openRow(rows, 1), "Recharge not received");
        assertEquals("You Successfully Booked!", text(latestDialog(), R.id.tv_message));
        complain(openRow(rows, 0), "Talk time short");

        assertEquals(2, server.complaints.size());
        Complaint first = server.complaints.get(0);
        assertEquals(older, first.refNo);
        // A complaint booked from the retailer login is stored with category RETAILER.
        assertEquals("RETAILER", first.category);
        assertEquals("Recharge not received", first.content);

        RecyclerView list = start(BookingList.class).findViewById(R.id.rv_eb_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The booking list is also newest first: row 0 is the second complaint,
        // `complaints.get(1)`, and row 1 carries the older recharge's ref no.
        assertEquals("Complaint " + server.complaints.get(1).id + ": Talk time short",
                rowText(list, 0, R.id.tv_remark));
        assertEquals("TranID :" + older, rowText(list, 1, R.id.tv_transaction_id));
    }

    @Test
    public void refusedFailedAndBrokenBookingsShowNoSuccess() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        recharge(menu, R.id.img_airtel, "9876500001", "149");
        BookingCompliants book = fetch();
        RecyclerView rows = book.findViewById(R.id.rv_compliants_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        complain(openRow(rows, 0), "Recharge not received");
        assertEquals("You Successfully Booked!", text(latestDialog(), R.id.tv_message));

        complain(openRow(rows, 0), "Recharge still not received");
        // A second complaint on the same ref no is refused. The toast names the existing
        // complaint's id and ref no.
        assertEquals("FAILED: COMPLAINT " + server.complaints.get(0).id + " ALREADY BOOKED FOR REF NO "
                + server.complaints.get(0).refNo, ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog() instanceof SuccessDialog);
        answerFailed(book);
        complain(openRow(rows, 0), "Recharge still not received");
        failed();
        assertFalse(latestDialog() instanceof SuccessDialog);
        // After `answerFailed`, the connection is cut too, so the same booking is tried under both
        // kinds of failure.
        cutConnection(book);
        complain(openRow(rows, 0), "Recharge still not received");
        failed();
        assertFalse(latestDialog() instanceof SuccessDialog);

        // Lookups after the cut show a retry toast and then a "No Record Found" dialog, both for
        // the booking search and for the booking list.
        fetch();
        failed();
        assertEquals("No Record Found", text(latestDialog(), R.id.tv_message));
        start(BookingList.class);
        failed();
        assertEquals("No Record Found", text(latestDialog(), R.id.tv_message));
    }

    /** Looks up today's Rs.149 recharge to 9876500001 on a new BookingCompliants. */
    private BookingCompliants fetch() {
        BookingCompliants book = start(BookingCompliants.class);
        type(book, R.id.et_mobile_number, "9876500001");
        type(book, R.id.et_amount, "149");
        click(book, R.id.tv_date);
        click(((DatePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        click(book, R.id.tv_continue);
        return book;
    }

    /** After a failed or cut request no spinner is left and a toast asks to try again. */
    private void failed() {
        assertFalse(progressShowing());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /**
     * Clicks a laid-out child view, so `rows` must have been measured and laid out first. Returns
     * the dialog that the click opened.
     */
    private Dialog openRow(RecyclerView rows, int position) {
        click(rows.getChildAt(position));
        return latestDialog();
    }

    private void complain(Dialog complaint, String message) {
        ((EditText) complaint.findViewById(R.id.et_compliant_message)).setText(message);
        click(complaint, R.id.tv_done);
    }
}
