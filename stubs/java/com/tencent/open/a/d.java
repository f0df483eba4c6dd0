/* Stand-in for the Tencent open SDK's log helpers (class d): level test and external storage space, as the logger f calls them. */
package com.tencent.open.a;

import android.os.Environment;

import java.io.File;

public class d {

	public static final class a {
		/** Whether level is one of the levels in mask. */
		public static boolean a(int mask, int level) {
			return (mask & level) == level;
		}
	}

	public static final class b {
		/** The mounted external storage, or null. */
		public static c b() {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				return null;
			return new c(Environment.getExternalStorageDirectory());
		}
	}

	public static final class c {
		private final File dir;

		c(File dir) {
			this.dir = dir;
		}

		/** Free bytes. */
		public long c() {
			return dir.getUsableSpace();
		}
	}
}
