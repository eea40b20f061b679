package com.dalredex.patient.commons.extensions

import android.content.res.Resources
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * Clicks closer together than this are dropped, so a double tap opens a screen only once.
 */
private const val CLICK_THROTTLE_MS = 1000L

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.inVisible() {
    visibility = View.INVISIBLE
}

@JvmName("goneView")
fun gone(view: View?) {
    view?.gone()
}

@JvmName("visibleView")
fun visible(view: View?) {
    view?.visible()
}

@JvmName("inVisibleView")
fun inVisible(view: View?) {
    view?.inVisible()
}

/**
 * The visibility a view takes for this flag: VISIBLE when true, GONE when false.
 */
fun Boolean.isVisible(): Int = if (this) View.VISIBLE else View.GONE

@JvmName("visibilityOf")
fun isVisible(isVisible: Boolean): Int = isVisible.isVisible()

/**
 * Runs [action] on click, at most once per second. The subscription goes into [disposables], so it
 * ends with them.
 */
fun View.setCustomClickListener(disposables: CompositeDisposable, action: () -> Unit) {
    disposables.add(
        RxView.clicks(this)
            .throttleFirst(CLICK_THROTTLE_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { action() }
    )
}

@JvmName("setCustomClickListenerOn")
fun setCustomClickListener(view: View, disposables: CompositeDisposable, action: () -> Unit) {
    view.setCustomClickListener(disposables, action)
}

/**
 * Inflates a row layout into [this] parent without attaching it, as a RecyclerView holder needs.
 */
fun ViewGroup.getViewHolder(@LayoutRes layout: Int): View =
    LayoutInflater.from(context).inflate(layout, this, false)

fun RecyclerView.Adapter<*>.getViewHolder(parent: ViewGroup, @LayoutRes layout: Int): View =
    parent.getViewHolder(layout)

@JvmName("getViewHolderFor")
fun getViewHolder(adapter: RecyclerView.Adapter<*>, parent: ViewGroup, @LayoutRes layout: Int): View =
    parent.getViewHolder(layout)

/**
 * Inflates a fragment's layout without attaching it; the fragment manager adds it to the container.
 */
fun Fragment.getFragmentView(inflater: LayoutInflater, @LayoutRes layout: Int): View =
    inflater.inflate(layout, null, false)

@JvmName("getFragmentViewFor")
fun getFragmentView(fragment: Fragment, inflater: LayoutInflater, @LayoutRes layout: Int): View =
    fragment.getFragmentView(inflater, layout)

fun RecyclerView.setVertical() {
    layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
}

@JvmName("setVerticalOn")
fun setVertical(recyclerView: RecyclerView) {
    recyclerView.setVertical()
}

/**
 * Device-independent pixels to pixels at the screen's density.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Int = dp.dpToPx()

/**
 * Sets the Gotham Book face (assets/fonts/gotham_book.otf) on this text.
 */
fun TextView.gotham_book() {
    typeface = Typeface.createFromAsset(context.assets, "fonts/gotham_book.otf")
}
