/*
 * Holds a nullable availability value beside named integer codes for four states.
 */
package com.ralvenex.uniteoneappexperiencelibrary.model

class AvailabilityStatusInformation {

    var availability: Int? = null

    companion object {
        const val ONLINE = 0
        const val BUSY = 1
        const val DND = 3
        const val OFFLINE = 9
    }
}
