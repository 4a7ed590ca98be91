/*
 * Drives three failure paths through the real screens: no active network, a non-200 reply and a
 * request that throws. Each test sets up its condition with Robolectric's ConnectivityManager
 * shadow or with AppTestBase's answerFailed and cutConnection, then checks what the user sees.
 */
package com.syrovio.vls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrovio.vls.gprs.LoginActivity;
import com.syrovio.vls.gprs.ReportHomeActivity;
import com.syrovio.vls.gprs.RetailerMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ErrorPathsTest extends AppTestBase {

    @Test
    public void noNetworkOpensNoInternetAndTryAgainClosesItOnceUp() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connected state can be restored later in the test.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        // With the network down, starting LoginActivity is expected to open NoInternetActivity at
        // once.
        NoInternetActivity noInternet = next(start(LoginActivity.class), NoInternetActivity.class);
        click(noInternet, R.id.tv_try_again);
        // While the device is still offline, try again must leave the screen open.
        assertFalse(noInternet.isFinishing());

        shadowOf(manager).setActiveNetworkInfo(connected);
        click(noInternet, R.id.tv_try_again);
        assertTrue(noInternet.isFinishing());
    }

    @Test
    public void failedAnswerShowsPleaseTryAgain() {
        LoginActivity login = login("retailer1", "ret@123");
        // This is redirected after login's own request has finished, so only the menu's requests
        // get the non-200 reply.
        answerFailed(login);
        RetailerMenuActivity menu = next(login, RetailerMenuActivity.class);
        assertEquals(menu.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headerClosesItsSpinnerWhenTheAnswerFailsOrTheRequestThrows() {
        LoginActivity login = login("retailer1", "ret@123");
        answerFailed(login);
        // The screen is started directly twice, once for each failure kind; both times the spinner
        // must be gone after settling.
        start(ReportHomeActivity.class);
        assertFalse(progressShowing());

        cutConnection(login);
        start(ReportHomeActivity.class);
        assertFalse(progressShowing());
    }
}
