/*
 * Shows code-and-name entries in an ArrayAdapter and narrows them by a case-insensitive substring
 * of the name. Both lists are copies of the constructor input. allItems is set only there, and
 * every query searches it. items feeds getView and is replaced by each published result.
 * publishResults also rebuilds the adapter's own list from new uppercased copies, so after any
 * filter getItem returns those copies, not the caller's entries.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import app.audit.model.CodeNameEntry;
import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter2 extends ArrayAdapter<CodeNameEntry> {

    private Context context;
    /**
     * Indexed by getView; publishResults replaces it with the latest result list.
     */
    private List<CodeNameEntry> items;
    /**
     * Snapshot from construction that every filter pass starts from, so a longer query never
     * searches a previously narrowed list.
     */
    private List<CodeNameEntry> allItems;
    protected LayoutInflater inflater;

    private SelectionFilter filter;

    public SelectionAdapter2(Context context, List<CodeNameEntry> results) {

        super(context, R.layout.selection_row_view, results);

        this.context = context;

        this.items = new ArrayList<>();
        this.items.addAll(results);

        this.allItems = new ArrayList<>();
        this.allItems.addAll(results);
    }

    /**
     * Built on first request and reused by every later call.
     */
    public Filter getFilter() {

        if (filter == null)
            filter = new SelectionFilter();

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SelectionViewHolder holder;

        try {
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.selection_row_view, null);
                // The holder is stored in the tag so recycled rows skip the view lookup.
                holder = new SelectionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SelectionViewHolder) convertView.getTag();
            }

            // The text comes from items: names keep their original case until a non-empty query
            // runs, after which they are uppercased (for example "Pune" shows as "PUNE" after the
            // query "pu").
            holder.getTitleText().setText(items.get(position).getName());

        } catch (Exception ex) {
            // A failure here is printed, and the view is returned without new text.
            ex.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class SelectionFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {

            // Uppercasing both the query and the names makes the substring match case-insensitive.
            constraint = constraint.toString().toUpperCase();

            FilterResults result = new FilterResults();

            if (constraint.length() > 0) {

                List<CodeNameEntry> founded = new ArrayList<>(allItems);
                List<CodeNameEntry> filteredItems = new ArrayList<>();
                CodeNameEntry result2 = null;

                for (int i = 0, l = founded.size(); i < l; i++) {
                    // A match needs the uppercased name to contain the uppercased query: "ind"
                    // matches "Kind Motors".
                    if (founded.get(i).getName().toUpperCase().contains(constraint)) {
                        // Matches are new entries with an uppercased name, separate from the
                        // snapshot's objects.
                        result2 = new CodeNameEntry();
                        result2.setCode(founded.get(i).getCode());
                        result2.setName(founded.get(i).getName().toUpperCase());
                        filteredItems.add(result2);
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;

            } else {

                // An empty query returns the snapshot's own entries, unchanged.
                List<CodeNameEntry> filteredItems = new ArrayList<>(allItems);
                result.count = filteredItems.size();
                result.values = filteredItems;
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                // performFiltering always returns an ArrayList, which this cast depends on.
                items = (ArrayList<CodeNameEntry>) results.values;

                // The adapter's backing list is emptied, then refilled with one more set of
                // uppercased copies.
                clear();

                for (int i = 0, l = items.size(); i < l; i++) {

                    CodeNameEntry result = new CodeNameEntry();
                    result.setCode(items.get(i).getCode());
                    result.setName(items.get(i).getName().toUpperCase());
                    add(result);
                    notifyDataSetChanged();
                }
            }
        }
    }

    public class SelectionViewHolder {

        private View itemView;
        private TextView titleText;

        public SelectionViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Finds list_title once and keeps it for later binds.
         */
        private TextView getTitleText() {

            if (titleText == null) {
                titleText = (TextView) itemView.findViewById(R.id.list_title);
            }

            return titleText;
        }
    }

}
