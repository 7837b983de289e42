/*
 * Maps integer system-error fault codes to localized strings for the title, description, banner
 * extra text, banner text and "more info" text. Each getter first converts the code with
 * SystemErrorTypes.getSystemErrorType and then switches over the enum constant. Codes 401 to 403
 * and 407 reuse the 400 strings in every getter. The class also holds fixed English labels and the
 * red and yellow level values.
 */
package com.ralvenex.messagingview.utils;

import android.content.Context;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingviewlib.R;

public class SystemErrorUtils
{
	/**
	 * These labels are literal English strings, not string resources, so they do not follow the
	 * device locale.
	 */
	public static String SMART_CENTRAL_DESKTOP = "Smart Central Desktop";
	public static String MOBILE_DEVICES = "Mobile devices";
    public static String LIGHT_TOWER = "Light tower";
	public static String ROLE = "Role";
	public static String AFFECTED_DEVICES = "Affected devices";
	public static String AFFECTED_SOURCES = "Affected sources";
	public static String ALERT_TEXT = "Alert text";
	public static String LOCATION = "Location";
	public static String AFFECTED_UNITS = "Affected units";
	public static String REASON = "Reason";

	/**
	 * These values match the level field of SystemError, where 0 is red and 1 is yellow.
	 */
	public static int SYSTEM_ERROR_LEVEL_RED = 0;
	public static int SYSTEM_ERROR_LEVEL_YELLOW = 1;

	public static int SINGLE_SYSTEM_ERROR = 1;

	/**
	 * Example: type 402 resolves to LOSS_OF_ALL_ALARM_SOURCES, which returns
	 * system_status_error_400_title, the same title as 400.
	 */
	public static String getTitleForSystemErrorType(Context context, int type)
	{
		// Unknown codes never reach the default branch; a code such as 405 resolves to
		// MULTIPLE_ERRORS and returns the multiple-warnings title.
		SystemErrorTypes typeOfError = SystemErrorTypes.getSystemErrorType(type);
		String title;

		switch (typeOfError)
		{
			case MULTIPLE_ERRORS:
				title = context.getString(R.string.multiple_system_status_warnings);
				break;
			case COMPONENT_INTERNAL_ERROR:
				title = context.getString(R.string.system_status_error_400_title);
				break;
			case LOSS_OF_SINGLE_ALARM_SOURCE:
				title = context.getString(R.string.system_status_error_400_title);
				break;
			case LOSS_OF_ALL_ALARM_SOURCES:
				title = context.getString(R.string.system_status_error_400_title);
				break;
			case LOSS_OF_INTEGRATOR:
				title = context.getString(R.string.system_status_error_400_title);
				break;
			case UNHANDLED_ALERT:
				title = context.getString(R.string.system_status_error_408_title);
				break;
			case UNHANDLED_ALERT_ALL_REJECTED:
				title = context.getString(R.string.system_status_error_409_title);
				break;
			case UNHANDLED_ALERT_NO_ASSIGNEES:
				title = context.getString(R.string.system_status_error_404_title);
				break;
			case MISSING_STATUS_INDICATORS:
				title = context.getString(R.string.system_status_error_406_title);
				break;
			case COMPONENT_NOT_RUNNING:
				title = context.getString(R.string.system_status_error_400_title);
				break;
            case DIGISTAT_CONFIGURATION_ERROR:
                title = context.getString(R.string.system_status_error_410_title);
                break;
			// Reached only by an enum constant that has no case in this switch; it logs the raw
			// code and returns an empty title.
			default:
				Trace.warning(String.format("Unknown system status error type: %s", type));
				title = "";
		}
		return title;
	}

