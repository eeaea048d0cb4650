/*
 * Shows lead details for the pending audit list in a RecyclerView and lets the list be narrowed by
 * contract number. The full list passed to the constructor stays in items, while filteredItems
 * holds the rows actually displayed; binding, item count and clicks all read filteredItems. filter
 * builds a new matching list on a background thread, then swaps it in on the UI thread, refreshes
 * the view and writes the match count to the supplied label. The entryType string picks whether
 * each row's status comes from the entry or the exit field.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import app.audit.model.LeadInfoResponse;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the audit
 * list of pending contracts.
 */
public class AuditPendingAdapter extends RecyclerView.Adapter<AuditPendingAdapter.ViewHolder> {
    /**
     * Full unfiltered list, kept as the caller's reference, so later changes to it only show up
     * after the next filter call.
     */
    private List<LeadInfoResponse.LeadDetail> items;
    /**
     * Rows currently shown; replaced wholesale by filter rather than edited in place.
     */
    private List<LeadInfoResponse.LeadDetail> filteredItems;
    private Context context;
    /**
     * Label that receives the visible row count after each filter, formatted like "- 5".
     */
    private TextView countText;

    private OnItemClickListener listener;
    /**
     * Compared case-insensitively with "ve" in onBindViewHolder; any other value selects exit
     * status.
     */
    private String entryType;

    /**
     * Caches the row's child views once per inflated audit_pending_row, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView contractNoText;
        private TextView regNameText;
        private TextView ymsIdText;
        private TextView dateText;
        private TextView clientNameText;
        private TextView statusText;
        private TextView locationText;
        private TextView makeText;
        private LinearLayout regMakeRow;
        private View regMakeDivider;
        private View makeLocationDivider;

        private LinearLayout button;

        public ViewHolder(View convertView) {
            super(convertView);

            contractNoText = (TextView) convertView.findViewById(R.id.txt_contract_id_audit_pending_adapter);
            regNameText = (TextView) convertView.findViewById(R.id.txt_reg_name_audit_pending_adapter);
            locationText = (TextView) convertView.findViewById(R.id.txt_location_audit_pending_adapter);
            ymsIdText = (TextView) convertView.findViewById(R.id.txt_yms_id_audit_pending_adapter);
            dateText = (TextView) convertView.findViewById(R.id.txt_date_audit_pending_adapter);
            makeText = (TextView) convertView.findViewById(R.id.txt_make_audit_pending_adapter);
            clientNameText = (TextView) convertView.findViewById(R.id.client_name_txt_audit_pending_adapter);
            statusText = (TextView) convertView.findViewById(R.id.inqueue_text_btn_one_audit_pending_adapter);
            regMakeRow = (LinearLayout) convertView.findViewById(R.id.regMakeLocationRow_audit_pending_adapter);
            regMakeDivider = convertView.findViewById(R.id.reg_make_divider_audit_pending_adapter);
            makeLocationDivider = convertView.findViewById(R.id.make_location_divider_audit_pending_adapter);

            button = (LinearLayout) convertView.findViewById(R.id.btn_audit_pending_adapter);
        }
    }

    /**
     * Matching is a case-insensitive substring test on the contract number. For example, "ab12"
     * keeps a row whose contract number is "XAB123". context must be an AppCompatActivity, since
     * the result is posted through runOnUiThread.
     */
    public void filter(final String filter) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            final List<LeadInfoResponse.LeadDetail> result = new ArrayList<>();

                            // Covers both null and "" and restores every item.
                            if (TextUtils.isEmpty(filter)) {
                                result.addAll(items);
                            } else {
                                String matchWith = filter.toLowerCase();

                                // A null contract number throws here. The inner catch prints it
                                // and the displayed list is left unchanged.
                                for (LeadInfoResponse.LeadDetail item : items) {
                                    String ymsId = item.getContractNo().toLowerCase();
                                    if (ymsId.contains(matchWith)) result.add(item);
                                }
                            }

