package com.syrovio.vls.gprs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovio.vls.AppTestBase;
import com.syrovio.vls.R;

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
        RetailerMenuActivity menu = next(login, RetailerMenuActivity.class);
        assertEquals("5000.00", ((TextView) menu.findViewById(R.id.tv_mainbal)).getText().toString());
        assertEquals("1001", ((TextView) menu.findViewById(R.id.tv_retailer_id)).getText().toString());
    }

    @Test
    public void distributorReachesTheDistributorMenu() {
        next(login("dist1", "dist@123"), DistributorMenu.class);
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity login = login("retailer1", "wrong");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(login.getString(R.string.ip_address_failed), ShadowToast.getTextOfLatestToast());
    }
}
