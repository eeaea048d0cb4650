/*
 * Runs one task in three steps: onPreExecute synchronously on the caller's thread, doInBackground
 * on ThreadUtils' pool, then onPostExecute posted to the main thread with the result. Only
 * doInBackground must be implemented, and execute is final, so subclasses can't change this order.
 */
package tasks;

import threading.ThreadUtils;

/**
 * AsyncTask's lifecycle on ThreadUtils' shared background pool: onPreExecute on the calling thread,
 * doInBackground on the pool, onPostExecute on the main thread.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTaskBase<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the exception escapes on the pool thread and
                // onPostExecute is never posted.
                final Result result = doInBackground(params);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns at once, before the background work has started or finished.
        return this;
    }
}
