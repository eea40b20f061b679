/*
 * Runs when the chat panel's slide-and-fade animation started by ViewClicksConsumer ends, then
 * looks relChat up through the consumer's activity and calls gone on it.
 */
package com.dalredex.patient.ui.call.incomingcall

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.RelativeLayout
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone

class ChatHideListener constructor(private val consumer: ViewClicksConsumer) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val v = consumer.activity.findViewById<RelativeLayout>(R.id.relChat)
        v.gone()
    }
}
