/*
 * Shows one welcome page. The page index comes from the fragment arguments and selects a
 * background image, a title and a description from three parallel resource arrays. newInstance
 * stores the index, onCreate reads it back, and onActivityCreated binds the three views.
 */
package com.dalredex.patient.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getFragmentView
import kotlinx.android.synthetic.main.fragment_welcome.*

class WelcomeFragment : Fragment() {
    // Indexes all three arrays, so only 0 and 1 are valid. Any other value throws when the views
    // are bound.
    var mPosition = 0
    // The three arrays must keep the same order and length, because one position selects from
    // each.
    private val mTourImages = intArrayOf(
        R.drawable.ic_welcome_1,
        R.drawable.ic_welcome_2
    )
    private val TITLES = intArrayOf(
        R.string.welcome_content_title_1,
        R.string.welcome_content_title_2
    )
    private val DESC = intArrayOf(
        R.string.welcome_content_desc_1,
        R.string.welcome_content_desc_2
    )

    companion object {
        private const val KEY_POSITION = "POSITION"
        fun newInstance(position: Int): WelcomeFragment {
            val bundle = Bundle().apply {
                putInt(KEY_POSITION, position)
            }
            return WelcomeFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must be set, as newInstance does, or the non-null assertion throws. A
        // missing key falls back to page 0.
        mPosition = arguments!!.getInt(KEY_POSITION, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getFragmentView(this, inflater, R.layout.fragment_welcome)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView has inflated the layout, so the synthetic view references
        // resolve.
        ivWelcomeBg.setImageResource(mTourImages[mPosition])
        tvWelcomeContentTitle.setText(TITLES[mPosition])
        tvWelcomeContentDesc.setText(DESC[mPosition])
    }

}
