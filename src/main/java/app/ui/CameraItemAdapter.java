/*
 * Binds CountersRecord items into RecyclerView rows that show a thumbnail, a name and a mandatory
 * marker, and passes row taps to a listener. For the apc type, the constructor parses a JSON info
 * extra from the intent and keeps its photos object. Binding then copies a matching photo URL into
 * each record's default value. Thumbnails come from a local image path first, then from that URL
 * through Glide, and otherwise from a generic icon.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.telvotia.app.yms.R;

import java.util.List;

import org.json.JSONObject;

import app.audit.model.CountersRecord;
import util.AppUtils;

/**
 * Lists capture items with their image, name and mandatory marker
 */
public class CameraItemAdapter extends RecyclerView.Adapter<CameraItemAdapter.CameraItemViewHolder> {

	private OnItemClickListener listener;
	private List<CountersRecord> items;
	protected Context context;
	private JSONObject photos, info;
	private String type;
	private Intent intent;

	public CameraItemAdapter(Context context, List<CountersRecord> items, Intent intent, String type, OnItemClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.intent = intent;
		this.type = type;
		// The extra is parsed only for an apc type, in any letter case, that carries an info
		// extra; otherwise photos stays null and binding leaves default values alone. A parse
		// error is printed and also leaves photos null.
		if(type.equalsIgnoreCase("apc") && this.intent.hasExtra("info"))try {
			info = new JSONObject(this.intent.getStringExtra("info"));
			photos = info.optJSONObject("photos");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onBindViewHolder(CameraItemViewHolder holder, int position) {
		try {
			if(photos != null){
				// optString returns an empty string for a missing key, so only a non-empty URL
				// overwrites the record; the change is made on the list item itself and persists
				// for later binds.
				String photoUrl = photos.optString(items.get(position).getKeyParam());
				if(photoUrl.length() > 0) items.get(position).setDefaultValue(photoUrl);
			}

			// A mandatory value of 0 hides the marker; any other value shows it.
			holder.mandatoryIcon.setVisibility((items.get(position).getMandatory() == 0) ? View.GONE : View.VISIBLE);

			String imagePath = items.get(position).getImagePath();
			String imageUrl = items.get(position).getDefaultValue();

			// A local capture takes priority over a URL; it is decoded with a 100 by 100 target
			// size, and a file that cannot be decoded falls back to the generic icon.
			if (imagePath != null &&  imagePath.length() > 0) {
				int targetW = 100;
				int targetH = 100;
				Bitmap bitmap = AppUtils.decodeSampledBitmap(targetW, targetH, imagePath);
				if(bitmap != null){
					holder.imageView.setImageBitmap(bitmap);
				} else{
					holder.imageView.setImageResource(R.drawable.image_icon);
				}
			} else if(imageUrl != null && ! imageUrl.equalsIgnoreCase("NA")) {
				Glide.with(context).load(imageUrl).placeholder(R.drawable.no_image).override(100, 100).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(holder.imageView);
			} else {
				holder.imageView.setImageResource(R.drawable.image_icon);
			}
			holder.nameView.setText(items.get(position).getDisplayName());

			// Rows that fail this check have their listener cleared, so a reused view does not
			// keep the listener from its earlier bind.
			if(items.get(position).getCamera() == 1 || items.get(position).getGallery() == 1){
				// The position at bind time is stored as the view id, so the shared click handler
				// can look up the item from the tapped view.
				holder.cameraFrontLayout.setId(position);
				holder.cameraFrontLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(listener != null){
							int id = view.getId();
							// The value passed as clickType is the row position.
							listener.onItemClick(items.get(id), id);
						}
					}
				});
			} else {
				holder.cameraFrontLayout.setOnClickListener(null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public CameraItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.camera_item, viewGroup, false);
		return new CameraItemViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int getId) {
		// The position itself serves as the item id.
		return getId;
	}
	@Override
	public int getItemViewType(int getId) {int viewType =0;
		if(items.size() > 0) {
			viewType = items.get(getId).getType();
		}
		return viewType;
	}

	class CameraItemViewHolder extends RecyclerView.ViewHolder {
		private TextView nameView;
		private ImageView imageView;
		private LinearLayout cameraFrontLayout;
		private TextView mandatoryIcon;

		/**
		 * The four child views are looked up once per inflated row, so binding does no further
		 * searches.
		 */
		public CameraItemViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.imgName);
			imageView = (ImageView) itemView.findViewById(R.id.ivIcon);
			cameraFrontLayout = (LinearLayout) itemView.findViewById(R.id.cam_front_cam);
			mandatoryIcon = (TextView) itemView.findViewById(R.id.manadatory_icon);
		}
	}
	public interface  OnItemClickListener{
		public void onItemClick(CountersRecord countersRecord, int clickType);
	}
}
