package com.ralvenex.unite.library.mm.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract of the USP call setup table
 */
public final class UspCallSetupContract {

	private UspCallSetupContract() {
		// The contract should not be instantiated
	}

	// @formatter:off
	/**
	 * The columns that defines the USP Message Call Setup
	 */
	public interface CallSetupBaseColumns {
		/**
		 * These values are the stored column names. Changing one breaks existing databases unless
		 * the schema is migrated.
		 */
		String USP_MESSAGE_ID				= "usp_message_id";

		String DIAL_PREFIX					= "dial_prefix";
		String DIGITS_TO_DIAL				= "digits_to_dial";
		String DISPLAY_TEXT					= "display_text";
		String IS_RESPONSE_REQUESTED		= "is_response_requested";
	}
	
	/**
	 * The columns that define the call setup modes
	 */
	public interface CallSetupModeColumns {
		String MIC_MODE						= "mic_mode";
		String SPEAKER_MODE					= "speaker_mode";
		String ANSWER_MODE					= "answer_mode";
		String DISCONNECT_MODE				= "disconnect_mode";
	}
	

	/**
	 * Call setup table contract. A row holds the columns from {@link BaseColumns},
	 * {@link CallSetupBaseColumns} and {@link CallSetupModeColumns}.
	 */
	public static final class UspCallSetups implements BaseColumns, CallSetupBaseColumns, CallSetupModeColumns {
	    
		/* Call setup content type **/
		public static final String CONTENT_ITEM_TYPE	= "vnd.android.cursor.item/vnd.com.ascom.unite.UspCallSetup";
		/**
		 * These follow Android's MIME convention: "item" is for a single row and "dir" is for a
		 * set of rows.
		 */
		public static final String CONTENT_TYPE		    = "vnd.android.cursor.dir/vnd.com.ascom.unite.UspCallSetup";

		/* The path to the UspCallSetup-element in this content provider */
		public static final Uri	CONTENT_URI					= Uri.withAppendedPath(UspMessageContract.AUTHORITY_URI, "usp_call_setups");

		/**
		 * This is package-private, for provider code only. The table name matches the last path
		 * segment of CONTENT_URI.
		 */
		static final String		TABLE_NAME					= "usp_call_setups";
		static final String		INDEX_NAME					= "index_call_setups";

		// Instantiation not needed!
		private UspCallSetups() {
		}
	}
}
