/*
 * Lists saved payment cards in a RecyclerView where at most one can be selected. Each row shows
 * the brand and number, a reformatted expiry date, a brand logo and a checked or unchecked icon. A
 * tap changes isSelected directly on the shared PaymentCard objects, reports the tapped card to
 * CardSaveInterface and then redraws every row.
 */
package com.dalredex.patient.ui.paymentcards.selectpaymentcard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import kotlinx.android.synthetic.main.item_saved_card.view.*

import java.text.SimpleDateFormat
import java.util.Locale

class SelectCardAdapter(list: ArrayList<PaymentCard>, listener: CardSaveInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Kept by reference, so selection changes show up in the caller's own list.
     */
    val mList: ArrayList<PaymentCard> = list
    private var mAdapterCallback: CardSaveInterface? = listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem: View= layoutInflater.inflate(R.layout.item_saved_card, parent, false)
        return PaymentCardHolder(listItem)
    }

    inner class PaymentCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Tapping a selected card deselects it; otherwise only the tapped card becomes selected
            itemView.setOnClickListener {
                if(mList[adapterPosition].isSelected){
                    mList[adapterPosition].isSelected = false
                }else{
                    for (index in 0 until mList.size) {
                        mList[index].isSelected = false
                    }
                    mList[adapterPosition].isSelected = true
                }
                // Also called when the card was just deselected, so the listener must check
                // isSelected.
                mAdapterCallback?.saveCard(mList[adapterPosition])
                // A full refresh is needed because selecting one card can clear the tick on a
                // different row.
                notifyDataSetChanged()
            }

        }

    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder.itemView
        val data: PaymentCard = mList[position]

        item.tvCardBrand.text = "${data.cardType} ${data.cardNumber}"

        // Expiry is stored as "MMyy", so "0427" is shown as " 04/27"; any other format makes parse
        // throw ParseException.
        var formatterOrg = SimpleDateFormat("MMyy")
        var formatterDateRequired = SimpleDateFormat("MM/yy")
        val date = formatterOrg.parse(data.expiry_date)
        item.tvCardNumber.text= " "+formatterDateRequired.format(date).toString()

        // cardType must be non-null and is matched case-insensitively. Brands other than these two
        // have their image cleared.
        when (data.cardType!!.toLowerCase(Locale.ROOT)) {
            "visa" -> item.ivCardBrand.setImageResource(R.drawable.visa_dark)
            "mastercard" -> item.ivCardBrand.setImageResource(R.drawable.master_card_dark)
            else -> item.ivCardBrand.setImageDrawable(null)
        }

        // The delete controls are always hidden in this selection list.
        item.llDeleteCard.gone()
        item.llCardDelete.gone()

        // The checked icon comes from the AppTheme attribute, while the unchecked icon is a fixed
        // drawable.
        val typedArray = item.context.obtainStyledAttributes( R.style.AppTheme, R.styleable.Theme)
        val iconChecked = typedArray.getDrawable(R.styleable.Theme_icon_checked)
        if(data.isSelected){
            item.ivCardSelect.setImageDrawable(iconChecked)
        }else{
            item.ivCardSelect.setImageResource(R.drawable.uncheck_white)
        }

        // Frees the TypedArray only after the drawable has been read from it.
        typedArray.recycle()

    }

    interface CardSaveInterface{
        fun saveCard(paymentCard: PaymentCard)
    }

}
