/*
 * Shows the user's clients as a single-choice list with a radio button and a name per row, checks
 * the client whose id matches the saved "client_role" preference, and reports row taps to a
 * ClientSelectListener. The rows come from the constructor list at first. loadClients can replace
 * them: it fetches the list over the network, rewrites the local client table and refreshes the
 * adapter. ClientFilter narrows the shown rows by name and always starts from allClients, so that
 * snapshot has to be rebuilt whenever the data is replaced, as loadClients does.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;

import app.audit.model.ClientConfig;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientListAdapter2 extends ArrayAdapter<ClientConfig> {

    private Context context;
    /**
     * Unfiltered snapshot that every filter pass starts from; it is a copy, so clearing the
     * adapter does not empty it.
     */
    private List<ClientConfig> allClients;
    /**
     * The list getView reads by position. At construction it is the same object the adapter was
     * built on, so clear() and add() change it too; after a filter or a load it is a separate list
     * holding the same items.
     */
    private List<ClientConfig> clients;
    private ClientFilter filter;
    private ClientSelectListener selectListener;
    /**
     * Read once in the constructor; rows whose client id equals it show a checked radio button
     * until a new adapter is built.
     */
    private int clientRole;
    private YmsDatabaseHelper db;
    protected LayoutInflater inflater;

    public ClientListAdapter2(Context context, List<ClientConfig> authDetailsList, ClientSelectListener selectListener) {
        super(context, R.layout.client_row_view, authDetailsList);
        this.context = context;
        db = new YmsDatabaseHelper(context);
        this.clients = authDetailsList;
        this.allClients = new ArrayList<>();
        allClients.addAll(authDetailsList);
        this.selectListener = selectListener;
        this.clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
    }

    /**
     * Created on first use and reused, so repeated filter calls share one Filter instance.
     */
    public Filter getFilter() {
        if (filter == null){
            filter = new ClientFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ClientConfig client = clients.get(position);
        ClientViewHolder viewHolder = null;

        try {
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.client_row_view, null);
                viewHolder = new ClientViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ClientViewHolder) convertView.getTag();
            }

            // The row position is stored as the layout's id so the click listener, set afresh on
            // each bind, can report which row was tapped; onClientSelected therefore receives a
            // position, not the ClientConfig id. Example: tapping the third row passes 2.
            viewHolder.getLayoutView().setId(position);
            viewHolder.getRadioButton().setChecked((client.getClientId() == clientRole));
            viewHolder.getNameView().setText(client.getClientName());

            viewHolder.getLayoutView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectListener != null){
                        selectListener.onClientSelected(view.getId());
                    }
                }
            });
        } catch (Exception e) {
            // A failure while binding is printed and the view is returned as it stands.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Offline, this only shows a network-error snackbar. Otherwise it posts the "login_id"
     * preference as userID to the "master/v2/masterauthentication" path and handles the JSON reply
     * in the listener; the task is started here and the method returns before the reply arrives.
     */
    public void loadClients(){
        if(NetworkUtils.isNetworkAvailable(context)) {

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userID", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));

                JsonRequestTask jsonRequestTask = new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jdata) {

                        try {
                            if (jdata.getString("response_status").equalsIgnoreCase("TRUE")) {

                                // lpr_status defaults to 0 when the reply lacks it, and the stored
                                // preference is overwritten either way.
                                int lprStatus = 0;
                                if(jdata.has("lpr_status")){
                                    lprStatus = jdata.getInt("lpr_status");
                                }

                                PrefHelper.putIntPref(AppConfig.getInstance(), "lpr_status", lprStatus);

                                // The local client table is emptied before parsing, so a
                                // JSONException partway through the array leaves only the rows
                                // inserted so far.
                                db.deleteAllClients();
                                JSONArray jsonArray = jdata.getJSONArray("authenticationDetailsList");

                                List<ClientConfig> authList = new ArrayList<>();
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    ClientConfig authData = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), ClientConfig.class);
                                    authList.add(authData);
                                    db.insertClient(authData);
                                }

                                // The adapter's own list is cleared and refilled first; clients
                                // and allClients are then pointed at the new data so getView and
                                // later filters see the same items.
                                clear();
                                for(ClientConfig authDetails: authList) {
                                    add(authDetails);
                                }
                                clients = authList;
                                allClients = new ArrayList<>();
                                allClients.addAll(clients);
                                notifyDataSetChanged();
                            } else {
                                // A reply whose response_status is not "TRUE", compared ignoring
                                // case, also empties the local client table.
                                db.deleteAllClients();
                                AppUtils.showToastText(context, "Error occurred try again");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToastText(context, "Parser error try again");
                        }
                    }
                    @Override
                    public void onError(String error) {
                        // Request failures only show the message; the adapter and database keep
                        // their current content.
                        AppUtils.showToastText(context, error);
                    }
                }, params, NativeLib.getAppBaseUrl(1), "master/v2/masterauthentication", "POST", true, true);

                jsonRequestTask.execute();
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views: each getter looks its view up on the first call and returns
     * the stored reference afterwards.
     */
    public class ClientViewHolder {

        private View rowView;
        private LinearLayout layoutView;
        private RadioButton radioButton;
        private TextView nameView;

        public ClientViewHolder(View rowView) {
            this.rowView = rowView;
        }

        private LinearLayout getLayoutView() {
            if (layoutView == null) {
                layoutView = (LinearLayout) rowView.findViewById(R.id.layout);
            }
            return layoutView;
        }

        private RadioButton getRadioButton() {
            if (radioButton == null) {
                radioButton = (RadioButton) rowView.findViewById(R.id.radio_btn);
            }
            return radioButton;
        }

        private TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) rowView.findViewById(R.id.txt_title);
            }
            return nameView;
        }
    }

    /*
     * Adapter filter
     * */
    private class ClientFilter extends Filter {

        /**
         * Runs off the UI thread. Matching is case-insensitive because both the constraint and
         * each client name are upper-cased, so "ab" keeps a client named "Labs North". An empty
         * constraint returns a copy of every client; a null one makes toString() throw.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            String charText = charSequence.toString().toUpperCase();

            FilterResults results = new FilterResults();

            if (charText.length() > 0) {

                List<ClientConfig> list = new ArrayList<ClientConfig>(allClients);
                List<ClientConfig> newList = new ArrayList<ClientConfig>();
                for (int i = 0, l = list.size(); i < l; i++) {
                    if (list.get(i).getClientName().toUpperCase().contains(charText)) {
                        ClientConfig clientConfig = new ClientConfig();
                        clientConfig = list.get(i);
                        newList.add(clientConfig);
                    }
                }
                results.count = newList.size();
                results.values = newList;

            } else {

                List<ClientConfig> list = new ArrayList<ClientConfig>(allClients);

                results.count = list.size();
                results.values = list;
            }

            return results;
        }

        /**
         * Runs on the UI thread; replaces clients with the matched list, then empties the adapter
         * and adds each match back so the row count follows the filter.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                clients = (ArrayList<ClientConfig>) results.values;
                clear();

                for (int i = 0, l = clients.size(); i < l; i++) {
                    ClientConfig clientConfig = new ClientConfig();
                    clientConfig = clients.get(i);
                    add(clientConfig);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * This is the interface that listens to the client selection.
     */
    public interface ClientSelectListener {
        /**
         * Receives the tapped row's position, taken from the view id set in getView.
         */
        void onClientSelected(int clientId);
    }
}
