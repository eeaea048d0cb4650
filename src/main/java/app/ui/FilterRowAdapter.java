/*
 * Shows StringPair filters as multi-select rows labelled "first - second" and keeps the chosen
 * first values in selectedFilters. Tapping either the row layout or its radio button runs the same
 * toggle logic, which edits selectedFilters and then calls notifyDataSetChanged so every visible
 * row re-reads its checked state. A row whose first value equals "all" ignoring case selects or
 * clears everything, and the other rows keep an "All" entry in step with whether all of them are
 * chosen. getSelectedFilters and setSelectedFilters let the caller read or seed the selection.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

import app.audit.model.StringPair;
import util.AppUtils;

public class FilterRowAdapter extends ArrayAdapter<StringPair> {

    private Context context;
    protected LayoutInflater inflater;

    private List<StringPair> filters;
    /**
     * Holds the first value of each selected pair; it stays null until set or until the first tap
     * creates it, and a null list renders every row unchecked. setSelectedFilters stores the
     * caller's list itself, so taps edit that list in place until the field is reassigned.
     */
    private ArrayList<String> selectedFilters;

    public FilterRowAdapter(Context context, List<StringPair> filters) {
        super(context, R.layout.inqueue_filter_row_view, filters);
        this.context = context;
        this.filters = filters;
    }

    public ArrayList<String> getSelectedFilters() {
        return selectedFilters;
    }

    public void setSelectedFilters(ArrayList<String> selectedFilters) {
        this.selectedFilters = selectedFilters;
        // Redraws the rows so the radio buttons reflect the new selection at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StringPair filter = filters.get(position);

        try {
            FilterRowHolder filterRowHolder;

            if (convertView == null) {

                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inqueue_filter_row_view, null);

                filterRowHolder = new FilterRowHolder(convertView);
                convertView.setTag(filterRowHolder);

            } else {

                filterRowHolder = (FilterRowHolder) convertView.getTag();
            }

            filterRowHolder.getLayout().setId(position);

            // Membership is by exact first value, so the check mark follows selectedFilters and
            // not the radio button's own toggled state.
            filterRowHolder.getRadioButton().setChecked(selectedFilters != null && selectedFilters.contains(filter.getFirst()));
            filterRowHolder.getTitle().setText(filter.getFirst() + " - " + filter.getSecond());

            filterRowHolder.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    StringPair filter = filters.get(view.getId());

                    if (selectedFilters == null) selectedFilters = new ArrayList<>();

                    // Tapping the all row when its first value is already selected clears the
                    // selection; otherwise it adds every pair's first value, its own included.
                    if (filter.getFirst().equalsIgnoreCase("all")) {

                        if (selectedFilters.contains(filter.getFirst())) {
                            selectedFilters.clear();
                        } else {
                            for (StringPair pair : filters) {
                                selectedFilters.add(pair.getFirst());
                            }
                        }
                    } else {
                        if (selectedFilters.contains(filter.getFirst())) {
                            selectedFilters.remove(filter.getFirst());
                        } else {
                            selectedFilters.add(filter.getFirst());
                        }


                        // Keeps "All" in step after toggling a single row, with the size measured
                        // after the toggle. For filters All, A, B (size 3) and an empty selection:
                        // tapping A gives [A], 1+1 is not 3, so "All" is removed (no change);
                        // tapping B gives [A, B], 2+1 = 3, so "All" is added; tapping A again
                        // gives [B, All], and since "All" is present the else branch removes it,
                        // leaving [B].
                        if (selectedFilters.size() + 1 == filters.size() && !selectedFilters.contains("All")) {
                            selectedFilters.add("All");
                        } else {
                            selectedFilters.remove("All");
                        }
                    }

                    // Remove duplicate items
                    selectedFilters = AppUtils.removeDuplicates(selectedFilters);

                    // Runs after the field has been reassigned to what AppUtils.removeDuplicates
                    // returned, so callers should read getSelectedFilters again after a tap rather
                    // than keep an earlier reference.
                    notifyDataSetChanged();
                }
            });

            // The radio button gets the same position id as the row layout, so its own click
            // handler indexes filters the same way the row's does.
            filterRowHolder.getRadioButton().setId(position);
            filterRowHolder.getRadioButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    StringPair filter = filters.get(view.getId());

                    if (selectedFilters == null) selectedFilters = new ArrayList<>();

                    if (filter.getFirst().equalsIgnoreCase("all")) {

                        if (selectedFilters.contains(filter.getFirst())) {
                            selectedFilters.clear();
                        } else {
                            for (StringPair pair : filters) {
                                selectedFilters.add(pair.getFirst());
                            }
                        }
                    } else {
                        if (selectedFilters.contains(filter.getFirst())) {
                            selectedFilters.remove(filter.getFirst());
                        } else {
                            selectedFilters.add(filter.getFirst());
                        }


                        if (selectedFilters.size() + 1 == filters.size() && !selectedFilters.contains("All")) {
                            selectedFilters.add("All");
                        } else {
                            selectedFilters.remove("All");
                        }
                    }

                    // Remove duplicate items
                    selectedFilters = AppUtils.removeDuplicates(selectedFilters);

                    notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    public class FilterRowHolder {

        private View itemView;
        private LinearLayout layout;
        private RadioButton radioButton;
        private TextView title;

        public FilterRowHolder(View view) {
            itemView = view;
        }

        private LinearLayout getLayout() {
            if (layout == null) {
                layout = (LinearLayout) itemView.findViewById(R.id.layout);
            }
            return layout;
        }

        private RadioButton getRadioButton() {
            if (radioButton == null) {
                radioButton = (RadioButton) itemView.findViewById(R.id.radio_btn);
            }
            return radioButton;
        }

        private TextView getTitle() {
            if (title == null) {
                title = (TextView) itemView.findViewById(R.id.txt_title);
            }
            return title;
        }
    }
}
