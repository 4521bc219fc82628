/*
 * Robolectric tests of the registration screen, which takes a Paytm KYC number and an optional
 * refer code. Each test signs in and seeds a refer reward of "5" under values/referpoints and a
 * referrer XYZ789 whose balance is "7". submit fills both fields, taps submit and drains pending
 * work with idle. The tests check the user record under users/CODE, the device binding under
 * deviceid, the referrer's credit, and which screen starts next.
 */
package in.blue.advantage.Activity;

import static in.blue.advantage.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import in.blue.advantage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class GetKycNumberTest {

    private GetKycNumber activity;

    @Before
    public void setUp() throws Exception {
        reset();
        signIn();
        put("values", "referpoints", "5");
        put("users/XYZ789", "name", "Ravi", "balance", "7");
        activity = start(GetKycNumber.class, null);
    }

    private void submit(String kycNumber, String referCode) {
        ((EditText) activity.findViewById(R.id.kyc_number)).setText(kycNumber);
        ((EditText) activity.findViewById(R.id.kyc_refercode)).setText(referCode);
        activity.findViewById(R.id.submitBtn).performClick();
        idle();
    }

    @Test
    public void registersWithAReferCodeAndCreditsTheReferrer() {
        // The email field is filled in from the signed-in account before anything is typed.
        assertEquals("asha@example.com", ((TextView) activity.findViewById(R.id.kyc_email)).getText().toString());
        submit("9876543210", "XYZ789");

        // The new user's record is keyed by CODE, which is also stored as that user's own
        // myrefercode.
        Map<?, ?> user = (Map<?, ?>) value("users/" + CODE);
        assertEquals("Asha", user.get("name"));
        assertEquals("9876543210", user.get("kycnumber"));
        assertEquals("XYZ789", user.get("refercode"));
        assertEquals(CODE, user.get("myrefercode"));
        assertEquals("0", user.get("balance"));
        assertEquals("0", user.get("totalwithdrawn"));
        assertEquals(today(), user.get("date"));
        Map<?, ?> tasks = (Map<?, ?>) user.get("completedtaskinfo");
        // A new user gets ten task entries with click, download and impression all "0". The
        // TreeMap sorts the keys, so the string compare does not depend on map order.
        assertEquals(10, tasks.size());
        for (Object counters : tasks.values()) {
            assertEquals("{click=0, download=0, impression=0}", new TreeMap<>((Map<?, ?>) counters).toString());
        }
        assertEquals("asha@example.com", value("deviceid/" + DEVICE));
        // The referrer is credited the reward: balance 7 plus referpoints 5 gives "12".
        assertEquals("12", value("users/XYZ789/balance"));
        Map<?, ?> referList = (Map<?, ?>) value("users/XYZ789/referlist");
        // The referrer's referlist gains exactly one entry, holding only the new user's name.
        assertEquals("{name=Asha}", referList.values().iterator().next().toString());
        assertEquals(1, referList.size());
        assertEquals(".Activity.Home", nextStartedClass());
    }

    @Test
    public void registersWithoutAReferCode() {
        submit("9876543210", "");
        assertEquals("9876543210", value("users/" + CODE + "/kycnumber"));
        assertNull(value("users/" + CODE + "/refercode"));
        assertEquals("asha@example.com", value("deviceid/" + DEVICE));
        // With no refer code, the referrer's balance stays at 7.
        assertEquals("7", value("users/XYZ789/balance"));
        assertEquals(".Activity.Home", nextStartedClass());
    }

    @Test
    public void aReferCodeWithATrailingSpaceCreditsTheReferrer() {
        // The trailing space is trimmed before lookup and storage, so the code still matches
        // XYZ789 and credits 5.
        submit("9876543210", "XYZ789 ");
        assertEquals("XYZ789", value("users/" + CODE + "/refercode"));
        assertEquals("12", value("users/XYZ789/balance"));
    }

    @Test
    public void rejectsAnEmptyNumberAndAnUnknownReferCode() {
        submit("", "XYZ789");
        // An empty number only sets a field error, with no toast, so the toast count below covers
        // the two bad codes alone.
        assertEquals("Please enter Paytm KYC number", ((EditText) activity.findViewById(R.id.kyc_number)).getError().toString());

        submit("9876543210", "NOPE00");
        assertEquals("Refer code is wrong", ShadowToast.getTextOfLatestToast());
        // A code containing a dot is also refused with a toast. That makes two toasts in all, and
        // no user, binding or next screen is written.
        submit("9876543210", "XY.789");
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(value("users/" + CODE));
        assertNull(value("deviceid"));
        assertNull(nextStartedClass());

        // Once offline, even a valid submit opens NoInternet once and writes no user record.
        offline();
        submit("9876543210", "");
        assertEquals(".Activity.NoInternet", nextStartedClass());
        assertNull(nextStartedClass());
        assertNull(value("users/" + CODE));
    }
}
