/*
 * Acts on the training status read by RefreshDateLoader and runs on the main thread. Status 0
 * hides the loader, starts MmfslRepoModuleActivity and finishes HomeScreen. Otherwise, if the
 * stored fields_refresh_date_ value for clientRole equals the current
 * AppUtils.getCurrentMonthDate() value, refreshFieldsThenOpen runs. If the date differs, it is
 * stored first, then reloadFields, applyClientBranding and showRoleNotice run in that order.
 */
package app.inqueue;

import android.content.Intent;

import com.telvotia.app.yms.mvi.ui.mmfslrepomodule.MmfslRepoModuleActivity;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;

import util.AppUtils;
import util.PrefHelper;

class RefreshDateHandler implements Runnable {
    final RefreshDateLoader loader;
    final int status;

    RefreshDateHandler(RefreshDateLoader loader, int status) {
        this.loader = loader;
        this.status = status;
    }

    @Override
    public void run() {
        if (status == 0) {
            loader.fragment.hideLoading();
            Intent trainingIntent = new Intent(loader.fragment.hostContext,
                    MmfslRepoModuleActivity.class);
            ((HomeScreen) loader.fragment.hostContext).startActivity(trainingIntent);
            ((HomeScreen) loader.fragment.hostContext).finish();
        } else if (PrefHelper.getStringPref(AppConfig.getInstance(),
                "fields_refresh_date_" + loader.fragment.clientRole)
                .equalsIgnoreCase(AppUtils.getCurrentMonthDate())) {
            // Fields were already refreshed for the current date
            loader.fragment.refreshFieldsThenOpen(loader.firstArg, loader.secondArg);
        } else {
            // Storing the date before reloading means a stored value from an earlier date causes
            // one reload, and any later run on the same date goes to refreshFieldsThenOpen.
            PrefHelper.putStringPref(AppConfig.getInstance(),
                    "fields_refresh_date_" + loader.fragment.clientRole,
                    AppUtils.getCurrentMonthDate());
            loader.fragment.reloadFields(loader.firstArg, loader.secondArg);
            loader.fragment.applyClientBranding();
            loader.fragment.showRoleNotice();
        }
    }
}
