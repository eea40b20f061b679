/*
 * Runs when the mute button's slide-and-fade animation started by ViewClicksConsumer ends, then
 * looks ivCallMute up through the consumer's activity and calls gone on it.
 */
package com.dalredex.patient.ui.call.incomingcall

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone

class MuteHideListener constructor(private val consumer: ViewClicksConsumer) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val v = consumer.activity.findViewById<ImageView>(R.id.ivCallMute)
        v.gone()
    }
}
