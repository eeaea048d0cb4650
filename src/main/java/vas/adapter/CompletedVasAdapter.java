/*
 * Shows completed service jobs in a RecyclerView, one vas_completed_row per ServiceJobRecord. A
 * tap on a row's report label goes to a VasSelectionListener with that record's complete-report
 * URL. The adapter keeps a reference to the list it is given, and setItems swaps that reference
 * and redraws every row. onCreateViewHolder inflates the row, the holder caches its six TextViews,
 * and onBindViewHolder fills them from the record at that position.
 */
package vas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import java.util.List;

import app.servicejob.ServiceJobRecord;

public class CompletedVasAdapter extends RecyclerView.Adapter<CompletedVasAdapter.CompletedVasViewHolder> {

    private List<ServiceJobRecord> items;
    private Context context;
    private VasSelectionListener listener;

    /**
     * Receives the getCompleteReportUrl value of the record whose report label was tapped.
     */
    public interface VasSelectionListener {
        void onVasSelected(String reportUrl);
    }

    public CompletedVasAdapter(Context context, List<ServiceJobRecord> items, VasSelectionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row is rebound;
     * passing null leaves the adapter with zero rows because getItemCount checks for null.
     */
    public void setItems(List<ServiceJobRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class CompletedVasViewHolder extends RecyclerView.ViewHolder {

        private TextView vasIdText, serviceNumberText, contractNumText, registrationText, serviceTypeText, reportView;

        CompletedVasViewHolder(View itemView) {
            super(itemView);
            vasIdText = (TextView) itemView.findViewById(R.id.txt_vasId);
            serviceNumberText  = (TextView) itemView.findViewById(R.id.txt_service_number);
            contractNumText = (TextView) itemView.findViewById(R.id.txt_contract_num);
            registrationText = (TextView) itemView.findViewById(R.id.txt_registration);
            serviceTypeText = (TextView) itemView.findViewById(R.id.txt_service_type);
            reportView = (TextView) itemView.findViewById(R.id.vas_view_report_vas_completed_adapter);
        }
    }

    @Override
    public void onBindViewHolder(CompletedVasViewHolder holder, int position) {

        try {
            final ServiceJobRecord item = items.get(position);
            // Each line is a localized label followed by the record value; the id and service type
            // use "- " as separator and the other three use ": ". The service-date label is paired
            // with getCompletedDatetime.
            holder.vasIdText.setText(context.getString(R.string.vas_id) + "- " + item.getVasId());
            holder.serviceTypeText.setText(context.getString(R.string.service_type) + "- " + item.getServiceDesc());
            holder.contractNumText.setText(context.getString(R.string.contract_no) + ": " + item.getContractNo());
            holder.registrationText.setText(context.getString(R.string.reg_no) + ": " + item.getRegNo());
            holder.serviceNumberText.setText(context.getString(R.string.service_date) + ": " + item.getCompletedDatetime());

            // The row position is stored as the report view's id so the click handler can find the
            // record again; a recycled holder gets the new position on each bind.
            holder.reportView.setId(position);
            holder.reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    // Looks the record up by the id set during binding rather than by a captured
                    // value, so the URL matches the most recent bind of this view.
                    ServiceJobRecord item = items.get(itemView.getId());
                    if (listener != null) {
                        listener.onVasSelected(item.getCompleteReportUrl());
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding is printed and the row is left as far as it got.
            e.printStackTrace();
        }

    }

    @Override
    public CompletedVasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vas_completed_row, parent, false);
        return new CompletedVasViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
