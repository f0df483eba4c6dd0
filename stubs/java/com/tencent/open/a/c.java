/* Stand-in for the Tencent open SDK's log constants (class c) that the logger f reads. */
package com.tencent.open.a;

public class c {
	/** Levels (1 verbose .. 16 error) that f passes to the file tracer: all but verbose. */
	public static int b = 2 | 4 | 8 | 16;
	/** Name of the file writer thread. */
	public static String c = "Tracer.File";
	/** Log folder, under external storage or the app's files dir. */
	public static String d = "tencent/openSDK_LOG";
	/** Suffix of the log files. */
	public static String e = ".log";
	/** External storage is used only with more free bytes than this. */
	public static long f = 8L * 1024 * 1024;
	/** Files per day. */
	public static int g = 24;
	/** Bytes per file. */
	public static int h = 256 * 1024;
	/** Milliseconds between flushes of the file tracer. */
	public static long i = 10 * 1000L;
	/** Levels the file tracer writes: all, with the header (32). */
	public static int m = 1 | 2 | 4 | 8 | 16 | 32;
	/** Milliseconds a log file is kept. */
	public static long n = 7L * 24 * 60 * 60 * 1000;
}
