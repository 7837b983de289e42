package com.ralvenex.myco.pullcord;

import android.content.Context;

/**
 * Told when the pull-cord is attached or detached. The implementing class is named in the
 * application's meta-data and needs a public no-argument constructor.
 */
public interface PullCordListener {
    void onAttached(Context context);

    void onDetached(Context context);
}
