/*
 * Callback through which an implementer receives a Context to load its resources.
 */
package com.ralvenex.notifications.config;

import android.content.Context;

public interface GetResourcesDelegate {
	void onGetResources(Context context);
}
