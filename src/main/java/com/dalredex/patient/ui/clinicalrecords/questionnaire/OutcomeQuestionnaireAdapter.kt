/*
 * Renders each outcome-questionnaire answer as a list row that shows the question text and then
 * either a plain answer label or a four-row breakdown with a summed total. onCreateViewHolder
 * inflates one shared row layout for every item. onBindViewHolder picks which part of that layout
 * is visible for each item. Each branch must therefore set both parts' visibility, because a
 * recycled row keeps whatever the other branch left. Items are read straight from the list passed
 * in, by position.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.clinicalrecords.model.Questions
import com.google.gson.Gson
import kotlinx.android.synthetic.main.item_outcome_display.view.*

class OutcomeQuestionnaireAdapter(val mList: ArrayList<Questions>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    // Plain holder with no fields of its own; the row's views are reached through synthetic
    // accessors on itemView.
    inner class QuestionHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_outcome_display, parent, false)
        return QuestionHolder(view)
    }

    override fun getItemCount(): Int = mList.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is QuestionHolder){
            holder.itemView.tvQuestion.text = mList[position].text
            // Type "1" answers are a JSON array of four counts, one per frequency option
            if (mList[position].type == "1") {
                // Parses the stored answer string as a JSON string array, for example
                // ["1","0","2","3"]. An array with fewer than four entries makes the later
                // answers[3] lookup throw.
                val answers = Gson().fromJson(mList[position].answer, Array<String>::class.java).toList()

                // Hides the single-answer view and shows the breakdown container; the else branch
                // does the reverse, so a recycled row never shows both.
                gone(holder.itemView.rbAnswer)
                visible(holder.itemView.llTotal)

                // Each included row pairs a fixed option label with the value at the matching
                // index, so the array order must follow the label order.
                holder.itemView.includeOut1.findViewById<TextView>(R.id.tvOutSelect).text = "Not at all"
                holder.itemView.includeOut1.findViewById<TextView>(R.id.tvOutcome).text = answers[0]

                holder.itemView.includeOut2.findViewById<TextView>(R.id.tvOutSelect).text = "Several days"
                holder.itemView.includeOut2.findViewById<TextView>(R.id.tvOutcome).text = answers[1]

                holder.itemView.includeOut3.findViewById<TextView>(R.id.tvOutSelect).text = "More than half the days"
                holder.itemView.includeOut3.findViewById<TextView>(R.id.tvOutcome).text = answers[2]

                holder.itemView.includeOut4.findViewById<TextView>(R.id.tvOutSelect).text = "Nearly every day"
                holder.itemView.includeOut4.findViewById<TextView>(R.id.tvOutcome).text = answers[3]

                // The total row gets its own background and sky-blue label and value text to set
                // it apart from the four option rows.
                holder.itemView.includeTotal.background = ResourcesCompat.getDrawable(holder.itemView.includeTotal.resources, R.drawable.priory_disabled_time_slot, null)
                val skyblueColor = ResourcesCompat.getColor(holder.itemView.includeTotal.resources, R.color.skyblue, null)
                holder.itemView.includeTotal.findViewById<TextView>(R.id.tvOutSelect).apply {
                    text = "Total score"
                    setTextColor(skyblueColor)
                }
                holder.itemView.includeTotal.findViewById<TextView>(R.id.tvOutcome).apply {
                    // Each entry goes through toInt, so non-numeric text throws
                    // NumberFormatException; ["1","0","2","3"] shows a total of 6.
                    text = (answers[0].toInt() + answers[1].toInt() + answers[2].toInt() + answers[3].toInt()).toString()
                    setTextColor(skyblueColor)
                }

            } else {
                // Any type other than "1" shows the raw answer string as the text of rbAnswer.
                visible(holder.itemView.rbAnswer)
                gone(holder.itemView.llTotal)
                holder.itemView.rbAnswer.text = mList[position].answer
            }
        }
    }

}
