/*
 * Displays comparison report rows in a RecyclerView, one row per CompareItem. Each row shows a
 * title and six vehicle attributes: key, engine, tyre, battery, accident status and start
 * condition. The list passed to the constructor is kept by reference and is never filtered or
 * changed here. getItemCount and onBindViewHolder both read it directly.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.CompareReportResponse.CompareItem;

import com.telvotia.app.yms.R;

import java.util.List;


public class ComparisonReportAdapter  extends RecyclerView.Adapter<ComparisonReportAdapter.ReportRowHolder> {

    /**
     * Held by reference and may be null, in which case getItemCount reports zero rows.
     */
    private List<CompareItem> rows;

    public ComparisonReportAdapter(List<CompareItem> dataItems) {
        rows = dataItems;
    }

    /**
     * Looks up the seven value views once per inflated row, so binding only has to set text.
     */
    class ReportRowHolder extends RecyclerView.ViewHolder {

        private TextView titleView, keyValueView, engineView, tyreView, batteryView, accidentView, startConditionView;

        public ReportRowHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txt_title);
            keyValueView = itemView.findViewById(R.id.key_value);
            engineView = itemView.findViewById(R.id.engine_value);
            tyreView = itemView.findViewById(R.id.tyre_value);
            batteryView = itemView.findViewById(R.id.battery_value);
            accidentView = itemView.findViewById(R.id.accident_value);
            startConditionView = itemView.findViewById(R.id.start_condition_value);
        }
    }

    @Override
    public void onBindViewHolder(ComparisonReportAdapter.ReportRowHolder holder, int position) {

        // Each getter's string goes straight into its TextView with no formatting; a null string
        // leaves that view empty.
        String title = rows.get(position).getTitle();
        String keyValue = rows.get(position).getVehicleKey();
        String engineInfo = rows.get(position).getVehicleEngine();
        String tyreInfo = rows.get(position).getVehicleTyre();
        String batteryInfo = rows.get(position).getVehicleBattery();
        String accidentInfo = rows.get(position).getVehicleAccidentStatus();
        String startCondition = rows.get(position).getVehicleStartCondition();

        holder.titleView.setText(title);
        holder.keyValueView.setText(keyValue);
        holder.engineView.setText(engineInfo);
        holder.tyreView.setText(tyreInfo);
        holder.batteryView.setText(batteryInfo);
        holder.accidentView.setText(accidentInfo);
        holder.startConditionView.setText(startCondition);
    }

    @Override
    public ComparisonReportAdapter.ReportRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comparision_report_row, parent, false);
        return new ComparisonReportAdapter.ReportRowHolder(view);
    }

    @Override
    public int getItemCount() {
        if (rows != null) {
            return rows.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
