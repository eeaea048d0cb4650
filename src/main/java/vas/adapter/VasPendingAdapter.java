/*
 * Binds each VehicleJobRecord to a row of the vas_completed_row layout and makes the row open a
 * service form. The list is held by reference and swapped whole through setItems. Binding fills
 * the labelled fields, hides the report link and sets a click listener. The listener passes the
 * row's record to openJobForm, which picks the form and copies the record into Intent extras.
 */
package vas.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.vas.ui.VASCleaningActivity;
import com.telvotia.app.yms.vas.ui.VASDriverActivity;
import com.telvotia.app.yms.vas.ui.VASTestDriveActivity;

import java.util.List;
import java.util.Locale;

import app.servicejob.VehicleJobRecord;

/**
 * Lists in-queue service jobs; tapping a row opens the job form for its service: test drive,
 * cleaning, or driver pickup and drop, chosen from the words in its service description.
 */
public class VasPendingAdapter extends RecyclerView.Adapter<VasPendingAdapter.PendingVasViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows.
     */
    private List<VehicleJobRecord> items;
    private Context context;

    public VasPendingAdapter(Context context, List<VehicleJobRecord> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Replaces the list by reference and redraws every row, because no item-level change is
     * reported.
     */
    public void setItems(List<VehicleJobRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class PendingVasViewHolder extends RecyclerView.ViewHolder {

        private TextView vasIdText, clientNameText, contractNumText, registrationText, serviceTypeText, reportView;

        PendingVasViewHolder(View itemView) {
            super(itemView);
            vasIdText = (TextView) itemView.findViewById(R.id.txt_vasId);
            clientNameText = (TextView) itemView.findViewById(R.id.txt_service_number);
            contractNumText = (TextView) itemView.findViewById(R.id.txt_contract_num);
            registrationText = (TextView) itemView.findViewById(R.id.txt_registration);
            serviceTypeText = (TextView) itemView.findViewById(R.id.txt_service_type);
            reportView = (TextView) itemView.findViewById(R.id.vas_view_report_vas_completed_adapter);
        }
    }

    @Override
    public void onBindViewHolder(PendingVasViewHolder holder, int position) {

        try {
            final VehicleJobRecord item = items.get(position);
            // Each label comes from a string resource followed by a separator. The id and service
            // type use "- "; the contract and registration numbers use ": ".
            holder.vasIdText.setText(context.getString(R.string.vas_id) + "- " + item.getVasId());
            holder.serviceTypeText.setText(context.getString(R.string.service_type) + "- " + item.getServiceDesc());
            holder.contractNumText.setText(context.getString(R.string.contract_no) + ": " + item.getContractNo());
            holder.registrationText.setText(context.getString(R.string.reg_no) + ": " + item.getRegNo());
            holder.clientNameText.setText(item.getClientName());
            // The report link of the shared row layout stays hidden for pending jobs.
            holder.reportView.setVisibility(View.GONE);
            // The listener is set again on every bind and captures this position's record, so a
            // recycled row never opens a previous record.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    openJobForm(item);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The extras carry the job and the prefill values that the form and its ServiceFieldAdapter
     * read. A service description naming none of the three forms opens nothing.
     */
    private void openJobForm(VehicleJobRecord item) {
        // Lower-casing with Locale.ENGLISH keeps matching independent of the device language. A
        // null description becomes empty and matches nothing. The checks run in order, so a
        // description with both test and clean opens the test-drive form. Example: "Pickup & Drop"
        // becomes "pickup & drop", contains "pick", and opens VASDriverActivity.
        String service = item.getServiceDesc() == null ? "" : item.getServiceDesc().toLowerCase(Locale.ENGLISH);
        Class<?> form;
        if (service.contains("test")) {
            form = VASTestDriveActivity.class;
        } else if (service.contains("clean")) {
            form = VASCleaningActivity.class;
        } else if (service.contains("driver") || service.contains("pick") || service.contains("drop")) {
            form = VASDriverActivity.class;
        } else {
            return;
        }
        // No new-task flag is added, so context must be an activity context to start the form.
        Intent intent = new Intent(context, form);
        intent.putExtra("client_name", item.getClientName());
        intent.putExtra("contract_no", item.getContractNo());
        intent.putExtra("reg_no", item.getRegNo());
        intent.putExtra("vas_id", item.getVasId());
        intent.putExtra("service_desc", item.getServiceDesc());
        intent.putExtra("vehicle_category", item.getVehiCategory());
        intent.putExtra("customer_name", item.getCustomerName());
        intent.putExtra("customer_mobile", item.getCustomerMobNo());
        intent.putExtra("customer_location", item.getTdLocation());
        intent.putExtra("pickup_location", item.getPickupLocation());
        intent.putExtra("drop_location", item.getDropLocation());
        context.startActivity(intent);
    }

    @Override
    public PendingVasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, because RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vas_completed_row, parent, false);
        return new PendingVasViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
