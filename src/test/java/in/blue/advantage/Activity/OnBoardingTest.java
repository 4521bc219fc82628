/*
 * Robolectric tests of the Google sign-in screen: the launcher check, routing after a successful
 * sign-in according to which email is bound to this device under deviceid, and failed sign-ins.
 * signInThroughGoogle starts onBoarding, taps the sign-in button, and feeds the given Intent back
 * as the RESULT_OK result of the activity that the click started. It then drains pending work.
 */
package in.blue.advantage.Activity;

import static in.blue.advantage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

import in.blue.advantage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** The start: the manifest's launcher activity comes up with its sign-in button. */
    @Test
    public void launcherShowsSignIn() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        ResolveInfo launcher = context().getPackageManager().queryIntentActivities(main, 0).get(0);
        // The launcher is resolved from the manifest rather than named, so the test follows
        // whichever activity is declared as the launcher.
        Activity activity = start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
        assertTrue(activity.findViewById(R.id.sign_in_button).isShown());
        System.out.println(launcher.activityInfo.name + " is up, showing its sign-in button");
    }

    private onBoarding signInThroughGoogle(Intent result) {
        onBoarding activity = start(onBoarding.class, null);
        activity.findViewById(R.id.sign_in_button).performClick();
        // nextStarted is the intent the sign-in click started; returning the result to it stands
        // in for that activity finishing.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK, result);
        idle();
        return activity;
    }

    @Test
    public void signInRoutesByTheDeviceBinding() {
        Intent asha = signInResult(idToken("uid-" + CODE, "asha@example.com"));
        // With no binding for this device yet, a new account goes to GetKycNumber and stays signed
        // in to Firebase.
        signInThroughGoogle(asha);
        assertEquals(".Activity.GetKycNumber", nextStartedClass());
        assertEquals("asha@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        put("deviceid", DEVICE, "asha@example.com");
        // A binding to the same email goes straight to Home.
        signInThroughGoogle(asha);
        assertEquals(".Activity.Home", nextStartedClass());

        put("deviceid", DEVICE, "ravi@example.com");
        // A binding to another email shows a toast, starts nothing and signs the account out
        // again.
        signInThroughGoogle(asha);
        assertEquals("Another account exist on this device!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedClass());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void failedSignInsStayHere() {
        // A status extra carrying SIGN_IN_CANCELLED is read as a failed sign-in.
        signInThroughGoogle(new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertEquals("something went wrong!!!", ShadowToast.getTextOfLatestToast());

        // A result whose token cannot be used fails at the Firebase step with "Failed" and starts
        // nothing.
        signInThroughGoogle(signInResult("not-a-token"));
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedClass());

        offline();
        onBoarding activity = start(onBoarding.class, null);
        activity.findViewById(R.id.sign_in_button).performClick();
        // Connectivity is checked on the tap, before any sign-in activity starts, so nextStarted
        // is null.
        assertEquals("Connect to internet nd try again!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
