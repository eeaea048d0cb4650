package app.notifications;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import notification.list.NotificationItem;
import viewids.ItemIds;

/**
 * A RecyclerView.Adapter implementation which compares the old and the new list of
 * notification items and displays them.
 *
 * @param listener provided so that a notification item click can be handled outside this adapter.
 */
internal class NotificationAdapter(private val listener: OnItemClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The diff callback used by the differ to refresh the data.
     */
    private val diffCallback: DiffUtil.ItemCallback<NotificationItem> =
        object : DiffUtil.ItemCallback<NotificationItem>() {

            // Returns true only when the two items are equal as whole objects.
            override fun areContentsTheSame(
                oldItem: NotificationItem,
                newItem: NotificationItem
            ): Boolean =
                oldItem == newItem

            // Items with the same register id count as the same entry, even when other fields
            // differ.
            override fun areItemsTheSame(
                oldItem: NotificationItem,
                newItem: NotificationItem
            ): Boolean =
                oldItem.registerId == newItem.registerId
        }

    /**
     * The RecyclerView differ instance.
     */
    private val differ = AsyncListDiffer(this, diffCallback)

    /**
     * Submits a new list of notification items.
     */
    fun submitList(list: List<NotificationItem>) {
        // Passing the same list instance again is ignored by AsyncListDiffer. The list should not
        // be changed after it is submitted.
        differ.submitList(list)
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationViewHolder) {
            // Position indexes the differ's current list, which is the list the adapter was last
            // notified about.
            holder.bind(differ.currentList[position])
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        NotificationViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.layout_notification_item, parent, false),
            listener
        )

    /**
     * A RecyclerView.ViewHolder implementation for the views of R.layout.layout_notification_item.
     */
    class NotificationViewHolder(
        itemView: View,
        private val listener: OnItemClickListener?
    ) :
        RecyclerView.ViewHolder(itemView) {

        private val defaultMessageColors =
            itemView.findViewById<TextView>(ItemIds.messageText)?.textColors
        private val defaultDateColors =
            itemView.findViewById<TextView>(ItemIds.sentDateText)?.textColors

        /**
         * Updates the data inside the view container item.
         *
         * @param item the item that should be updated in the view.
         */
        fun bind(item: NotificationItem) {
            // The click handler is reset on every bind, so a recycled row reports the item it
            // shows now. A null listener makes clicks do nothing.
            itemView.setOnClickListener { listener?.onItemClick(bindingAdapterPosition, item) }
            val rs: Int? = item.readStatus
            val rcs: Int? = item.reconStatus
            val message: String? = item.notifContent
            val sendDate: String? = item.sentDatetime
            val isRead: Int? = rs
            // Stays empty unless the recon status is 1 or 2. A null status with message "Paid"
            // gives " - Paid", and a null message prints as "null".
            var str:String = ""
            when(rcs) {
                1 -> {
                    str = "Approved"
                }
                2 -> {
                    str = "Declined"
                }
            }

            // Read status 1 colours only the status word. The span runs from 0 to str.length, so
            // "Approved - ok" colours characters 0 to 8.
            if (isRead == 1) {
                val spannable: Spannable = SpannableString("$str - $message")
                var colorSpan: ForegroundColorSpan?
                when(rcs) {
                    1 -> {
                        colorSpan = ForegroundColorSpan(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.green_color
                            )
                        );
                        spannable.setSpan(colorSpan, 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    2 -> {
                        colorSpan = ForegroundColorSpan(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.red_text_color
                            )
                        );
                        spannable.setSpan(colorSpan, 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                defaultMessageColors?.let { itemView.findViewById<TextView>(ItemIds.messageText)?.setTextColor(it) }
                defaultDateColors?.let { itemView.findViewById<TextView>(ItemIds.sentDateText)?.setTextColor(it) }
                // If the recon status is neither 1 nor 2, no span is set and the text shows
                // uncoloured.
                itemView.findViewById<TextView>(ItemIds.messageText)
                    ?.setText(spannable, TextView.BufferType.SPANNABLE)
            } else if (isRead == 2) {
                // Read status 2 shows plain text, with the message and the date both in the label
                // colour.
                itemView.findViewById<TextView>(ItemIds.messageText)?.text = "$str - $message"
                itemView.findViewById<TextView>(ItemIds.messageText)
                    ?.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.label_color
                        )
                    )
                itemView.findViewById<TextView>(ItemIds.sentDateText)
                    ?.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.label_color
                        )
                    )
            }

            // The date is set whatever the read status is. A null date clears the field.
            itemView.findViewById<TextView>(ItemIds.sentDateText)?.text = sendDate
        }
    }

    /**
     * Listener interface implemented by whoever is interested in click events in this adapter.
     */
    interface OnItemClickListener {
        /**
         * Is called whenever a notification item is clicked.
         *
         * @param index the array index which reference the clicked item.
         * @param item the clicked notification.
         */
        fun onItemClick(index: Int, item: NotificationItem)
    }
}
