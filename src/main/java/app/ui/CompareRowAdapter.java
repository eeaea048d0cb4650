/*
 * Shows a searchable list of lead summaries in a RecyclerView. Each row has a thumbnail, contract
 * number, location, ID, make and year. The constructor copies the full list into filteredItems,
 * and getItemCount and onBindViewHolder read only that copy. filter rebuilds the copy on a worker
 * thread by matching the prospect number, swaps it in on the UI thread, then writes the new count
 * to countView. Each row layout's view id is set to its adapter position, which lets a tap be
 * routed to the listener registered with setOnItemClickListener.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.LeadListResponse.LeadSummary;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

public class CompareRowAdapter extends RecyclerView.Adapter<CompareRowAdapter.CompareRowHolder> {

    private Context context;
    /**
     * items holds the full, unfiltered list and is only read here. filteredItems is the list
     * actually displayed, and filter clears and refills it.
     */
    private List<LeadSummary> items, filteredItems;
    /**
     * Receives the visible row count, formatted as "- N", after each filter pass.
     */
    private TextView countView;
    /**
     * Null until setOnItemClickListener is called, and row taps are ignored while it is null.
     */
    private OnCompareItemClickListener listener;

    public interface OnCompareItemClickListener {
        void onItemClick(LeadSummary leadSummary);
    }


    public class CompareRowHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView contractIdView, locationView, ymsIdView, makeView, yearView;
        private LinearLayout rowLayout;


        public CompareRowHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbImage);
            contractIdView = itemView.findViewById(R.id.txt_contract_id);
            locationView = itemView.findViewById(R.id.txt_location);
            ymsIdView = itemView.findViewById(R.id.txt_yms_id);
            makeView = itemView.findViewById(R.id.txt_make);
            yearView = itemView.findViewById(R.id.txt_year);
            rowLayout = itemView.findViewById(R.id.main_layout);
        }
    }

    /**
     * context must be an AppCompatActivity, because filter casts it to post results back to the UI
     * thread. filteredItems starts as a full copy of items, so every lead is shown before the
     * first filter call.
     */
    public CompareRowAdapter(final Context context, List<LeadSummary> items, final TextView countView) {
        this.context = context;
        this.items = items;
        filteredItems = new ArrayList<>();
        filteredItems.addAll(items);
        this.countView = countView;
    }

    /**
     * Returns at once; the displayed list only changes later, when the posted UI runnable runs.
     */
    public void filter(final String text) {
        try {
            Thread filterThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    synchronized (this) {
                        try {
                            final List<LeadSummary> result = new ArrayList<>();

                            // An empty or null query restores the whole list.
                            if (TextUtils.isEmpty(text)) {
                                result.addAll(items);
                            } else {
                                // Matching is a case-insensitive substring test on the prospect
                                // number; for example, the query "ab1" keeps a lead whose prospect
                                // number is "XAB12".
                                String filterPattern = text.toLowerCase();

                                for (LeadSummary item : items) {
                                    if (item.getProspectNo().toLowerCase().contains(filterPattern)) {
                                        result.add(item);
                                    }
                                }
                            }

                            ((AppCompatActivity) CompareRowAdapter.this.context)
                                    .runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The shared list is changed only here, on the UI
                                            // thread, which is also the thread RecyclerView reads
                                            // it from during layout.
                                            filteredItems.clear();
                                            filteredItems.addAll(result);
                                            notifyDataSetChanged();
                                            countView.setText("- " + String.valueOf(filteredItems.size()));
                                        }
                                    });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            });

            filterThread.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final CompareRowHolder holder, final int position) {
        try {
            LeadSummary leadSummary = filteredItems.get(position);

            // The adapter position is stored as the view id so the click handler below can find
            // which lead was tapped.
            holder.rowLayout.setId(position);

            String contractNo = context.getString(R.string.contract_no_caps) + " " + leadSummary.getProspectNo();
            String ymsId = context.getString(R.string.id_caps) + " " + leadSummary.getYmsId();

            holder.locationView.setText(leadSummary.getLocation());
            holder.ymsIdView.setText(ymsId);
            holder.contractIdView.setText(contractNo);
            holder.makeView.setText(leadSummary.getMake());
            holder.yearView.setText(leadSummary.getYear());

            String imageUrl = leadSummary.getFrontView();

            // For an empty URL the thumbnail is reset to the no_image placeholder.
            if (imageUrl.length() > 0) {

                // The no_image drawable shows while the image loads. The image is then requested
                // at 90 by 90 pixels, center-cropped, with both source and resized data kept in
                // Glide's disk cache.
                Glide.with(holder.thumbnail.getContext()).load(imageUrl)

                        .placeholder(R.drawable.no_image).override(90, 90)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().into(holder.thumbnail);
            } else {
                // Loading a null model through Glide, instead of skipping it, replaces any earlier
                // request bound to this recycled ImageView so only the placeholder is shown.
                Glide.with(holder.thumbnail.getContext()).load((String) null)
                        .placeholder(R.drawable.no_image).into(holder.thumbnail);
            }

            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // v.getId() is the position saved at bind time, and it is looked up in the
                        // current filtered list rather than the full one.
                        listener.onItemClick(filteredItems.get(v.getId()));
                    }
                }
            });

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    @Override
    public CompareRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.compare_row, parent, false);
        return new CompareRowHolder(view);
    }

    public void setOnItemClickListener(OnCompareItemClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered list, so the RecyclerView shows just the current matches.
        if (filteredItems != null) {
            return filteredItems.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an item's id changes whenever filtering moves it.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
