/*
 * Covers the distributor's four list screens against the test server: the collection report, the
 * outstanding list, the transfer list and the retailer list. Each test logs in as dist1 through
 * menu() and seeds state by calling the server's own GPRSService.asmx methods through backend().
 * It then taps a menu tile and reads the rows with AppTestBase's texts(). The last test repeats
 * every screen with a non-200 reply and with a refused connection.
 */
package com.syrovio.vls.distributor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;
import com.syrovio.vls.gprs.DistributorMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;

/** Collection report, outstanding and transfer lists, retailer list, after the distributor's login. */
public class DistributorListsTest extends AppTestBase {
    /**
     * The dist1 login's query credentials, shared by every backend() call.
     */
    private static final String DIST = "uid=dist1&pwd=dist@123&rid=D2001";

    @Test
    public void collectionReportShowsThePickedDaysCollections() throws IOException {
        // An unpaid transfer (empty PaymentSatus) of 400 to R1002 puts R1002's outstanding at 400;
        // the two collections then take 500 and 150.
        backend("StockTransfer?" + DIST + "&DID=R1002&RawAmount=400&CommAmount=408&PaymentSatus=&TPass=4321");
        backend("DisPaymentCollection?" + DIST + "&DID=W1001&Amount=500&TDate=x");
        backend("DisPaymentCollection?" + DIST + "&DID=W1002&Amount=150&TDate=x");
        DistributorMenu menu = menu();
        click(menu, R.id.ll_collection_report);
        PaymentCollectionList report = next(menu, PaymentCollectionList.class);
        // Continuing before a date is picked must set an error on the date field.
        click(report, R.id.tv_continue);
        assertEquals("Please Select Date", ((TextView) report.findViewById(R.id.tv_date)).getError().toString());

        click(report, R.id.tv_date);
        // Picks the day of the server's transaction at index 1, so the report covers the day the
        // collections were stored.
        LocalDate day = server.transactions.get(1).date.toLocalDate();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePickerDialog months count from zero, which is why one is subtracted.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The chosen day is shown as a two-digit day, a two-digit month and a four-digit year with
        // no separators.
        assertEquals(String.format("%1$td%1$tm%1$tY", day), text(report, R.id.tv_date));
        click(report, R.id.tv_continue);
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_list).getVisibility());
        RecyclerView rows = report.findViewById(R.id.rv_payment_collection_list);
        assertEquals(asList("R1001", "R1002"), texts(rows, R.id.tv_ret_id));
        assertEquals(asList("Sri Ganesh Mobiles", "Lakshmi Stores"), texts(rows, R.id.tv_retailer_name));
        assertEquals(asList("500.00", "150.00"), texts(rows, R.id.tv_amount));
        // The previous balances are R1001's starting 1500 and R1002's 400 from the unpaid
        // transfer. Outstanding is that balance minus the collection: 1500 − 500 = 1000 and 400 −
        // 150 = 250.
        assertEquals(asList("1500.00", "400.00"), texts(rows, R.id.tv_pre_bal));
        assertEquals(asList("1000.00", "250.00"), texts(rows, R.id.tv_outstanding));
    }

    @Test
    public void outstandingAndTransferListsShowEachRetailer() throws IOException {
        DistributorMenu menu = menu();
        click(menu, R.id.ll_transfer_list);
        next(menu, DistributorTransferList.class);
        // Before any transfer, the list is expected to open a message dialog saying No Record
        // Found.
        assertEquals("No Record Found", text(latestDialog(), R.id.tv_message));

        // R1001's transfer is marked PAID and R1002's is left unpaid; only the unpaid one adds to
        // outstanding, as the 1500 and 400 below show.
        backend("StockTransfer?" + DIST + "&DID=R1001&RawAmount=1000&CommAmount=1025&PaymentSatus=PAID&TPass=4321");
        backend("StockTransfer?" + DIST + "&DID=R1002&RawAmount=400&CommAmount=408&PaymentSatus=&TPass=4321");
        click(menu, R.id.ll_outstanding_report);
        OutstandingList outstanding = next(menu, OutstandingList.class);
        RecyclerView owed = outstanding.findViewById(R.id.rv_outstanding_list);
        assertEquals(asList("R1001", "R1002"), texts(owed, R.id.tv_retailer_id));
        assertEquals(asList("Sri Ganesh Mobiles", "Lakshmi Stores"), texts(owed, R.id.tv_retailer_name));
        assertEquals(asList("1500.00", "400.00"), texts(owed, R.id.tv_amount));

        click(menu, R.id.ll_transfer_list);
        DistributorTransferList transfers = next(menu, DistributorTransferList.class);
        RecyclerView rows = transfers.findViewById(R.id.rv_transfer_list);
        // Newest first, so R1002 comes before R1001.
        assertEquals(asList("R1002", "R1001"), texts(rows, R.id.tv_retailer_id));
        assertEquals(asList("408.00", "1025.00"), texts(rows, R.id.tv_amount));
        // An empty payment status is shown as CREDIT.
        assertEquals(asList("CREDIT", "PAID"), texts(rows, R.id.tv_category));
        // Each transfer's commission amount is taken from the distributor's balance of 100000:
        // 100000 − 1025 = 98975, then 98975 − 408 = 98567.
        assertEquals(asList("98975.00", "100000.00"), texts(rows, R.id.tv_pre_bal));
        assertEquals(asList("98567.00", "98975.00"), texts(rows, R.id.tv_cur_bal));
    }

    @Test
    public void retailerListSearchesAndARowOpensItsTransfer() {
        DistributorMenu menu = menu();
        click(menu, R.id.ll_retailer_list);
        RetailerListactivity list = next(menu, RetailerListactivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_retailer_list);
        assertEquals(asList("R1001", "R1002"), texts(rows, R.id.tv_retailer_id));
        assertEquals(asList("5000.00", "2500.00"), texts(rows, R.id.tv_dist_mainbal));
        assertEquals(asList("1000.00", "0.00"), texts(rows, R.id.tv_dist_splbal));
        assertEquals(asList("1500.00", "0.00"), texts(rows, R.id.tv_outstanding));

        // The filter ignores case and is applied to the adapter that texts() reads.
        type(list, R.id.et_search, "lakshmi");
        assertEquals(asList("Lakshmi Stores"), texts(rows, R.id.tv_retailer_name));
        // Row 0 of the filtered list belongs to R1002; the transfer button in its dialog opens
        // PaymentTransfer for that retailer.
        click(row(rows, 0));
        click(latestDialog(), R.id.tv_transfer);
        PaymentTransfer transfer = next(list, PaymentTransfer.class);
        assertEquals("R1002", transfer.getIntent().getStringExtra("retID"));
        assertEquals("R1002", ((TextView) transfer.findViewById(R.id.tv_accountId)).getText().toString());
        // With the retailer fixed by the intent, the retailer id view is hidden.
        assertEquals(View.GONE, transfer.findViewById(R.id.tv_ret_id).getVisibility());
    }

    @Test
    public void failedAndBrokenAnswersCloseEachListsSpinnerAndSayNoRecordFound() {
        DistributorMenu menu = menu();
        int[] tiles = {R.id.ll_retailer_list, R.id.ll_outstanding_report, R.id.ll_transfer_list, R.id.ll_collection_report};
        List<Class<? extends Activity>> screens = asList(RetailerListactivity.class, OutstandingList.class,
                DistributorTransferList.class, PaymentCollectionList.class);
        // In round 0 every request gets a non-200 reply; in round 1 every request throws.
        for (int round = 0; round < 2; round++) {
            if (round == 0) {
                answerFailed(menu);
            } else {
                cutConnection(menu);
            }
            for (int i = 0; i < tiles.length; i++) {
                click(menu, tiles[i]);
                Activity list = next(menu, screens.get(i));
                // This screen sends nothing until a date is confirmed and continue is tapped; the
                // picker's default day is accepted.
                if (list instanceof PaymentCollectionList) {
                    click(list, R.id.tv_date);
                    click(((DatePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
                    click(list, R.id.tv_continue);
                }
                assertFalse(progressShowing());
                assertEquals("No Record Found", text(latestDialog(), R.id.tv_message));
                // A non-200 reply is expected to show no toast on these screens, and a thrown
                // request to show Please try again.
                assertEquals(round == 0 ? null : "Please try again", ShadowToast.getTextOfLatestToast());
                // Cleared so that the next screen's check sees only its own toast.
                ShadowToast.reset();
            }
        }
    }

    private DistributorMenu menu() {
        return next(login("dist1", "dist@123"), DistributorMenu.class);
    }

    /** Arranges the stand-in's state through its own GPRSService.asmx method. */
    private void backend(String call) throws IOException {
        // Goes straight to the server's port, not through the app, so the arranged state is in
        // place before any screen loads.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/GPRSService.asmx/" + call).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("SUCCESS"));
        }
    }
}
