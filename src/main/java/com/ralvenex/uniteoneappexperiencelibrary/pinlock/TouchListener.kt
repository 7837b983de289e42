/*
 * Implemented by the Application; BaseActivity casts to it on each user interaction.
 */
package com.ralvenex.uniteoneappexperiencelibrary.pinlock

interface TouchListener {
    fun touch()
}
