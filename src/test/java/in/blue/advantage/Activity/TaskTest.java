/*
 * Robolectric tests of the task flow: TaskActivity's list, TaskView's counts and start button, and
 * AdActivity crediting a view. Each test seeds balance "20", task1 details needing 2 impressions
 * and no clicks or downloads, and 1 impression already done on task1. One more view therefore
 * completes task1.
 */
package in.blue.advantage.Activity;

import static in.blue.advantage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.blue.advantage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Before
    public void setUp() throws Exception {
        reset();
        signIn();
        seedUser("20");
        put("task/taskdetails/task1", "impression", "2", "click", "0", "download", "0");
        put("users/" + CODE + "/completedtaskinfo/task1", "impression", "1");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void taskListHasOneRowPerTaskAndOpensTheTappedOne() {
        put("task/taskcount", "count", "3");
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class).setup();
        TaskActivity activity = controller.get();
        idle();
        // Runs main-looper work posted up to 3 seconds ahead, so TaskActivity's delayed steps
        // finish before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        layOut(list);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Task 2", ((TextView) second.findViewById(R.id.task_name)).getText().toString());
        second.performClick();

        TaskView taskView = start(TaskView.class, nextStarted());
        // The second row sends the zero-based "1", and TaskView shows task2 for it.
        assertEquals("1", taskView.getIntent().getStringExtra("position"));
        put("task/taskdetails/task2", "impression", "4", "click", "0", "download", "0");
        // task2's data are written after TaskView opened and still appear, so TaskView follows
        // later changes.
        assertEquals("4", text(taskView, R.id.remaining_imp));

        controller.destroy();
        put("task/taskcount", "count", "4");
        // After destroy, changing the count to 4 leaves the adapter at 3 rows.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void taskViewHidesStartForAMissingTaskAndStopsListeningWhenClosed() {
        ActivityController<TaskView> controller =
                Robolectric.buildActivity(TaskView.class, new Intent().putExtra("position", "4")).setup();
        idle();
        // Position "4" refers to task5, which has no data, so start is hidden. After destroy,
        // adding task5 leaves remaining_imp empty.
        assertEquals(View.GONE, controller.get().findViewById(R.id.startBtn).getVisibility());
        controller.destroy();
        put("task/taskdetails/task5", "impression", "3", "click", "0", "download", "0");
        assertEquals("", text(controller.get(), R.id.remaining_imp));
    }

    @Test
    public void taskViewShowsTheCountsAndStartsTheAdTask() {
        TaskView taskView = start(TaskView.class, new Intent().putExtra("position", "0"));
        assertEquals("2", text(taskView, R.id.remaining_imp));
        assertEquals("1", text(taskView, R.id.completed_imp));
        assertEquals("0", text(taskView, R.id.completed_clk));
        taskView.findViewById(R.id.startBtn).performClick();
        Intent ad = nextStarted();
        assertEquals(".Activity.AdActivity", ad.getComponent().getShortClassName());
        // The extras are task number 1 (position 0 plus 1), 1 view done, and 1 remaining view (2
        // needed minus 1 done). No clicks remain.
        assertEquals(1, ad.getExtras().getInt("tasknumber"));
        assertEquals(1, ad.getExtras().getInt("viewcount"));
        assertEquals(1, ad.getExtras().getInt("remainView"));
        assertEquals(0, ad.getExtras().getInt("remainClk"));

        put("users/" + CODE + "/completedtaskinfo/task1", "impression", "2");
        // When completed impressions reach the required 2, the start button hides.
        assertEquals(View.GONE, taskView.findViewById(R.id.startBtn).getVisibility());
    }

    @Test
    public void closingTheAdCreditsAViewAndCompletesTheTaskOnce() throws Exception {
        TaskView taskView = start(TaskView.class, new Intent().putExtra("position", "0"));
        taskView.findViewById(R.id.startBtn).performClick();
        Intent adTask = nextStarted();
        // A first AdActivity is set up and destroyed. The single toast and the single credit below
        // show that it adds nothing when the second one completes the task.
        Robolectric.buildActivity(AdActivity.class, adTask).setup().destroy();
        AdActivity activity = start(AdActivity.class, adTask);

        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        Thread.sleep(5);
        withText(ad.getWindow().getDecorView(), "Close").get(0).performClick();
        idle();
        assertFalse(ad.isShowing());
        assertEquals("2", value("users/" + CODE + "/completedtaskinfo/task1/impression"));
        assertEquals("Task Completed!!!", ShadowToast.getTextOfLatestToast());
        // Completing task1 moves the balance from 20 to 30.
        assertEquals("30", value("users/" + CODE + "/balance"));

        // A later, unrelated write to the user must not credit again: the balance stays 30 and
        // only one toast was shown.
        put("users/" + CODE, "name", "Asha K");
        assertEquals("30", value("users/" + CODE + "/balance"));
        assertEquals(1, ShadowToast.shownToastCount());

        // fab_ad goes back to TaskView with the same zero-based position "0".
        activity.findViewById(R.id.fab_ad).performClick();
        Intent back = nextStarted();
        assertEquals(".Activity.TaskView", back.getComponent().getShortClassName());
        assertEquals("0", back.getStringExtra("position"));
    }

    @Test
    public void reopeningACompletedTaskCreditsNothing() {
        put("users/" + CODE + "/completedtaskinfo/task1", "impression", "2");
        // task1 is already at its 2 impressions, so a new AdActivity credits nothing and the
        // balance stays 20.
        start(AdActivity.class, new Intent().putExtra("tasknumber", 1).putExtra("viewcount", 2)
                .putExtra("remainView", 0).putExtra("remainClk", 0).putExtra("remainDnld", 0));
        assertEquals("20", value("users/" + CODE + "/balance"));
    }
}
