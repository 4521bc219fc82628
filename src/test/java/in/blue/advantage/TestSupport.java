package in.blue.advantage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Seeds the stand-ins through their own API and plays the parts of the host and of Play services. */
public final class TestSupport {

    public static final String DEVICE = "device-1";
    /** The refer code of the user that {@link #signIn} signs in: the last six characters of the uid. */
    public static final String CODE = "ABC123";

    /** A fresh database and auth state, this device's ANDROID_ID, and Picasso's provider. */
    public static void reset() throws Exception {
        // Clears the private static field named instance, so the next getInstance builds an empty
        // tree and a signed-out user; renaming that field makes this throw NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // Registers Picasso's provider, which is where Picasso.get() takes its context from.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A Google ID token whose claims name the user; the stand-in reads them without a signature check. */
    public static String idToken(String uid, String email) {
        // The uid and email go into the JSON unescaped, so they must hold no quote or backslash.
        String claims = "{\"sub\":\"" + uid + "\",\"email\":\"" + email + "\",\"name\":\"Asha\"}";
        // URL-safe and unpadded, as ID token parts are; the reader splits on dots and decodes only
        // the middle part.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /** Signs in the user "uid-" + CODE, asha@example.com, as onBoarding would. */
    public static void signIn() {
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential(idToken("uid-" + CODE, "asha@example.com"), null));
        // Auth-state listeners are posted to the main looper; this runs them before returning.
        idle();
    }

    /** What Play services hands back after a successful Google sign-in. */
    public static Intent signInResult(String idToken) {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 3, idToken, false);
        SafeParcelWriter.writeString(parcel, 4, "asha@example.com", false);
        SafeParcelWriter.writeLong(parcel, 8, Long.MAX_VALUE / 1000);
        SafeParcelWriter.writeString(parcel, 9, "obfuscated", false);
        SafeParcelWriter.writeTypedList(parcel, 10, new ArrayList<Scope>(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds so that createFromParcel reads from the header just written, not from the end.
        parcel.setDataPosition(0);
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.CREATOR.createFromParcel(parcel));
    }

    /** Writes key, value, key, value... under path, as the app's operator or an earlier run would. */
    public static void put(String path, Object... keysAndValues) {
        // An odd number of arguments throws ArrayIndexOutOfBoundsException, and a key that is not
        // a String throws ClassCastException. A null value removes that child; a key with slashes
        // writes deeper.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseDatabase.getInstance().getReference(path).updateChildren(map);
        idle();
    }

    /** The operator's values, and the signed-in user registered with a balance and counters of task1. */
    public static void seedUser(String balance) {
        put("values", "taskpoints", "10", "referpoints", "5", "minimumwithdraw", "50");
        put("users/" + CODE, "name", "Asha", "kycnumber", "9876543210", "balance", balance, "totalwithdrawn", "0",
                "date", today());
        put("users/" + CODE + "/completedtaskinfo/task1", "impression", "0", "click", "0", "download", "0");
    }

    /** Today as the app stores dates. */
    public static String today() {
        // Eight digits: day, month, then the four-digit year, in the default time zone.
        return new SimpleDateFormat("ddMMyyyy").format(new Date());
    }

    public static Object value(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The value arrives on the main looper, so without this the method returns null. An absent
        // path also gives null, and a node gives a HashMap.
        idle();
        return value[0];
    }

    public static void offline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the app started last, or null. */
    public static Intent nextStarted() {
        // Takes the intent off Robolectric's record, so each started activity is returned once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String nextStartedClass() {
        Intent intent = nextStarted();
        // A class under the app's package comes back with that prefix dropped, so it starts with a
        // dot.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    /** The views under root that show text. */
    public static ArrayList<View> withText(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches visible views whose text contains text, ignoring case.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /** Lays the list out on a 480 x 800 screen, so that its rows exist. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through resume; idling then delivers the database and auth
        // events it registered for.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
