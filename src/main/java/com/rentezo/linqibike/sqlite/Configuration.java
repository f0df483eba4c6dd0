/*
 * Static database settings; DBHelper uses DB_PATH as its asset script folder and records upgrades
 * in oldVersion.
 */
package com.rentezo.linqibike.sqlite;

public class Configuration
{
    public static final int DB_VERSION = 1;

    public static final String DB_NAME = "area.db";

    public static final String DB_PATH = "schema";

    public static int oldVersion = -1;
}
