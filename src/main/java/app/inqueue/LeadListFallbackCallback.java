/*
 * Same listener shape as LeadListCallback, but a success response goes to LeadListResponseTask,
 * which rebuilds the fragment's lead list and stored requests. An error shows a toast and then
 * calls the fragment's updateEmptyState.
 */
package app.inqueue;

import org.json.JSONObject;

import app.network.JsonRequestTask;
import threading.ThreadUtils;
import util.AppUtils;

class LeadListFallbackCallback implements JsonRequestTask.JsonResponseListener {
        final InQueueFragment fragment;
        /**
         * Passed by LeadListResponseTask to deleteRequestsByTypeAndStatus and insertFullRequest.
         */
        final boolean refresh;
        LeadListFallbackCallback(InQueueFragment fragment, boolean refresh) { this.fragment = fragment; this.refresh = refresh; }
        @Override
        public void onSuccess(JSONObject response) {
            ThreadUtils.runInBackground(new LeadListResponseTask(this, response));
        }
        @Override
        public void onError(String error) {
            AppUtils.showToastText(fragment.context, error);
            fragment.updateEmptyState();
        }
    }
