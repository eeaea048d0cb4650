/*
 * Sends one JSON request through a process-wide Volley queue and hands the resulting JSON object
 * to a JsonResponseListener. It can encrypt the outgoing body and decrypt the reply with
 * AesCipher. The body is either a params map or a caller-built JSONObject, chosen by the
 * constructor through bodyType. onPreExecute shows the progress HUD, doInBackground builds and
 * enqueues the request, and Volley's listeners hide the HUD and call onSuccess or onError.
 * onPostExecute does no work because the task ends as soon as the request is queued.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import tasks.AsyncTaskBase;
import app.crypto.AesCipher;
import app.dialogs.ProgressHud;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import util.AppUtils;
import util.PrefHelper;

public class JsonRequestTask extends AsyncTaskBase<Void, String, Void> {
    private HashMap<String, String> params;
    private Context context;
    /**
     * encrypt wraps the outgoing body and decrypt unwraps the reply's "data" field. They are
     * independent, so a request may use either, both or neither.
     */
    private boolean showProgress, encrypt, decrypt;
    private ProgressHud progressDialog;
    private JsonResponseListener listener;
    // request method: 0 = GET, 1 = POST
    private int method, bodyType;
    /**
     * Used only when bodyType is 1. The map constructors leave it null and set bodyType 0, so
     * params are sent instead.
     */
    private JSONObject jsonBody;
    /**
     * Every constructor overwrites url, but this initializer still runs first and calls
     * NativeLib.getAppBaseUrl(1) on every construction.
     */
    private String url = NativeLib.getAppBaseUrl(1);

    /**
     * The five constructors differ only in where url comes from and which body is used: either an
     * explicit baseUrl plus route, or the "base_url" preference plus route. Omitting showProgress
     * means the HUD is shown.
     */
    public JsonRequestTask(Context context, boolean showProgress, JsonResponseListener listener,
                           HashMap<String, String> params, String baseUrl, String route,
                           String httpMethod, boolean encrypt, boolean decrypt) {
        this.context = context;
        this.url = baseUrl + route;
        this.showProgress = showProgress;
        this.params = params;
        this.bodyType = 0;
        this.encrypt = encrypt;
        this.decrypt = decrypt;
        // Values match Volley's Request.Method: exact "POST" is 1 and anything else is GET. A null
        // httpMethod throws NullPointerException from the switch.
        switch (httpMethod) {
            case "POST":
                method = 1;
                break;
            default:
                method = 0;
                break;
        }
        this.listener = listener;
    }

    public JsonRequestTask(Context context, JsonResponseListener listener,
                           HashMap<String, String> params, String baseUrl, String route,
                           String httpMethod, boolean encrypt, boolean decrypt) {
        this.context = context;
        this.url = baseUrl + route;
        this.showProgress = true;
        this.params = params;
        this.bodyType = 0;
        this.encrypt = encrypt;
        this.decrypt = decrypt;
        switch (httpMethod) {
            case "POST":
                method = 1;
                break;
            default:
                method = 0;
                break;
        }
        this.listener = listener;
    }

    public JsonRequestTask(Context context, boolean showProgress, JsonResponseListener listener,
                           HashMap<String, String> params, String route,
                           String httpMethod, boolean encrypt, boolean decrypt) {
        this.context = context;
        // The stored base url is read at construction time, so a later change to the "base_url"
        // preference does not affect this task.
        this.url = PrefHelper.getStringPref(AppConfig.getInstance(), "base_url") + route;
        this.showProgress = showProgress;
        this.params = params;
        this.bodyType = 0;
        this.encrypt = encrypt;
        this.decrypt = decrypt;
        switch (httpMethod) {
            case "POST":
                method = 1;
                break;
            default:
                method = 0;
                break;
        }
        this.listener = listener;
    }

    public JsonRequestTask(Context context, JsonResponseListener listener,
                           HashMap<String, String> params, String route,
                           String httpMethod, boolean encrypt, boolean decrypt) {
        this.context = context;
        this.url = PrefHelper.getStringPref(AppConfig.getInstance(), "base_url") + route;
        this.showProgress = true;
        this.params = params;
        this.bodyType = 0;
        this.encrypt = encrypt;
        this.decrypt = decrypt;
        switch (httpMethod) {
            case "POST":
                method = 1;
                break;
            default:
                method = 0;
                break;
        }
        this.listener = listener;
    }

    public JsonRequestTask(Context context, boolean showProgress, JsonResponseListener listener,
                           JSONObject jsonBody, String baseUrl, String route, String httpMethod,
                           boolean encrypt, boolean decrypt) {
        this.context = context;
        this.url = baseUrl + route;
        this.showProgress = showProgress;
        this.jsonBody = jsonBody;
        this.bodyType = 1;
        this.encrypt = encrypt;
        this.decrypt = decrypt;
        switch (httpMethod) {
            case "POST":
                method = 1;
                break;
            default:
                method = 0;
                break;
        }
        this.listener = listener;
    }

    public interface JsonResponseListener {
        void onSuccess(JSONObject response);

        void onError(String error);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) progressDialog = ProgressHud.show(context, "", true, false);
    }

    /**
     * Dismisses only when the dialog's base context is not a finishing or destroyed Activity,
     * since dismissing a dialog whose window is gone can throw. In every case progressDialog is
     * cleared, so a second call does nothing.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                Context context = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismissDialog();
                    }
                } else {
                    dismissDialog();
                }
            }
            progressDialog = null;
        }
    }

    /**
     * Any exception from dismiss is swallowed so a failing HUD never stops the listener from being
     * called.
     */
    private void dismissDialog() {
        try {
            progressDialog.dismiss();
        } catch (final Exception ignored) {
        } finally {
            progressDialog = null;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        sendRequest();
        return null;
    }

    private static RequestQueue sharedQueue;

    /**
     * One lazily created queue shared by every JsonRequestTask, separate from FormRequestTask's
     * queue. It is synchronized so concurrent first calls build only one, and it is built on the
     * application context so it does not hold an Activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext(), new ClientHttpStack());
        }
        return sharedQueue;
    }

    private void sendRequest() {
        try {
            long startTime = System.nanoTime();
            RequestQueue requestQueue = getRequestQueue(context);
            JSONObject object;
            if(bodyType == 1){
                object = jsonBody;
            }else{
                object = new JSONObject(params);
            }
            if(encrypt){
                // When bodyType is 1, object is the caller's jsonBody, so this adds the "hrx_amb"
                // date-time field to the caller's own object before it is encrypted.
                object.put("hrx_amb", AppUtils.getCurrentDateTimeFull());
                String data = AesCipher.encrypt(object.toString(), "AES_KEY_PLACEHOLDER", 256);
                // The plain body is replaced by a new object whose only field is "data", holding
                // the cipher text. The server receives {"data": ...} rather than the original
                // fields.
                object = new JSONObject();
                object.put("data", data);
            }
            // JsonObjectRequest sends the object as a JSON body and parses the reply as a JSON
            // object. A reply that is not an object arrives as a ParseError in the error listener.
            Request<JSONObject> request = new JsonObjectRequest(method, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (showProgress) hideProgress();
                            try {
                                JSONObject resp;
                                if(decrypt) {
                                    // A reply without a "data" field still goes to decrypt. Any
                                    // exception from decryption or from parsing its output is
                                    // reported as "Parser Error".
                                    String jsonResp = AesCipher.decrypt(response.optString("data"), "AES_KEY_PLACEHOLDER", 256);
                                    resp = new JSONObject(jsonResp);
                                }else{
                                    resp = response;
                                }
                                long endTime = System.nanoTime();
                                long duration = endTime - startTime;
                                // An empty object such as {} counts as a failure, so onSuccess
                                // always receives at least one key.
                                if (resp.keys().hasNext()) {
                                    listener.onSuccess(resp);
                                } else {
                                    listener.onError("Parser Error");
                                }
                            } catch (JSONException | StringIndexOutOfBoundsException | ArrayIndexOutOfBoundsException pe) {
                                pe.printStackTrace();
                                listener.onError("Parser Error");
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onError("Parser Error");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (showProgress) hideProgress();
                    error.printStackTrace();
                    String message = "Poor internet connection, make sure your internet connectivity properly";
                    // Volley's NoConnectionError extends NetworkError, so it is tested before
                    // NetworkError. Timeouts, other network errors and unlisted types all keep the
                    // connection message set above.
                    if (error instanceof TimeoutError) {
                        // keeps the default message
                    } else if (error instanceof NoConnectionError) {
                        message = "No network connection try again";
                    } else if (error instanceof AuthFailureError) {
                        message = "AuthFailure error try again";
                    } else if (error instanceof ServerError) {
                        message = "Server error try again";
                    } else if (error instanceof NetworkError) {
                        // keeps the default message
                    } else if (error instanceof ParseError) {
                        message = "Parser error try again";
                    }
                    listener.onError(message);
                }
            });
            // The timeout starts at 80000 ms with up to 3 retries, and Volley grows it by timeout
            // times 2.0 per retry, giving 80 s, 240 s, 720 s and 2160 s.
            request.setRetryPolicy(new DefaultRetryPolicy(80000, 3, 2.0f));
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            if (showProgress) hideProgress();
            listener.onError("Parser Error in request");
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
