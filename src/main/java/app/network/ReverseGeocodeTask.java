/*
 * Looks up a short text address for a latitude and longitude with the Google geocoding web service
 * and passes it to an AddressCallback. doInBackground makes one blocking HTTP call through
 * buildAddress. onPostExecute then dismisses the optional progress HUD before calling onAddress.
 * The result is "NA" when the lookup is skipped or fails with an I/O or JSON error, otherwise it
 * is the joined address parts.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import tasks.AsyncTaskBase;
import app.dialogs.ProgressHud;
import app.audit.model.VehicleTypes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocodeTask extends AsyncTaskBase<Void, String, String> {

    private AddressCallback callback;
    private Context context;
    private boolean showProgress;
    private ProgressHud progressDialog;
    /**
     * Stays "NA" unless buildAddress completes; doInBackground returns this field.
     */
    private String address = "NA";
    private double latitude, longitude;
    /**
     * Kept as a field so the finally block in buildAddress can close it whichever step fails.
     */
    protected InputStream responseStream;

    public ReverseGeocodeTask(Context context, boolean showProgress, AddressCallback callback, double latitude, double longitude) {
        this.context = context;
        this.showProgress = showProgress;
        this.callback = callback;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public interface AddressCallback {
        void onAddress(String address);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) progressDialog = ProgressHud.show(context, "", true, false);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // A coordinate of exactly 0 on either axis skips the lookup, so for example latitude 0.0
        // with longitude 77.5 returns "NA", as does having no network.
        if (latitude != 0d && longitude != 0d && NetworkUtils.isNetworkAvailable(context)) {
            address = buildAddress();

        }
        return address;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (showProgress && progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        callback.onAddress(s);
    }

    private String buildAddress() {
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=true";
        StringBuilder response = new StringBuilder();
        HttpURLConnection connection = null;
        try {

            // FirebasePerfUrlConnection.instrument wraps the connection so Firebase Performance
            // Monitoring can record the call; the returned object is still cast to
            // HttpURLConnection.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            // The body written is the full url text, UTF-8 encoded, sent as a POST.
            writer.write(url);
            writer.flush();
            writer.close();
            outputStream.close();
            responseStream =  connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
            String line;
            // readLine drops line breaks, which JSON treats as whitespace outside strings.
            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line);
            }
            JSONObject obj = new JSONObject(response.toString());
            // Only the first result is used. An empty "results" array throws JSONException here,
            // and the address becomes "NA".
            obj = obj.getJSONArray("results").getJSONObject(0);
            JSONArray resultArray = obj.getJSONArray("address_components");

            String streetNumber = "", sublocality1 = "", sublocality2 = "",
                    state = "";
            // Each component fills at most one slot, tested in this order, and a later component
            // of the same kind overwrites an earlier one. Components of other types are ignored.
            for (int i = 0; i < resultArray.length(); i++) {
                String addr = resultArray.getJSONObject(i).optString("long_name");
                List<String> vechType = new Gson().fromJson(resultArray.getJSONObject(i).toString(), VehicleTypes.class).getTypes();
                if (!TextUtils.isEmpty(addr) || addr.length() > 0) {
                    if (vechType.contains("street_number")) {
                        streetNumber = addr;
                    } else if (vechType.contains("sublocality") || vechType.contains("sublocality_level_1")) {
                        sublocality1 = addr;
                    } else if (vechType.contains("administrative_area_level_2") || vechType.contains("locality")) {
                        sublocality2 = addr;
                    } else if (vechType.contains("administrative_area_level_1")) {
                        state = addr;
                    }
                }
            }
            // Each filled part has every character other than \w letters, digits, underscore and
            // whitespace removed, is trimmed and gets a comma. For example "12", "St. Mary's" and
            // "Kerala" give "12,St Marys,Kerala,". If no slot was filled, the address is empty
            // rather than "NA".
            address = "";
            address += streetNumber.length() > 0 ? streetNumber.replaceAll("[^\\w\\s]", "").trim() + "," : "";
            address += sublocality1.length() > 0 ? sublocality1.replaceAll("[^\\w\\s]", "").trim() + "," : "";
            address += sublocality2.length() > 0 ? sublocality2.replaceAll("[^\\w\\s]", "").trim() + "," : "";
            address += state.length() > 0 ? state.replaceAll("[^\\w\\s]", "").trim() + "," : "";

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            address = "NA";
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return address;
    }
}