                            ((AppCompatActivity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigned on the UI thread, so the list is swapped and
                                    // notifyDataSetChanged runs on the same thread that binds
                                    // rows.
                                    filteredItems = result;
                                    notifyDataSetChanged();
                                    String text = "- " + String.valueOf(filteredItems.size());
                                    countText.setText(text);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AuditPendingAdapter(Context context, List<LeadInfoResponse.LeadDetail> items, String entryType, TextView countText) {
        this.context = context;
        this.items = items;
        filteredItems = new ArrayList<>();
        // Starts with every item visible, in a separate list from items.
        filteredItems.addAll(items);
        this.countText = countText;
        this.entryType = entryType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audit_pending_row, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            LeadInfoResponse.LeadDetail info = filteredItems.get(position);
            String id = AppUtils.nullToEmpty(info.getContractNo());
            String date = AppUtils.nullToEmpty(info.getExDate());

            holder.contractNoText.setText(context.getString(R.string.contract_no_caps) + " " + id);
            holder.dateText.setText("DATE : " + date);

            // Entry status for vehicle entry, exit status otherwise
            String status;
            // Status codes are shared by both branches: "2" means pending, "1" means image
            // re-upload and "3" means submit correct date.
            if (entryType.equalsIgnoreCase("ve")) {
                status = AppUtils.nullToEmpty(info.getEntryType());
                if (status.equalsIgnoreCase("2")) {
                    holder.statusText.setText(context.getString(R.string.entry_pending_camelcase));
                }
            } else {
                status = AppUtils.nullToEmpty(info.getExitType());
                if (status.equalsIgnoreCase("2")) {
                    holder.statusText.setText(context.getString(R.string.exit_pending_camelcase));
                }
            }

            // Codes "1" and "3" label the row with the YMS id. Every other code, including "2" and
            // empty, shows the request id instead.
            if (status.equalsIgnoreCase("1")) {
                String ymsId = AppUtils.nullToEmpty(info.getYmsId());
                holder.ymsIdText.setText(context.getString(R.string.id_caps) + " " + ymsId);

                holder.statusText.setText(context.getString(R.string.image_reupload));
            } else if (status.equalsIgnoreCase("3")) {
                String ymsId = AppUtils.nullToEmpty(info.getYmsId());
                holder.ymsIdText.setText(context.getString(R.string.id_caps) + " " + ymsId);

                holder.statusText.setText(context.getString(R.string.submit_correct_date));
            } else {
                String reqId = AppUtils.nullToEmpty(info.getReqId());
                holder.ymsIdText.setText(context.getString(R.string.id_caps) + " " + reqId);
            }

            String regNo = AppUtils.nullToEmpty(info.getRegNo());
            String make = AppUtils.nullToEmpty(info.getMake());
            String location = AppUtils.nullToEmpty(info.getLocation());
            // The reg/make/location row is hidden only when all three values are empty.
            if (!regNo.isEmpty() || !make.isEmpty() || !location.isEmpty()) {
                holder.regMakeRow.setVisibility(View.VISIBLE);
                holder.regNameText.setText(regNo);
                holder.makeText.setText(make);
                holder.locationText.setText(location);

                // Dividers are chosen from which values are present. With reg and location but no
                // make, only the reg–make divider shows. With only make and location, only the
                // make–location divider shows. With a single value, neither shows.
                if (regNo.length() > 0 && make.length() > 0 && location.length() > 0) {
                    holder.regMakeDivider.setVisibility(View.VISIBLE);
                    holder.makeLocationDivider.setVisibility(View.VISIBLE);
                } else if ((regNo.length() > 0 && make.length() > 0) || (regNo.length() > 0 && location.length() > 0)) {
                    holder.regMakeDivider.setVisibility(View.VISIBLE);
                    holder.makeLocationDivider.setVisibility(View.GONE);
                } else if (make.length() > 0 && location.length() > 0) {
                    holder.regMakeDivider.setVisibility(View.GONE);
                    holder.makeLocationDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.regMakeDivider.setVisibility(View.GONE);
                    holder.makeLocationDivider.setVisibility(View.GONE);
                }
            } else {
                holder.regMakeRow.setVisibility(View.GONE);
            }

            String client = AppUtils.nullToEmpty(info.getClientName());
            holder.clientNameText.setText(client);


            // Stores the bind-time position in the button's id, so the click handler can read it
            // back as an index into filteredItems.
            holder.button.setId(position);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up filteredItems when the click happens. Clicks are ignored until
                    // setOnItemClickListener supplies a listener.
                    if(listener != null) listener.onItemClick(filteredItems.get(view.getId()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null filteredItems by reporting zero rows.
        return filteredItems != null ? filteredItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes whenever filtering moves it.
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the LeadDetail of the row whose button was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(LeadInfoResponse.LeadDetail detail);
    }
}
