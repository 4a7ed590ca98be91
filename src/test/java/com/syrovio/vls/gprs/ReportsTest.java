/*
 * Checks the retailer's reports and lookups after real traffic made through the app. The tests
 * cover search by mobile number, the transaction list with a chosen count, the purchase report
 * over a date range after distributor stock transfers, and the day book's main and special
 * balances. They also cover the "No Record Found" dialog that replaces any earlier result when an
 * answer is empty, failed or cut off. Helpers reach each screen from a logged-in menu. Dates are
 * taken from the server's records so they match the report, and pickDay sets DayReport's calendar
 * by calling its change listener through reflection.
 */
package com.syrovio.vls.gprs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;
import com.syrovio.vls.distributor.PaymentTransfer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ReportsTest extends AppTestBase {

    @Test
    public void searchByMobileNumberListsItsRecharges() {
        RetailerMenuActivity menu = retailerMenu();
        // Two recharges go to 9876500001 and one to another number, so the search below must
        // return exactly two rows.
        recharge(menu, R.id.img_airtel, "9876500001", "149");
        recharge(menu, R.id.img_vodafone, "9876500002", "99");
        recharge(menu, R.id.img_jio, "9876500001", "199");
        assertEquals(3, server.transactions.size());

        click(menu, R.id.ll_search);
        TransactionStatus search = next(menu, TransactionStatus.class);
        // A single digit is refused with a toast before any request is made.
        type(search, R.id.et_mobile_number, "9");
        click(search, R.id.tv_get_status);
        assertEquals("Please Enter Valid Phone Number", ShadowToast.getTextOfLatestToast());
        type(search, R.id.et_mobile_number, "9876500001");
        click(search, R.id.tv_get_status);
        RecyclerView rows = latestDialog().findViewById(R.id.rv_transaction_status);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Rows are newest first: 199 and then 149. Row 1 is therefore the first recharge, and its
        // TranID must equal record 0's reference number.
        assertEquals("199.00", rowText(rows, 0, R.id.tv_amount));
        assertEquals("149.00", rowText(rows, 1, R.id.tv_amount));
        assertEquals("9876500001", rowText(rows, 1, R.id.tv_mobile_number));
        assertEquals("TranID :" + server.transactions.get(0).refNo, rowText(rows, 1, R.id.tv_transaction_id));
    }

    @Test
    public void transactionListShowsTheChosenCount() {
        RetailerMenuActivity menu = retailerMenu();
        recharge(menu, R.id.img_airtel, "9876500001", "149");
        recharge(menu, R.id.img_idea, "9876500003", "249");
        ReportHomeActivity reports = reports(menu);

        click(reports, R.id.ll_transaction_list);
        // Done with no count ticked shows a toast and opens nothing.
        click(latestDialog(), R.id.tv_done);
        assertEquals("Please Select Count", ShadowToast.getTextOfLatestToast());
        click(reports, R.id.ll_transaction_list);
        Dialog count = latestDialog();
        // Thirty covers both recharges. The balance column shows the balance after each one, and
        // after the newest it is 5000 − 149 − 249 = 4602.
        click(count, R.id.cb_thirty);
        click(count, R.id.tv_done);
        RecyclerView rows = next(reports, GetList.class).findViewById(R.id.rv_eb_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("9876500003", rowText(rows, 0, R.id.tv_mobile_number));
        assertEquals("4602.00", rowText(rows, 0, R.id.tv_balance));
        assertEquals("9876500001", rowText(rows, 1, R.id.tv_mobile_number));

        click(reports, R.id.ll_transaction_list);
        count = latestDialog();
        click(count, R.id.cb_custom);
        ((TextView) count.findViewById(R.id.et_count)).setText("1");
        click(count, R.id.tv_done);
        rows = next(reports, GetList.class).findViewById(R.id.rv_eb_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("249.00", rowText(rows, 0, R.id.tv_amount));
    }

    @Test
    public void purchaseReportListsTheStockReceived() {
        DistributorMenu distributor = next(login("dist1", "dist@123"), DistributorMenu.class);
        transferStock(distributor, "1000");
        transferStock(distributor, "500");
        // Two transfers of 1000 and 500 raise retailer1's main balance from 5000 to 6500.
        assertEquals(6500.00, server.account("retailer1").mainBalance, 0.001);

        ReportHomeActivity reports = reports(retailerMenu());
        click(reports, R.id.ll_purchase_report);
        TransactionReport report = next(reports, TransactionReport.class);
        click(report, R.id.tv_get_status);
        assertEquals("Please Select Date", ShadowToast.getTextOfLatestToast());
        click(report, R.id.tv_from);
        // The range runs from the day before the first transfer to the day of the second, so both
        // transfers fall inside it.
        setDate(server.transactions.get(0).date.toLocalDate().minusDays(1));
        click(report, R.id.tv_to_date);
        setDate(server.transactions.get(1).date.toLocalDate());
        click(report, R.id.tv_get_status);
        RecyclerView rows = report.findViewById(R.id.rv_transaction_status);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Purchase rows end in " - amount" and list the older transfer first, unlike the
        // newest-first search results.
        assertTrue(rowText(rows, 0, R.id.tv_branch_list).endsWith(" - 1000.00"));
        assertTrue(rowText(rows, 1, R.id.tv_branch_list).endsWith(" - 500.00"));
    }

    @Test
    public void dayReportFromTheDayBookShowsMainAndSpecial() {
        RetailerMenuActivity menu = retailerMenu();
        recharge(menu, R.id.img_airtel, "9876500001", "149");
        ReportHomeActivity reports = reports(menu);
        click(reports, R.id.ll_day_book);
        DayReport report = next(reports, DayReport.class);
        click(report, R.id.tv_done);
        assertEquals("Please Select Date", ShadowToast.getTextOfLatestToast());

        // The day is taken from the server record, so the report is asked for the same day the
        // server stored.
        LocalDate day = server.transactions.get(0).date.toLocalDate();
        pickDay(report, day);
        click(report, R.id.radio_normal);
        click(report, R.id.tv_done);
        Dialog main = latestDialog();
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(main, R.id.tv_date_time));
        assertEquals("5000.00", text(main, R.id.tv_opening_bal));
        assertEquals("149.00", text(main, R.id.tv_sales));
        // Opening 5000.00 less 149.00 in sales gives the 4851.00 closing balance.
        assertEquals("4851.00", text(main, R.id.tv_closing_bal));
        click(main, R.id.img_close);

        pickDay(report, day);
        click(report, R.id.radio_special);
        click(report, R.id.tv_done);
        Dialog special = latestDialog();
        // The special balance had no sales, so it opens and closes at 1000.00.
        assertEquals("1000.00", text(special, R.id.tv_opening_bal));
        assertEquals("0.00", text(special, R.id.tv_sales));
        assertEquals("1000.00", text(special, R.id.tv_closing_bal));
    }

    /** EBList with no rows, and EbMenu's status and DayReport with no answer, show "No Record Found". */
    @Test
    public void emptyAnswersShowNoRecordFound() {
        RetailerMenuActivity menu = next(login("retailer2", "ret2@123"), RetailerMenuActivity.class);
        click(menu, R.id.ll_electricity);
        EbMenu eb = next(menu, EbMenu.class);
        click(eb, R.id.img_getlist);
        Dialog count = latestDialog();
        click(count, R.id.cb_fifty);
        click(count, R.id.tv_done);
        // retailer2 has no EB rows, so the list shows "No Record Found" and finishes once it is
        // closed.
        EBList list = next(eb, EBList.class);
        noRecordFoundClosed();
        assertTrue(list.isFinishing());

        ReportHomeActivity reports = reports(menu);
        click(reports, R.id.ll_day_book);
        // DayReport is opened before the server stops, so only the status and day requests below
        // meet the stopped server.
        DayReport day = next(reports, DayReport.class);
        server.stop();   // from here no answer comes

        click(eb, R.id.img_getstatus);
        Dialog ask = latestDialog();
        ((EditText) ask.findViewById(R.id.edt_mobileNumber)).setText("SN4501");
        click(ask, R.id.tv_done);
        noRecordFoundClosed();

        pickDay(day, LocalDate.now());
        click(day, R.id.radio_normal);
        click(day, R.id.tv_done);
        noRecordFoundClosed();
    }

    @Test
    public void failedAndBrokenLookupsCloseTheSpinnerAndShowNoEarlierResult() {
        RetailerMenuActivity menu = retailerMenu();
        recharge(menu, R.id.img_airtel, "9876500001", "149");
        click(menu, R.id.ll_search);
        TransactionStatus search = next(menu, TransactionStatus.class);
        type(search, R.id.et_mobile_number, "9876500001");
        click(search, R.id.tv_get_status);
        // A successful lookup first, so the failures after it must not bring back this earlier
        // row.
        assertEquals(1, latestDialog().<RecyclerView>findViewById(R.id.rv_transaction_status).getAdapter().getItemCount());
        answerFailed(search);
        click(search, R.id.tv_get_status);
        failedClosed();
        cutConnection(search);
        click(search, R.id.tv_get_status);
        failedClosed();

        ReportHomeActivity reports = reports(menu);
        // The failed and cut states are set through the menu activity, while the list itself is
        // requested from the reports screen.
        answerFailed(menu);
        transactionList(reports);
        failedClosed();
        cutConnection(menu);
        transactionList(reports);
        failedClosed();
    }

    @Test
    public void dayReportAfterAFailedOrBrokenRequestShowsNoEarlierReport() {
        RetailerMenuActivity menu = retailerMenu();
        ReportHomeActivity reports = reports(menu);
        click(reports, R.id.ll_day_book);
        DayReport report = next(reports, DayReport.class);
        pickDay(report, LocalDate.now());
        click(report, R.id.radio_normal);
        click(report, R.id.tv_done);
        // A good report is shown and closed first, so the failures after it must not show this
        // report again.
        assertEquals("5000.00", text(latestDialog(), R.id.tv_opening_bal));
        click(latestDialog(), R.id.img_close);

        answerFailed(report);
        pickDay(report, LocalDate.now());
        click(report, R.id.tv_done);
        failedClosed();
        cutConnection(report);
        pickDay(report, LocalDate.now());
        click(report, R.id.tv_done);
        failedClosed();
    }

    /** After a failed or cut request: no spinner is left, a toast asks to try again, "No Record Found" shows and is closed. */
    private void failedClosed() {
        // The toast is reset after it is checked, so the next failedClosed sees only its own
        // toast.
        assertFalse(progressShowing());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        noRecordFoundClosed();
    }

    /** Opens the transaction list of the last ten. */
    private void transactionList(ReportHomeActivity reports) {
        // Only the start of GetList is checked. What GetList shows after the request is left to
        // the caller.
        click(reports, R.id.ll_transaction_list);
        Dialog count = latestDialog();
        click(count, R.id.cb_ten);
        click(count, R.id.tv_done);
        next(reports, GetList.class);
    }

    /** The latest dialog is a new FailDialog saying "No Record Found"; its done closes it. */
    private void noRecordFoundClosed() {
        // The dialog must still be showing with the message. Its done button is then pressed, so
        // the next check sees a new dialog.
        Dialog fail = latestDialog();
        assertTrue(fail.isShowing());
        assertEquals("No Record Found", text(fail, R.id.tv_message));
        click(fail, R.id.tv_done);
    }

    private RetailerMenuActivity retailerMenu() {
        return next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
    }

    private ReportHomeActivity reports(RetailerMenuActivity menu) {
        click(menu, R.id.ll_transaction_list);
        return next(menu, ReportHomeActivity.class);
    }

    /** dist1 sends amount to retailer1 (R1001, the first in its list) through PaymentTransfer. */
    private void transferStock(DistributorMenu distributor, String amount) {
        click(distributor, R.id.ll_transfer);
        PaymentTransfer transfer = next(distributor, PaymentTransfer.class);
        click(transfer, R.id.tv_ret_id);
        RecyclerView retailers = latestDialog().findViewById(R.id.rv_retailer_list);
        // The retailer list is measured and laid out by hand so that it creates its row views.
        // Otherwise getChildAt(0) would have no row to click.
        retailers.measure(0, 0);
        retailers.layout(0, 0, 1000, 2000);
        click(retailers.getChildAt(0));
        assertTrue(((TextView) transfer.findViewById(R.id.tv_accountId)).getText().toString().startsWith("R1001"));
        type(transfer, R.id.edt_amount, amount);
        // The same figure goes into both the amount and the flat commission fields. 4321 is the
        // PIN used for dist1.
        type(transfer, R.id.et_flatcommison, amount);
        click(transfer, R.id.tv_transfer);
        enterPin("4321");
    }

    private void setDate(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // LocalDate months run 1–12 while the picker's run 0–11, so March (3) is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Picks a day on DayReport's calendar as a tap on it would. */
    private static void pickDay(DayReport report, LocalDate day) {
        // The listener is read from CalendarView's private mDelegate field and then from its
        // mOnDateChangeListener, so this depends on the platform's internal field names.
        CalendarView cv = report.findViewById(R.id.cv_date);
        CalendarView.OnDateChangeListener listener =
                ReflectionHelpers.getField(ReflectionHelpers.getField(cv, "mDelegate"), "mOnDateChangeListener");
        listener.onSelectedDayChange(cv, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }
}
