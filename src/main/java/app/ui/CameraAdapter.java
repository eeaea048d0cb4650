/*
 * Shows a row of camera image slots, each with a thumbnail decoded from a file path or a
 * placeholder icon, plus a label chosen by screen name. While more slots may be added, a trailing
 * "add more" slot follows them, and each tap on it adds one more slot. getItemCount,
 * getItemViewType and the add-more click handler share shownCount, maxCount and hasMoreItems.
 * While hasMoreItems is set and shownCount is below maxCount, the list holds shownCount normal
 * slots with the add-more slot at index shownCount. Tapping a normal slot passes its position and
 * ImageView to the registered CameraImageClickListener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import util.AppUtils;

public class CameraAdapter extends RecyclerView.Adapter<CameraAdapter.CameraViewHolder> {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_LAST = 2;

    /**
     * Cleared once taps raise shownCount to maxCount; from then on no row is the add-more slot and
     * the count is fixed at maxCount.
     */
    private boolean hasMoreItems = true;

    private int maxCount;
    private int shownCount;

    private CameraImageClickListener listener;
    protected Context context;
    private String[] imagePaths;

    private String screenName;

    /**
     * Indexed by position for "VASDetailScreen", so that screen's slot positions map one-to-one
     * onto these eight names.
     */
    private String[] detailLabels = new String[]{
            "Front", "Rear", "Left", "Right",
            "Steering & Dashboard", "Front Seat", "Back Seat", "Boot Space"
    };


    /**
     * visibleItems is the starting number of normal slots and totalCount the most there can be.
     * paths is indexed by slot position, and a null or empty entry shows the placeholder icon.
     */
    public CameraAdapter(Context context, int visibleItems, int totalCount, String[] paths, String screen) {
        this.context = context;
        this.shownCount = visibleItems;
        this.maxCount = totalCount;
        this.imagePaths = paths;
        this.screenName = screen;
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, final int position) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == VIEW_TYPE_NORMAL) {
            try {
                // Hidden on every normal bind, so a recycled holder never keeps it visible.
                holder.mandatoryIcon.setVisibility(View.GONE);
                String path = imagePaths[position];
                if (path == null || path.length() <= 0) {
                    holder.image.setImageResource(R.drawable.image_icon);
                } else {
                    // Decodes a downsampled bitmap for a 100 by 100 target; a null result, such as
                    // from an unreadable file, falls back to the placeholder.
                    Bitmap bmp = AppUtils.decodeSampledBitmap(100, 100, path);
                    if (bmp == null) {
                        holder.image.setImageResource(R.drawable.image_icon);
                    } else {
                        holder.image.setImageBitmap(bmp);
                    }
                }

                // Use correct label set based on screen
                TextView label = holder.imageName;
                // Picks the label array by screen name, ignoring case. The towing, driver and
                // test-drive screens share towingLabels. For example, position 4 gives "Engine" on
                // "VASTowingScreen", while an unlisted screen gives "Image 5".
                String labelText = (screenName.equalsIgnoreCase("VASDetailScreen"))
                        ? detailLabels[position]
                        : (screenName.equalsIgnoreCase("VASTowingScreen"))
                        ? towingLabels[position]
                        : (screenName.equalsIgnoreCase("VASDriverScreen"))
                        ? towingLabels[position]:
                        (screenName.equalsIgnoreCase("VASTestDriveScreen"))
                                ? towingLabels[position]:
                      (screenName.equalsIgnoreCase("VASCleaningScreen"))
                                ? cleaningLabels[position]
                                : "Image " + (position + 1);

                label.setText(labelText);

                // The click handler reads the position back from the view id, not from a captured
                // variable.
                holder.cameraFrame.setId(position);
                holder.cameraFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            int pos = v.getId();
                            listener.onImageClick(pos, holder.image);
                        }
                    }
                });

            } catch (Exception e) {
                // Any exception above is only logged, so the row keeps whatever the earlier steps
                // had already set.
                e.printStackTrace();
            }
        } else {
            holder.addMoreIcon.setId(position);
            holder.addMoreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap adds one slot. Example: with shownCount 3 and maxCount 4 there are
                    // 4 rows, the last being add-more. A tap makes shownCount 4, which equals
                    // maxCount, so hasMoreItems is cleared and all 4 rows become normal.
                    shownCount++;
                    if (shownCount == maxCount) {
                        hasMoreItems = false;
                    }
                    // A full refresh is needed because both the count and the view type of the
                    // former add-more position change.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder looks up only the views of its own layout, so the other type's fields stay
        // null.
        if (viewType == VIEW_TYPE_NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_item, parent, false);
            return new CameraViewHolder(view, VIEW_TYPE_NORMAL);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_more_item, parent, false);
            return new CameraViewHolder(view, VIEW_TYPE_LAST);
        }
    }

    public void setImageClickListener(CameraImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: shownCount 2 and maxCount 8 give 3 rows, two slots and the add-more slot. Once
        // hasMoreItems is false, the count is maxCount.
        return shownCount < maxCount && hasMoreItems
                ? shownCount + 1
                : maxCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The slot right after the shown items is the "add more" button while more may be added
        return hasMoreItems && position == shownCount
                ? VIEW_TYPE_LAST
                : VIEW_TYPE_NORMAL;
    }

    class CameraViewHolder extends RecyclerView.ViewHolder {
        private TextView imageName;
        private ImageView addMoreIcon;
        private ImageView image;
        private TextView mandatoryIcon;
        private LinearLayout cameraFrame;

        CameraViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == VIEW_TYPE_NORMAL) {
                imageName = itemView.findViewById(R.id.imgName);
                image = itemView.findViewById(R.id.ivIcon);
                cameraFrame = itemView.findViewById(R.id.cam_front_cam);
                mandatoryIcon = itemView.findViewById(R.id.manadatory_icon);
            } else if (viewType == VIEW_TYPE_LAST) {
                addMoreIcon = itemView.findViewById(R.id.ivIcon_addmore);
            }
        }
    }

    public interface CameraImageClickListener {
        void onImageClick(int position, ImageView imageView);
    }
    /**
     * Shared by the towing, driver and test-drive screens.
     */
    private String[] towingLabels = new String[]{
            "Front", "Rear", "Left", "Right",
            "Engine", "Odometer", "", ""
    };

    /**
     * Used only for "VASCleaningScreen".
     */
    private String[] cleaningLabels = new String[]{
            "Front", "Rear", "Left", "Right",
            "Engine"
    };
}
