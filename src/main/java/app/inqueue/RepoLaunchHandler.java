/*
 * Main-thread step after RepoLaunchLoader. A training status of 0 hides the loader, starts
 * MmfslRepoModuleActivity and finishes the HomeScreen host. Any other status updates the host menu
 * for the role and continues with navigateAfterLogin using the carried arguments. No refresh-date
 * check is made here.
 */
package app.inqueue;

import android.content.Intent;

import com.telvotia.app.yms.mvi.ui.mmfslrepomodule.MmfslRepoModuleActivity;
import com.telvotia.app.yms.screen.HomeScreen;

class RepoLaunchHandler implements Runnable {
    final RepoLaunchLoader loader;
    final int status;

    RepoLaunchHandler(RepoLaunchLoader loader, int status) {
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
        } else {
            ((HomeScreen) loader.fragment.hostContext).updateMenuForRole();
            loader.fragment.navigateAfterLogin(loader.firstArg, loader.secondArg);
        }
    }
}
