/*
 * Shows plain strings as single-text rows and filters them by a substring match that ignores case.
 * The constructor makes private copies for items and originalItems. getView reads items, and the
 * filter replaces items and refills the base adapter from it, so both hold the same entries after
 * each search.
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

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends ArrayAdapter<String> {

	private Context context;
	private List<String> items;
	protected LayoutInflater inflater;
	private StringFilter filter;
	private List<String> originalItems;

	public StringListAdapter(Context context, List<String> items) {
		super(context, R.layout.selection_row_view, items);

		this.context = context;
		// items is a copy, so replacing it does not touch the caller's list, but clear and add in
		// publishResults act on the list that was handed to super.
		this.items = new ArrayList<String>();
		this.items.addAll(items);
		// Left unchanged after construction; every search starts from it.
		this.originalItems=new ArrayList<String>();
		this.originalItems.addAll(items);

	}

	@Override
	public Filter getFilter() {

		if (filter == null)
        {
            filter = new StringFilter();
        }

		return filter;
	}


	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {

		try {
			
			StringViewHolder holder =null;

			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, so the row root gets no layout params from a parent.
				convertView = inflater.inflate(R.layout.selection_row_view, null);
				// Create the view holder
				holder = new  StringViewHolder(convertView) ;
				// Insert it into the row
				convertView.setTag(holder);
			} else {
				// View already defined, get the holder back
				holder = (StringViewHolder) convertView.getTag();
			}

            // The text comes from items, which matches the base list after construction and after
            // each filter.
            holder.getTitleView().setText(items.get(position));



		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/* ************************************************************** */

	/**
	 * View Holder stores handles to the row's views
	 * */

    public class StringViewHolder    {

		private TextView titleView;
		private View rowView;


        public StringViewHolder (View rowView) {
            this.rowView = rowView;
        }

        /**
         * The text view is looked up once and cached in the holder for later binds.
         */
        private TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) rowView.findViewById(R.id.list_title);
            }
            return titleView;
        }
	}
    private class StringFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence searchText) {
            // Both sides are upper-cased for the contains test; for example, ort becomes ORT and
            // matches Port 4, which becomes PORT 4.
            String searchStr = searchText.toString().toUpperCase();
            FilterResults result = new FilterResults();
            if (searchStr.length() > 0) {
                ArrayList<String> originalRef = new ArrayList<>(originalItems);
                ArrayList<String> holderRef = new ArrayList<>();
                int count = originalRef.size();
                for (int i = 0; i < count; ++i) {
                    String str = originalRef.get(i).toUpperCase();
                    if (str.contains(searchStr))
                        holderRef.add(originalRef.get(i));
                }
                result.count = holderRef.size();
                result.values = holderRef;
            }
            else {
                // Empty search text returns a full copy of originalItems, which brings back every
                // row.
                ArrayList<String> originalRef = new ArrayList<>(originalItems);
                result.count = originalRef.size();
                result.values = originalRef;
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence chars, FilterResults searchResult) {

            // performFiltering sets values in both of its branches, so a list is present here.
            items = (ArrayList<String>) searchResult.values;
            clear();
            for (int i = 0; i < items.size(); ++i) {
                add(items.get(i));
            }
            // A final notification after the loop; each add has already notified, because
            // notifyOnChange is true by default.
            notifyDataSetChanged();
        }
    }

}
