/*
 * Smoke tests for two development screens built straight through Robolectric with no server. One
 * checks the spinner's entries. The other checks that the Java variant shows the payment bottom
 * sheet fragment: not cancelable, payment type 1, already expanded, and sized to 80% of the screen
 * height.
 */
package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telvotia.app.yms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.inqueue.ScanQrDialog;

@RunWith(RobolectricTestRunner.class)
public class DevelopmentActivityTest {

    @Test
    public void spinnerScreenOffersItsThreeEntries() {
        DevelopmentActivity activity = Robolectric.buildActivity(DevelopmentActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner1);
        // The spinner holds exactly three entries, and the last of them, at index 2, is "three".
        assertEquals(3, spinner.getCount());
        assertEquals("three", spinner.getItemAtPosition(2));
    }

    @Test
    public void paymentSheetOpensExpandedAtFourFifthsOfTheScreen() {
        DevelopmentActivityJava activity = Robolectric.buildActivity(DevelopmentActivityJava.class).setup().get();
        // Idling the main looper runs the fragment transaction and dialog show posted during
        // setup. Without it the tag lookup below can come back empty.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("PaymentDialogFragment");
        assertTrue(shown instanceof ScanQrDialog);
        ScanQrDialog sheet = (ScanQrDialog) shown;
        assertFalse(sheet.isCancelable());
        assertEquals(1, sheet.getArguments().getInt("paymenttype"));

        BottomSheetDialog dialog = (BottomSheetDialog) sheet.getDialog();
        assertTrue(dialog.isShowing());
        // design_bottom_sheet is the Material library's container view that holds the sheet's
        // content and carries its behavior.
        FrameLayout container = dialog.findViewById(R.id.design_bottom_sheet);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The expected height is computed the same way, truncated to int: a 1920 px tall screen
        // gives 1536.
        assertEquals((int) (screenHeight * 0.80), container.getLayoutParams().height);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(container);
        // The sheet must start fully expanded rather than collapsed to its peek height.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
    }
}
