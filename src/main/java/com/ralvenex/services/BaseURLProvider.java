/*
 * Chooses the base server URL from a configuration URL and a site URL kept in the default shared
 * preferences. Each gets a trailing slash and is parsed by OkHttp, so a string that fails to parse
 * counts as absent; if neither parses, the fixed default is returned.
 */
package com.ralvenex.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenex.unite.utilities.ServerConfigurationHelper;
import com.ralvenex.unite.utilities.SettingsHelper;

import okhttp3.HttpUrl;

public final class BaseURLProvider {
	private static final String DEFAULT_STRING_URL = "http://service-locator.example:3217/Axess/";

	private BaseURLProvider() {
		throw new IllegalStateException("You can't create instance of util class.");
	}

	/**
	 * Example: "host:1/a" becomes "host:1/a/"; a null url throws NullPointerException, so callers
	 * check for null first.
	 */
	public static String appendSlashIfNeeded(String url) {
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		return url;
	}

	public static HttpUrl getBaseURL(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		String serverConfigSiteUrlString = ServerConfigurationHelper.readUrlFromConfig(context);
		final String siteURLString = SettingsHelper.getSiteUrl(preferences);
		Log.d("BaseURLProvider", "ServiceProvider getBaseURL serverConfigSiteUrlString= " + serverConfigSiteUrlString + " siteURLString " + siteURLString);

		final HttpUrl siteHttpUrl;
		final HttpUrl axessSiteHttpUrl;

		if (serverConfigSiteUrlString != null) {
			String url = appendSlashIfNeeded(serverConfigSiteUrlString);
			siteHttpUrl = HttpUrl.parse(url);
		} else {
			siteHttpUrl = null;
		}

		if (siteURLString != null) {
			String url = appendSlashIfNeeded(siteURLString);
			axessSiteHttpUrl = HttpUrl.parse(url);
		} else {
			axessSiteHttpUrl = null;
		}

		// With both present, the hosts decide: equal hosts keep the configuration URL, so its port
		// and path win, while different hosts return the preferences URL.
		if (siteHttpUrl != null) {
			if (axessSiteHttpUrl != null) {
				if (TextUtils.equals(siteHttpUrl.host(), axessSiteHttpUrl.host())) {
					return siteHttpUrl;
				} else {
					return axessSiteHttpUrl;
				}
			} else {
				return siteHttpUrl;
			}
		} else if (axessSiteHttpUrl != null) {
			return axessSiteHttpUrl;
		} else {
			return HttpUrl.parse(DEFAULT_STRING_URL);
		}
	}
}
