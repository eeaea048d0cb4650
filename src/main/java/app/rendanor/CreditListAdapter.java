/*
 * Shows a list of credit records in a RecyclerView and reports row taps to a listener. submitList
 * hands a snapshot of the caller's list to an AsyncListDiffer. The differ compares it with the
 * current list through DiffCallback: identity comes from uniqId and content from equals. It then
 * reports the changes through AdapterListUpdateCallback to this adapter's notify methods.
 * getItemCount and onBindViewHolder both read the differ's current list, so it is the single
 * source of the rows. Each ItemViewHolder draws the status and content of one row.
 */
package app.rendanor;

import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.DrareRexItemBinding;

import com.telvotia.app.yms.R;

import credit.DrareRexItem;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CreditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final DiffCallback diffCallback;
    /**
     * Owns the list being displayed; the adapter keeps no other copy, so every size and position
     * lookup goes through getCurrentList.
     */
    private final AsyncListDiffer<DrareRexItem> differ;

    private final OnItemClickListener onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView attaches the row view itself when it places
        // the holder.
        DrareRexItemBinding binding = DrareRexItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding, this.onItemClickListener);
    }

    public CreditListAdapter(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        this.diffCallback = new DiffCallback();
        // Uses this file's own update callback rather than the stock adapter callback, so inserts
        // and removes refresh the whole list.
        this.differ = new AsyncListDiffer<>(new AdapterListUpdateCallback(this), (new AsyncDifferConfig.Builder<>(this.diffCallback)).build());
    }

    public final void submitList(List<DrareRexItem> creditList) {
        if (creditList != null) {
            // A null argument is ignored and the previous rows stay. Copying gives the differ a
            // new list instance, because AsyncListDiffer skips a submit of the same instance it
            // already holds, and later edits to the caller's list cannot change what it compares.
            List list = CollectionsKt.toList(creditList);
            this.differ.submitList(list);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ItemViewHolder, so this check guards the cast rather
        // than choosing between row types.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(this.differ.getCurrentList().get(position));
        }

    }

    @Override
    public int getItemCount() {
        return this.differ.getCurrentList().size();
    }


    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final DrareRexItemBinding binding;
        private final OnItemClickListener listener;
        /**
         * The layout's own text colors, captured once, let a recycled row that was last drawn as a
         * "1" row get its original colors back.
         */
        private final ColorStateList messageTextColors;
        private final ColorStateList sentDatetimeTextColors;

        public ItemViewHolder(DrareRexItemBinding binding, OnItemClickListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
            this.messageTextColors = binding.messageText.getTextColors();
            this.sentDatetimeTextColors = binding.sentDatetimeText.getTextColors();
        }

        /**
         * Reads the position at click time instead of bind time, because rows can shift after a
         * diff without being rebound; it may be RecyclerView.NO_POSITION if the row is no longer
         * bound.
         */
        private static final void onItemClicked(ItemViewHolder holder, DrareRexItem item, View it) {
            OnItemClickListener listener = holder.listener;
            if (listener != null) {
                listener.onItemClick(holder.getBindingAdapterPosition(), item);
            }

        }

        public final void bind(DrareRexItem item) {
            // The listener is replaced on every bind so a tap always carries the item now shown,
            // not the one from an earlier bind.
            this.binding.getRoot().setOnClickListener(view -> onItemClicked(this, item, view));
            String viewStatus = item.getViewStatus();
            if (viewStatus == null) {
                viewStatus = "";
            }
            String creditStatus = item.getCreditStatus();
            if (creditStatus == null) {
                creditStatus = "";
            }
            String content = item.getContent();
            if (content == null) {
                content = "";
            }
            String sentDatetime = item.getSentDatetime();
            if (sentDatetime == null) {
                sentDatetime = "";
            }
            // For a "0" row with creditStatus "Credited" and content "500", the text is "Credited
            // - 500" and the span covers characters 0 to 8, so only the status word turns green.
            if ("0".equals(viewStatus)) {
                SpannableString text = new SpannableString(creditStatus + " - " + content);
                // 33 keeps the span exclusive at both ends
                if (StringsKt.equals(creditStatus, "Credited", true)) {
                    ForegroundColorSpan colorText = new ForegroundColorSpan(ContextCompat.getColor(this.binding.messageText.getContext(), R.color.green_color));
                    text.setSpan(colorText, 0, creditStatus.length(), 33);
                } else if (StringsKt.equals(creditStatus, "Rejected", true)) {
                    ForegroundColorSpan colorText = new ForegroundColorSpan(ContextCompat.getColor(this.binding.messageText.getContext(), R.color.red_text_color));
                    text.setSpan(colorText, 0, creditStatus.length(), 33);
                }

                // Resetting both colors is needed because this holder may have been drawn with the
                // label color for a "1" row.
                this.binding.messageText.setTextColor(this.messageTextColors);
                this.binding.sentDatetimeText.setTextColor(this.sentDatetimeTextColors);
                this.binding.messageText.setText(text, TextView.BufferType.SPANNABLE);
            } else if ("1".equals(viewStatus)) {
                this.binding.messageText.setText(creditStatus + " - " + content);
                TextView textView = this.binding.messageText;
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.label_color));
                textView = this.binding.sentDatetimeText;
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.label_color));
            }

            // The date is set for every row, whatever its viewStatus.
            this.binding.sentDatetimeText.setText(sentDatetime);
        }
    }

    /**
     * Insert and remove events refresh every row; move and change events are forwarded with their
     * positions.
     */
    public final class AdapterListUpdateCallback implements ListUpdateCallback {
        private final CreditListAdapter adapter;

        public AdapterListUpdateCallback(CreditListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onInserted(int position, int count) {
            this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onMoved(int position, int count) {
            this.adapter.notifyItemMoved(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            this.adapter.notifyItemRangeChanged(position, count, payload);
        }
    }

    public static final class DiffCallback extends DiffUtil.ItemCallback<DrareRexItem> {
        DiffCallback() {
        }

        @Override
        public boolean areContentsTheSame(DrareRexItem oldItem, DrareRexItem newItem) {
            // Content is compared with equals, so two records with the same uniqId but different
            // fields count as changed and are rebound.
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(DrareRexItem oldItem, DrareRexItem newItem) {
            // Identity is the uniqId alone; two records whose ids are both null are treated as the
            // same row.
            return Objects.equals(oldItem.getUniqId(), newItem.getUniqId());
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position, DrareRexItem item);
    }

}
