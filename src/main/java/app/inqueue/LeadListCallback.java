/*
 * Receives the result of a JSON lead-list request. A success response goes to LeadListParseTask
 * through ThreadUtils.runInBackground, and an error string is shown as a toast.
 */
package app.inqueue;

import org.json.JSONObject;

import app.network.JsonRequestTask;
import threading.ThreadUtils;
import util.AppUtils;

class LeadListCallback implements JsonRequestTask.JsonResponseListener {
        final InQueueFragment fragment;
        /**
         * Forwarded by LeadListParseTask to insertFullRequest for every parsed lead.
         */
        final boolean refresh;
        LeadListCallback(InQueueFragment fragment, boolean refresh) { this.fragment = fragment; this.refresh = refresh; }
        @Override
        public void onSuccess(JSONObject response) {
            ThreadUtils.runInBackground(new LeadListParseTask(this, response));
        }
        @Override
        public void onError(String error) {
            AppUtils.showToastText(fragment.context, error);
        }
    }
