/*
 * Shows a screen with a RecyclerView of children and two buttons, one to add a new child and one
 * to continue to therapist search. onCreate hides the title, tints the toolbar, injects
 * dependencies, binds the list with a divider, then wires the buttons. Each button starts its next
 * screen and closes this one.
 */
package com.dalredex.patient.ui.appointment.booksession.mychild

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.helper.DividerItemDecorator
import com.dalredex.patient.ui.appointment.booksession.addchild.AddNewChildActivity
import com.dalredex.patient.ui.appointment.booksession.mychild.adapter.ChildAdapter
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistActivity
import com.dalredex.patient.ui.base.BaseActivity

class MyChildActivity : BaseActivity() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: ChildAdapter
    lateinit var arraylist: ArrayList<String>
    /**
     * Starts true and is overwritten on every handleInternetAccess call.
     */
    private var internetConnected: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        findViewById<Toolbar>(R.id.toolbar).backgroundTintList = resources.getColorStateList(R.color.bg_light_grey)
        (application as AppApplication).component.inject(this)

        // The list starts empty, and this same instance is handed to ChildAdapter.
        arraylist = ArrayList<String>()
        mAdapter = ChildAdapter(this, arraylist)

        // rvMyChild is looked up again on each line; the layout manager and divider are set before
        // the adapter is attached.
        findViewById<RecyclerView>(R.id.rvMyChild).layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecorator(
            ContextCompat.getDrawable(
                this,
                R.drawable.divider
            )
        )
        findViewById<RecyclerView>(R.id.rvMyChild).addItemDecoration(dividerItemDecoration)

        findViewById<RecyclerView>(R.id.rvMyChild).adapter = mAdapter

        handleClick()
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.internetConnected = isInternetConnected
    }


    private fun handleClick() {
        findViewById<Button>(R.id.btnAddnewchild).setOnClickListener {
            startActivity(AddNewChildActivity.newIntent(this, ""))
            // finish() removes this screen from the back stack, so Back from the next screen skips
            // it.
            finish()
        }

        // Same pattern: opens therapist search, then closes this screen.
        findViewById<Button>(R.id.btnContinue).setOnClickListener {
            startActivity(SearchTherapistActivity.newIntent(this, "", -1))
            finish()
        }

    }

    override fun getLayoutResId(): Int = R.layout.activity_my_child

    companion object {

        /**
         * Launching through this factory always sets KEY_BACK_ENABLE to true.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, MyChildActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }
}
