package com.ralvenex.uniteoneappexperiencelibrary.utils

import androidx.lifecycle.MutableLiveData

/**
 * Publishes whether the pin lock of this app is unlocked; observers of pinLockUnlocked get each
 * change on the main thread.
 */
class PinLockObserver private constructor() {

    val pinLockUnlocked = MutableLiveData<PinLockUnlocked>()

    fun pinLockStatus(status: PinLockUnlocked) {
        pinLockUnlocked.postValue(status)
    }

    companion object {
        private val instance = PinLockObserver()

        fun getInstance(): PinLockObserver = instance
    }
}
