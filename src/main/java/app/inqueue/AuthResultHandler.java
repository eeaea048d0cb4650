/*
 * Connects the login dialog back to YmsLoaderFragment: a submit shows progress and calls
 * loginClient with the arguments kept by AuthCallback, while cancel hides the loader and finishes
 * the HomeScreen host.
 */
package app.inqueue;

import android.view.View;

import com.telvotia.app.yms.screen.HomeScreen;

import app.dialogs.CommonDialog;
import app.network.NetworkUtils;
import util.AppUtils;

class AuthResultHandler implements CommonDialog.OnLoginListener {
    final AuthCallback callback;

    AuthResultHandler(AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoginSubmitted(String loginId, String password) {
        // Without a network the dialog stays open with no progress shown, and only a snackbar
        // reports it.
        if (NetworkUtils.isNetworkAvailable(callback.fragment.hostContext)) {
            callback.fragment.dialog.setProgressVisibility(View.VISIBLE);
            callback.fragment.loginClient(loginId, password, callback.firstArg, callback.secondArg);
        } else {
            AppUtils.showNetworkErrorSnackbar(callback.fragment.hostContext);
        }
    }

    @Override
    public void onCancel() {
        callback.fragment.hideLoading();
        ((HomeScreen) callback.fragment.hostContext).finish();
    }
}
