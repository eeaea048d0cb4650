/*
 * Lists clients with their stock counts in an ArrayAdapter, showing each client name beside an
 * underlined count. Only the count view is clickable. Its listener is rebuilt on every getView
 * call for the entry at that position, and it passes that StockCounts to the ClientSelectListener
 * supplied at construction. Nothing here replaces items, so getView always draws the copy made by
 * the constructor.
 */
package app.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.audit.model.StockCounts;

import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

public class StockCountAdapter extends ArrayAdapter<StockCounts> {

    protected LayoutInflater inflater;
    private List<StockCounts> originalItems, items;
    private Context context;
    /**
     * May be null, in which case count taps are ignored.
     */
    private ClientSelectListener listener;

    public interface ClientSelectListener {
        void onClientSelected(StockCounts counts);
    }

    /**
     * The supplied list is copied into items and originalItems, so later changes to the caller's
     * list do not reach these copies.
     */
    public StockCountAdapter(Context context, List<StockCounts> feedItemList, ClientSelectListener actionListener) {
        super(context, R.layout.stock_count_item, feedItemList);
        this.context = context;
        items = new ArrayList<>();
        items.addAll(feedItemList);
        originalItems = new ArrayList<>();
        originalItems.addAll(feedItemList);
        listener = actionListener;
    }


    /**
     * Each listener captures the entry itself rather than a position, so a tap reports the entry
     * the view was last bound to.
     */
    private View.OnClickListener createClickListener(final StockCounts counts) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) listener.onClientSelected(counts);
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            StockCountHolder countHolder;

            if (convertView == null) {
                // The inflater is fetched only when a new row is built; recycled rows reuse the
                // holder stored in their tag.
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.stock_count_item, null);
                countHolder = new StockCountHolder(convertView);
                convertView.setTag(countHolder);

            } else {

                countHolder = (StockCountHolder) convertView.getTag();
            }

            countHolder.setName(items.get(position).getClientName());
            countHolder.setCount(items.get(position).getCount());
            // The listener is replaced on every bind, so a recycled row never keeps the previous
            // entry's listener.
            countHolder.countView.setOnClickListener(createClickListener(items.get(position)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class StockCountHolder {

        private TextView nameView, countView;

        public StockCountHolder(View row) {
            nameView = row.findViewById(R.id.txt_client_name);
            countView = row.findViewById(R.id.txt_vehicle_count);
        }

        private void setName(String name) {
            nameView.setText(name);
        }

        private void setCount(String count) {
            SpannableString content = new SpannableString(count);
            // The underline span covers the whole string; for example, for the count "12" it spans
            // characters 0 to 2.
            content.setSpan(new UnderlineSpan(), 0, count.length(), 0);
            countView.setText(content);
        }
    }
}
