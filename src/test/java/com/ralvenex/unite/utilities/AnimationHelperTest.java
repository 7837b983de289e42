/*
 * Checks that sliding a view in from the left with no delay makes it visible at once.
 */
package com.ralvenex.unite.utilities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationHelperTest {

    @Test
    public void slideInFromLeftWithoutDelayShowsTheViewAsItStarts() {
        Application app = RuntimeEnvironment.getApplication();
        View view = new View(app);
        // Visibility is checked right after the call without advancing any clock, so it must
        // already be VISIBLE when the animation starts.
        AnimationHelper.translateInFromLeft(app, view, 300, 0);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
