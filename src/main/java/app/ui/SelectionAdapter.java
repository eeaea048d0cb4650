/*
 * Backs a single-choice list of code/name entries with a radio button on each row. The constructor
 * keeps two copies of the supplied list. originalItems stays unchanged as the source for every
 * filter pass, while items is what getView draws and is replaced by publishResults. Tapping a row
 * or its radio button records that entry's code and name in selected and redraws the list. Every
 * row whose code matches selected[0], ignoring case, then appears checked. ItemFilter matches
 * names case-insensitively and publishes upper-cased copies.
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

import app.audit.model.CodeNameEntry;

import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter extends ArrayAdapter<CodeNameEntry> {


    protected LayoutInflater inflater;
    /**
     * originalItems is not modified after construction; items is swapped for each filter result.
     */
    private List<CodeNameEntry> originalItems, items;
    private Context context;
    // code and name of the selected entry
    private String[] selected = {"", ""};
    private ItemFilter filter;


    public SelectionAdapter(Context context, List<CodeNameEntry> feedItemList) {
        super(context, R.layout.selection_row_view, feedItemList);
        this.context = context;
        items = new ArrayList<>();
        items.addAll(feedItemList);
        originalItems = new ArrayList<>();
        originalItems.addAll(feedItemList);
    }

    /**
     * Returns the live array, not a copy, so callers see later selections. Both elements stay
     * empty strings until a row is tapped.
     */
    public String[] getSelected() {
        return selected;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on the first call and the same instance is reused afterwards.
        if (filter == null) {
            filter = new ItemFilter();
        }

        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            SelectionRowHolder holder;
            if (convertView == null) {
                // The inflater is fetched only when a new row view is created; recycled views
                // reuse the holder stored in their tag.
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.client_row_view, null);
                holder = new SelectionRowHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SelectionRowHolder) convertView.getTag();
            }
            holder.setTitle(items.get(position).getName());
            // The check compares codes, not names, so it still holds after filtering rewrites
            // names in upper case.
            holder.setChecked(selected[0].equalsIgnoreCase(items.get(position).getCode()));
            holder.bindActions(position);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class SelectionRowHolder {

        private TextView titleView;
        private RadioButton radioButton;
        private LinearLayout layout;


        public SelectionRowHolder(View row) {
            this.titleView = (TextView) row.findViewById(R.id.txt_title);
            this.radioButton = (RadioButton) row.findViewById(R.id.radio_btn);
            this.layout = (LinearLayout) row.findViewById(R.id.layout);
        }

        private void setChecked(boolean checked) {
            radioButton.setChecked(checked);
        }


        private void bindActions(final int position) {

            // Both views take the position as their id, but the listeners below use the captured
            // position directly.
            radioButton.setId(position);
            layout.setId(position);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // position indexes items, the currently displayed list, so the stored code and
                    // name belong to the tapped row even after filtering.
                    selected[0] = items.get(position).getCode();
                    selected[1] = items.get(position).getName();
                    // Redrawing makes getView run setChecked again on every visible row, which
                    // unchecks the previously chosen one.
                    SelectionAdapter.this.notifyDataSetChanged();
                }
            });

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected[0] = items.get(position).getCode();
                    selected[1] = items.get(position).getName();
                    SelectionAdapter.this.notifyDataSetChanged();
                }
            });
        }





        private void setTitle(String message) {
            this.titleView.setText(message);
        }


    }


    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Upper-casing both the constraint and each name makes the match case-insensitive; for
            // example, "nor" matches "North Zone".
            String filterString = constraint.toString().toUpperCase();
            FilterResults results = new FilterResults();

            if (filterString.length() > 0) {
                // Runs on Filter's worker thread against a snapshot copy of originalItems.
                final List<CodeNameEntry> list = new ArrayList<>(originalItems);
                final List<CodeNameEntry> filteredResult = new ArrayList<>();
                final int count = list.size();
                for (int i = 0; i < count; i++) {

                    if (list.get(i).getName().toUpperCase().contains(filterString)) {

                        // Each match is a new entry with an upper-cased name, so the entries in
                        // originalItems keep their case.
                        CodeNameEntry codeNameEntry = new CodeNameEntry();
                        codeNameEntry.setCode(list.get(i).getCode());
                        codeNameEntry.setName(list.get(i).getName().toUpperCase());

                        filteredResult.add(codeNameEntry);
                    }
                }

                results.count = filteredResult.size();
                results.values = filteredResult;
            } else {

                // An empty constraint returns every original entry with its original case.
                final List<CodeNameEntry> list = new ArrayList<>(originalItems);
                results.count = list.size();
                results.values = list;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                // The result becomes the list getView draws. The ArrayAdapter's own backing list
                // is then rebuilt with clear and add, so its count matches.
                items = (ArrayList<CodeNameEntry>) results.values;
                SelectionAdapter.this.clear();

                for (int i = 0; i < items.size(); i++) {

                    CodeNameEntry codeNameEntry = new CodeNameEntry();
                    codeNameEntry.setCode(items.get(i).getCode());
                    // Names are upper-cased again here, so after any filter pass the
                    // ArrayAdapter's backing list holds upper-case names.
                    codeNameEntry.setName(items.get(i).getName().toUpperCase());
                    add(codeNameEntry);
                    SelectionAdapter.this.notifyDataSetChanged();
                }
            }

        }
    }

}
