/*
 * Wraps one fragment instance and hands it back unchanged on request.
 */
package com.zentetro.nettools.ui.fragment.main

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment) {
    fun provide(): Fragment {
        return fragment
    }
}
