package com.ralvenex.uniteoneappexperiencelibrary.pinlock

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity: AppCompatActivity() {

    /**
     * When true, FLAG_SECURE is not set on the window
     */
    var isTestEnvironmentEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read only once, here. Changing it after onCreate does not change the window flag.
        if (!isTestEnvironmentEnabled) {
            // send information to the operating system indicating that some portion of the contents of the screen should be considered secure
            this.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }


    }

    /**
     * The Application must implement TouchListener, or this cast throws ClassCastException on
     * every interaction.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        (application as TouchListener).touch()
    }
}
