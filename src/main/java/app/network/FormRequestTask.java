package app.network;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.AsyncTaskBase;
import app.dialogs.ProgressHud;
import t1.j_2;

public class FormRequestTask extends AsyncTaskBase<Void, String, Void> {
    private HashMap<String, String> params;
    private Context context;
    private boolean showProgress;
    private ProgressHud progressDialog;
    private FormResponseListener listener;
    // request method: 0 = GET, 1 = POST
    private int method;
    private String url;

    public FormRequestTask(Context context, FormResponseListener listener,
                           HashMap<String, String> params, String url,
                           String httpMethod) {
        this.context = context;
        this.url = url;
        this.showProgress = true;
        this.params = params;
        JSONObject object = new JSONObject(params);
        Log.i("url -->",url+ "--> param --> "+object.toString());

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
        sendRequest();
        return null;
    }

    private void sendRequest() {
        long startTime = System.nanoTime();
        t1.i_2 requestQueue = y1.h_2.a(context, new ClientHttpStack());
        t1.h_2<String> request = new x1.d_2(method, url,
                new j_2.b_2<String>() {
                    @Override
                    public void a(String response) {
                        if (showProgress && progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Log.i("response --> ", response);
                        long endTime = System.nanoTime();
                        long duration = endTime - startTime;
                        Log.d("TIME", "Process Time ==>" + String.valueOf(duration));
                        try {
                            JSONObject resp = new JSONObject(response);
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
                }, new j_2.a_2() {

            @Override
            public void a(v1.g_2 error) {
                if (showProgress && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                error.printStackTrace();
                String message = "Server error try again";
                if (error instanceof v1.f_2) {
                    message = "Connection timeout try again";
                } else if (error instanceof v1.c_2) {
                    message = "No network connection try again";
                } else if (error instanceof v1.a_2) {
                    message = "AuthFailure error try again";
                } else if (error instanceof v1.e_2) {
                    message = "Server error try again";
                } else if (error instanceof v1.b_2) {
                    message = "Network error try again";
                } else if (error instanceof v1.d_2) {
                    message = "Parser error try again";
                }
                listener.onError(message);
            }
        }) {
            @Override
            public String t() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> z() {
                return params;
            }
        };

        request.R(new t1.c_2(80000, 3, 2.0f));
        requestQueue.a(request);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
