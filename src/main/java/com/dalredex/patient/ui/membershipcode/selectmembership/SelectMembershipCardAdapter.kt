/*
 * Shows membership codes in a RecyclerView with each card's remaining sessions and, for new cards,
 * a price, and lets the user pick a card by tapping. Selection state lives on each MembershipData
 * item's isSelected flag, which the click handler writes and the binder reads to choose the row
 * icon. The first time a default item is bound while no discount code was given, that item is
 * preselected and reported through CardSaveInterface.saveCard. A tap toggles or moves the
 * selection, reports the tapped item to the same callback and redraws every row.
 */
package com.dalredex.patient.ui.membershipcode.selectmembership

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.toTwoDecimalPoints
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.membershipcode.model.MembershipData
import kotlinx.android.synthetic.main.item_saved_card.view.*

class SelectMembershipCardAdapter(
    list : List<MembershipData>,
    listener: CardSaveInterface,
    discountCode : String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val mList : List<MembershipData> = list

    val mDiscount : String? = discountCode

    private var mAdapterCallback: CardSaveInterface? = listener

    // Guards the default preselection so it fires once per adapter, even though rows are rebound
    // after every notifyDataSetChanged.
    private var isOneTime = true

    interface CardSaveInterface {
        fun saveCard(membershipData: MembershipData)
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return MembershipHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_saved_card, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        holder.itemView.run {
            val mData = mList[position]
            tvCardBrand.text = mData.membershipCode


            // Remaining sessions fill the format string; for example maxUsageCount 10 and
            // consultationsUsageCount 3 give 7.
            val noOfAppointment = String.format(
                string_(context, R.string.text_sessionavailable),
                availableAppts(mData.maxUsageCount, mData.consultationsUsageCount)
            )

            tvCardNumber.text = " $noOfAppointment"
            llDeleteCard.gone()
            llCardDelete.gone()
            // The typed array is recycled further down, once the drawable has been read from it.
            val a = context.obtainStyledAttributes(R.style.AppTheme, R.styleable.Theme)
            // Selected-state drawable taken from the theme attributes
            val drawable = a.getDrawable(10)

            // The callback fires during binding, so the listener learns of the default card before
            // any tap; the flag then stops later default rows from being preselected.
            if (isOneTime && mData.isDefault && mDiscount==null) {
                mData.isSelected = mData.isDefault
                mAdapterCallback?.saveCard(mData)
                isOneTime = false

            }
            if (mData.isSelected) {
                ivCardSelect.setImageDrawable(drawable)
            } else {
                ivCardSelect.setImageResource(R.drawable.uncheck_white)
            }
            a.recycle()

            if(mData.newCard){
                tvMemberPrice.visible()
                tvMemberPrice.text="£".plus(mData.newCardPrice.toTwoDecimalPoints())
            }else{
                tvMemberPrice.gone()
            }
        }

    }

    // Plain difference with no clamping, so 5 and 2 give 3.
    private fun availableAppts(maxUsageCount: Int, consultationsUsageCount: Int): Int {
        return maxUsageCount-consultationsUsageCount
    }

    inner class MembershipHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // Tapping the selected row deselects it, yet saveCard still receives the item, now
                // with isSelected false.
                if (mList[adapterPosition].isSelected) {
                    mList[adapterPosition].isSelected = false
                } else {
                    // Clearing every flag first leaves only the tapped item marked once the branch
                    // ends.
                    for (i in 0 until mList.size) {
                        mList[i].isSelected = false
                    }
                    mList[adapterPosition].isSelected = true
                }
                mAdapterCallback?.saveCard(mList[adapterPosition])
                // A full refresh is used so the previously selected row also redraws with the
                // unchecked icon.
                notifyDataSetChanged()
            }
        }


    }
}
