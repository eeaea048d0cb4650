/*
 * Stand-in for the file picker library's classes (filepicker.*, not served here): a list adapter
 * over picked-file items that reports each tick and untick to its listener.
 */
package filepicker;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFileAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final Context context;
    protected final List<T> list = new ArrayList<>();
    protected OnSelectStateListener<T> listener;

    public BaseFileAdapter(Context context) {
        this.context = context;
    }

    public void refresh(List<T> items) {
        list.clear();
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnSelectStateListener(OnSelectStateListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnSelectStateListener<T> {
        void onSelectStateChanged(boolean isCheck, T object);
    }
}
