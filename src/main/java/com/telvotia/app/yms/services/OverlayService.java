/*
 * The service is started, not bound. Each start intent carries SHOW or HIDE, and the single
 * TextView in overlayView is its only UI state. SHOW adds that view at the top of the screen. HIDE
 * removes it and ends the service. onDestroy removes it too, in case the service stops another
 * way.
 */
package com.telvotia.app.yms.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows a notice over the screen while SplashScreen's storage permission dialog is up: the
 * intent action "SHOW" adds it, "HIDE" removes it and stops the service. Nothing is shown while
 * the app may not draw over other apps.
 */
public class OverlayService extends Service {

    private WindowManager windowManager;
    private TextView overlayView;

    @Override
    public IBinder onBind(Intent intent) {
        // Start intents are the only way in; binding yields nothing.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A redelivered or restarted start can bring a null intent; it then matches neither action
        // and changes nothing.
        String action = intent != null ? intent.getAction() : null;
        if ("SHOW".equals(action)) {
            showOverlay();
        } else if ("HIDE".equals(action)) {
            hideOverlay();
            stopSelf();
        }
        // Not recreated after being killed, so the overlay does not come back on its own.
        return START_NOT_STICKY;
    }

    private void showOverlay() {
        // A repeated SHOW adds no second view. From Android M on, the draw-over-apps grant is
        // checked first; before M no runtime grant exists.
        if (overlayView != null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))) {
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        overlayView = new TextView(this);
        overlayView.setText("Please allow the storage permission to continue");
        overlayView.setTextColor(Color.WHITE);
        overlayView.setBackgroundColor(Color.BLACK);
        overlayView.setPadding(24, 24, 24, 24);

        // From Android O on, app overlays must use TYPE_APPLICATION_OVERLAY; older releases take
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable and not touchable, so keys and touches pass through to the permission
        // dialog beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(overlayView, params);
    }

    private void hideOverlay() {
        if (overlayView != null) {
            // Cleared after removal, so a second HIDE or the later onDestroy does not remove the
            // view twice.
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }

    @Override
    public void onDestroy() {
        hideOverlay();
        super.onDestroy();
    }
}
