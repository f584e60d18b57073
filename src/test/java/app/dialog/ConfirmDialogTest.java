/*
 * Checks ConfirmDialog on the main activity: the "do not ask again" box, answers remembered per
 * Confirmation kind in preferences, and what happens when a dialog is cancelled or a second one of
 * the same kind is requested. Answers reach the tests through the callback given to the
 * constructor and are collected into a list, while tearDown joins worker threads before resetting
 * shared state.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.model.Confirmation;
import app.prefs.AppPrefs;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;
import ccc71.bs.bs_activityTest;
import lib3c.ui.widgets.lib3c_check_box;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    @Test
    public void doNotAskAgainRemembersTheAnswer() {
        bs_activity activity = bs_activityTest.start();
        // The test menu item asks for confirmation before starting its activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_test));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // the default buttons style gives the buttons the theme's primary text colour
        TypedArray primary = activity.getApplicationContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        assertEquals(primary.getColor(0, 0), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());

        lib3c_check_box doNotAsk = TestSupport.find(dialog.getWindow().getDecorView(), lib3c_check_box.class);
        doNotAsk.setChecked(true);
        // With the box checked, Cancel is disabled, so only a yes can be remembered.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
        // OK is enabled after the countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, which starts the activity and saves the
        // answer.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // The answer is stored under "YesNo_Ask_" plus the kind's ordinal.
        assertFalse(AppPrefs.getPrefs().getBoolean("YesNo_Ask_" + Confirmation.WARNING_TEST_FEATURE.ordinal(), true));

        // asked again: no dialog, the remembered yes goes straight on
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_test));
        // The latest dialog is still the first one, so no new dialog was shown.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rememberedAnswersAreKeptPerKindUntilCleared() {
        bs_activity activity = bs_activityTest.start();
        ArrayList<Boolean> answers = new ArrayList<>();
        ConfirmDialog.saveAskPreference(Confirmation.DELETE, false);
        ConfirmDialog.saveAskPreference(Confirmation.ROOT_REQUEST, true);

        // A kind with a remembered answer calls back at once with it and shows no dialog.
        new ConfirmDialog(activity, Confirmation.DELETE, "delete?", answers::add, true, false, false);
        new ConfirmDialog(activity, Confirmation.ROOT_REQUEST, "root?", answers::add, true, false, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[false, true]", answers.toString());
        assertFalse(AppPrefs.getPrefs().getBoolean("YesNo_Ask_-255", true));

        ConfirmDialog.clearAskPreference(Confirmation.DELETE);
        // Once cleared, the kind shows a dialog again, and the callback count stays at 2 until it
        // is answered.
        new ConfirmDialog(activity, Confirmation.DELETE, "delete?", answers::add, true, false, false);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, answers.size());
    }

    @Test
    public void aDialogClosedWithoutAnAnswerSaysNoAndTheSameKindIsShownOnce() {
        bs_activity activity = bs_activityTest.start();
        ArrayList<Boolean> answers = new ArrayList<>();

        ConfirmDialog first = new ConfirmDialog(activity, Confirmation.DELETE, "delete?", answers::add, true, false, false);
        ConfirmDialog second = new ConfirmDialog(activity, Confirmation.DELETE, "delete?", answers::add, true, false, false);
        // While a dialog of the same kind is open, a second one gets no dialog of its own.
        assertNull(second.dialog);

        // Cancelling counts as no and frees the kind, so the next request shows a dialog again.
        first.dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[false]", answers.toString());
        assertNotNull(new ConfirmDialog(activity, Confirmation.DELETE, "delete?", answers::add, true, false, false).dialog);
    }
}
