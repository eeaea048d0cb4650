/*
 * Lists per-client vehicle counts, each count underlined and tappable. getView binds the client
 * name and count from items and gives the count view a new click listener. That listener reports
 * the row's item to the OnVehicleClickListener passed to the constructor. items and allItems are
 * both copies of the constructor input.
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

import app.audit.model.VehicleCountItem;
import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

public class VehicleCountAdapter extends ArrayAdapter<VehicleCountItem> {

    private Context context;
    private List<VehicleCountItem> items;
    private List<VehicleCountItem> allItems;
    /**
     * May be null; taps then do nothing.
     */
    private OnVehicleClickListener listener;
    protected LayoutInflater inflater;

    public VehicleCountAdapter(Context context, List<VehicleCountItem> results,
                               OnVehicleClickListener l) {
        super(context, R.layout.vehicle_count_item, results);

        this.context = context;

        this.items = new ArrayList<>();
        this.items.addAll(results);
        this.allItems = new ArrayList<>();
        this.allItems.addAll(results);
        listener = l;
    }

    /**
     * The listener captures the item itself, not a position, so the callback receives the record
     * the row showed when it was bound.
     */
    private View.OnClickListener createClickListener(final VehicleCountItem item) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VehicleCountViewHolder holder;

        try {
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.vehicle_count_item, null);
                holder = new VehicleCountViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (VehicleCountViewHolder) convertView.getTag();
            }

            // Set on every bind, replacing the listener the recycled view held for its previous
            // item.
            holder.countText.setOnClickListener(createClickListener(items.get(position)));
            holder.bindClientName(items.get(position).getClientName());
            // The count text goes through bindCount, which underlines it.
            holder.bindCount(items.get(position).getCount());

        } catch (Exception ex) {
            // A binding failure is printed, and the view is returned as it is.
            ex.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    public class VehicleCountViewHolder {

        private TextView clientNameText;
        private TextView countText;

        public VehicleCountViewHolder(View itemView) {
            clientNameText = (TextView) itemView.findViewById(R.id.client_name);
            countText = (TextView) itemView.findViewById(R.id.count);
        }

        private void bindClientName(String name) {
            clientNameText.setText(name);
        }

        /**
         * Setting null first drops the old text and span; the new underline runs from index 0 to
         * the count's length, so "12" underlines both digits.
         */
        private void bindCount(String count) {
            countText.setText(null);
            SpannableString sp = new SpannableString(count);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            sp.setSpan(underlineSpan, 0, count.length(), 0);
            countText.setText(sp);
        }
    }

    /**
     * Implemented by the host to react to a tapped count.
     */
    public interface OnVehicleClickListener {
        void onItemClick(VehicleCountItem item);
    }

}
