package com.dalredex.patient.ui.call.incomingcall

import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalredex.patient.R
import io.reactivex.functions.Consumer

/**
 * An Rx consumer that toggles the call option controls on each emitted item, whatever its value.
 * The activity's callOptionVisible flag picks the branch and is flipped after it, so successive
 * emissions alternate between showing and hiding.
 */
class ViewClicksConsumer constructor(internal val activity: IncomingCallActivity) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(any: Any) {
        if (activity.callOptionVisible) {
            activity.callOptionAnimationShow()
        } else {
            // Each control slides down by its own current height and fades to alpha 0 over 300 ms.
            // Its hide listener then calls gone on it once the animation ends.
            activity.findViewById<ImageView>(R.id.ivCallChangeCamera)
                .animate()
                .translationY(this.activity.findViewById<ImageView>(R.id.ivCallChangeCamera).height.toFloat())
                .alpha(0f)
                .setDuration(300)
                .setListener(ChangeCameraHideListener(this))
            activity.findViewById<ImageView>(R.id.ivCallMute)
                .animate()
                .translationY(this.activity.findViewById<ImageView>(R.id.ivCallMute).height.toFloat())
                .alpha(0f)
                .setDuration(300)
                .setListener(MuteHideListener(this))
            activity.findViewById<RelativeLayout>(R.id.relChat)
                .animate()
                .translationY(this.activity.findViewById<RelativeLayout>(R.id.relChat).height.toFloat())
                .alpha(0f)
                .setDuration(300)
                .setListener(ChatHideListener(this))
        }
        activity.callOptionVisible = !activity.callOptionVisible
    }
}
