/*
 * Binds a shared, mutable list of FaqQuestions to rows of item_faq_category_and_question and
 * passes each tapped item to a listener. The activity changes mList directly and then calls
 * notifyDataSetChanged, so the list the adapter reads is the one the activity edits.
 */
package com.dalredex.patient.ui.faq.faqquestions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.faq.faqquestions.model.FaqQuestions

class FaqQuestionsAdapter(var mList: ArrayList<FaqQuestions>, var mListener: OnFaqQuestionClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        FaqQuestionsViewHolder(getViewHolder(parent, R.layout.item_faq_category_and_question))

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This check always passes, because onCreateViewHolder only creates
        // FaqQuestionsViewHolder.
        if (holder is FaqQuestionsViewHolder) {
            holder.itemView?.let {
                val faqQuestion = mList[position]
                it.findViewById<TextView>(R.id.tvQuestion).text = faqQuestion.question
            }
        }
    }

    inner class FaqQuestionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION when a row has been removed or is waiting for
                // layout; reading mList at that index would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                mListener.onClick(mList[adapterPosition])
            }
        }
    }

    interface OnFaqQuestionClickListener {
        fun onClick(faqQuestions: FaqQuestions)
    }
}
