/*
 * Binds inspection records to RecyclerView rows and reports row taps and per-row action buttons
 * through OnActionListener. items holds the full list and filteredItems holds the rows shown.
 * filter copies items, matches branch codes on a background thread and applies the result on the
 * UI thread, keeping only the newest request. Each bind stores the row position as the id of its
 * clickable views, and every click handler indexes filteredItems with that id, so the ids and the
 * list must describe the same rows. listType chooses the action set: "ra" has up to three actions
 * driven by flags, "vd" a signed-letter download and "ve" a cancel.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.audit.model.InspectionRecord;
import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

public class CompletedRowAdapter extends RecyclerView.Adapter<CompletedRowAdapter.CompletedViewHolder> {

    private Context context;
    /**
     * Unfiltered source, held by reference and not copied; filter reads it and setItems replaces
     * it.
     */
    private List<InspectionRecord> items;
    /**
     * Rows on screen and the list every click handler indexes; filter refills this same object,
     * while setItems swaps in a new one.
     */
    private List<InspectionRecord> filteredItems;
    private boolean actionsEnabled;
    private OnActionListener listener;
    private String listType;

    /**
     * Updated to "- N" after each filter result is applied.
     */
    private TextView countLabel;

    /**
     * Counts filter calls; each background run remembers the value at its start and is dropped if
     * a newer call has begun since.
     */
    private int filterGeneration;

    public CompletedRowAdapter(Context context, List<InspectionRecord> items, boolean actionsEnabled,
                               String listType, TextView countLabel) {
        this.context = context;
        this.items = items;
        this.actionsEnabled = actionsEnabled;
        this.filteredItems = new ArrayList<>();
        filteredItems.addAll(items);
        this.countLabel = countLabel;
        this.listType = listType;
    }

    public void filter(String query) {
        try {
            // Snapshot taken on the calling thread, so later changes to items don't affect this
            // run.
            final List<InspectionRecord> source = new ArrayList<>(items);
            // Example: filter("a") then filter("ab") get generations 1 and 2; if run 1 finishes
            // last it sees 2 and is discarded.
            final int generation = ++filterGeneration;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Here this is the anonymous Runnable, a new object for each call, so the lock
                    // does not order separate runs; the generation check does that.
                    synchronized (this) {
                        try {
                            // Builds the result in a separate list; the UI thread then refills
                            // the list object that getFilteredItems returns and that row clicks
                            // read from.
                            final List<InspectionRecord> result = new ArrayList<>();
                            // A null or empty query keeps every record.
                            if (TextUtils.isEmpty(query)) {
                                result.addAll(source);
                            } else {
                                // Both sides are lowercased, so the query "Br01" matches the
                                // branch code "BR012".
                                String q = query.toLowerCase();
                                for (InspectionRecord r : source) {
                                    if (r.getBranchCode().toLowerCase().contains(q)) {
                                        result.add(r);
                                    }
                                }
                            }

                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the field on the UI thread, after any newer filter
                                    // call has incremented it.
                                    if (generation != filterGeneration) {
                                        return;
                                    }
                                    filteredItems.clear();
                                    filteredItems.addAll(result);
                                    notifyDataSetChanged();
                                    // For 12 matches the label reads "- 12".
                                    countLabel.setText("- " + String.valueOf(filteredItems.size()));
                                }
                            });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            t.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy; it changes when filter results arrive and is replaced
     * outright by setItems.
     */
    public List<InspectionRecord> getFilteredItems() {
        return filteredItems;
    }

    /**
     * Uses the given list by reference as the new source and shows all of it at once, discarding
     * any previous filter's effect.
     */
    public void setItems(List<InspectionRecord> list) {
        this.items = list;
        this.filteredItems = new ArrayList<>();
        this.filteredItems.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CompletedViewHolder holder, int pos) {
        try {

            // The position indexes the filtered list, not items.
            InspectionRecord item = filteredItems.get(pos);

            // Each label is the resource string, a space and the value, for example the contract
            // label followed by the branch code.
            String contractNo_caps = context.getString(R.string.contract_no_caps) + " " + item.getBranchCode();
            String ymsId_caps = context.getString(R.string.id_caps) + " " + item.getRecordKey();
            String actionText;

            holder.locationText.setText(item.getTransmission());
            holder.ymsIdText.setText(ymsId_caps);
            holder.contractIdText.setText(contractNo_caps);

            // Remarks win over the owner address. A null remarks value counts as empty.
            if (TextUtils.isEmpty(item.getRemarks())) {
                holder.yearText.setText(item.getOwnerAddress());
            } else {
                holder.yearText.setText(item.getRemarks());
            }

            holder.makeText.setText(item.getChassisNo());


            // The value from getOdometer is used as the thumbnail URL. An empty or missing value
            // shows the placeholder for this row.
            String url = item.getOdometer();
            if (!TextUtils.isEmpty(url)) {
                Glide.with(holder.thumbImage.getContext())
                        .load(url)
                        .placeholder(R.drawable.no_image)
                        .override(90, 90)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(holder.thumbImage);
            } else {
                // Clearing cancels any load still pending for a recycled row, so an earlier row's
                // image can't replace the placeholder.
                Glide.with(holder.thumbImage.getContext()).clear(holder.thumbImage);
                holder.thumbImage.setImageResource(R.drawable.no_image);
            }

            // Default before the switch: visible only when actions are enabled and listType is not
            // "vd". The listType must be non-null; a null throws here and the catch leaves the row
            // partly bound.
            holder.actionLayout.setVisibility(actionsEnabled && !listType.equalsIgnoreCase("vd") ? View.VISIBLE : View.GONE);
            // the view ids carry the row position for the click handlers
            holder.mainLayout.setId(pos);
            holder.buttonOne.setId(pos);
            holder.buttonTwo.setId(pos);
            holder.buttonThree.setId(pos);

            // Any listType other than these three keeps the default visibility and binds only the
            // row click.
            switch (listType) {
                case "ra":

                    // With actions disabled this case changes nothing, and the bar stays hidden
                    // from the default above.
                    if (actionsEnabled) {
                        holder.buttonOneText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download, 0, 0, 0);
                        holder.buttonOneText.setText(R.string.download_completed_repo_kit);
                        holder.buttonTwoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.upload, 0, 0, 0);
                        holder.buttonTwoText.setText(R.string.upload_signed_completed_repo_kit);
                        holder.buttonThreeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete, 0, 0, 0);
                        holder.buttonThreeText.setText(R.string.cancel_repo);

                        // When all three flags are "1", the whole bar is hidden; otherwise each
                        // button is hidden only when its own flag is "1". Example: category "1",
                        // grade "0" and a null status show buttons two and three.
                        if ("1".equalsIgnoreCase(item.getCategory()) && "1".equalsIgnoreCase(item.getGrade()) && "1".equalsIgnoreCase(item.getStatus())) {
                            holder.actionLayout.setVisibility(View.GONE);
                        } else {
                            holder.actionLayout.setVisibility(View.VISIBLE);

                            if ("1".equalsIgnoreCase(item.getCategory())) {
                                holder.buttonOne.setVisibility(View.GONE);
                            } else {
                                holder.buttonOne.setVisibility(View.VISIBLE);
                            }

                            if ("1".equalsIgnoreCase(item.getGrade())) {
                                holder.buttonTwo.setVisibility(View.GONE);
                            } else {
                                holder.buttonTwo.setVisibility(View.VISIBLE);
                            }

                            if ("1".equalsIgnoreCase(item.getStatus())) {
                                holder.buttonThree.setVisibility(View.GONE);
                            } else {
                                holder.buttonThree.setVisibility(View.VISIBLE);
                            }
                        }

                        // The handler looks up the record through the view id at click time rather
                        // than capturing this bind's item.
                        holder.buttonOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onDownload(filteredItems.get(v.getId()));
                                }
                            }
                        });

                        holder.buttonTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onUpload(filteredItems.get(v.getId()));
                                }
                            }
                        });

                        holder.buttonThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onCancel(filteredItems.get(v.getId()));
                                }
                            }
                        });
                    }


                    break;

                case "vd":

                    // A null createdAt counts as empty, so the comparison below can't throw.
                    if (item.getCreatedAt() == null) {
                        actionText = "";
                    } else {
                        actionText = item.getCreatedAt();
                    }

                    // Only a createdAt of "1" shows the bar, with button one alone as the signed
                    // release letter download.
                    if (actionText.equalsIgnoreCase("1")) {
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.buttonOneText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download, 0, 0, 0);
                        holder.buttonOneText.setText(R.string.download_signed_release_letter);
                        holder.buttonOne.setVisibility(View.VISIBLE);
                        holder.buttonTwo.setVisibility(View.GONE);
                        holder.buttonThree.setVisibility(View.GONE);
                        holder.buttonOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onDownloadSigned(filteredItems.get(v.getId()));
                                }
                            }
                        });
                    } else {
                        // In this branch listType is "vd", so this always evaluates to GONE.
                        holder.actionLayout.setVisibility(actionsEnabled && !listType.equalsIgnoreCase("vd") ? View.VISIBLE : View.GONE);
                    }

                    break;

                case "ve":

                    // Only button two is used, relabelled as a yard cancel; a status of "1" hides
                    // the bar.
                    if (actionsEnabled) {
                        holder.buttonOne.setVisibility(View.GONE);
                        holder.buttonThree.setVisibility(View.GONE);
                        holder.buttonTwoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete, 0, 0, 0);
                        holder.buttonTwoText.setText(R.string.cancel_yard);

                        if ("1".equalsIgnoreCase(item.getStatus())) {
                            holder.actionLayout.setVisibility(View.GONE);
                        } else {
                            holder.actionLayout.setVisibility(View.VISIBLE);
                        }

                        holder.buttonTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onCancel(filteredItems.get(v.getId()));
                                }
                            }
                        });
                    }

                    break;
            }

            // The row click is bound for every listType, whether or not actions are enabled.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRowClick(filteredItems.get(view.getId()));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CompletedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.completed_row, parent, false);

        return new CompletedViewHolder(v);
    }

    public void setOnActionListener(OnActionListener l) {
        listener = l;
    }

    /**
     * Each callback receives the record at the tapped row's position in filteredItems.
     */
    public interface OnActionListener {
        void onRowClick(InspectionRecord item);

        void onDownload(InspectionRecord item);

        void onUpload(InspectionRecord item);

        void onDownloadSigned(InspectionRecord item);

        void onCancel(InspectionRecord item);
    }

    @Override
    public int getItemCount() {
        // The row count follows the filtered list.
        return (filteredItems != null ? filteredItems.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a record gets a different id when filtering moves it.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up every view once per inflated row; onBindViewHolder reads the fields directly.
     */
    public class CompletedViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLayout;
        private LinearLayout actionLayout;
        private LinearLayout buttonOne;
        private LinearLayout buttonTwo;
        private LinearLayout buttonThree;
        private ImageView thumbImage;
        private TextView contractIdText;
        private TextView locationText;
        private TextView ymsIdText;
        private TextView makeText;
        private TextView yearText;
        private TextView buttonOneText;
        private TextView buttonTwoText;
        private TextView buttonThreeText;

        public CompletedViewHolder(View itemView) {
            super(itemView);

            thumbImage = (ImageView) itemView.findViewById(R.id.complete_thumbImage);
            contractIdText = (TextView) itemView.findViewById(R.id.txt_contract_id);
            locationText = (TextView) itemView.findViewById(R.id.txt_location);
            ymsIdText = (TextView) itemView.findViewById(R.id.txt_yms_id);
            makeText = (TextView) itemView.findViewById(R.id.txt_make);
            yearText = (TextView) itemView.findViewById(R.id.txt_year);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            actionLayout = (LinearLayout) itemView.findViewById(R.id.layout_btn);
            buttonOne = (LinearLayout) itemView.findViewById(R.id.btnOne);
            buttonTwo = (LinearLayout) itemView.findViewById(R.id.btnTwo);
            buttonThree = (LinearLayout) itemView.findViewById(R.id.btnThree);
            buttonOneText = (TextView) itemView.findViewById(R.id.text_btn_one);
            buttonTwoText = (TextView) itemView.findViewById(R.id.text_btn_two);
            buttonThreeText = (TextView) itemView.findViewById(R.id.text_btn_three);
        }

    }

}
