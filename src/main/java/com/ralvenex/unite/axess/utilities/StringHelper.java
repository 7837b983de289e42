package com.ralvenex.unite.axess.utilities;

import com.ralvenex.unite.utilities.MyLog;

import java.util.StringTokenizer;

/**
 * This specific helper makes it possible to modify strings to fit a specific design.
 */
public final class StringHelper {
	
	private static final String LOG_TAG = StringHelper.class.getSimpleName();

	/**
	 * Obtain a modified string, limited according to the specified parameters.
	 * @param origString The string to limit.
	 * @param maxWords The max number of words to include before appending the text "...".
	 * @param maxLength The max allowed total number of characters of the included words.
	 * @param maxLines The max number of lines shown.
	 * @return The limited string.
	 */
	public static String limitWords(String origString, int maxWords, int maxLength, int maxLines) {
		
		MyLog.v(LOG_TAG, "limitWords");
		
		if (origString == null) {
			return null;
		}
		
		// Only spaces split words, so a token with newlines inside stays one word and adds one to
		// the line count however many newlines it holds.
		StringTokenizer tokenizer = new StringTokenizer(origString, " ");
		String result = "";
		int wordCounter = 0;
		int lineCounter = 0;
		int charCounter = 0;
		
		while (tokenizer.hasMoreTokens()) {
			String word = tokenizer.nextToken();
			wordCounter++;
			charCounter += word.length();

			if (word.contains("\n")) {
				lineCounter++;	
			}

			// The word that breaks a limit is left out and "..." is appended; with maxWords 2, "a
			// b c" gives " a b...".
			if (wordCounter > maxWords || charCounter > maxLength || lineCounter > (maxLines - 1)) {
				result += "...";
				return result;
			}
			// Every kept word gets a leading space, so a non-empty result starts with one; empty
			// input returns "".
			result += " " + word;
		}
		// All words shown
		return result;
	}
	
	private StringHelper() {}

}
