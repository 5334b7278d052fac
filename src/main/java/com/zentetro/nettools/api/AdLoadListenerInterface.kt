package com.zentetro.nettools.api

import com.zentetro.nettools.repository.AdsRepository2FB

/**
 * Ad state changes for one slot (position) and ad format (type).
 */
interface AdLoadListenerInterface {
    fun onStateChange(state: State, position: AdsRepository2FB.Position, type: AdsRepository2FB.AdType)

    enum class State {
        NONE, LOADED, SHOWED, FAILED, CLOSE
    }
}
