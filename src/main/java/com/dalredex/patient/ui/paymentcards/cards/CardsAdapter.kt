/*
 * Shows saved payment cards in a RecyclerView and passes taps back to the hosting activity. Each
 * row is inflated from item_saved_card and filled from the PaymentCard at its position in mList.
 * The ViewHolder sends whole-row taps to makeCardPrimary and delete-button taps to deleteCard
 * through CardsInterface. The adapter reads mList directly, so whoever changes that list must also
 * notify the adapter.
 */
package com.dalredex.patient.ui.paymentcards.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.convertToCardPaymentDate
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import kotlinx.android.synthetic.main.item_saved_card.view.*
import java.util.Locale

class CardsAdapter(activity: CardsActivity, val mList: ArrayList<PaymentCard>, private var baseUserHolder: UserHolder): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mAdapterCallback: CardsInterface
    companion object {
        const val CAREFIRST = "Care First"
        const val PRIORY = "Priory Group"
        const val ALLDAYDR = "AllDayDr Common Corporate"
    }
    init{

        // The cast throws ClassCastException when the activity does not implement CardsInterface,
        // so only such activities can build this adapter.
        mAdapterCallback = activity as CardsInterface

    }
    interface CardsInterface {
        fun deleteCard(cardId: String,position: Int)
        fun makeCardPrimary(cardId: String,position: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PaymentCardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_saved_card, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var itemview = holder.itemView
        var item = mList[position]

        // A non-blank corporateId shows the logo view, but only the three names in the companion
        // object pick a drawable for it.
        if (!item.corporateId.isNullOrBlank()){
            itemview.llCorporte.visible()
            when (item.corporateId) {
                PRIORY -> itemview.llCorporte.setImageDrawable(itemview.context.getDrawable(R.drawable.ic_priory_signup))
                ALLDAYDR -> itemview.llCorporte.setImageDrawable(itemview.context.getDrawable(R.drawable.ic_all_day_dr))
                CAREFIRST -> itemview.llCorporte.setImageDrawable(itemview.context.getDrawable(R.drawable.ic_carefirst_signup))
            }
        } else {
            itemview.llCorporte.gone()
        }
        // For example, cardType "Visa" and cardNumber "4242" give "Visa 4242".
        itemview.tvCardBrand.text = item.cardType+" "+item.cardNumber
        // With no holder name, the line holds only the formatted expiry date, and the empty-string
        // prefix keeps the result a String.
        if(item.cardHolderName.isNullOrEmpty())
        {
            itemview.tvCardNumber.text = ""+convertToCardPaymentDate(item.expiry_date)
        }
        else {
            itemview.tvCardNumber.text =
                item.cardHolderName+" "+convertToCardPaymentDate(item.expiry_date)
        }

        // Lowercasing with Locale.ROOT makes "VISA" and "Visa" match alike under any device
        // locale, and any other brand clears the logo.
        when (item.cardType.toLowerCase(Locale.ROOT)) {
            "mastercard" -> itemview.ivCardBrand.setImageResource(R.drawable.master_card_dark)
            "visa" -> itemview.ivCardBrand.setImageResource(R.drawable.visa_dark)
            else -> itemview.ivCardBrand.setImageDrawable(null)
        }
        itemview.ivCardSelect.gone()
    }


    inner class PaymentCardHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            /**
             * Listeners are set once per holder and read adapterPosition at click time, so a
             * recycled holder reports its current row. NO_POSITION is skipped because a row
             * reports it while it is being removed or laid out.
             */
            init {
                itemView.setOnClickListener {
                    if (adapterPosition != RecyclerView.NO_POSITION)
                        mAdapterCallback.makeCardPrimary(mList[adapterPosition].cardId, adapterPosition)
                }
                itemView.llCardDelete.setOnClickListener {
                    if (adapterPosition != RecyclerView.NO_POSITION)
                        mAdapterCallback.deleteCard(mList[adapterPosition].cardId,adapterPosition)
            }

            }


    }

}
