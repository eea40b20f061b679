/*
 * Shows a list of membership records as RecyclerView rows inflated from item_member_code. Each
 * bind finds the row's views through itemView. It fills in the membership code, a sessions-left
 * line and a corporate logo chosen by matching the corporate name against string resources.
 */
package com.dalredex.patient.ui.membershipcode.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.membershipcode.model.MembershipData

class MemberShipAdapter(val mList: List<MembershipData>): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
        return MembershipHolder(getViewHolder(parent, R.layout.item_member_code))
    }
    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val membershipCard = mList[position]

        if(membershipCard.membershipCode != null){
            view.findViewById<TextView>(R.id.tvmembership_code).text = membershipCard.membershipCode
        }

        val sessionFormat = string_(view.context, R.string.text_sessionavailable)
        // Sessions left is max minus used, with no clamping. For example, 10 and 3 put "7" into
        // the text_sessionavailable format, and 10 and 12 would put "-2".
        val sessionText = String.format(sessionFormat, availableAppts(membershipCard.maxUsageCount,membershipCard.consultationsUsageCount) .toString())
        view.findViewById<TextView>(R.id.tvusage_count).text = (sessionText).toString()

        // The names are compared by exact, case-sensitive equality with the localized strings. A
        // null or unmatched name gets the default logo.
        when {
            membershipCard.corporateName == view.resources.getString( R.string.text_carefirst) -> view.findViewById<ImageView>(R.id.tvMembershipCategory).setImageResource(R.drawable.ic_carefirstlogo)
            membershipCard.corporateName == view.resources.getString( R.string.text_priory) -> view.findViewById<ImageView>(R.id.tvMembershipCategory).setImageResource(R.drawable.ic_priorylogo)
            else -> view.findViewById<ImageView>(R.id.tvMembershipCategory).setImageResource(R.drawable.ic_all_day_dr_blue)
        }
    }

    // Sessions still available on the membership
    private fun availableAppts(maxUsageCount: Int, consultationsUsageCount: Int): Int {
        return (maxUsageCount - consultationsUsageCount)
    }

    /**
     * The holder adds no cached view references, so onBindViewHolder looks up every view again on
     * each bind.
     */
    inner class MembershipHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
