/*
 * Shows per-client yard stock: a client name and three underlined, tappable counts for in-queue,
 * images-pending and completed entries. getView reads from items, a copy made at construction, and
 * binds the texts and new click listeners on every call. Each count's listener passes a fixed
 * action code and the row's ImageInfo to the OnYardStockClickListener given at construction. The
 * in-queue count gets 1, images pending gets 3 and completed gets 2.
 */
package app.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.audit.model.ImageInfo;
import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

public class YardStockAdapter extends ArrayAdapter<ImageInfo> {

    private Context context;
    private List<ImageInfo> items;
    /**
     * A second copy of the constructor input, taken alongside items.
     */
    private List<ImageInfo> allItems;
    /**
     * May be null; taps are then ignored.
     */
    private OnYardStockClickListener listener;
    protected LayoutInflater inflater;

    public YardStockAdapter(Context context, List<ImageInfo> results,
                            OnYardStockClickListener l) {
        super(context, R.layout.yard_stock_item, results);

        this.context = context;

        this.items = new ArrayList<>();
        this.items.addAll(results);
        this.allItems = new ArrayList<>();
        this.allItems.addAll(results);

        this.listener = l;
    }

    /**
     * The action code and item are captured when the row is bound, so a tap reports the record the
     * row was showing.
     */
    private View.OnClickListener createClickListener(final int action, final ImageInfo item) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onItemAction(action, item);
                }

            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        YardStockViewHolder holder;

        try {
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.yard_stock_item, null);
                holder = new YardStockViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (YardStockViewHolder) convertView.getTag();
            }

            // Every field of the row comes from the same position in items.
            holder.bindClientName(items.get(position).getClientName());
            holder.bindInqueueCount(items.get(position).getEntryPending());
            // Listeners are replaced on each bind, so a recycled view never reports its previous
            // item.
            holder.inqueueCountText.setOnClickListener(createClickListener(1, items.get(position)));

            holder.bindImagesPendingCount(items.get(position).getEntryImagePending());
            holder.imagesPendingCountText.setOnClickListener(createClickListener(3, items.get(position)));

            holder.bindCompletedCount(items.get(position).getEntryCompleted());
            holder.completedCountText.setOnClickListener(createClickListener(2, items.get(position)));

        } catch (Exception ex) {
            // A binding failure is printed, and the view is returned as far as it was bound.
            ex.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Looks up all four text views once per inflated row.
     */
    public class YardStockViewHolder {

        private TextView clientNameText;
        private TextView inqueueCountText;
        private TextView imagesPendingCountText;
        private TextView completedCountText;


        public YardStockViewHolder(View itemView) {
            clientNameText = (TextView) itemView.findViewById(R.id.client_name);
            inqueueCountText = (TextView) itemView.findViewById(R.id.inqueue_count);
            imagesPendingCountText = (TextView) itemView.findViewById(R.id.images_pending_count);
            completedCountText = (TextView) itemView.findViewById(R.id.completed_count);
        }

        private void bindClientName(String name) {
            clientNameText.setText(name);
        }

        /**
         * Each count binder underlines the full string. A null count is shown as empty text.
         */
        private void bindCompletedCount(String count) {
            if (count == null) count = "";
            SpannableString sp = new SpannableString(count);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            // The span runs from 0 to the string's length; an empty string gets an empty span.
            sp.setSpan(underlineSpan, 0, count.length(), 0);
            completedCountText.setText(sp);
        }

        private void bindImagesPendingCount(String count) {
            if (count == null) count = "";
            SpannableString sp = new SpannableString(count);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            sp.setSpan(underlineSpan, 0, count.length(), 0);
            imagesPendingCountText.setText(sp);
        }

        /**
         * Unlike the other two counts, this binder also builds a TextPaint coloured from the app's
         * primary colour and hands it to the span.
         */
        private void bindInqueueCount(String count) {
            if (count == null) count = "";
            SpannableString sp = new SpannableString(count);

            UnderlineSpan underlineSpan = new UnderlineSpan();

            TextPaint textPaint = new TextPaint();
            // Because the holder is an inner class, getContext here is the adapter's
            // ArrayAdapter.getContext.
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            underlineSpan.updateDrawState(textPaint);

            sp.setSpan(underlineSpan, 0, count.length(), 0);
            inqueueCountText.setText(sp);
        }

    }

    public interface OnYardStockClickListener {

        /**
         * action is 1, 2 or 3, depending on which count was tapped.
         */
        void onItemAction(int action, ImageInfo imageInfo);
    }
}
