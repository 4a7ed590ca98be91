package com.syrovio.vls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovio.vls.gprs.LoginActivity;
import com.syrovio.vls.gprs.MobileNetwork;
import com.syrovio.vls.gprs.RechargeActivity;
import com.syrovio.vls.gprs.RetailerMenuActivity;
import com.syrovio.vls.utils.NativeUtils;

import backend.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Starts the stand-in back end of stubs/ and points the app's fixed addresses at it, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    /** One background thread: AsyncTask.execute() runs tasks one after another, as on a device. */
    private final ThreadPoolExecutor background = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port.
        server = StubServer.start(0);
        // Plain-http requests to any host then go through this proxy, so the app's fixed addresses
        // reach the stub server. Loopback addresses skip the proxy by default, which answerFailed,
        // cutConnection and the tests' direct calls rely on.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // AsyncTask background work goes to the single-thread pool above, whose task counts
        // settle() reads.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() {
        server.stop();
        // Interrupts any task still running so it cannot reach the next test.
        background.shutdownNow();
    }

    /** Runs the main looper until every AsyncTask's background work and its results are done. */
    protected void settle() {
        // Gives up after 20 s without failing; the test's own assertions then report what is
        // missing.
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Three quiet passes in a row, about 45 ms, are needed because a finished task posts its
        // result to the main looper, and that result may start another task.
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = background.getTaskCount() == background.getCompletedTaskCount();
            quiet = idle && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** Opens the screen that {@code from} started last, with the intent it gave. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        // Each call consumes one started intent, so a second call sees the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(View view) {
        view.performClick();
        settle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Row position of the list, laid out as the screen shows it, to tap. */
    protected static View row(RecyclerView rv, int position) {
        // Without a measure and layout the list creates no child views and getChildAt returns
        // null. Only rows that fit the 2000 px height exist, and child index equals position only
        // while unscrolled.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(position);
    }

    /** The text of view id in row position of the list, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    protected static String rowText(RecyclerView rv, int position, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // A fresh holder is bound directly, so rows outside the laid-out area can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** The text of view id in every row of the list. */
    protected static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            texts.add(rowText(rv, i, id));
        }
        return texts;
    }

    /** True while a progress dialog that the app showed is still on screen. */
    protected static boolean progressShowing() {
        // Dismissed dialogs stay in this list, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** From now on the app's requests get an answer that is not 200, which PostData reads as "failed". */
    protected void answerFailed(Context context) {
        // A loopback address, so the request skips the proxy and reaches the stub server's /down/
        // path.
        NativeUtils.setShdPrefByKey(context, "app_domain", "http://127.0.0.1:" + server.port() + "/down/");
    }

    /** From now on the app's requests throw an IOException: nothing listens on that port. */
    protected static void cutConnection(Context context) {
        // Port 1 on loopback, reached without the proxy, refuses the connection.
        NativeUtils.setShdPrefByKey(context, "app_domain", "http://127.0.0.1:1/");
    }

    /** Pulls the screen's recent list down, as a finished swipe does: its listener runs, the spinner goes. */
    protected static void pull(Activity screen) {
        // Reads the private listener field by name, so a rename in the support library breaks
        // this; the layout's own refreshing state is not touched.
        SwipeRefreshLayout.OnRefreshListener listener =
                ReflectionHelpers.getField(screen.findViewById(R.id.srl_recent_transaction), "mListener");
        listener.onRefresh();
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** From the retailer menu, a prepaid recharge of amount to number on the operator tile, with the PIN kept from login. */
    protected void recharge(RetailerMenuActivity menu, int operator, String number, String amount) {
        click(menu, R.id.ll_mobile_recharge);
        MobileNetwork networks = next(menu, MobileNetwork.class);
        click(networks, operator);
        RechargeActivity recharge = next(networks, RechargeActivity.class);
        type(recharge, R.id.et_mobilenumber, number);
        type(recharge, R.id.et_amount, amount);
        click(recharge, R.id.tv_continue);
        // The PIN is the "tpass" value login stored in shared preferences.
        enterPin(NativeUtils.getShdPrefByKey(recharge, "tpass"));
    }

    /** The PIN dialog is up: enters pin and taps done. */
    protected void enterPin(String pin) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        click(dialog, R.id.tv_done);
    }

    /** Logs in through LoginActivity and returns the login screen after CheckUserCategory. */
    protected LoginActivity login(String user, String password) {
        // Callers use next() on the returned screen to reach the menu that login opened.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user_name, user);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
        return login;
    }
}
