package com.ralvenex.unitecommon.elements.usd;

import java.util.Locale;

/**
 * Status type constants.
 */
public final class UsdStatusType {

    private UsdStatusType() {
    }

	/** Acceptance. */
	public static final int ACCEPTANCE = 1;
	/** Redirection. */
	public static final int REDIRECTION = 8;
	/** Completion. */
	public static final int COMPLETION = 4;
	/** Availability. */
	public static final int AVAILABILITY = 16;
	/** Deliv receipt. */
	public static final int DELIV_RECEIPT = 32;
	/** Trying. */
	public static final int TRYING = 2;

	/**
	 * @param type UsdStatusType
	 * @return String name of the status type
	 */
	public static String toString(int type) {
		// Unknown types fall back to a hex label, e.g. 64 gives "Status Type 0x40". Locale.US
		// keeps the output independent of the device locale.
		switch (type) {
		case ACCEPTANCE:
			return "Acceptance";
		case REDIRECTION:
			return "Redirection";
		case COMPLETION:
			return "Completion";
		case AVAILABILITY:
			return "Availability";
		case DELIV_RECEIPT:
			return "Deliv_receipt";
		case TRYING:
			return "Trying";
		default:
			return String.format(Locale.US, "Status Type 0x%x", type);
		}
	}

	/**
	 * A valid type is exactly one of the known status types.
	 *
	 * @param type UsdStatusType
	 * @return true if type is valid
	 */
	public static boolean isValid(int type) {
		// Each constant is a distinct single bit, but combinations such as 3 (ACCEPTANCE with
		// TRYING) are rejected; only a single known type passes.
		return type == ACCEPTANCE || type == TRYING
				|| type == COMPLETION || type == REDIRECTION
				|| type == AVAILABILITY || type == DELIV_RECEIPT;
	}

}
