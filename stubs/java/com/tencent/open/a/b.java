/* Stand-in for the Tencent open SDK's file tracer configuration (class b) that the logger f builds. */
package com.tencent.open.a;

import java.io.File;

public class b {
	final File dir;
	final int levels;
	final int blockCount;
	final int blockSize;
	final String threadName;
	final long flushInterval;
	final int priority;
	final String suffix;
	final long keepPeriod;

	/** priority is an android.os.Process thread priority (10 = background). */
	public b(File dir, int levels, int blockCount, int blockSize, String threadName, long flushInterval,
			int priority, String suffix, long keepPeriod) {
		this.dir = dir;
		this.levels = levels;
		this.blockCount = blockCount;
		this.blockSize = blockSize;
		this.threadName = threadName;
		this.flushInterval = flushInterval;
		this.priority = priority;
		this.suffix = suffix;
		this.keepPeriod = keepPeriod;
	}
}
