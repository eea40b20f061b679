/*
 * Binds saved addresses into swipeable rows and forwards each row action to the hosting activity.
 * The activity must implement both nested interfaces, or construction fails with a
 * ClassCastException. One adapter covers two modes. With isSelectAddress true, tapping a row makes
 * it the only selected address, shows its tick and offers a make-default checkbox, and swiping is
 * disabled. Otherwise, swipes reveal the make-default and delete buttons. Handlers are attached
 * once per holder and look up the address through adapterPosition at click time.
 * isCallForPrimaryAddress is passed unchanged into every callback.
 */
package com.dalredex.patient.ui.addressmanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.ui.addressmanager.model.Address
import com.dalredex.patient.ui.base.VerifiedUser
import com.daimajia.swipe.SwipeLayout

import io.reactivex.disposables.CompositeDisposable

class AddressManagerAdapter(activity: AddressManagerActivity, val mList: ArrayList<Address>, val isSelectAddress: Boolean, val isCallForPrimaryAddress: Boolean, private val compositeDisposable: CompositeDisposable) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Both casts run once, in the constructor, so a mismatched activity fails here rather than on
     * the first click.
     */
    private var mSelectedAddressListener: SelectedAddress = activity as SelectedAddress
    private var mAdapterCallback: AddressInterface = activity as AddressInterface

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_address_manager, parent, false)
        return AddressManagerHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView

        itemView?.let {
            val address = mList[position]
            val swipeLayout = itemView.findViewById<SwipeLayout>(R.id.swipe)
            swipeLayout.showMode = SwipeLayout.ShowMode.LayDown
            // Selection mode disables both swipes. Otherwise the right swipe is also locked for
            // the primary address and the left swipe for the default address.
            itemView.findViewById<SwipeLayout>(R.id.swipe).isRightSwipeEnabled =
                    !address.isPrimaryAddress && !isSelectAddress
            itemView.findViewById<SwipeLayout>(R.id.swipe).isLeftSwipeEnabled =
                    !address.isDefaultAddress && !isSelectAddress
            itemView.findViewById<TextView>(R.id.tvAddressName).text = address.name
            // Drop missing parts and collapse the separators they leave behind
            itemView.findViewById<TextView>(R.id.tvFullAddress).text = "${address.addressLineOne}\n${address.addressLineTwo}, ${address.addressLineThree}\n${address.town}, ${address.pincode}".replace("null", "").replace("\n, ", "\n").replace(", \n", "\n").replace("\n\n", "\n")
            itemView.findViewById<ImageView>(R.id.ivAddressSelect).visibility = if (isSelectAddress) View.VISIBLE else View.GONE
            // Edit is hidden in selection mode, and for a verified user it is also hidden on the
            // primary address.
            itemView.findViewById<ImageView>(R.id.ivAddressEdit).visibility = if (isSelectAddress || (VerifiedUser.doesUserVerified(itemView.context) && address.isPrimaryAddress)) View.GONE else View.VISIBLE

            itemView.findViewById<ImageView>(R.id.ivAddressSelect).setImageResource(if (address.isSelected) R.drawable.check_green else R.drawable.uncheck_white)
            itemView.findViewById<TextView>(R.id.tvDefaultLabel).visibility = if (address.isDefaultAddress) View.VISIBLE else View.GONE

            // The checkbox appears only in selection mode, on the selected row, and only when that
            // address is not already the default.
            itemView.findViewById<CheckBox>(R.id.chkMakeDefault).visibility = if (address.isDefaultAddress || !isSelectAddress || !address.isSelected) View.GONE else View.VISIBLE
        }
    }

    /**
     * The activity implements this interface. For onAddressMakeAsDefault, isFromSwipeButton is
     * true from the swiped llMakeDefault button and false from the checkbox.
     */
    interface SelectedAddress {
        fun onAddressSelected(address: Address, callForPrimaryAddress: Boolean)
        fun onAddressDelete(position: Int, addressId: Int, callForPrimaryAddress: Boolean)
        fun onAddressMakeAsDefault(
            position: Int,
            address: Address,
            callForPrimaryAddress: Boolean,
            isFromSwipeButton: Boolean
        )
    }

    interface AddressInterface {
        fun editAddress(address: Address, position: Int, callForPrimaryAddress: Boolean)
    }

    /**
     * Listeners are set in init rather than in onBindViewHolder, so each view gets them once and
     * recycling does not stack duplicates.
     */
    inner class AddressManagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Outside selection mode the row itself has no click handler; only its buttons
            // respond.
            if (isSelectAddress) {
                itemView.setCustomClickListener(compositeDisposable) {
                    // Clearing every flag before setting one keeps exactly one address selected.
                    // The full refresh also redraws the previously selected row's tick and
                    // checkbox.
                    mList.forEach {
                        it.isSelected = false
                    }
                    mList[adapterPosition].isSelected = true
                    mSelectedAddressListener.onAddressSelected(mList[adapterPosition], isCallForPrimaryAddress)
                    notifyDataSetChanged()
                }
            }
            itemView.findViewById<ImageView>(R.id.ivAddressEdit).setCustomClickListener(compositeDisposable) {
                mAdapterCallback.editAddress(mList[adapterPosition], adapterPosition, isCallForPrimaryAddress)
            }
            itemView.findViewById<LinearLayout>(R.id.llMakeDefault).setCustomClickListener(compositeDisposable) {
                mSelectedAddressListener.onAddressMakeAsDefault(
                    adapterPosition,
                    mList[adapterPosition],
                    isCallForPrimaryAddress,
                    true
                )
            }
            itemView.findViewById<LinearLayout>(R.id.llDeleteAddress).setOnClickListener {
                val position = adapterPosition
                // A click can arrive while the row is being removed or laid out, when
                // adapterPosition is NO_POSITION (-1) or past the end. Indexing mList then would
                // throw, so the click is ignored.
                if (position == RecyclerView.NO_POSITION || position >= mList.size) return@setOnClickListener
                mSelectedAddressListener.onAddressDelete(
                    position,
                    mList[position].addressId,
                    isCallForPrimaryAddress
                )
            }
            itemView.findViewById<CheckBox>(R.id.chkMakeDefault).setOnClickListener {
                // Only checking the box sends the callback; unchecking it sends nothing.
                if (itemView.findViewById<CheckBox>(R.id.chkMakeDefault).isChecked) {
                    mSelectedAddressListener.onAddressMakeAsDefault(
                        adapterPosition,
                        mList[adapterPosition],
                        isCallForPrimaryAddress,
                        false
                    )
                }
            }
        }
    }
}
