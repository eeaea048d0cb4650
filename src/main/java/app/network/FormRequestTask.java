/*
 * Sends a form request through one Volley queue shared by every instance, then hands the listener
 * either a JSONObject or an error message. The constructor fixes the URL, parameters and Volley
 * method code. onPreExecute shows a ProgressHud. doInBackground only builds and enqueues the
 * request, so it returns before any response arrives. Volley's response or error callback later
 * dismisses the HUD and calls the listener.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.AsyncTaskBase;
import app.dialogs.ProgressHud;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class FormRequestTask extends AsyncTaskBase<Void, String, Void> {
    private HashMap<String, String> params;
    private Context context;
    private boolean showProgress;
    private ProgressHud progressDialog;
    private FormResponseListener listener;
    // request method: 0 = GET, 1 = POST
    private int method;
    private String url;
    /**
     * Created on first use and reused by every task, so all requests share one queue and its
     * threads.
     */
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so two tasks starting at once cannot each build a queue. The static queue keeps
     * the application context rather than the caller's Context.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext(), new ClientHttpStack());
        }
        return sharedQueue;
    }

    public FormRequestTask(Context context, FormResponseListener listener,
                           HashMap<String, String> params, String url,
                           String httpMethod) {
        this.context = context;
        this.url = url;
        // Always true here, so every task shows the HUD in onPreExecute.
        this.showProgress = true;
        this.params = params;
        // Built only to log the parameters as JSON.
        JSONObject object = new JSONObject(params);
        Log.i("url -->",url+ "--> param --> "+object.toString());

        // Only the exact string "POST" gives method 1. Any other value, such as "post" or "PUT",
        // falls back to GET.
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

    public interface FormResponseListener {
        void onSuccess(JSONObject response);

        void onError(String error);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) progressDialog = ProgressHud.show(context, "", true, false);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Only enqueues the request; the response arrives later through Volley's callbacks, so
        // onPostExecute may run before any result.
        sendRequest();
        return null;
    }

    private void sendRequest() {
        // The response callback captures this to log the elapsed nanoseconds, which include
        // queueing and retries.
        long startTime = System.nanoTime();
        RequestQueue requestQueue = getRequestQueue(context);
        // A GET has no body, so its parameters go into the query string.
        String requestUrl = url;
        if (method == 0) {
            Uri.Builder query = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet())
                query.appendQueryParameter(param.getKey(), param.getValue());
            requestUrl = query.build().toString();
        }
        Request<String> request = new StringRequest(method, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (showProgress && progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Log.i("response --> ", response);
                        long endTime = System.nanoTime();
                        long duration = endTime - startTime;
                        Log.d("TIME", "Process Time ==>" + String.valueOf(duration));
                        try {
                            JSONObject resp = new JSONObject(response);
                            // An empty object such as {} counts as a failure, so onSuccess only
                            // receives objects with at least one key.
                            if (resp.keys().hasNext()) {
                                listener.onSuccess(resp);
                            } else {
                                listener.onError("Parser Error");
                            }
                        } catch (JSONException pe) {
                            pe.printStackTrace();
                            listener.onError("Parser Error");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (showProgress && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                error.printStackTrace();
                String message = "Server error try again";
                // In Volley, NoConnectionError extends NetworkError, so it must be tested first to
                // get its own message. Any unmatched type keeps the default server-error text.
                if (error instanceof TimeoutError) {
                    message = "Connection timeout try again";
                } else if (error instanceof NoConnectionError) {
                    message = "No network connection try again";
                } else if (error instanceof AuthFailureError) {
                    message = "AuthFailure error try again";
                } else if (error instanceof ServerError) {
                    message = "Server error try again";
                } else if (error instanceof NetworkError) {
                    message = "Network error try again";
                } else if (error instanceof ParseError) {
                    message = "Parser error try again";
                }
                listener.onError(message);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // 80000 ms first timeout, 3 retries, backoff 2.0. Each retry adds timeout times backoff,
        // so the attempts wait 80000, 240000, 720000 and 2160000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(80000, 3, 2.0f));
        requestQueue.add(request);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
