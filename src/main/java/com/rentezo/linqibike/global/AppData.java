/*
 * Mutable static fields shared app-wide: two boolean flags and one long value.
 */
package com.rentezo.linqibike.global;

public class AppData {
    public static boolean DEBUG = true;
    public static long startLogTimeInMillis = 0;
    public static boolean mMonitorOpened = false;
}
