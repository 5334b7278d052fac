/*
 * Resolves the ViewModelStore lazily, calling the owner producer again on each provide.
 */
package com.zentetro.nettools.ui.fragment.main

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) {
    fun provide(): ViewModelStore = ownerProducer().viewModelStore
}
