/*
 * Shows a payment-failed message in the shared empty-state views, and switches to an
 * internet-error view when the connection drops. BaseActivity reports connectivity through
 * handleInternetAccess, which stores it in isInternetConnected. The retry button reads that flag
 * and either brings back the failure message or shows a network snackbar. The back button just
 * finishes the activity.
 */
package com.dalredex.patient.ui.paymentcards.cardfailed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_payment_failed.*

class PaymentFailedActivity : BaseActivity() {

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, PaymentFailedActivity::class.java).putExtra("KEY_CLOSE_ENABLE", true)
        }
    }

    // Starts false, so retry shows the network snackbar until handleInternetAccess has reported a
    // connection.
    var isInternetConnected: Boolean = false

    // Only a lost connection changes the views. Getting the connection back just updates the flag,
    // and the internet view stays until the user taps retry.
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        if (!isInternetConnected) {
            setPaymentViewVisibility(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        handleOnClick()
    }

    private fun initView() {
        llEmptyView.visible()
        ivEmptyErrorIcon.visible()
        tvEmptyErrorTitle.visible()
        tvEmptyErrorDesc.visible()
        tvEmptyBack.visible()
        findViewById<ImageView>(R.id.ivEmptyErrorIcon).setImageResource(R.drawable.ic_payment_failed)
        findViewById<TextView>(R.id.tvEmptyErrorTitle).text = this.string_(R.string.text_payment_failed)
        findViewById<TextView>(R.id.tvEmptyErrorDesc).text = this.string_(R.string.text_payment_failed_desc)
    }

    // The two views never show together: true shows the failure message and hides the internet
    // view, and false does the reverse.
    private fun setPaymentViewVisibility(isShow: Boolean) {
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    private fun handleOnClick() {
        findViewById<TextView>(R.id.tvEmptyBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<TextView>(R.id.btnRetry).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (isInternetConnected) {
                    setPaymentViewVisibility(true)
                } else {
                    flRootView.setSnackBar(this@PaymentFailedActivity.string_(R.string.error_network))
                }
            }

        })
    }

    override fun getLayoutResId(): Int = R.layout.activity_payment_failed
}
