/*
 * Reads the training status for the fragment's clientRole from its database on whatever thread
 * runs it, then posts a RefreshDateHandler with that status, firstArg and secondArg to the main
 * thread.
 */
package app.inqueue;

import threading.ThreadUtils;

class RefreshDateLoader implements Runnable {
    final YmsLoaderFragment fragment;
    final int firstArg;
    final int secondArg;

    RefreshDateLoader(YmsLoaderFragment fragment, int firstArg, int secondArg) {
        this.fragment = fragment;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        int status = fragment.database.getClientTrainingStatus(fragment.clientRole);
        ThreadUtils.runOnMainThread(new RefreshDateHandler(this, status));
    }
}
