/*
 * Shows a comparison report of leads for one id as a count, a server time and a list. onAttach
 * stores the host activity. onCreateView reads the yms_id and req_type arguments, works out the
 * type string and client role, and binds the views. onActivityCreated then starts loading, so the
 * views exist before any result arrives. A POST goes through JsonRequestTask, Gson parses the JSON
 * reply, and showResponse either fills the RecyclerView or falls back to showEmpty, with
 * serverTime shared by both paths.
 */
package app.inqueue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.CompareReportResponse;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.ComparisonReportAdapter;
import com.google.gson.Gson;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import util.AppUtils;
import util.PrefHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompareLeadReportFragment extends Fragment {


    protected Bundle arguments;
    private Context context;
    private TextView countView;
    private TextView timeView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private String ymsId;
    private String reportType;
    private String reqType;
    private int clientId;
    /**
     * Set from each successful reply and null until the first one; showEmpty displays whatever
     * value it holds at that moment.
     */
    private String serverTime;
    private CompareReportResponse response;
    protected List<CompareReportResponse.CompareItem> leadReports;
    protected ComparisonReportAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comparision_report, container, false);
        arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("yms_id")) {
                ymsId = arguments.getString("yms_id");
            }
        }
        if (arguments != null) {
            if (arguments.containsKey("req_type")) {
                reqType = arguments.getString("req_type");
            }
        }

        // A req_type argument is expected here. A value equal to "ve" in any case gives "ra,ve,",
        // and anything else gives "ra,ve,vd"; for example "VE" yields "ra,ve,".
        reportType = reqType.equalsIgnoreCase("ve") ? "ra,ve," : "ra,ve,vd";
        // The stored client role is sent as clientId and also decides the two boolean flags later
        // passed to JsonRequestTask.
        clientId = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        bindViews(view);
        return view;
    }

    private void loadReports() {
        // Without a network the empty state is shown at once and no request is made.
        if (NetworkUtils.isNetworkAvailable(context)) {
            requestReports();
        } else {
            showEmpty();
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void showReportList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void bindViews(View view) {
        countView = (TextView) view.findViewById(R.id.txt_count);
        timeView = (TextView) view.findViewById(R.id.txt_time);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
    }


    private void requestReports() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("ymsid", ymsId);
            hashMap.put("type", reportType);
            hashMap.put("clientId", String.valueOf(clientId));
            // The request body fields are ymsid, type and clientId. The two trailing boolean flags
            // both come from isSpecialCode applied to the client role.
            new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // A missing serverTime key gives an empty string instead of keeping the
                        // previous value.
                        serverTime = jsonObject.has("serverTime") ? jsonObject.getString("serverTime") : "";
                        // The whole JSON object is turned back into a string and parsed again by
                        // Gson into the response model.
                        response = new Gson().fromJson(jsonObject.toString(), CompareReportResponse.class);
                        showResponse(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    showEmpty();
                    AppUtils.showToastText(context, error);
                }
            }, hashMap, "post/v1/compareleadreports", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute();
        } catch (Exception e) {
            // Any exception while building or starting the task leads to the empty state.
            e.printStackTrace();
            showEmpty();
        }
    }

    private void showResponse(CompareReportResponse compareResponse) {
        // Only a responseStatus of "TRUE", ignoring case, counts as success; any other status
        // shows the empty state.
        if (compareResponse.getResponseStatus().equalsIgnoreCase("TRUE")) {
            leadReports = compareResponse.getCompareReport();
            if (leadReports.size() > 0) {
                // For 3 items the count text becomes "- 3".
                String count = "- " + String.valueOf(leadReports.size());
                countView.setText(count);
                timeView.setText(serverTime);
                showReportList();
                // A new adapter and layout manager are built on every successful reply instead of
                // updating an existing adapter.
                adapter = new ComparisonReportAdapter(leadReports);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                // The cache size equals the item count, so up to that many off-screen rows are
                // retained instead of being handed to the recycled pool.
                recyclerView.setItemViewCacheSize(leadReports.size());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                showEmpty();
            }
        } else {
            showEmpty();
        }
    }

    private void showEmpty() {
        // Shows the current serverTime, resets the count to the zero string and swaps the list for
        // the empty view.
        timeView.setText(serverTime);
        countView.setText(R.string.zero);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        loadReports();
    }

}
