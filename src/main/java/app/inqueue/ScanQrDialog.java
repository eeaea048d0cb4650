/*
 * Shows a bottom sheet dialog with the scanqr_dialog layout, sized to 80% of the screen height and
 * held in the expanded state. Sizing happens in an on-show listener added in onCreateDialog, which
 * hands the shown dialog to setupBottomSheet. onAttach requires the host context to implement
 * PaymentStatusListener and keeps it until onDetach clears it.
 */
package app.inqueue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import base.BaseBottomSheetDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telvotia.app.yms.R;

public class ScanQrDialog extends BaseBottomSheetDialogFragment {

    private PaymentStatusListener listener;


    /**
     * Reads the display height through the context cast to Activity, so this only works while
     * attached to an Activity. It returns 80% truncated to an int, e.g. 2000 px gives 1600.
     */
    private int getMaxHeight() {
        int maxHeight;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        maxHeight = (int) (displayMetrics.heightPixels * 0.80);
        return maxHeight;
    }

    public interface PaymentStatusListener {

    }

    public static ScanQrDialog newInstance() {
        ScanQrDialog scanQrDialog = new ScanQrDialog();
        return scanQrDialog;
    }

    /**
     * Looks up the Material container with id design_bottom_sheet inside the dialog, gives it the
     * fixed height and expands it. The callback re-expands the sheet whenever dragging begins.
     */
    private void setupBottomSheet(final BottomSheetDialog dialog) {
        final FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        final ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        final int maxHeight = getMaxHeight();
        // The height is changed only when the container already has layout params; setLayoutParams
        // is called either way.
        if (layoutParams != null) {
            layoutParams.height = maxHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Keep the sheet expanded when the user starts dragging it
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Setup waits for onShow so that the sheet container is looked up once the dialog is
        // showing.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The cast needs the base class dialog to be a BottomSheetDialog; any other type
                // throws ClassCastException.
                BottomSheetDialog dialogInterface1 = (BottomSheetDialog) dialogInterface;
                setupBottomSheet(dialogInterface1);
            }
        });
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // RuntimeException naming the context.
        if (!(context instanceof PaymentStatusListener)) {
            throw new RuntimeException(context.toString() + " must implement PaymentStatusListener");
        }
        listener = (PaymentStatusListener) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scanqr_dialog, container, false);
    }


}