	/**
	 * MULTIPLE_ERRORS, and therefore any unknown code, gets an empty description. 404, 406, 408,
	 * 409 and 410 each have their own string.
	 */
	public static String getDescriptionForSystemErrorType(Context context, int type)
	{
		SystemErrorTypes typeOfError = SystemErrorTypes.getSystemErrorType(type);
		String description;

		switch (typeOfError)
		{
			case MULTIPLE_ERRORS:
				description = "";
				break;
			case COMPONENT_INTERNAL_ERROR:
				description = context.getString(R.string.system_status_error_400_description);
				break;
			case LOSS_OF_SINGLE_ALARM_SOURCE:
				description = context.getString(R.string.system_status_error_400_description);
				break;
			case LOSS_OF_ALL_ALARM_SOURCES:
				description = context.getString(R.string.system_status_error_400_description);
				break;
			case LOSS_OF_INTEGRATOR:
				description = context.getString(R.string.system_status_error_400_description);
				break;
			case UNHANDLED_ALERT:
				description = context.getString(R.string.system_status_error_408_description);
				break;
			case UNHANDLED_ALERT_ALL_REJECTED:
				description = context.getString(R.string.system_status_error_409_description);
				break;
			case UNHANDLED_ALERT_NO_ASSIGNEES:
				description = context.getString(R.string.system_status_error_404_description);
				break;
			case MISSING_STATUS_INDICATORS:
				description = context.getString(R.string.system_status_error_406_description);
				break;
			case COMPONENT_NOT_RUNNING:
				description = context.getString(R.string.system_status_error_400_description);
				break;
			case DIGISTAT_CONFIGURATION_ERROR:
				description = context.getString(R.string.system_status_error_410_description);
				break;
			default:
				Trace.warning(String.format("Unknown system status error type: %s", type));
				description = "";
		}
		return description;
	}

	/**
	 * Returns a non-empty string only for 400 to 403, 407 and 410, and all of these share the 400
	 * overlay text. The others, including unknown codes, return an empty string, so callers must
	 * handle "".
	 */
	public static String getSystemErrorExtraDescriptionForBanner(Context context, int type)
	{
		SystemErrorTypes typeOfError = SystemErrorTypes.getSystemErrorType(type);
		String description;

		switch (typeOfError)
		{
			case MULTIPLE_ERRORS:
				description = "";
				break;
			case COMPONENT_INTERNAL_ERROR:
				description = context.getString(R.string.system_status_error_400_extra_description_for_overlay);
				break;
			case LOSS_OF_SINGLE_ALARM_SOURCE:
				description = context.getString(R.string.system_status_error_400_extra_description_for_overlay);
				break;
			case LOSS_OF_ALL_ALARM_SOURCES:
				description = context.getString(R.string.system_status_error_400_extra_description_for_overlay);
				break;
			case LOSS_OF_INTEGRATOR:
				description = context.getString(R.string.system_status_error_400_extra_description_for_overlay);
				break;
			case UNHANDLED_ALERT:
				description = "";
				break;
			case UNHANDLED_ALERT_ALL_REJECTED:
				description = "";
				break;
			case UNHANDLED_ALERT_NO_ASSIGNEES:
				description = "";
				break;
			case MISSING_STATUS_INDICATORS:
				description = "";
				break;
			case COMPONENT_NOT_RUNNING:
				description = context.getString(R.string.system_status_error_400_extra_description_for_overlay);
				break;
			case DIGISTAT_CONFIGURATION_ERROR:
				description = context.getString(R.string.system_status_error_400_extra_description_for_overlay);
				break;
			default:
				Trace.warning(String.format("Unknown system status error type: %s", type));
				description = "";
		}
		return description;
	}

	/**
	 * Uses the same grouping as the title: the multiple-warnings text for MULTIPLE_ERRORS and
	 * unknown codes, and the 400 banner text for 401 to 403 and 407.
	 */
	public static String getBannerTextForSystemErrorType(Context context, int type)
	{
		SystemErrorTypes typeOfError = SystemErrorTypes.getSystemErrorType(type);
		String text;
		switch (typeOfError)
		{
			case MULTIPLE_ERRORS:
				text = context.getString(R.string.multiple_system_status_warnings);
				break;
			case COMPONENT_INTERNAL_ERROR:
				text = context.getString(R.string.system_status_error_400_banner_text);
				break;
			case LOSS_OF_SINGLE_ALARM_SOURCE:
				text = context.getString(R.string.system_status_error_400_banner_text);
				break;
			case LOSS_OF_ALL_ALARM_SOURCES:
				text = context.getString(R.string.system_status_error_400_banner_text);
				break;
			case LOSS_OF_INTEGRATOR:
				text = context.getString(R.string.system_status_error_400_banner_text);
				break;
			case UNHANDLED_ALERT:
				text = context.getString(R.string.system_status_error_408_banner_text);
				break;
			case UNHANDLED_ALERT_ALL_REJECTED:
				text = context.getString(R.string.system_status_error_409_banner_text);
				break;
			case UNHANDLED_ALERT_NO_ASSIGNEES:
				text = context.getString(R.string.system_status_error_404_banner_text);
				break;
			case MISSING_STATUS_INDICATORS:
				text = context.getString(R.string.system_status_error_406_banner_text);
				break;
			case COMPONENT_NOT_RUNNING:
				text = context.getString(R.string.system_status_error_400_banner_text);
				break;
			case DIGISTAT_CONFIGURATION_ERROR:
				text = context.getString(R.string.system_status_error_410_banner_text);
				break;
			default:
				Trace.warning(String.format("Unknown system status error type: %s", type));
				text = "";
		}
		return text;
	}

