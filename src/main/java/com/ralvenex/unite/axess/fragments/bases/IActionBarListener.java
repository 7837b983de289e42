package com.ralvenex.unite.axess.fragments.bases;

import androidx.fragment.app.Fragment;

/**
 * Interface for notification about click on buttons inside action bar.
 */
public interface IActionBarListener {

    /**
     * Click on left action bar button
     */
    void onActionBarLeftButtonPressed(Fragment fragment);

    /**
     * Click on right action bar button
     */
    void onActionBarRightButtonPressed(Fragment fragment);

}
