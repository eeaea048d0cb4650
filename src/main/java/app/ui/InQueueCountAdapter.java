/*
 * Shows one row per InQueueCount with a client name and underlined entry and exit counts, and
 * reports taps on either count to an InQueueClickListener. getView reuses recycled rows through
 * the InQueueCountHolder in the view tag and binds them from getItem, which reads the list handed
 * to the ArrayAdapter constructor. Each bind attaches fresh click listeners that capture the item
 * itself, so a tap reports the InQueueCount object rather than a position.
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

import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

import app.audit.model.InQueueCount;

public class InQueueCountAdapter extends ArrayAdapter<InQueueCount> {

    private Context context;
    protected LayoutInflater inflater;

    private InQueueClickListener listener;
    private List<InQueueCount> items;
    private List<InQueueCount> filteredItems;

    public InQueueCountAdapter(Context context, List<InQueueCount> items, InQueueClickListener listener) {
        super(context, R.layout.inqueue_count_item, items);
        this.context = context;

        // These are the adapter's own copies. getView reads the list passed in, through getItem,
        // so rows added later through the adapter or that list are bound too.
        this.items = new ArrayList<>();
        this.items.addAll(items);

        this.filteredItems = new ArrayList<>();
        this.filteredItems.addAll(items);

        this.listener = listener;
    }

    /**
     * Returns a listener tied to one item; the listener field is read at click time, so a null
     * listener turns the tap into a no-op.
     */
    private View.OnClickListener entryClickListener(final InQueueCount item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEntryClick(item);
                }
            }
        };
    }

    private View.OnClickListener exitClickListener(final InQueueCount item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onExitClick(item);
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            InQueueCountHolder clientRowHolder;

            if (convertView == null) {

                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inqueue_count_item, null);

                clientRowHolder = new InQueueCountHolder(convertView);
                convertView.setTag(clientRowHolder);

            } else {

                clientRowHolder = (InQueueCountHolder) convertView.getTag();
            }

            // A null entry or exit count throws inside the holder; the catch prints it, and the
            // remaining fields and click listeners keep what the recycled row showed before.
            clientRowHolder.setClientName(getItem(position).getClientName());
            clientRowHolder.setEntryCount(getItem(position).getEntryCount());
            clientRowHolder.setExitCount(getItem(position).getExitCount());

            // Replacing both listeners on every bind keeps a recycled row from reporting the item
            // it showed earlier.
            clientRowHolder.entryCount.setOnClickListener(entryClickListener(getItem(position)));
            clientRowHolder.exitCount.setOnClickListener(exitClickListener(getItem(position)));


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public interface InQueueClickListener {
        void onEntryClick(InQueueCount item);

        void onExitClick(InQueueCount item);
    }

    public class InQueueCountHolder {

        private TextView clientName;
        private TextView entryCount;
        private TextView exitCount;

        /**
         * Unlike the other holders, this one looks its three views up once at construction rather
         * than lazily.
         */
        public InQueueCountHolder(View view) {
            clientName = view.findViewById(R.id.txt_client_name);
            entryCount = view.findViewById(R.id.txt_entry_count);
            exitCount = view.findViewById(R.id.txt_exit_count);
        }

        private void setClientName(String name) {
            clientName.setText(name);
        }

        private void setEntryCount(String count) {
            // The underline spans the whole count, from 0 to its length; an empty string gives an
            // empty span and a blank cell.
            SpannableString spanString = new SpannableString(count);
            spanString.setSpan(new UnderlineSpan(), 0, count.length(), 0);

            entryCount.setText(spanString);
        }

        private void setExitCount(String count) {
            SpannableString spanString = new SpannableString(count);
            spanString.setSpan(new UnderlineSpan(), 0, count.length(), 0);

            exitCount.setText(spanString);
        }
    }
}
