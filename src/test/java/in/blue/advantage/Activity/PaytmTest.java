/*
 * Robolectric tests of the withdrawal screen for a user seeded with balance "100", KYC number
 * 9876543210 and a minimum withdrawal of 50. transfer types an amount, taps transfer and drains
 * pending work. shows searches the window for a view with the given text, because these messages
 * are checked on screen rather than as toasts.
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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaytmTest {

    private Paytm activity;

    @Before
    public void setUp() throws Exception {
        reset();
        signIn();
        seedUser("100");
        activity = start(Paytm.class, null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void transfer(String amount) {
        ((EditText) activity.findViewById(R.id.et_withdraw_amount)).setText(amount);
        activity.findViewById(R.id.transferBtn).performClick();
        idle();
    }

    private boolean shows(String message) {
        return !withText(activity.getWindow().getDecorView(), message).isEmpty();
    }

    @Test
    public void withdrawalMovesTheAmountFromBalanceToRequest() {
        assertEquals("9876543210", text(R.id.tv_paytmnumber));
        assertEquals("100", text(R.id.tv_finalbalance));
        assertEquals("0", text(R.id.tv_withdraw));
        assertEquals("Minimum withdraw amount : \u20B9 50", text(R.id.tv_minimumWithdrawAmount));

        transfer("60");
        assertTrue(shows("Transfer request sent!!!"));
        // 100 minus 60 leaves "40", and totalwithdrawn grows from 0 to "60". The screen's balance
        // text updates too.
        assertEquals("40", value("users/" + CODE + "/balance"));
        assertEquals("60", value("users/" + CODE + "/totalwithdrawn"));
        assertEquals("40", text(R.id.tv_finalbalance));
        Map<?, ?> history = (Map<?, ?>) ((Map<?, ?>) value("users/" + CODE + "/paytmhistory")).values().iterator().next();
        assertEquals("60", history.get("amount"));
        Map<?, ?> request = (Map<?, ?>) ((Map<?, ?>) value("paytm/" + CODE)).values().iterator().next();
        assertEquals("60", request.get("amount"));
        assertEquals("9876543210", request.get("number"));
        // One withdrawal writes an entry under the user's paytmhistory and a request under
        // paytm/CODE, both with the same time string.
        assertEquals(history.get("time"), request.get("time"));
    }

    @Test
    public void transferWaitsForTheLimitsAndSeesItsOwnQuickSecondTap() {
        // With minimumwithdraw cleared and the screen restarted, the first transfer of 60 writes
        // no request.
        put("values", "minimumwithdraw", null);
        activity = start(Paytm.class, null);
        transfer("60");
        assertNull(value("paytm"));
        put("values", "minimumwithdraw", "50");
        // Once the limit is back, two taps with no idle between them still give exactly one
        // request and one deduction.
        activity.findViewById(R.id.transferBtn).performClick();
        activity.findViewById(R.id.transferBtn).performClick();
        idle();
        assertEquals(1, ((Map<?, ?>) value("paytm/" + CODE)).size());
        assertEquals("40", value("users/" + CODE + "/balance"));
        assertEquals("60", value("users/" + CODE + "/totalwithdrawn"));
    }

    @Test
    public void refusesAnEmptyTooSmallOrTooLargeAmount() {
        transfer("");
        assertEquals("Please enter Amount!", ((EditText) activity.findViewById(R.id.et_withdraw_amount)).getError().toString());
        // 40 is below the minimum of 50, and 150 is above the balance of 100. Each case shows its
        // message and leaves balance, history and requests untouched.
        transfer("40");
        assertTrue(shows("Minimum withdraw amount is \u20B9 50"));
        transfer("150");
        assertTrue(shows("You've insufficient balance!!!"));
        assertEquals("100", value("users/" + CODE + "/balance"));
        assertNull(value("users/" + CODE + "/paytmhistory"));
        assertNull(value("paytm"));
    }
}
