/*
 * Shows vehicle records in a RecyclerView with one or two action labels per row, whose text and
 * effect depend on the entry mode passed to the constructor. filter runs on a worker thread,
 * matches the registration number against the query and posts the result to the UI thread. The UI
 * runnable replaces filteredItems, refreshes the list and writes the new count to countView.
 * onBindViewHolder stores the adapter position as each action view's id. The click handlers use it
 * to look up the vehicle in filteredItems and forward it, with a mode string, to the listener set
 * by setOnEntryActionListener.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.VehicleDetails;

import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

public class TvsClientAdapter extends RecyclerView.Adapter<TvsClientAdapter.TvsClientHolder> {


    private Context context;
    /**
     * items is the full list and is only read here; filteredItems is the displayed subset.
     */
    private List<VehicleDetails> items, filteredItems;
    private TextView countView;
    private EntryActionListener listener;
    /**
     * Chooses the row labels and the mode reported on tap. onBindViewHolder handles "ra", "ve",
     * "ap", "ro", "br" and "sr"; any other value leaves entryOneView with its layout text.
     */
    private String mode;

    /**
     * context must be an AppCompatActivity, because filter casts it to reach runOnUiThread.
     */
    public TvsClientAdapter(final Context context, List<VehicleDetails> items, String entryMode, final TextView countView) {
        this.items = items;
        this.context = context;
        mode = entryMode;
        filteredItems = new ArrayList<>();
        filteredItems.addAll(items);
        this.countView = countView;
    }

    public interface EntryActionListener {
        void onEntryAction(VehicleDetails vehicleDetails, String mode);
    }

    /**
     * Returns at once; the list changes only when the posted UI runnable runs.
     */
    public void filter(final String text) {
        try {

            Thread filterThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Locking the adapter makes overlapping filter calls build and post their
                    // results one at a time.
                    synchronized (TvsClientAdapter.this) {
                        try {
                            final List<VehicleDetails> result = new ArrayList<>();

                            // An empty or null query shows every vehicle.
                            if (TextUtils.isEmpty(text)) {
                                result.addAll(items);
                            } else {
                                String filterPattern = text.toLowerCase();

                                for (VehicleDetails item : items) {
                                    // Case-insensitive substring match on the registration number;
                                    // for example, "ka01" keeps "KA01AB1234".
                                    if (item.getRegistrationNo().toLowerCase().contains(filterPattern)) {
                                        result.add(item);
                                    }
                                }
                            }

                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    filteredItems.clear();
                                    filteredItems.addAll(result);
                                    notifyDataSetChanged();
                                    // Shows the number of visible rows as "- N".
                                    countView.setText("- " + filteredItems.size());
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
    public void onBindViewHolder(TvsClientHolder holder, final int position) {
        try {

            VehicleDetails vehicle = filteredItems.get(position);

            String idValue = context.getString(R.string.id_caps) + " " + vehicle.getVehicleId();
            // The agreement-number text is built from the registration number, the same field
            // filter searches.
            String agreementValue = context.getString(R.string.agreement_no_caps) + " " + vehicle.getRegistrationNo();

            holder.contractIdView.setText(agreementValue);
            holder.locationView.setText(vehicle.getStateCode());
            holder.regNameView.setText(vehicle.getVin());
            holder.ymsIdView.setText(idValue);
            holder.makeView.setText(vehicle.getPlateType());
            holder.customerNameView.setText(vehicle.getMileage());

            // Default label, used as-is in "ve" mode and replaced by the outward entry label for
            // "ro", "br" and "sr".
            int entryOneName = R.string.yard_inward;

            // Only "ap" makes the second action visible. Its text follows getColour: "0" gives
            // request, "1" gives pending and "2" gives confirmation, and any other value leaves
            // whatever text the view already had.
            switch (mode) {

                case "ra":
                    holder.entryOneView.setText(R.string.seizureentry);
                    break;

                case "ve":
                    holder.entryOneView.setText(entryOneName);
                    break;

                case "ap":
                    holder.entryOneView.setText(R.string.yard_inward);
                    holder.entryTwoView.setVisibility(View.VISIBLE);

                    if (vehicle.getColour().equalsIgnoreCase("0")) {
                        holder.entryTwoView.setText(R.string.anypark_request);
                    } else if (vehicle.getColour().equalsIgnoreCase("1")) {
                        holder.entryTwoView.setText(R.string.anypark_pending);
                    } else if (vehicle.getColour().equalsIgnoreCase("2")) {
                        holder.entryTwoView.setText(R.string.anypark_confirmation);
                    }
                    break;

                case "ro":
                case "br":
                case "sr":
                    // The three modes "ro", "br" and "sr" share the outward entry label.
                    entryOneName = R.string.outward_entry;


                    holder.entryOneView.setText(entryOneName);
                    break;
            }

            // Positions are stored as ids so each click handler can find its vehicle in
            // filteredItems.
            holder.entryOneView.setId(position);
            holder.entryTwoView.setId(position);

            holder.entryOneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // In "ap" mode the first action is reported as "ve", so a yard inward tap
                        // reaches the listener with the same mode as in a "ve" list. Other modes
                        // pass through unchanged.
                        listener.onEntryAction(filteredItems.get(v.getId()),
                                mode.equalsIgnoreCase("ap") ? "ve" : mode);
                    }
                }
            });

            holder.entryTwoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Only status "0" (reported as "ap") and "2" (reported as "apc") reach the
                        // listener; status "1" is shown as pending, but tapping it does nothing.
                        String vStatus = filteredItems.get(v.getId()).getColour();
                        if (vStatus.equalsIgnoreCase("0")) {
                            listener.onEntryAction(filteredItems.get(v.getId()), "ap");
                        } else if (vStatus.equalsIgnoreCase("2")) {
                            listener.onEntryAction(filteredItems.get(v.getId()), "apc");
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public TvsClientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving attachment to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tvs_client, parent, false);
        return new TvsClientHolder(v);
    }

    public void setOnEntryActionListener(EntryActionListener actionListener) {
        listener = actionListener;
    }

    @Override
    public int getItemCount() {
        if (filteredItems != null) {
            return filteredItems.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an item's id changes when filtering moves it.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class TvsClientHolder extends RecyclerView.ViewHolder {

        private TextView contractIdView, regNameView, locationView, ymsIdView, customerNameView, makeView, entryOneView, entryTwoView;

        private TvsClientHolder(View itemView) {
            super(itemView);

            contractIdView = itemView.findViewById(R.id.txt_contract_id_tvs_adapter);
            regNameView = itemView.findViewById(R.id.txt_reg_name_tvs_adapter);
            locationView = itemView.findViewById(R.id.txt_location_tvs_adapter);
            ymsIdView = itemView.findViewById(R.id.txt_yms_id_tvs_adapter);
            customerNameView = itemView.findViewById(R.id.txt_customer_name_tvs_adapter);
            makeView = itemView.findViewById(R.id.txt_make_tvs_adapter);
            entryOneView = itemView.findViewById(R.id.txt_entry_one_tvs_adapter);
            entryTwoView = itemView.findViewById(R.id.txt_entry_two_tvs_adapter);
        }
    }
}
