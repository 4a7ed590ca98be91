/*
 * Moves stock from the retailer's special balance to the main one through TransferActivity. It
 * checks the shown message and the server's balances for a wrong PIN, an amount above the special
 * balance, and a failed or cut request that must close the spinner.
 */
package com.syrovio.vls.gprs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;

import backend.Account;

import org.junit.Test;

public class TransferTest extends AppTestBase {

    @Test
    public void ownStockTransferMovesSpecialToMain() {
        next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        Account account = server.account("retailer1");

        assertEquals("Enter Pin is Wrong Please Try Again !!!.", transfer("200", "4321"));
        assertEquals(5000.00, account.mainBalance, 0.001);
        // Starting from 5000.00 main and 1000.00 special, moving 200 and then 300 leaves main at
        // 5500.00 and special at 500.00.
        assertTrue(transfer("200", "1234").startsWith("SUCCESS: Rs.200.00 moved from special to main balance"));
        assertTrue(transfer("300", "1234").endsWith("Main Rs.5500.00, Special Rs.500.00"));
        assertEquals(5500.00, account.mainBalance, 0.001);
        assertEquals(500.00, account.specialBalance, 0.001);

        // more than the special balance: the server refuses and the fail dialog shows
        assertEquals("Please Try Again !!!.", transfer("900", "1234"));
        assertEquals(500.00, account.specialBalance, 0.001);
    }

    @Test
    public void failedAndBrokenTransfersCloseTheSpinner() {
        RetailerMenuActivity menu = next(login("retailer1", "ret@123"), RetailerMenuActivity.class);
        answerFailed(menu);
        assertEquals("Please Try Again !!!.", transfer("200", "1234"));
        assertFalse(progressShowing());
        cutConnection(menu);
        assertEquals("Please Try Again !!!.", transfer("200", "1234"));
        assertFalse(progressShowing());
    }

    /** Starts TransferActivity (nothing links it), sends amount with that PIN; the message shown. */
    private String transfer(String amount, String pin) {
        TransferActivity screen = start(TransferActivity.class);
        // The screen shows the logged-in user, so this helper only fits tests that log in as
        // retailer1.
        assertEquals("retailer1", text(screen, R.id.tv_retailer_name));
        type(screen, R.id.et_amount, amount);
        click(screen, R.id.tv_transfer);
        enterPin(pin);
        // The outcome, success or failure, is read from the message of the last dialog shown.
        return text(latestDialog(), R.id.tv_message);
    }
}
