/*
 * Fragment showing the text passed to its constructor in a plain TextView padded 36 pixels on each
 * side; null text shows an empty view.
 */
package com.veldavio.standard.module.me.view.integral

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * 产品详情: a mall item's features.
 */
class ProductDetailFragment(private val data: String?) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(activity).apply { text = data; setPadding(36, 36, 36, 36) }
}
