/*
 * Robolectric tests of Home and its navigation drawer, each with a signed-in user seeded with
 * balance "0". click taps the first view in an activity whose visible text matches; select starts
 * a fresh Home and fires one drawer item. The tests cover the header, the counter reset when the
 * stored date is not today, each drawer target, a destroyed Home ignoring later changes, the
 * sign-out confirmation, and the info screen.
 */
package in.blue.advantage.Activity;

import static in.blue.advantage.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import in.blue.advantage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        reset();
        signIn();
        seedUser("0");
    }

    private static void click(android.app.Activity activity, String text) {
        // Only the first match is tapped, so the text must pick out the intended view.
        withText(activity.getWindow().getDecorView(), text).get(0).performClick();
        idle();
    }

    private static void select(int itemId) {
        // A new Home per call, so every drawer item is tried from the same starting screen.
        Home home = start(Home.class, null);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void headerShowsTheUserAndAnOldDateResetsTheCounters() {
        put("users/" + CODE + "/completedtaskinfo/task1", "impression", "3", "click", "2");
        // A stored date other than today() makes Home write today's date and zero impression,
        // click and download for task1 through task10. That includes task1's seeded 3 and 2.
        put("users/" + CODE, "date", "01012020");
        Home home = start(Home.class, null);
        assertEquals("Asha", ((TextView) home.findViewById(R.id.name_header)).getText().toString());
        assertEquals("Refer code : " + CODE, ((TextView) home.findViewById(R.id.refercode_header)).getText().toString());

        assertEquals(today(), value("users/" + CODE + "/date"));
        for (int task = 1; task <= 10; task++) {
            String counters = "users/" + CODE + "/completedtaskinfo/task" + task;
            assertEquals("0", value(counters + "/impression"));
            assertEquals("0", value(counters + "/click"));
            assertEquals("0", value(counters + "/download"));
        }
    }

    @Test
    public void drawerOpensEveryScreen() {
        int[] items = {R.id.nav_home, R.id.nav_task, R.id.nav_group, R.id.nav_paytm, R.id.nav_paytmhistory,
                R.id.nav_notification, R.id.nav_invite, R.id.nav_Contact};
        String[] screens = {"Home", "TaskActivity", "Group", "Paytm", "PaytmHistory", "Notification", "Invite", "ContactUs"};
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            assertEquals(".Activity." + screens[i], nextStartedClass());
        }
        select(R.id.nav_Rate);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=in.blue.advantage", rate.getDataString());

        ContactUs contactUs = start(ContactUs.class, null);
        // Back on ContactUs starts Home and finishes itself.
        click(contactUs, "Back");
        assertEquals(".Activity.Home", nextStartedClass());
        assertTrue(contactUs.isFinishing());
    }

    @Test
    public void aClosedHomeNeitherResetsTheCountersNorSignsOut() {
        // The full lifecycle runs to onDestroy before the date change and sign-out, so any
        // listener left attached would show up as a rewritten date, a toast or a started screen.
        Robolectric.buildActivity(Home.class).setup().destroy();
        put("users/" + CODE, "date", "01012020");
        FirebaseAuth.getInstance().signOut();
        idle();
        assertEquals("01012020", value("users/" + CODE + "/date"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedClass());
    }

    @Test
    public void signOutAfterConfirmingReturnsToOnBoarding() {
        select(R.id.nav_signout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Sign-out happens only after the dialog's positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        assertEquals(".Activity.onBoarding", nextStartedClass());
    }

    @Test
    public void infoViewOpensInfoWithItsText() {
        click(start(Home.class, null), "Downloads");
        info info = start(info.class, nextStarted());
        assertEquals(info.getString(R.string.textsix), ((TextView) info.findViewById(R.id.textInfo)).getText().toString());
        // Started without an extra, info shows empty text.
        assertEquals("", ((TextView) start(info.class, null).findViewById(R.id.textInfo)).getText().toString());
    }
}
