package com.ralvenex.messagingview.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.servicedecorator.DecoratedPhoneCallMgr;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.uniteidentityprovider.models.Link;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class MessagingUtils
{
	/**
	 * Matches "\r\n" or a lone "\r", so both become a single "\n".
	 */
	private static final Pattern sNewLinePattern = Pattern.compile("\\r\\n?");
	/**
	 * Runs of three or more newlines. These are collapsed to exactly two.
	 */
	private static final Pattern sMultiLinePattern = Pattern.compile("\\n\\n\\n+");

	private static final String DIGISTAT_SCHEME = "digistatmobile";

	public static final String PATIENT_DATA_PLACEHOLDER = "{PatientData}";

	private MessagingUtils()
	{
	}

	/**
	 * Appends to oOutput without clearing it. It adds each option whose embed-in target is an
	 * option id in the message's current display layer. The embedded option's own layer is not
	 * checked. A null message adds nothing.
	 */
	public static void extractEmbeddedOptionsTo(List<UspImOption> oOutput, UspIm oUspIm)
	{
		if (oUspIm == null)
		{
			return;
		}

		if (oUspIm.hasOptions() == true)
		{
			// Check selectable options and add matching ones to output list:
			for (UspImOption oUspOption : oUspIm.getOptionIterable())
			{
				if (oUspOption.hasEmbedInOption())
				{
					int oEmbedInOptionId = oUspOption.getEmbedInOption();
					UspImOption oMatchingEmbedInOption = getUspOptionWithMatchingEmbedInOption(oUspIm, oEmbedInOptionId);
					if (oMatchingEmbedInOption != null)
					{
						oOutput.add(oUspOption);
					}
				}
			}
		}
	}

	/**
	 * Returns the first option with this id in the message's current display layer, or null.
	 */
	private static UspImOption getUspOptionWithMatchingEmbedInOption(UspIm oUspIm, int oEmbedInOptionId)
	{
		int oLayer = oUspIm.getDisplayLayer();

		for (UspImOption oUspOption : oUspIm.getOptionIterable())
		{
			if (oUspOption.hasOptionId() && (oUspOption.getOptionId() == oEmbedInOptionId) && (oUspOption.getDisplayLayer() == oLayer))
			{
				return oUspOption;
			}
		}
		return null;
	}

	public static void executeURIOption(Uri uri, Context oContext)
	{
		if (uri == null)
		{
			return;
		}
		try
		{
			/*
			 * Start app from uri as regular Intent ACTION_VIEW. If no Activity
			 * is registered to handle this Uri, the system throws an
			 * ActivityNotFoundException, which is caught and logged here.
			 */

			Intent oIntent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is required because oContext need not be an Activity.
			oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			oContext.startActivity(oIntent);
		}
		catch (ActivityNotFoundException e)
		{
			Trace.warning("Did not find Activity to handle Uri -> %s", uri.toString());
		}
	}

	/**
	 * Converts "new line characters" and limits their consecutive repetitions
	 * (so you can't put more than two of them to one position in the text).
	 */
	public static String convertAndLimitNewLines(String str)
	{
		// Null passes through. Example: "a\r\n\r\n\r\nb" becomes "a\n\n\nb" after the first step
		// and "a\n\nb" after the second.
		if (str == null)
		{
			return null;
		}
		// Replace all '\r' or '\r\n' to '\n':
		String interStep = sNewLinePattern.matcher(str).replaceAll("\n");
		// Replace all repetitions of 3 or more '\n' to 2 '\n':
		return sMultiLinePattern.matcher(interStep).replaceAll("\n\n");
	}

	/**
	 * Checks if all the options in the display layer of the given
	 * <code>oUspIm</code> are invisible.
	 * 
	 * @param oUspIm
	 *            - UspIm message.
	 * @return false if at least one option in the display layer is visible
	 *         or the message is null, true otherwise.
	 */
	public static boolean areAllOptionsInCurrentLayerInvisible(UspIm oUspIm)
	{
		if (oUspIm == null)
		{
			return false;
		}

		int oLayer = oUspIm.getDisplayLayer();

		// A message without options counts as all-invisible.
		if (oUspIm.hasOptions() == true)
		{
			for (UspImOption oUspOption : oUspIm.getOptionIterable())
			{
				// An option is visible when it is in the current layer and has non-empty text.
				if ((oUspOption.getDisplayLayer() == oLayer) && (TextUtils.isEmpty(oUspOption.getText()) == false))
				{
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isUspConfirmationProcessed(UspConfirmation oUspConfirmation)
	{
		return oUspConfirmation.isConfirmed();
	}

	/**
	 * An unread message is never processed. A read one is processed if it is closed or has no
	 * visible options in its current layer.
	 */
	public static boolean isUspImProcessed(UspIm oUspIm)
	{
		if (oUspIm.isRead() == false)
		{
			return false;
		}
		boolean hasOptions = oUspIm.hasOptions() && !MessagingUtils.areAllOptionsInCurrentLayerInvisible(oUspIm);
		return oUspIm.isClosed() || !hasOptions;
	}

	public static boolean isUspCallSetupProcessed(UspCallSetup oUspCallSetup, boolean isOngoingCall)
	{
		// if user started a call related to this message, we don't consider
		// this call alert processed even if it was read by user on an
		// associated workstation
		return oUspCallSetup.isRead() && !isOngoingCall;
	}

	public static boolean isUspPagingProcessed(UspPaging oUspPaging)
	{
		return oUspPaging.isRead();
	}

	public static boolean isPagingProcessed(UspPaging oUspPaging, DecoratedPhoneCallMgr phoneCallManager)
	{
		// A null paging counts as processed.
		if (oUspPaging == null)
		{
			return true;
		}
		boolean processed = false;
		// Subtype checks must come before the plain UspPaging fallback. If one of these types
		// extends another, the more specific one has to be tested first.
		if (oUspPaging instanceof UspConfirmation)
		{
			UspConfirmation oUspConfirmation = (UspConfirmation) oUspPaging;
			processed = isUspConfirmationProcessed(oUspConfirmation);
		}
		else if (oUspPaging instanceof UspCallSetup)
		{
			UspCallSetup oUspCallSetup = (UspCallSetup) oUspPaging;
			boolean isOngoingCall = false;
			if (phoneCallManager != null)
			{
				// The call belongs to this message when the paging unique id equals the unique id of
				// the ongoing call's call setup. Without a call manager, no call is treated as ongoing.
				isOngoingCall = oUspPaging.getUniqueId() == phoneCallManager.getOngoingCallSetupUniqueId();
			}
			processed = isUspCallSetupProcessed(oUspCallSetup, isOngoingCall);
		}
		else if (oUspPaging instanceof UspIm)
		{
			UspIm oUspIm = (UspIm) oUspPaging;
			processed = isUspImProcessed(oUspIm);
		}
		else
		{
			processed = isUspPagingProcessed(oUspPaging);
		}
		return processed;
	}

	/**
	 * No call manager is passed, so a call setup is judged by its read state alone.
	 */
	public static boolean isNeedToRestore(UspPaging uspPaging)
	{
		return !isPagingProcessed(uspPaging, null);
	}

	/**
	 * Collects options whose URI scheme equals "digistatmobile" exactly (case-sensitive). Any
	 * non-UspIm input gives an empty list.
	 */
	@SuppressWarnings("boxing")
	public static ArrayList<Link> getDigistatUris(UspPaging oUspPaging)
	{
		ArrayList<Link> links = new ArrayList<>();

		if (oUspPaging instanceof UspIm)
		{
			UspIm oUspIm = (UspIm) oUspPaging;

			if (oUspIm.getOptionIterable() != null)
			{
				for (UspImOption option : oUspIm.getOptionIterable())
				{
					Uri oUri = option.getUri();
					if (oUri != null && oUri.getScheme() != null && DIGISTAT_SCHEME.contentEquals(oUri.getScheme()))
					{
						links.add(new Link(option.getText(), oUri.toString()));
					}
				}
			}
		}
		return links;
	}

	/**
	 * Mutable int counter.
	 */
	public static final class MutableInt {
		private int mValue;

		public MutableInt(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		public void increase() {
			++mValue;
		}
	}
}
