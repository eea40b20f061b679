/*
 * Fills Google Maps marker info windows with the marker's title and snippet, using a custom
 * layout. Because getInfoWindow returns null, the map keeps its default window frame and asks
 * getInfoContents for the content inside it.
 */
package com.dalredex.patient.ui.gpservice

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalredex.patient.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class CustomInfoWindowAdapter(private var context: Context) : GoogleMap.InfoWindowAdapter {

    override fun getInfoContents(marker: Marker): View {
        // A fresh view with no parent is inflated on each call.
        val view = View.inflate(context, R.layout.item_infowindow_map, null)
        val tvTitle = view.findViewById<TextView>(R.id.tvInfoWindowPracticeName)
        val tvSubTitle = view.findViewById<TextView>(R.id.tvInfoWindowAddress)

        tvTitle.text = marker.title
        tvSubTitle.text = marker.snippet
        return view
    }

    override fun getInfoWindow(marker: Marker): View? {
        return null
    }
}
