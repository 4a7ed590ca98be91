/*
 * Drives LoginActivity under Robolectric against the test server held by AppTestBase, and checks
 * where each role lands and what login leaves in stored preferences. A retailer login must store
 * the server's address as both the app domain and the money transfer URL, store rid R1001, and
 * open RetailerMenuActivity with the balance header filled. A distributor login opens
 * DistributorMenu. The tests also cover a password with URL-special characters, the save-password
 * box refilling a later login screen, an empty form being ignored, and a wrong password staying on
 * the screen with the ip_address_failed toast.
 */
package com.syrovio.vls.gprs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;
import com.syrovio.vls.utils.NativeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginViews() {
        LoginActivity login = start(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.et_user_name));
        assertNotNull(login.findViewById(R.id.et_password));
        assertNotNull(login.findViewById(R.id.cb_save_password));
        assertNotNull(login.findViewById(R.id.tv_login));
    }

    @Test
    public void retailerReachesTheRetailerMenuWithTheBalanceHeader() {
        LoginActivity login = login("retailer1", "ret@123");
        // The expected value is the local server's port with a trailing slash, so later requests
        // from the app go to the test server.
        String stand_in = "http://127.0.0.1:" + server.port() + "/";
        assertEquals(stand_in, NativeUtils.getShdPrefByKey(login, "app_domain"));
        assertEquals(stand_in, NativeUtils.getShdPrefByKey(login, "money_transfer_url"));
        // rid is read directly from the private preferences named by the app_name string. The
        // header below shows 1001, so the leading R is dropped on screen.
        assertEquals("R1001", login.getSharedPreferences(login.getString(R.string.app_name), Context.MODE_PRIVATE).getString("rid", ""));
        RetailerMenuActivity menu = next(login, RetailerMenuActivity.class);
        assertEquals("5000.00", text(menu, R.id.tv_mainbal));
        assertEquals("1001", text(menu, R.id.tv_retailer_id));
    }

    @Test
    public void distributorReachesTheDistributorMenu() {
        next(login("dist1", "dist@123"), DistributorMenu.class);
    }

    @Test
    public void passwordWithASpaceAndUrlCharactersLogsInAndReadsTheHeader() {
        // The server account is changed first so that it expects the same string the form sends.
        // The space, ampersand, plus and hash would change meaning in a query string if they were
        // sent unencoded.
        server.account("retailer2").password = "ret 2&+#";
        RetailerMenuActivity menu = next(login("retailer2", "ret 2&+#"), RetailerMenuActivity.class);
        assertEquals("2500.00", text(menu, R.id.tv_mainbal));
    }

    @Test
    public void savedPasswordRefillsTheFieldsAndEmptyFieldsDoNothing() {
        LoginActivity first = start(LoginActivity.class);
        // With both fields empty, login must neither start a screen nor show a toast.
        click(first, R.id.tv_login);
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        type(first, R.id.et_user_name, "dist1");
        type(first, R.id.et_password, "dist@123");
        ((CheckBox) first.findViewById(R.id.cb_save_password)).setChecked(true);
        click(first, R.id.tv_login);
        next(first, DistributorMenu.class);

        // A brand-new LoginActivity, so the refilled values must come from storage and not from
        // the first screen's views.
        LoginActivity again = start(LoginActivity.class);
        assertEquals("dist1", ((EditText) again.findViewById(R.id.et_user_name)).getText().toString());
        assertEquals("dist@123", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
        assertEquals(true, ((CheckBox) again.findViewById(R.id.cb_save_password)).isChecked());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity login = login("retailer1", "wrong");
        // A refused login starts nothing and only shows the ip_address_failed text as a toast.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(login.getString(R.string.ip_address_failed), ShadowToast.getTextOfLatestToast());
    }
}
