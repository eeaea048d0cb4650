/*
 * Runs DialogHostFragment under Robolectric. One test hands it a dialog through setDialog before
 * show and expects that same dialog to be shown. The other recreates the activity and expects the
 * restored host, which no longer holds a dialog, to leave the fragment manager.
 */
package app.inqueue;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogHostFragmentTest {

    @Test
    public void showsTheDialogItWasHanded() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Vehicle released").create();
        DialogHostFragment host = new DialogHostFragment();
        host.setDialog(dialog);

        host.show(activity.getSupportFragmentManager(), "host");
        // show only commits a fragment transaction; idling the main looper runs it, so the dialog
        // is actually showing before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(dialog, host.getDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aHostRecreatedWithoutItsDialogRemovesItself() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        DialogHostFragment host = new DialogHostFragment();
        host.setDialog(new AlertDialog.Builder(controller.get()).setMessage("Vehicle released").create());
        host.show(controller.get().getSupportFragmentManager(), "host");
        shadowOf(Looper.getMainLooper()).idle();

        // Recreation rebuilds the activity and its fragments from saved state, so the new host
        // never gets setDialog and must remove itself from under the tag "host".
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("host"));
    }
}
