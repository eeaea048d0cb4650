/*
 * Shows code-and-name entries in an ArrayAdapter and narrows them by a case-insensitive substring
 * of the name. The constructor copies its input twice. allItems is written only there, and every
 * filter pass searches it. items is what getView reads, and each published result replaces it.
 * publishResults also clears and refills the adapter's own list with new uppercased copies, so
 * after any filter getItem returns those copies rather than the caller's objects.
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

public class AlternateSelectionAdapter extends ArrayAdapter<CodeNameEntry> {

    private Context context;
    /**
     * The list getView indexes by position; each publishResults replaces it with the filter's
     * result list.
     */
    private List<CodeNameEntry> items;
    /**
     * Full snapshot from construction; every query starts from it, so typing "ab" after "a" still
     * searches all entries.
     */
    private List<CodeNameEntry> allItems;
    protected LayoutInflater inflater;

    private AlternateSelectionFilter filter;

    public AlternateSelectionAdapter(Context context, List<CodeNameEntry> results) {

        super(context, R.layout.selection_row_view, results);

        this.context = context;

        this.items = new ArrayList<>();
        this.items.addAll(results);

        this.allItems = new ArrayList<>();
        this.allItems.addAll(results);
    }

    /**
     * Created on first request, and the same instance is returned on every later call.
     */
    public Filter getFilter() {

        if (filter == null)
            filter = new AlternateSelectionFilter();

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AlternateSelectionViewHolder holder;

        try {
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; the holder is kept in the view's tag so a recycled
                // row reuses its cached TextView.
                convertView = inflater.inflate(R.layout.selection_row_view, null);
                holder = new AlternateSelectionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AlternateSelectionViewHolder) convertView.getTag();
            }

            // The shown case depends on the last filter. "Delhi" shows as "Delhi" at first and
            // after an empty query, but as "DELHI" after the query "del", because only the
            // non-empty branch stores uppercased copies in items.
            holder.getTitleText().setText(items.get(position).getName());

        } catch (Exception ex) {
            // A binding failure, such as a position past the end of items, is printed, and the row
            // view is returned as it is.
            ex.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class AlternateSelectionFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {

            // Uppercasing the query and each name makes the match case-insensitive: "del" becomes
            // "DEL" and matches "New Delhi".
            constraint = constraint.toString().toUpperCase();

            FilterResults result = new FilterResults();

            if (constraint.length() > 0) {

                // The matching loop iterates a copy of the snapshot, not allItems itself.
                List<CodeNameEntry> founded = new ArrayList<>(allItems);
                List<CodeNameEntry> filteredItems = new ArrayList<>();
                CodeNameEntry result2 = null;

                for (int i = 0, l = founded.size(); i < l; i++) {
                    if (founded.get(i).getName().toUpperCase().contains(constraint)) {
                        // Each match is a new entry with the same code and an uppercased name, so
                        // results never share objects with allItems.
                        result2 = new CodeNameEntry();
                        result2.setCode(founded.get(i).getCode());
                        result2.setName(founded.get(i).getName().toUpperCase());
                        filteredItems.add(result2);
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;

            } else {

                // An empty query returns the original entries, in their original case.
                List<CodeNameEntry> filteredItems = new ArrayList<>(allItems);
                result.count = filteredItems.size();
                result.values = filteredItems;
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                // Both branches of performFiltering store an ArrayList, which this cast relies on.
                items = (ArrayList<CodeNameEntry>) results.values;

                // The adapter's own list is cleared and then refilled with further uppercased
                // copies, one add per result.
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

    public class AlternateSelectionViewHolder {

        private View itemView;
        private TextView titleText;

        public AlternateSelectionViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Looks up list_title on first use and caches it for later binds.
         */
        private TextView getTitleText() {

            if (titleText == null) {
                titleText = (TextView) itemView.findViewById(R.id.list_title);
            }

            return titleText;
        }
    }

}
