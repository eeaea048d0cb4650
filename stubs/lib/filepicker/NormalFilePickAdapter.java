/*
 * Stand-in for the file picker library's classes (filepicker.*, not served here): one ticking
 * row per file (its name), at most maxNumber ticked at a time.
 */
package filepicker;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

public class NormalFilePickAdapter extends BaseFileAdapter<NormalFile, NormalFilePickAdapter.FileHolder> {
    private final int maxNumber;
    private int selectedCount;

    public NormalFilePickAdapter(Context context, int maxNumber) {
        super(context);
        this.maxNumber = maxNumber;
    }

    @Override
    public void refresh(java.util.List<NormalFile> items) {
        selectedCount = 0;
        for (NormalFile file : items) {
            if (file.isSelected()) selectedCount++;
        }
        super.refresh(items);
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox row = new CheckBox(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FileHolder(row);
    }

    @Override
    public void onBindViewHolder(final FileHolder holder, int position) {
        final NormalFile file = list.get(position);
        holder.row.setOnCheckedChangeListener(null);
        holder.row.setText(file.getName());
        holder.row.setChecked(file.isSelected());
        holder.row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && selectedCount >= maxNumber) {
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(false);
                    buttonView.setOnCheckedChangeListener(this);
                    Toast.makeText(context, "Limit " + maxNumber, Toast.LENGTH_SHORT).show();
                    return;
                }
                file.setSelected(isChecked);
                selectedCount += isChecked ? 1 : -1;
                if (listener != null) {
                    listener.onSelectStateChanged(isChecked, file);
                }
            }
        });
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final CheckBox row;

        FileHolder(CheckBox row) {
            super(row);
            this.row = row;
        }
    }
}
