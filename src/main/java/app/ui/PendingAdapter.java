/*
 * Shows VehicleDetails rows in a RecyclerView, with a background filter on registration number or
 * VIN that posts its result and count to the UI thread. Binding depends on two settings fixed at
 * construction: detailMode picks between a single center button and a left/right button pair, and
 * the filter type code ("ra", "ve" or "vd") picks the date field and the button labels. The
 * per-record codes then adjust those buttons. Each bind first resets visibility and the left
 * button's layout, because recycled holders may carry changes from an earlier row. Clicks are
 * routed to the PendingListener using the position stored in each button's view id.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import app.audit.model.VehicleDetails;

import java.util.ArrayList;
import java.util.List;

/*
This class is used to create ui through recycler view adapter for showing all pending task list
*/

@SuppressLint("NotifyDataSetChanged")
public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.PendingViewHolder> {

    /**
     * The full list as passed in, held by reference; filter() always searches it.
     */
    private List<VehicleDetails> items;
    /**
     * The rows shown; filter() replaces this reference with a new list rather than refilling it.
     */
    private List<VehicleDetails> filteredItems;
    private Context context;
    /**
     * True shows the left/right button pair, false shows the single center button, unless the "vd"
     * rules override it.
     */
    private boolean detailMode;
    /**
     * Overwritten on every bind, so it holds the most recently bound row, not anything the user
     * chose.
     */
    protected VehicleDetails selectedItem;
    private PendingListener listener;
    /**
     * "ve" and "vd" select which field appears as the date; "ra", "ve" and "vd" select the button
     * setup. Other values keep the defaults.
     */
    private String filterType;
    private TextView countView;

    /**
     * All rows start visible, and the count view is not written until the first filter() call.
     */
    public PendingAdapter(Context ct, List<VehicleDetails> list, boolean detailFlag, String isFlag, TextView noView) {
        this.items = list;
        this.context = ct;
        this.detailMode = detailFlag;
        this.filteredItems = new ArrayList<VehicleDetails>();
        this.filteredItems.addAll(list);
        this.countView = noView;
        this.filterType = isFlag;
    }

    /**
     * Builds the filtered rows on a new thread, then posts them, the refresh and the count to the UI
     * thread, so the context must be an AppCompatActivity. A null or empty text restores every
     * row. Otherwise a row matches when its registration number or VIN contains the text, ignoring
     * case: "ab12" matches "MH01AB1234".
     */
    public void filter(String txt) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locking on the adapter makes concurrent filter calls compute their results
                    // one after another.
                    synchronized (PendingAdapter.this) {
                        try {
                            final List<VehicleDetails> result = new ArrayList<VehicleDetails>();

                            if (TextUtils.isEmpty(txt)) {
                                result.addAll(items);
                            } else {
                                String lowerTxt = txt.toLowerCase();
                                for (VehicleDetails item : items) {
                                    String regFilter = item.getRegistrationNo().toLowerCase();
                                    String vinFilter = item.getVin().toLowerCase();

                                    // The else-if adds a row only once, even when both its
                                    // registration number and its VIN contain the text.
                                    if (regFilter.contains(lowerTxt)) {
                                        result.add(item);
                                    } else if (vinFilter.contains(lowerTxt)) {
                                        result.add(item);
                                    }
                                }
                            }

                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reference is swapped rather than copied into, so list
                                    // objects obtained earlier keep their old contents.
                                    filteredItems = result;
                                    notifyDataSetChanged();
                                    String i = "- " + String.valueOf(filteredItems.size());
                                    countView.setText(i);
                                }
                            });

                        } catch (Exception ie) {
                            // Errors are only printed, so the displayed rows stay as they were.
                            ie.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception te) {
            te.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PendingViewHolder holder, int position) {
        // Any exception while binding is printed, and the row keeps whatever it had been set to up
        // to that point.
        try {
            selectedItem = filteredItems.get(position);

            String strNo = context.getString(R.string.contract_no_caps) + " " + selectedItem.getRegistrationNo();
            String ymsId = context.getString(R.string.id_caps) + " " + selectedItem.getVehicleId();

            holder.locationText.setText(selectedItem.getGrossWeight());
            holder.ymsIdText.setText(ymsId);

            // Starts empty, so filter types other than "ve" and "vd" hide the date line.
            String dateTxt = "";

            if (filterType.equalsIgnoreCase("ve")) {
                // For "ve" the body type is shown as the date, and for "vd" the insurance expiry.
                dateTxt = selectedItem.getBodyType();
            } else if (filterType.equalsIgnoreCase("vd")) {
                dateTxt = selectedItem.getInsuranceExpiry();
            }

            if (dateTxt.isEmpty()) {
                holder.dateText.setVisibility(View.GONE);
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
                // A value of "12-05" is shown as "DATE : 12-05".
                holder.dateText.setText("DATE : " + dateTxt);
            }

            holder.contractIdText.setText(strNo);
            holder.makeText.setText(selectedItem.getPlateType());
            holder.regNameText.setText(selectedItem.getVin());

            // These defaults are restored on every bind, because the switch below may have hidden
            // the right button or widened the left one on a recycled holder.
            holder.oneBtnLayout.setVisibility(detailMode ? View.GONE : View.VISIBLE);
            holder.twoBtnLayout.setVisibility(detailMode ? View.VISIBLE : View.GONE);
            // Restores the original layout params captured when the holder was created.
            holder.leftBtnLayout.setLayoutParams(holder.leftBtnParams);
            holder.rightBtnLayout.setVisibility(View.VISIBLE);

            // The view ids carry the adapter position read back by the click listeners
            holder.centerBtnLayout.setId(position);
            holder.leftBtnLayout.setId(position);
            holder.rightBtnLayout.setId(position);

            // A filter type that matches no case keeps the default buttons and generic listeners.
            switch (filterType) {
                case "ra":
                    // In detail mode, a make name other than "1" labels the right button
                    // cancel-repo. A make name of "1" hides the right button and stretches the
                    // left one across the bar.
                    if (detailMode) {
                        if (!selectedItem.getMakeName().equalsIgnoreCase("1")) {
                            holder.rightBtnText.setText(R.string.cancel_repo);
                        } else {
                            // A width of 0 with weight 2 makes the left button take the space the
                            // two buttons shared.
                            LinearLayout.LayoutParams param =
                                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
                            holder.leftBtnLayout.setLayoutParams(param);
                            holder.rightBtnLayout.setVisibility(View.GONE);
                        }
                    }
                    break;

                case "ve":
                    // Same rule as "ra", but the right button is labelled cancel-yard.
                    if (detailMode) {
                        if (!selectedItem.getMakeName().equalsIgnoreCase("1")) {
                            holder.rightBtnText.setText(R.string.cancel_yard);
                        } else {
                            LinearLayout.LayoutParams param =
                                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
                            holder.leftBtnLayout.setLayoutParams(param);
                            holder.rightBtnLayout.setVisibility(View.GONE);
                        }
                    }
                    break;

                case "vd":
                    // Category "1" forces the two-button bar whatever detailMode is, with the
                    // right button offering a release-letter download.
                    if (selectedItem.getVehicleCategoryName().equalsIgnoreCase("1")) {
                        holder.oneBtnLayout.setVisibility(View.GONE);
                        holder.twoBtnLayout.setVisibility(View.VISIBLE);
                        holder.rightBtnText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download, 0, 0, 0);
                        holder.rightBtnText.setText(R.string.download_release_letter);

                        holder.leftBtnLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onItemClick(filteredItems.get(view.getId()));
                                }
                            }
                        });

                        holder.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    // The right button goes to onAltAction here, instead of the
                                    // onRightClick used for every other row.
                                    listener.onAltAction(filteredItems.get(view.getId()));
                                }
                            }
                        });
                        // Returning early skips the generic listener setup below, which would
                        // otherwise rebind the right button to onRightClick.
                        return;
                    } else {
                        // Re-applies the detailMode defaults for categories other than "1".
                        holder.oneBtnLayout.setVisibility(detailMode ? View.GONE : View.VISIBLE);
                        holder.twoBtnLayout.setVisibility(detailMode ? View.VISIBLE : View.GONE);

                        if (!detailMode) {
                            // Owner id "3" labels the center button vehicle-exit and "2" labels it
                            // upload-images; any other value leaves the label as the holder last
                            // had it.
                            if (selectedItem.getOwnerIdNo().equalsIgnoreCase("3")) {
                                holder.centerBtnText.setText(R.string.vehicle_exit);
                            } else if (selectedItem.getOwnerIdNo().equalsIgnoreCase("2")) {
                                holder.centerBtnText.setText(R.string.upload_images);
                            }
                        } else {
                            // In detail mode the right button is hidden and the left one widened.
                            LinearLayout.LayoutParams param =
                                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
                            holder.leftBtnLayout.setLayoutParams(param);
                            holder.rightBtnLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
            }

            // The center and left buttons both report onItemClick; only the right button reports
            // onRightClick.
            holder.centerBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(filteredItems.get(view.getId()));
                    }
                }
            });

            holder.leftBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(filteredItems.get(view.getId()));
                    }
                }
            });

            holder.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRightClick(filteredItems.get(view.getId()));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public PendingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds rows itself.
        View mView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.pending_row, parent, false);
        return new PendingViewHolder(mView);
    }

    /**
     * A null listener is allowed; every click handler checks for it and ignores the click.
     */
    public void setListener(PendingListener ml) {
        this.listener = ml;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after filtering the same record can get a different id.
        return position;
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than throwing when there is no filtered list.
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
     * Caches every view of an inflated pending_row once per holder.
     */
    class PendingViewHolder extends RecyclerView.ViewHolder {
        private TextView contractIdText, regNameText, locationText, ymsIdText;
        private LinearLayout oneBtnLayout, centerBtnLayout;
        private LinearLayout twoBtnLayout, leftBtnLayout;
        private LinearLayout rightBtnLayout;
        private TextView centerBtnText, dateText;
        private TextView leftBtnText, rightBtnText;
        private TextView makeText;
        private ViewGroup.LayoutParams leftBtnParams;

        PendingViewHolder(View view) {
            super(view);

            contractIdText = view.findViewById(R.id.txt_contract_id_pending_adapter);
            regNameText = view.findViewById(R.id.txt_reg_name_pending_adapter);
            locationText = view.findViewById(R.id.txt_location_pending_adapter);
            ymsIdText = view.findViewById(R.id.txt_yms_id_pending_adapter);
            dateText = view.findViewById(R.id.txt_date_pending_adapter);
            makeText = view.findViewById(R.id.txt_make_pending_adapter);

            oneBtnLayout = view.findViewById(R.id.layout_btn_one_pending_adapter);
            centerBtnLayout = view.findViewById(R.id.center_btn_pending_adapter);
            centerBtnText = view.findViewById(R.id.center_btn_text_pending_adapter);

            twoBtnLayout = view.findViewById(R.id.layout_btn_two_pending_adapter);
            leftBtnLayout = view.findViewById(R.id.left_btn_pending_adapter);
            rightBtnLayout = view.findViewById(R.id.right_btn_pending_adapter);
            leftBtnText = view.findViewById(R.id.left_btn_text_pending_adapter);
            rightBtnText = view.findViewById(R.id.right_btn_txt_pending_adapter);
            // Keeps the left button's layout params from the inflated layout, so each bind can
            // undo a widened left button.
            leftBtnParams = leftBtnLayout.getLayoutParams();
        }
    }

    /**
     * Each callback receives the record of the row whose button was tapped.
     */
    public interface PendingListener {
        void onRightClick(VehicleDetails details);

        void onAltAction(VehicleDetails details);

        void onItemClick(VehicleDetails details);
    }
}
