/*
 * Reads the training status for the fragment's clientRole from its database on the calling thread,
 * then posts a RepoLaunchHandler with that status, firstArg and secondArg to the main thread.
 */
package app.inqueue;

import threading.ThreadUtils;

class RepoLaunchLoader implements Runnable {
    final YmsLoaderFragment fragment;
    final int firstArg;
    final int secondArg;

    RepoLaunchLoader(YmsLoaderFragment fragment, int firstArg, int secondArg) {
        this.fragment = fragment;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        int status = fragment.database.getClientTrainingStatus(fragment.clientRole);
        ThreadUtils.runOnMainThread(new RepoLaunchHandler(this, status));
    }
}
