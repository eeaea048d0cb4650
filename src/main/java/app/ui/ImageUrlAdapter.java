/*
 * Lists image URLs as underlined "Image n" links and hands the tapped URL to a UrlClickListener.
 * onBindViewHolder labels rows by 1-based position and stores the position in the row's view id,
 * and the click handler reads it back to fetch the URL from urls. The listener is set separately
 * through setListener; until then taps do nothing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import java.util.List;

public class ImageUrlAdapter extends RecyclerView.Adapter<ImageUrlAdapter.ImageUrlHolder> {

    protected Context context;
    private List<String> urls;
    private UrlClickListener listener;

    public ImageUrlAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public void onBindViewHolder(ImageUrlHolder holder, int position) {

        holder.urlText.setText("Image "+ (position+1));
        // ORs the underline flag into the existing paint flags so other flags on the text stay
        // set; position 0 is labelled "Image 1".
        holder.urlText.setPaintFlags(holder.urlText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // store the position in the view id
         holder.itemView.setId(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(listener != null) {
                    int pos = view.getId();
                    listener.onUrlClick(urls.get(pos));
                }
            }
        });
    }

    @Override
    public ImageUrlHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.imageurls_item, parent, false);
        ImageUrlHolder wvh = new ImageUrlHolder(layoutView);
        return wvh;
    }

    public void setListener(UrlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before the URLs are known.
        return urls != null ? urls.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ImageUrlHolder extends RecyclerView.ViewHolder {

        private TextView urlText;

        ImageUrlHolder(View layoutView) {
            super(layoutView);
            urlText = (TextView)layoutView.findViewById(R.id.imagelink);
        }
    }

    public interface UrlClickListener {
        void onUrlClick(String url);
    }
}
