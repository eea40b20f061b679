/*
 * Shows each Question as a row of three duration categories, each with a radio button labelled
 * from that question's JSON answer. onCreateViewHolder inflates item_radio_multi_answers into a
 * plain holder that keeps no view references. onBindViewHolder looks the views up again on every
 * bind. It parses the answer JsonElement with Gson into a MultiAnswer, whose three fields fill the
 * "1-7 Days", "1-3 Weeks" and ">3 Weeks" rows in that order.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.ui.clinicalrecords.model.MultiAnswer
import com.dalredex.patient.ui.clinicalrecords.model.Question
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class MultiAnswersAdapter(context: Context, val mList: ArrayList<Question>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mContext: Context = context

    inner class MultiAnswersHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_radio_multi_answers, parent, false)
        return MultiAnswersHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val question = mList[position]

        itemView.findViewById<TextView>(R.id.tvQuestion).text = question.text
        // common1 to common3 are three copies of one row layout, so they share the ids tvCategory
        // and rbFirstRadio, and each id must be looked up inside its own row view.
        val common1 = itemView.findViewById<View>(R.id.common1)
        val common2 = itemView.findViewById<View>(R.id.common2)
        val common3 = itemView.findViewById<View>(R.id.common3)

        common1.findViewById<TextView>(R.id.tvCategory).text = "1-7 Days"
        common2.findViewById<TextView>(R.id.tvCategory).text = "1-3 Weeks"
        common3.findViewById<TextView>(R.id.tvCategory).text = ">3 Weeks"

        val typeMultiAnswers = object : TypeToken<MultiAnswer>() {}.type
        val gson = Gson()

        // The answer must hold a JSON object here, since asJsonObject is called on it; a new Gson
        // and TypeToken are built on every bind.
        val answer = gson.fromJson<MultiAnswer>(question.answer?.asJsonObject, typeMultiAnswers)

        common1.findViewById<RadioButton>(R.id.rbFirstRadio).text = answer.sevenDays.capitalize()
        common2.findViewById<RadioButton>(R.id.rbFirstRadio).text = answer.threeWeeks.capitalize()
        common3.findViewById<RadioButton>(R.id.rbFirstRadio).text = answer.threePlusW.capitalize()

    }
}
