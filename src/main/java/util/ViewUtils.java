/*
 * Static helpers that set view visibility. Show, hide and swap use INVISIBLE, which keeps the
 * hidden view's space in the layout. The login and OTP switches use GONE, so the hidden form gives
 * up its space.
 */
package util;

import android.view.View;

/**
 * Visibility switches shared by the login, in-queue and exit-form screens.
 */
public class ViewUtils {

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static void swapVisibility(View show, View hide) {
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.INVISIBLE);
    }

    public static void switchViews(View show, View hide) {
        // Behaves exactly like swapVisibility.
        swapVisibility(show, hide);
    }

    public static void showLoginForm(View otpForm, View loginForm) {
        otpForm.setVisibility(View.GONE);
        loginForm.setVisibility(View.VISIBLE);
    }

    public static void showOtpForm(View loginForm, View otpForm) {
        loginForm.setVisibility(View.GONE);
        otpForm.setVisibility(View.VISIBLE);
    }

    public static void clearContent(View view) {
        hideView(view);
    }

    public static void clearViews(View view) {
        hideView(view);
    }
}
