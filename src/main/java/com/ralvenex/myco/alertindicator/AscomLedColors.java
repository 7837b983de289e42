package com.ralvenex.myco.alertindicator;

import android.graphics.Color;
import android.os.Build;

/**
 * Public and not final: assigned once in the static initializer, but any code can overwrite them
 * for the whole process.
 */
public final class AscomLedColors
{

    // Color red.
    public static int RED;
    // Color orange.
    public static int ORANGE;
    // Color yellow.
    public static int YELLOW;
    // Color green.
    public static int GREEN;
    // Color cyan.
    public static int CYAN;
    // Color blue.
    public static int BLUE;
    // Color purple.
    public static int PURPLE;
    // Color pink.
    public static int PINK;
    // Color white.
    public static int WHITE;
    // Color dark red.
    public static int DARK_RED;
    // Color grey.
    public static int GREY;
    // Color black.
    public static int BLACK;
    // Color brown.
    public static int BROWN;

    private AscomLedColors() { }

    /**
     * Only the Build.PRODUCT prefix selects the table, so the same name maps to different RGB
     * values across devices.
     */
    static
    {
        // Dedicated LED values for the SH2 and metaxy products.
        if(Build.PRODUCT.startsWith("SH2")
            ||Build.PRODUCT.startsWith("metaxy"))
        {
            RED    = Color.rgb(255,  0,    0  );
            ORANGE = Color.rgb(255, 180,   0  );
            YELLOW = Color.rgb(110, 255,   0  );
            GREEN  = Color.rgb(  0, 255,   0  );
            CYAN   = Color.rgb(  0, 255,  60  );
            BLUE   = Color.rgb(  0,   0, 255  );
            PURPLE = Color.rgb(130,   0, 255  );
            PINK   = Color.rgb(255, 190, 100  );
            WHITE  = Color.rgb( 95, 255,  45  );

            // The rest have no value
            DARK_RED = RED;
            // GREY, BLACK and BROWN are aliases of WHITE, so BLACK lights the LED. Use 0 to turn
            // it off.
            GREY  = WHITE;
            BLACK = WHITE;
            BROWN = WHITE;
        }
        else
        {
            // --------------------
            // Values for all other devices.
            // --------------------
            RED    = Color.rgb(255,   0,   0);
            ORANGE = Color.rgb(255, 100,   0);
            YELLOW = Color.rgb(255, 205,   0);
            GREEN  = Color.rgb(  0, 255,   0);
            CYAN   = Color.rgb(  0, 255, 195);
            BLUE   = Color.rgb(  0,   0, 255);
            PURPLE = Color.rgb(160,   0, 255);
            PINK   = Color.rgb(255,  30, 125);
            WHITE  = Color.rgb(255, 225, 195); // Kind of WHITE.

            // The rest have no value
            DARK_RED = RED;
            GREY  = WHITE;
            BLACK = WHITE;
            BROWN = WHITE;
        }
    }
}