    /**
     * Empty for MULTIPLE_ERRORS. Otherwise the same grouping as the description, with 401 to 403
     * and 407 reusing the 400 "more info" text.
     */
    public static String getMoreInfoDescriptionTextForSystemErrorType(Context context, int type)
    {
        SystemErrorTypes typeOfError = SystemErrorTypes.getSystemErrorType(type);
        String text;
        switch (typeOfError)
        {
            case MULTIPLE_ERRORS:
                text = "";
                break;
            case COMPONENT_INTERNAL_ERROR:
                text = context.getString(R.string.system_status_error_400_more_info_description);
                break;
            case LOSS_OF_SINGLE_ALARM_SOURCE:
                text = context.getString(R.string.system_status_error_400_more_info_description);
                break;
            case LOSS_OF_ALL_ALARM_SOURCES:
                text = context.getString(R.string.system_status_error_400_more_info_description);
                break;
            case LOSS_OF_INTEGRATOR:
                text = context.getString(R.string.system_status_error_400_more_info_description);
                break;
            case UNHANDLED_ALERT:
                text = context.getString(R.string.system_status_error_408_more_info_description);
                break;
            case UNHANDLED_ALERT_ALL_REJECTED:
                text = context.getString(R.string.system_status_error_409_more_info_description);
                break;
            case UNHANDLED_ALERT_NO_ASSIGNEES:
                text = context.getString(R.string.system_status_error_404_more_info_description);
                break;
            case MISSING_STATUS_INDICATORS:
                text = context.getString(R.string.system_status_error_406_more_info_description);
                break;
            case COMPONENT_NOT_RUNNING:
                text = context.getString(R.string.system_status_error_400_more_info_description);
                break;
            case DIGISTAT_CONFIGURATION_ERROR:
                text = context.getString(R.string.system_status_error_410_more_info_description);
                break;
            default:
                Trace.warning(String.format("Unknown system status error type: %s", type));
                text = "";
        }
        return text;
    }

	/**
	 * Each constant carries its numeric fault code. There is no constant for 405, and
	 * MULTIPLE_ERRORS carries -1.
	 */
	public enum SystemErrorTypes
	{
		MULTIPLE_ERRORS(-1),
		COMPONENT_INTERNAL_ERROR(400),
		LOSS_OF_SINGLE_ALARM_SOURCE(401),
		LOSS_OF_ALL_ALARM_SOURCES(402),
		LOSS_OF_INTEGRATOR(403),
		UNHANDLED_ALERT_NO_ASSIGNEES(404),
		MISSING_STATUS_INDICATORS(406),
		COMPONENT_NOT_RUNNING(407),
		UNHANDLED_ALERT(408),
		UNHANDLED_ALERT_ALL_REJECTED(409),
        DIGISTAT_CONFIGURATION_ERROR(410);

		private final int mIndex;

		/**
		 * Linear search over values() that returns the constant whose code equals index. Any code
		 * without a match, for example 999, returns MULTIPLE_ERRORS rather than null, so the
		 * switches above never receive null.
		 */
		public static SystemErrorTypes getSystemErrorType(int index)
		{
			for (SystemErrorTypes type: SystemErrorTypes.values())
			{
				if (index == type.getIndex())
				{
					return type;
				}
			}
			return SystemErrorTypes.MULTIPLE_ERRORS;
		}

		private SystemErrorTypes(int index)
		{
			mIndex = index;
		}

		public int getIndex()
		{
			return mIndex;
		}
	}
}
