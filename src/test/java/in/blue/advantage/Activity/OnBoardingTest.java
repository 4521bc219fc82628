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
        Activity activity = start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
        assertTrue(activity.findViewById(R.id.sign_in_button).isShown());
        System.out.println(launcher.activityInfo.name + " is up, showing its sign-in button");
    }

    private onBoarding signInThroughGoogle(Intent result) {
        onBoarding activity = start(onBoarding.class, null);
        activity.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        idle();
        return activity;
    }

    @Test
    public void newDeviceOpensRegistration() {
        signInThroughGoogle(signInResult(idToken("uid-" + CODE, "asha@example.com")));
        assertEquals(".Activity.GetKycNumber", nextStartedClass());
        assertEquals("asha@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
