package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {
    /** WHITE to stand out on a dark colour, BLACK on a light one, by its perceived brightness. */
    public static int getContrastColor(int color) {
        // The weights add up to 1000, so brightness runs from 0 to 255. For example, #FFEB3B gives
        // (255*299 + 235*587 + 59*114) / 1000 = 220, so BLACK is used. Pure blue gives 29, so
        // WHITE is used.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587
                + Color.blue(color) * 114) / 1000;
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
