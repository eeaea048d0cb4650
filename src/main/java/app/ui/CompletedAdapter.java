/*
 * Shows InspectionRecord rows in a RecyclerView, keeping the full list alongside the subset
 * currently on screen. filter() builds the subset on a background thread, swaps it in on the UI
 * thread and writes the new row count into the count view. onBindViewHolder fills each row's text
 * and thumbnail. It then picks which action buttons to show and what they say from the record's
 * location, note and status codes. Each button's click looks up the record through the position
 * stored as the view id and passes it to the CompletedListener, if one has been set with
 * setListener.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.audit.model.InspectionRecord;

import java.util.ArrayList;
import java.util.List;

public class CompletedAdapter extends RecyclerView.Adapter<CompletedAdapter.CompletedViewHolder> {

    /**
     * The full list exactly as passed to the constructor, held by reference; filter() always
     * searches this list, never the filtered one.
     */
    private List<InspectionRecord> items;
    /**
     * The rows actually displayed, in its own ArrayList, so clearing it during a filter never
     * empties the caller's full list.
     */
    private List<InspectionRecord> filteredItems;
    private Context context;
    private CompletedListener listener;
    private String filterType;
    /**
     * Receives the text "- N" after each filter, where N is the number of matching rows.
     */
    private TextView countView;

    /**
     * Every row starts out visible, but the count view is left untouched until the first filter()
     * call.
     */
    public CompletedAdapter(Context ct, List<InspectionRecord> list, String flag, TextView noView) {
        this.context = ct;
        this.items = list;
        this.filteredItems = new ArrayList<InspectionRecord>();
        this.filteredItems.addAll(list);
        this.countView = noView;
        this.filterType = flag;
    }

    /**
     * A row matches when its branch code contains the text, ignoring case: "ab" matches "XAB12".
     * The context must be an AppCompatActivity, because the results are posted back through
     * runOnUiThread.
     */
    public void filter(String txt) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            final List<InspectionRecord> result = new ArrayList<InspectionRecord>();

                            // A null or empty search text restores every row.
                            if (TextUtils.isEmpty(txt)) {
                                result.addAll(items);
                            } else {
                                // Lower-casing both the search text and the branch code makes the
                                // contains() check case-insensitive.
                                String lowerTxt = txt.toLowerCase();
                                for (InspectionRecord item : items) {
                                    String regFilter = item.getBranchCode().toLowerCase();

                                    if (regFilter.contains(lowerTxt)) {
                                        result.add(item);
                                    }
                                }
                            }
                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                @SuppressLint("NotifyDataSetChanged")
                                @Override
                                public void run() {
                                    filteredItems.clear();
                                    filteredItems.addAll(result);
                                    // A full refresh is needed because the match set can change
                                    // anywhere in the list, not just in one range.
                                    notifyDataSetChanged();
                                    // With 3 matches the count view reads "- 3".
                                    String i = "- " + String.valueOf(filteredItems.size());
                                    countView.setText(i);
                                }
                            });

                        } catch (Exception ie) {
                            // Errors are only printed, so a failed filter leaves the previously
                            // shown rows and count unchanged.
                            ie.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception te) {
            te.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy. Changes by the caller alter the shown rows, and filter()
     * clears and refills it on the UI thread.
     */
    public List<InspectionRecord> getFilteredItems() {
        return this.filteredItems;
    }

    @Override
    public void onBindViewHolder(@NonNull CompletedViewHolder holder, int position) {

        // Positions index the filtered list, never the full one.
        InspectionRecord singleItem = filteredItems.get(position);
        // Both labels come from string resources followed by a space and the record value.
        String strNo = context.getString(R.string.contract_no_caps) + " " + singleItem.getBranchCode();
        String ymsId = context.getString(R.string.id_caps) + " " + singleItem.getRecordKey();

        holder.locationText.setText(singleItem.getTransmission());
        holder.ymsIdText.setText(ymsId);

        holder.contractIdText.setText(strNo);

        // Remarks win when present. An empty or missing remark falls back to the owner address.
        if (TextUtils.isEmpty(singleItem.getRemarks())) {
            // The year text view shows the remarks or the owner address, not a year.
            holder.yearText.setText(singleItem.getOwnerAddress());
        } else {
            holder.yearText.setText(singleItem.getRemarks());
        }

        // The make text view is filled from the chassis number.
        holder.makeText.setText(singleItem.getChassisNo());

        // The value from getOdometer is used as the thumbnail's image URL.
        String imageUrl = singleItem.getOdometer();

        // An empty or missing value skips the image load and shows the placeholder.
        if (!TextUtils.isEmpty(imageUrl)) {
            // Loads the image at 90x90 pixels, center-cropped, with the no_image drawable shown
            // until it arrives; DiskCacheStrategy.ALL caches both the original and the resized
            // image.
            Glide.with(holder.thumbnailImage.getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.no_image)
                    .override(90, 90)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(holder.thumbnailImage);
        } else {
            // Clearing cancels any load still pending for this recycled holder, so an image for a
            // previous row cannot arrive later and replace the placeholder.
            Glide.with(holder.thumbnailImage.getContext()).clear(holder.thumbnailImage);
            holder.thumbnailImage.setImageResource(R.drawable.no_image);
        }

        // The button bar is made visible on every bind; only individual buttons are hidden below.
        holder.buttonLayout.setVisibility(View.VISIBLE);

        // The view ids carry the adapter position read back by the click listeners
        holder.mainLayout.setId(position);
        holder.btnOneLayout.setId(position);
        holder.btnTwoLayout.setId(position);
        holder.btnThreeLayout.setId(position);

        // The record is looked up at click time from the view id, so it reflects filteredItems at
        // that moment rather than when the row was bound.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onItemClick(filteredItems.get(view.getId()));
                }
            }
        });

        // Location "1" with note "0" hides btnOne and offers the police-intimation download on
        // btnTwo. Location "1" with any other note shows btnOne as "downloaded" and puts post-repo
        // on btnTwo. Location "2" and every other location hide btnOne.
        if (singleItem.getLocation().equalsIgnoreCase("1")) {
            if (singleItem.getNote().equalsIgnoreCase("0")) {
                holder.btnOneLayout.setVisibility(View.GONE);
                holder.btnTwoText.setText(R.string.download_police_intimation_letter);
                holder.btnTwoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null){
                            listener.onPoliceIntimation(filteredItems.get(view.getId()));
                        }
                    }
                });
            } else {
                holder.btnOneLayout.setVisibility(View.VISIBLE);
                holder.btnOneText.setText(R.string.police_intimation_letter_downloaded);
                holder.btnOneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null){
                            listener.onPoliceIntimation(filteredItems.get(view.getId()));
                        }
                    }
                });

                // The document icon is set here and in the later branches; the note "0" branch
                // leaves btnTwoText's icon as the holder last had it.
                holder.btnTwoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.document, 0, 0, 0);
                holder.btnTwoText.setText(R.string.post_repo);
                holder.btnTwoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null){
                            listener.onPost(filteredItems.get(view.getId()));
                        }
                    }
                });
            }
        } else if (singleItem.getLocation().equalsIgnoreCase("2")) {
            holder.btnOneLayout.setVisibility(View.GONE);

            holder.btnTwoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.document, 0, 0, 0);
            // Under location "2", note "1" offers post-repo and any other note offers repokit
            // submission.
            if (singleItem.getNote().equalsIgnoreCase("1")) {
                holder.btnTwoText.setText(R.string.post_repo);
                holder.btnTwoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null){
                            listener.onPost(filteredItems.get(view.getId()));
                        }
                    }
                });
            } else {
                holder.btnTwoText.setText(R.string.repokit_submission);
                holder.btnTwoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null){
                            listener.onRepokit(filteredItems.get(view.getId()));
                        }
                    }
                });
            }
        } else {
            // Any location other than "1" or "2" gets only the post-repo action on btnTwo.
            holder.btnOneLayout.setVisibility(View.GONE);
            holder.btnTwoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.document, 0, 0, 0);
            holder.btnTwoText.setText(R.string.post_repo);
            holder.btnTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onPost(filteredItems.get(view.getId()));
                    }
                }
            });
        }

        // Comparing from the literal means a null status counts as not "1", so the cancel button
        // is shown.
        if ("1".equalsIgnoreCase(singleItem.getStatus())) {
            holder.btnThreeLayout.setVisibility(View.GONE);
        } else {
            holder.btnThreeLayout.setVisibility(View.VISIBLE);
            holder.btnThreeText.setText(R.string.cancel_repo);
            holder.btnThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onCancel(filteredItems.get(view.getId()));
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public CompletedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself; passing the parent
        // still lets the row's layout params resolve.
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.completed_row, parent, false);
        return new CompletedViewHolder(mView);
    }

    /**
     * A null listener is allowed; every click handler checks for it and ignores the click.
     */
    public void setListener(CompletedListener ml) {
        this.listener = ml;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a filter the same record can get a different id.
        return position;
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than throwing when no filtered list exists.
        if (filteredItems != null) {
            return filteredItems.size();
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only defers to the base class.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up every view of an inflated completed_row once, so binding reuses the references
     * instead of searching the view tree again.
     */
    public class CompletedViewHolder extends RecyclerView.ViewHolder {
        private TextView contractIdText, locationText, ymsIdText;
        private TextView makeText, yearText;
        private ImageView thumbnailImage;
        private LinearLayout mainLayout, buttonLayout;
        private LinearLayout btnOneLayout, btnTwoLayout, btnThreeLayout;
        private TextView btnOneText, btnTwoText, btnThreeText;

        public CompletedViewHolder(View view) {
            super(view);

            thumbnailImage = view.findViewById(R.id.complete_thumbImage);

            contractIdText = view.findViewById(R.id.txt_contract_id);
            locationText = view.findViewById(R.id.txt_location);
            ymsIdText = view.findViewById(R.id.txt_yms_id);

            makeText = view.findViewById(R.id.txt_make);
            yearText = view.findViewById(R.id.txt_year);

            mainLayout = view.findViewById(R.id.main_layout);
            buttonLayout = view.findViewById(R.id.layout_btn);
            btnOneLayout = view.findViewById(R.id.btnOne);
            btnTwoLayout = view.findViewById(R.id.btnTwo);
            btnThreeLayout = view.findViewById(R.id.btnThree);

            btnOneText = view.findViewById(R.id.text_btn_one);
            btnTwoText = view.findViewById(R.id.text_btn_two);
            btnThreeText = view.findViewById(R.id.text_btn_three);
        }
    }

    /**
     * Each callback receives the record of the row whose button or body was tapped.
     */
    public interface CompletedListener {
        void onPoliceIntimation(InspectionRecord record);

        void onRepokit(InspectionRecord record);

        void onPost(InspectionRecord record);

        void onCancel(InspectionRecord record);

        void onItemClick(InspectionRecord record);
    }
}
