/*
 * Robolectric tests of the list and utility screens Group, PaytmHistory, Notification, Invite and
 * NoInternet, each with a signed-in user seeded with balance "0". rows lays out a RecyclerView and
 * reads each row's TextViews in child order, so a test compares whole rows as strings.
 */
package in.blue.advantage.Activity;

import static in.blue.advantage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import in.blue.advantage.R;
import in.blue.advantage.Utils.DataBaseNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        reset();
        signIn();
        seedUser("0");
    }

    /** The texts of the list's rows, each row's TextViews joined with " | ". */
    private static List<String> rows(android.app.Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // A RecyclerView creates no child views until it is laid out, so without this the list
        // would read as empty.
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Only the first TextView gets no separator, so a history row reads "₹ 60 | Mon
                // Dec 07 ...". Every child is cast to TextView.
                text.append(j == 0 ? "" : " | ").append(((TextView) row.getChildAt(j)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    public void groupListsTheReferredUsers() {
        put("users/" + CODE + "/referlist/-A1", "name", "Ravi");
        put("users/" + CODE + "/referlist/-A2", "name", "Meena");
        // Rows are expected in key order, -A1 before -A2.
        assertEquals(List.of("Ravi", "Meena"), rows(start(Group.class, null), R.id.recycler_view_group));
    }

    @Test
    public void historyListsEachWithdrawal() {
        put("users/" + CODE + "/paytmhistory/-A1", "amount", "60", "time", "Mon Dec 07 10:00:00 UTC 2026");
        put("users/" + CODE + "/paytmhistory/-A2", "amount", "75", "time", "Tue Dec 08 11:00:00 UTC 2026");
        ActivityController<PaytmHistory> history = Robolectric.buildActivity(PaytmHistory.class).setup();
        idle();
        assertEquals(List.of("\u20B9 60 | Mon Dec 07 10:00:00 UTC 2026", "\u20B9 75 | Tue Dec 08 11:00:00 UTC 2026"),
                rows(history.get(), R.id.recycler_view_paytmhistory));

        // After destroy, a third history entry must not reach the list, which stays at 2 rows.
        history.destroy();
        put("users/" + CODE + "/paytmhistory/-A3", "amount", "80", "time", "Wed Dec 09 12:00:00 UTC 2026");
        assertEquals(2, rows(history.get(), R.id.recycler_view_paytmhistory).size());
    }

    @Test
    public void notificationsListTheLocalTable() {
        DataBaseNotification db = new DataBaseNotification(context());
        // Rows go straight into the table using the table and column names from
        // DataBaseNotification.onCreate. The helper is closed before Notification opens its own.
        for (String text : new String[]{"Task points doubled today", "New tasks added"}) {
            ContentValues row = new ContentValues();
            row.put("text", text);
            db.getWritableDatabase().insert("notifications", null, row);
        }
        db.close();
        // Expected oldest first, matching the ORDER BY id in getAllEmployees.
        assertEquals(List.of("Task points doubled today", "New tasks added"),
                rows(start(Notification.class, null), R.id.recyclerView_notification));
    }

    @Test
    public void inviteShowsCopiesAndSharesTheReferCode() {
        Invite invite = start(Invite.class, null);
        TextView code = invite.findViewById(R.id.refercode_tv);
        assertEquals(CODE, code.getText().toString());
        // Tapping the code copies it to the clipboard as the first clip item and shows a toast.
        code.performClick();
        assertEquals("Refer Code Copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(CODE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        invite.findViewById(R.id.shareBtn).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Refer Code : " + CODE));
    }

    @Test
    public void offlineScreensOpenNoInternetWhichRetries() {
        offline();
        start(Invite.class, null);
        assertEquals(".Activity.NoInternet", nextStartedClass());

        NoInternet noInternet = start(NoInternet.class, null);
        noInternet.findViewById(R.id.retryFAB).performClick();
        assertEquals("Please connect to internet and try again!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Gives the ConnectivityManager a connected Wi-Fi network, so the second retry starts
        // Home.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        noInternet.findViewById(R.id.retryFAB).performClick();
        assertEquals(".Activity.Home", nextStartedClass());
    }
}
