/*
 * Shows in-app notifications in a RecyclerView, where each row can be swiped to reveal a
 * mark-as-read action and a null entry in data stands for a loading row. getItemViewType picks the
 * row kind from whether the entry is null, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills notification rows with an icon chosen by type, title, message, unread
 * marker and formatted time. Clicks are passed back through InAppNotificationItemListener.
 * mItemManger, from the swipe adapter base class, tracks which rows are swiped open.
 */
package com.dalredex.patient.ui.notification.inappnotification

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getInAppNotificationDateTime
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.notification.inappnotification.model.InAppNotificationModel
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import kotlinx.android.synthetic.main.item_in_app_notification.view.*

class InAppNotificationAdapter(var data: ArrayList<InAppNotificationModel?>, var mListener: InAppNotificationItemListener) :
    RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {


    // A null entry maps to TYPE_PROGRESS and any non-null entry maps to TYPE_DATA.
    companion object {
        private const val TYPE_DATA = 1
        private const val TYPE_PROGRESS = 2
    }

    // Each callback gets the adapter position at click time and the non-null model found at that
    // position.
    interface InAppNotificationItemListener {
        fun onClickOfItem(position: Int, notificationData: InAppNotificationModel)
        fun onClickOfMarkAsRead(position: Int, notificationData: InAppNotificationModel)
    }

    // Any viewType other than TYPE_PROGRESS gets a notification row.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_PROGRESS)
            ProgressHolder(getViewHolder(parent, R.layout.row_progress))
        else
            InAppNotificationViewHolder(getViewHolder(parent, R.layout.item_in_app_notification))
    }

    // The count includes null loading entries, so 10 notifications plus a trailing null report 11.
    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is InAppNotificationViewHolder) {
            holder.itemView.apply {
                // The !! holds because getItemViewType sends null entries to ProgressHolder, and
                // only InAppNotificationViewHolder reaches this line.
                val notificationModel = data[position]!!
                // The swipe settings are applied on every bind because rows are recycled and may
                // carry state from a previous position.
                swipeAppt.showMode = SwipeLayout.ShowMode.LayDown
                swipeAppt.isRightSwipeEnabled = true

                // Unknown types fall back to the same icon as "scheduled_consultation".
                // "order_dispensed" reuses the dispatched icon.
                ivNotification.setImageDrawable(
                    when (notificationModel.notificationType) {
                        "order_approved" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_order_approved_new)
                        "order_dispatched" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_order_dispatched_new)
                        "order_ready_to_collect" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_order_ready_to_collect_new)
                        "order_delivered" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_order_delivered_new)
                        "order_cancelled" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_ordercancelled_new)
                        "order_declined" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_order_declined_new)
                        "order_collected" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_order_collected_new)
                        "order_picked" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_order_picked_new)
                        "order_dispensed" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_order_dispatched_new)
                        "order_queried" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_order_queried_new)
                        "account_verified" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_account_verified_new)
                        "account_declined" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_account_declined_new)
                        "consultation_payment_failed" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_consultation_payment_failed_new)
                        "reorder_medication" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_repeatmdication_new)
                        "medication_reminder_update" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_medicationreminderupdate_new)
                        "scheduled_consultation" -> ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_scheduled_sessions)
                        else -> {ContextCompat.getDrawable(holder.itemView.context,R.drawable.ic_scheduled_sessions)}
                    }
                )

                tvNotificationTitle.text = notificationModel.payloadData.title

                tvNotificationDesc.text = notificationModel.payloadData.message

                // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows
                // line up the same way.
                llNotificationUnreadBg.visibility = if (notificationModel.isRead) View.INVISIBLE else View.VISIBLE

                tvNotificationDate.text = notificationModel.notificationTime.getInAppNotificationDateTime()
                // Registers this row with the swipe item manager so its open or closed state
                // follows the position when views are recycled.
                mItemManger.bindView(holder.itemView, position)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (data[position] == null) TYPE_PROGRESS else TYPE_DATA
    }

    // Every position returns the same id. The item manager uses it to find the SwipeLayout inside
    // a row.
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeAppt
    }

    inner class InAppNotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // getOrNull returns null when adapterPosition is NO_POSITION (-1) or past the end
            // after data changed, and let also skips null loading entries, so a stale click does
            // nothing.
            itemView.rlInAppNotificationBg.setOnClickListener {
                val notificationData: InAppNotificationModel? = data.getOrNull(adapterPosition)
                notificationData?.let {
                    mListener.onClickOfItem(adapterPosition, notificationData)
                }
            }

            // After the listener is told, closeAllItems shuts every open swipe row, including the
            // one just used.
            itemView.llDeleteAppointmentAppt.setOnClickListener {
                val notificationData: InAppNotificationModel? = data.getOrNull(adapterPosition)
                notificationData?.let {
                    mListener.onClickOfMarkAsRead(adapterPosition, notificationData)
                    mItemManger.closeAllItems()
                }
            }
        }
    }

    // The loading row binds no data, so it needs no fields or setup.
    inner class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
