/*
 * Shows client configurations as radio-button rows in an ArrayAdapter, checks the row whose client
 * id matches the selection and reports taps to a listener. refreshAuthentications posts the user
 * id to the master authentication endpoint, replaces the clients stored in the local database and
 * rebuilds the list with an ALL entry at index 0. A filter narrows the rows by client name,
 * starting each time from originalItems, while getView reads items and clear and add keep the base
 * adapter's list in step.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audit.model.ClientConfig;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

public class ClientListAdapter extends ArrayAdapter<ClientConfig> {

	private Context context;
	
	/**
	 * Starts as the same list object that was passed to the base adapter, so clear and add on the
	 * adapter change it too, until a refresh or a filter result replaces it.
	 */
	private List<ClientConfig> items;
	/**
	 * Unfiltered snapshot that every search starts from; only the constructor and a successful
	 * refresh rebuild it.
	 */
	private List<ClientConfig> originalItems;

	protected LayoutInflater inflater;
	private YmsDatabaseHelper db;
    private ClientFilter filter;
	private OnClientSelectedListener listener;
    /**
     * Compared against each row's getClientId in getView, so it holds a client id; 0 matches the
     * ALL row that a refresh adds.
     */
    private int selectedIndex;

	public ClientListAdapter(Context context, int selectedClientIndex, List<ClientConfig> clientConfigs, OnClientSelectedListener listener) {
		super(context, R.layout.client_row_view, clientConfigs);

		this.context = context;
		db = new YmsDatabaseHelper(context);
		this.items = clientConfigs;
		originalItems=new ArrayList<ClientConfig>();
		originalItems.addAll(clientConfigs);
		this.listener = listener;
		this.selectedIndex = selectedClientIndex;

	}

    @Override
    public Filter getFilter() {

        // Created on first use and reused, so every caller shares one filter.
        if (filter == null)
        {
            filter = new ClientFilter();
        }

        return filter;
    }


	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {

		// Reads from items rather than the base adapter's list; the two hold the same entries
		// after construction, each refresh and each published filter result.
		ClientConfig item =items.get(position);

		try {
			
			ClientViewHolder holder =null;

			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with a null parent means the row root gets no layout params from a
				// parent.
				convertView = inflater.inflate(R.layout.client_row_view, null);
				// Create the view holder
				holder = new  ClientViewHolder(convertView) ;
				// Insert it into the row
				convertView.setTag(holder);
			} else {
				// View already defined, get the holder back
				holder = (ClientViewHolder) convertView.getTag();
			}

			// The handler below reports this id, so the listener receives the row position in the
			// current, possibly filtered, list rather than the client's own id.
			holder.getLayoutView().setId(position);
            holder.getRadioButton().setChecked(item.getClientId() == selectedIndex);
            holder.getTitleView().setText(item.getClientName() );

			// A new listener is set on every bind, replacing the one left from the row's earlier
			// use.
			holder.getLayoutView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listener != null )listener.onClientSelected(view.getId());
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}


	public void refreshAuthentications(){
        // Without a network, a snackbar is shown and no request is made.
        if(! NetworkUtils.isNetworkAvailable(context)) {
            AppUtils.showNetworkErrorSnackbar(context);
            return;
        }
        
        try {

			HashMap<String, String> dataRequest = new HashMap<>();
			// The request carries only the stored login_id, sent as userID.
			dataRequest.put("userID", PrefHelper.getStringPref(AppConfig.getInstance(),"login_id"));

            JsonRequestTask refreshTask =new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess( JSONObject result) {
                    try {
						if (result.getString("response_status").equalsIgnoreCase("TRUE")) {
                            int status =0;
                            // lpr_status defaults to 0 when the response omits it and is saved
                            // either way.
                            if(result.has("lpr_status"))status = result.getInt("lpr_status");
                            PrefHelper.putIntPref(AppConfig.getInstance(), "lpr_status", status);

							// Stored clients are deleted before parsing, so a parse error partway
							// through the array leaves the table holding only the entries inserted
							// up to that point.
							db.deleteAllClients();

							JSONArray authenticationsArray = result.getJSONArray("authenticationDetailsList");

							List<ClientConfig> clientList =new ArrayList<>();

							for (int k = 0; k < authenticationsArray.length(); k++) {
								String jsonObj = authenticationsArray.getJSONObject(k).toString();
								// Each element is turned back into a string and mapped onto
								// ClientConfig by field name with Gson.
								ClientConfig item = new Gson().fromJson(jsonObj, ClientConfig.class);
								clientList.add(item);
								db.insertClient(item);
							}

							// Every parsed client has been written to the database by now; the ALL
							// entry added next goes only into the list on screen.
							clear();

                            // ALL uses client id 0, so a selection of 0 checks this row.
                            ClientConfig alClient = new ClientConfig();
                            alClient.setClientId(0);
                            alClient.setClientName("ALL");
                            clientList.add(0, alClient);

                            // Each add notifies the view, because ArrayAdapter's notifyOnChange is
                            // true by default.
                            for(ClientConfig item :clientList)add(item);

                            // items and originalItems are replaced without running the filter
                            // again, so any search text in effect is dropped until the filter next
                            // runs.
                            items = clientList;

							originalItems=new ArrayList<>();
							originalItems.addAll(clientList);

							notifyDataSetChanged();

						} else {
							// A response_status other than TRUE still clears the stored clients
							// but leaves the visible list as it was.
							db.deleteAllClients();
							AppUtils.showToastText(context,"Error occurred try again");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						AppUtils.showToastText(context,"Parser error try again");
					}
                }

                @Override
                public void onError(String result) {
                    AppUtils.showToastText(context,result);
                }
            }, dataRequest, NativeLib.getAppBaseUrl(1), "master/v2/masterauthentication", "POST", true, true);

            refreshTask.execute(new Void[0]);

		}catch(Exception e){
            e.printStackTrace();
        }
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/* ************************************************************** */

	/**
	 * View Holder stores handles to the row's views
	 * */

    public class ClientViewHolder    {

		private TextView titleView;
		private RadioButton radioButton;
		private LinearLayout layoutView;
		private View rowView;

        public ClientViewHolder (View rowView) {
            this.rowView = rowView;
        }

        /**
         * Each child view is found on first use and cached, so later binds of the same row skip
         * findViewById.
         */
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

        private TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) rowView.findViewById(R.id.txt_title);
            }
            return titleView;
        }
	}

    private class ClientFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence searchText) {
            // Both sides are upper-cased, so matching ignores case; empty text returns a copy of
            // the full list.
            String searchStr = searchText.toString().toUpperCase();
            FilterResults result = new FilterResults();
            if (searchStr.length() > 0) {
                // Filtering runs on a worker thread and reads from a copy of originalItems.
                ArrayList<ClientConfig> originalRef = new ArrayList<>(originalItems);
                ArrayList<ClientConfig> holderRef = new ArrayList<>();
                int count = originalRef.size();
                for (int i = 0; i < count; ++i) {
                    // Matches anywhere in the name; for example, the search ab becomes AB and
                    // matches Cable, which becomes CABLE.
                    String clientName = originalRef.get(i).getClientName().toUpperCase();
                    if (clientName.contains(searchStr)) {
                        ClientConfig item = new ClientConfig();
                        item = originalRef.get(i);
                        holderRef.add(item);
                    }
                }
                result.count = holderRef.size();
                result.values = holderRef;
            }
            else {
                ArrayList<ClientConfig> originalRef = new ArrayList<>(originalItems);
                result.count = originalRef.size();
                result.values = originalRef;
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence chars, FilterResults searchResult) {
            if (searchResult.values != null) {
                // items now points at the result list, and the base list is cleared and refilled
                // from it so the two agree.
                items = (ArrayList<ClientConfig>) searchResult.values;
                clear();
                for (int i = 0; i < items.size(); ++i) {
                    ClientConfig item = new ClientConfig();
                    item = items.get(i);
                    add(item);
                    // This runs after each add, so the view refreshes once per matched client.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The int received is the tapped row's view id, which getView sets to the row position.
     */
    public interface OnClientSelectedListener{
        public void onClientSelected(int clientId);
    }
}
