/*
 * Lists each Question read-only: its text plus one checked, disabled radio button showing the
 * stored answer string with its first letter uppercased. The second radio button is hidden, so
 * each row shows a single fixed choice.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.ui.clinicalrecords.model.Question

import java.util.ArrayList

class MultipleQuestionsAdapter (context: Context, val mList: ArrayList<Question>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mContext: Context = context

    inner class MultipleQuestionsHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_questions_radio, parent, false)
        return MultipleQuestionsHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val question = mList[position]
        itemView.findViewById<TextView>(R.id.tvQuestion).text = question.text

        // The font is loaded from assets again on each bind and is applied only to the first radio
        // button.
        val tf = Typeface.createFromAsset(mContext.assets, "fonts/gotham_book.otf")
        itemView.findViewById<RadioButton>(R.id.rbFirstRadio).typeface = tf
        // The answer is force-unwrapped and read as a primitive string, so every question in mList
        // needs a non-null string answer; for example "yes" is shown as "Yes".
        itemView.findViewById<RadioButton>(R.id.rbFirstRadio).text = question.answer!!.asString.capitalize()
        itemView.findViewById<RadioButton>(R.id.rbFirstRadio).isChecked = true
        itemView.findViewById<RadioButton>(R.id.rbFirstRadio).isEnabled = false
        itemView.findViewById<RadioButton>(R.id.rbSecondRadio).visibility = View.GONE
    }
}
