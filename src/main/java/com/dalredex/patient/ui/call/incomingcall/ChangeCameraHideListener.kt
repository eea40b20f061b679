/*
 * Runs when the change-camera slide-and-fade animation started by ViewClicksConsumer ends, then
 * looks the button up again through the consumer's activity and calls gone on it.
 */
package com.dalredex.patient.ui.call.incomingcall

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone

class ChangeCameraHideListener constructor(private val consumer: ViewClicksConsumer) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val v = consumer.activity.findViewById<ImageView>(R.id.ivCallChangeCamera)
        v.gone()
    }
}
