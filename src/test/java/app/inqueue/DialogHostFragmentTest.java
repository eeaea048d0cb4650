/*
 * Shows that DialogHostFragment displays the very dialog it was given through setDialog, once the
 * fragment is shown and the main looper has run.
 */
package app.inqueue;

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

@RunWith(RobolectricTestRunner.class)
public class DialogHostFragmentTest {

    @Test
    public void showsTheDialogItWasHanded() {
        // A plain FragmentActivity is enough as host, since only its fragment manager is needed.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Vehicle released").create();
        DialogHostFragment host = new DialogHostFragment();
        host.setDialog(dialog);

        host.show(activity.getSupportFragmentManager(), "host");
        // The show transaction and the dialog's display are posted to the main looper, so they
        // take effect only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame checks that the fragment exposes the given instance, not a dialog it built
        // itself.
        assertSame(dialog, host.getDialog());
        assertTrue(dialog.isShowing());
    }
}
