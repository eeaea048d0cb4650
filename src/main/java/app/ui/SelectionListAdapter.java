/*
 * Lists ClientConfig items by client name with a case-insensitive substring filter, without
 * selection or click handling. The constructor keeps two copies of the given list: allItems as the
 * fixed source for filtering and filteredItems as the list getView reads by position.
 * SelectionFilter rebuilds filteredItems and the adapter's own contents together, so the two stay
 * the same length.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.telvotia.app.yms.R;

import app.audit.model.ClientConfig;

import java.util.ArrayList;
import java.util.List;

public class SelectionListAdapter extends ArrayAdapter<ClientConfig> {

    private Context context;
    /**
     * Never changed after construction, so every filter pass searches the full original list.
     */
    private List<ClientConfig> allItems;
    /**
     * Separate from the list handed to the superclass; publishResults keeps the two in step by
     * clearing the adapter and adding each filtered item.
     */
    private List<ClientConfig> filteredItems;
    private SelectionFilter filter;
    protected LayoutInflater inflater;

    public SelectionListAdapter(Context context, List<ClientConfig> codeLabels) {
        super(context, R.layout.selection_row_view, codeLabels);
        this.context = context;
        filteredItems = new ArrayList<>();
        filteredItems.addAll(codeLabels);
        allItems = new ArrayList<>();
        allItems.addAll(codeLabels);
    }

    /**
     * Built on first request and reused afterwards.
     */
    public Filter getFilter() {
        if (filter == null){
            filter = new SelectionFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SelectionViewHolder viewHolder = null;

        try {
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.selection_row_view, null);
                viewHolder = new SelectionViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SelectionViewHolder) convertView.getTag();
            }

            // Takes the name from filteredItems, which matches the adapter's count only while
            // publishResults keeps both lists equal.
            viewHolder.getTitleView().setText(filteredItems.get(position).getClientName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds the row view and finds the title view once, on the first getTitleView call.
     */
    public class SelectionViewHolder {

        private View rowView;
        private TextView titleView;

        public SelectionViewHolder(View rowView) {
            this.rowView = rowView;
        }

        private TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) rowView.findViewById(R.id.list_title);
            }
            return titleView;
        }
    }

    /*
     * Adapter filter
     * */
    private class SelectionFilter extends Filter {

        /**
         * Runs off the UI thread; the constraint and each name are upper-cased, so "ban" matches
         * "Urban Depot". An empty constraint returns a copy of all items.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            String charText = charSequence.toString().toUpperCase();

            FilterResults results = new FilterResults();

            if (charText.length() > 0) {

                List<ClientConfig> list = new ArrayList<ClientConfig>(allItems);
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

                List<ClientConfig> list = new ArrayList<ClientConfig>(allItems);

                results.count = list.size();
                results.values = list;
            }

            return results;
        }

        /**
         * Runs on the UI thread and ignores results without values; otherwise it swaps in the new
         * list and repopulates the adapter from it.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                filteredItems = (ArrayList<ClientConfig>) results.values;
                clear();

                for (int i = 0, l = filteredItems.size(); i < l; i++) {
                    ClientConfig clientConfig = new ClientConfig();
                    clientConfig = filteredItems.get(i);
                    add(clientConfig);
                    notifyDataSetChanged();
                }
            }
        }
    }
}
