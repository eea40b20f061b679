/*
 * Shows a list of blog entries in a RecyclerView, binding each row's image, title and date from a
 * BlogModel list and reporting row taps to an OnBlogClickListener with that entry's blogUrl. The
 * adapter reads the same list it was given at construction for the item count, for binding and for
 * clicks.
 */
package com.dalredex.patient.ui.home

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.home.model.BlogModel
import kotlinx.android.synthetic.main.item_blog.view.*

class BlogAdapter(private val mDataList : ArrayList<BlogModel>, private val mListener : OnBlogClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BlogViewHolder(getViewHolder(parent, R.layout.item_blog))
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is BlogViewHolder){

            holder.itemView.run {

                val blog = mDataList[position]

                // Cancels any earlier image load on this recycled view, so an old request cannot
                // finish onto the new row and rows with no URL show no image.
                Glide.with(context).clear(ivBlogImage)

                blog.imageUrls?.let {
                    if (it.isNotEmpty()){

                        if (it.contains(",")){

                            // For a comma-separated value, the URL is the second space-separated
                            // token of the second entry; for example "a, b c" gives the entry " b
                            // c", which splits into "", "b" and "c", so "b" is loaded.
                            val imageUrls = it.split(",").toTypedArray()

                            if (imageUrls.isNotEmpty()){
                                Glide.with(context)
                                    .load(imageUrls[1].split(" ")[1])
                                    .apply(RequestOptions().placeholder(R.drawable.ic_cmh_blank))
                                    .into(ivBlogImage)
                            }
                        }else{
                            Glide.with(context)
                                .load(it.trim())
                                .apply(RequestOptions().placeholder(R.drawable.ic_cmh_blank))
                                .into(ivBlogImage)
                        }

                    }
                }

                tvTitle.text = blog.title
                tvDate.text = blog.formattedDate
            }
        }

    }

    inner class BlogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {

            itemView.setOnClickListener {
                // Reads adapterPosition at tap time, not at bind time, so the tap matches the
                // row's current position.
                mListener.onClick(mDataList[adapterPosition].blogUrl)
            }

        }
    }


    interface OnBlogClickListener{

        fun onClick(url : String)
    }

}
