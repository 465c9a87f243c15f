package com.renvavik.citylinemobile.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.io.Serializable

// A ViewModelProvider.Factory implementation for instantiating the ChartsViewModel component using the constructor,
// that has been called with not 0 argument.
class ChartsViewModelFactory (var guid: String, val url: String, val userId: String): ViewModelProvider.Factory, Serializable {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel, so the cast below holds for
        // any class that passes this check.
        if (!modelClass.isAssignableFrom(ChartsViewModel::class.java)) {
            throw RuntimeException("Failed to create instance of the ${modelClass.simpleName}")
        }
        @Suppress("UNCHECKED_CAST")
        return ChartsViewModel(guid, url, userId) as T
    }
}
