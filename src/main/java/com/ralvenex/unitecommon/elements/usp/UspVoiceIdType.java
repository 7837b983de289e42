/*
 * Integer constants for voice id types, plus a formatter that turns a value into a short label.
 * The private constructor keeps the class from being instantiated.
 */
package com.ralvenex.unitecommon.elements.usp;

import java.util.Locale;

public final class UspVoiceIdType
{
    public static final int NOT_SET = 0;
    public static final int INTERNAL = 1;
    public static final int EXTERNAL = 2;
    public static final int MOBILE = 3;
    /**
     * MIN_VALUE and MAX_VALUE span 1 to 3, which leaves NOT_SET (0) outside the range.
     */
    public static final int MIN_VALUE = INTERNAL;
    public static final int MAX_VALUE = MOBILE;
    public static final int DEFAULT = INTERNAL;

    private UspVoiceIdType(){}

    public static String toString( int value )
    {
        final String voiceIdType;
        switch( value )
        {
        case INTERNAL:
            voiceIdType = "Intern";
            break;
        case EXTERNAL:
            voiceIdType = "Extern";
            break;
        case MOBILE:
            voiceIdType = "Mobile";
            break;
        default:
            // Any other value, including NOT_SET, formats as for example "Voice id type (0)".
            // Locale.US keeps the digits in ASCII whatever the default locale is.
            voiceIdType = String.format( Locale.US, "Voice id type (%d)", value );
            break;
        }
        return voiceIdType;
    }
}
