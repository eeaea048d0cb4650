/*
 * Shows VehicleEntry captures as cards with date, time and a Glide-loaded vehicle image, and lets
 * the user pick one. A card tap records its position in selectedPosition, redraws all cards so
 * only that one is grey, and passes the entry's date, time, getLprId and getLprType values to the
 * CaptureListener. A tap on the image instead starts GalleryActivity with that single image in a
 * "files" list.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

import app.audit.model.CodeLabel;
import app.audit.model.VehicleEntry;
import listeners.CaptureListener;

public class LprCaptureAdapter extends RecyclerView.Adapter<LprCaptureAdapter.LprCaptureHolder> {

    private final Context context;
    private final List<VehicleEntry> captures;
    /**
     * -1 means no card is selected, so every card starts white.
     */
    private int selectedPosition = -1;
    private CaptureListener listener;

    public LprCaptureAdapter(Context context, List<VehicleEntry> captures) {
        this.context = context;
        this.captures = captures;
        // The context must implement CaptureListener, or this cast throws ClassCastException when
        // the adapter is built.
        this.listener = (CaptureListener)context;
    }

    @Override
    public void onBindViewHolder(LprCaptureHolder holder, int position) {
        VehicleEntry entry = captures.get(position);
        holder.dateText.setText(entry.getEntryDate());
        holder.timeText.setText(entry.getEntryTime());

        Glide.with(context).load(entry.getVehicleImage()).into(holder.captureImage);

        holder.cardView.setBackgroundColor(selectedPosition == position
                ? context.getResources().getColor(R.color.grey3)
                : context.getResources().getColor(R.color.white));

        // store the position in the view id
        holder.itemView.setId(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position from the view id set during bind; notifyDataSetChanged then
                // rebinds every card, so tapping card 2 after card 0 turns card 0 white and card 2
                // grey.
                selectedPosition = v.getId();
                notifyDataSetChanged();

                if (listener != null) {
                    listener.setLprSelection(entry.getEntryDate(), entry.getEntryTime(), entry.getLprId(), entry.getLprType());
                }
            }
        });

        holder.captureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CodeLabel> images = new ArrayList<>();
                // The gallery receives a one-element list whose CodeLabel pairs 1 with this
                // entry's image value.
                images.add(new CodeLabel(1,entry.getVehicleImage()));

                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putParcelableArrayListExtra("files", images);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public LprCaptureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lpr_captures_adapter, parent, false);
        return new LprCaptureHolder(view);
    }

    @Override
    public int getItemCount() {
        return captures.size();
    }

    class LprCaptureHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView timeText;
        ImageView captureImage;
        CardView cardView;
        public LprCaptureHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.lpr_date_tv);
            timeText = view.findViewById(R.id.lpr_time_tv);
            captureImage = view.findViewById(R.id.lpr_capture_iv);
            cardView = view.findViewById(R.id.lpr_card_view);
        }
    }
}
