/*
 * Formats a colour as #RRGGBB; the mask drops alpha, e.g. 0x8000FF00 gives #00FF00.
 */
package com.dordator.bleeboyligt.tool;

public class Util {

    /**
     * 颜色转为 #RRGGBB，透明度不计，黑色为 #000000
     */
    public static String toHexEncoding(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
