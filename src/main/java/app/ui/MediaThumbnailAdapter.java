/*
 * Shows CountersRecord items as thumbnail tiles with a name and a mandatory marker, and reports
 * the tapped tile's record and position to an ItemClickListener. getItemViewType returns each
 * record's type, and onBindViewHolder uses it to pick an image thumbnail, a video thumbnail or a
 * fallback icon. All rows inflate the same camera_layout, so the view type only steers how the
 * icon is filled.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import java.util.List;

import app.audit.model.CountersRecord;
import util.AppUtils;

public class MediaThumbnailAdapter extends RecyclerView.Adapter<MediaThumbnailAdapter.MediaViewHolder> {

    protected Context context;
    private ItemClickListener listener;
    private List<CountersRecord> items;

    public MediaThumbnailAdapter(Context context, List<CountersRecord> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        try {

            // view type 7 is an image item, 8 a video item
            if (getItemViewType(position) == 7) {
                String imagePath = items.get(position).getImagePath();

                // An empty path skips decoding and shows the image icon; a null path throws on
                // length() and is printed by the catch, leaving the recycled tile partly bound.
                if (imagePath.length() > 0) {
                    // Passes 100 and 100 with the path to AppUtils.decodeSampledBitmap; a null
                    // result falls back to image_icon.
                    Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);

                    if (bitmap != null) {
                        holder.iconView.setImageBitmap(bitmap);
                    } else {
                        holder.iconView.setImageResource(R.drawable.image_icon);
                    }

                } else {
                    holder.iconView.setImageResource(R.drawable.image_icon);
                }
            } else if (getItemViewType(position) == 8) {
                String imagePath = items.get(position).getImagePath();

                if (imagePath.length() > 0) {
                    // MICRO_KIND asks the platform for its smallest video thumbnail; a null result
                    // falls back to video_icon.
                    Bitmap bic
                            = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MICRO_KIND);

                    if (bic != null) {
                        holder.iconView.setImageBitmap(bic);
                    } else {
                        holder.iconView.setImageResource(R.drawable.video_icon);
                    }

                } else {
                    holder.iconView.setImageResource(R.drawable.video_icon);
                }
            }

            // Types other than 7 and 8 skip both branches above, so the icon keeps whatever the
            // recycled holder showed last.
            holder.nameText.setText(items.get(position).getDisplayName());
            // Any non-zero mandatory value shows the marker; 0 hides it with GONE so it takes no
            // space.
            holder.mandatoryIcon.setVisibility(items.get(position).getMandatory() != 0 ? View.VISIBLE : View.GONE);
            // store the position in the view id
            holder.cameraLayout.setId(position);

            // The click handler asks the holder for its current adapter position, so it reports
            // where this row is now.
            holder.cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // NO_POSITION (-1) is returned when the row no longer has an adapter
                        // position, for example after its item was removed, and the tap is then
                        // dropped instead of indexing items with it.
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            CountersRecord countersRecord = items.get(position);
                            listener.onItemClick(countersRecord, position);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_layout, parent, false);
        MediaViewHolder wvh = new MediaViewHolder(layoutView);
        return wvh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for an empty list; otherwise a record's type is returned as is, and only 7 and
        // 8 get thumbnails.
        if (items.size() > 0) {
            return items.get(position).getType();
        } else {
            return 0;
        }
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout cameraLayout;
        private TextView nameText;
        private TextView mandatoryIcon;
        private ImageView iconView;

        public MediaViewHolder(View layoutView) {
            super(layoutView);
            nameText = (TextView) layoutView.findViewById(R.id.imgName);
            iconView = (ImageView) layoutView.findViewById(R.id.ivIcon);
            cameraLayout = (LinearLayout) layoutView.findViewById(R.id.cam_front_cam);
            mandatoryIcon = (TextView) layoutView.findViewById(R.id.manadatory_icon);
        }
    }

    public interface ItemClickListener {
        void onItemClick(CountersRecord item, int position);
    }
}
