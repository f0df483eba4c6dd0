/* Stand-in for the Tencent open SDK's file tracer (class a): the logger f's lines go, buffered, to day files in f's log folder. */
package com.tencent.open.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a implements Handler.Callback {
	private final b config;
	private final StringBuilder buffer = new StringBuilder();
	private final Handler handler;
	private final SimpleDateFormat lineTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public a(b config) {
		this.config = config;
		HandlerThread thread = new HandlerThread(config.threadName, config.priority);
		thread.start();
		handler = new Handler(thread.getLooper(), this);
	}

	/** Queues a line when the level is one the config writes; the writer thread flushes after the flush interval. */
	public void b(int level, Thread thread, long time, String tag, String message, Throwable throwable) {
		if (!d.a.a(config.levels, level))
			return;
		synchronized (buffer) {
			buffer.append(lineTime.format(new Date(time))).append(' ').append("??VDIWEA".charAt(e.priority(level)))
					.append('/').append(tag).append(" [").append(thread.getName()).append("] ").append(message).append('\n');
			if (throwable != null)
				buffer.append(Log.getStackTraceString(throwable)).append('\n');
		}
		if (!handler.hasMessages(0))
			handler.sendEmptyMessageDelayed(0, config.flushInterval);
	}

	/** Flushes now. */
	public void a() {
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	/** Ends the writer thread once the queued flush is done. */
	public void b() {
		handler.getLooper().quitSafely();
	}

	/** Drops files older than the keep period, then appends the buffer to the first of the day's files that has room. */
	@Override
	public boolean handleMessage(Message msg) {
		String text;
		synchronized (buffer) {
			text = buffer.toString();
			buffer.setLength(0);
		}
		long now = System.currentTimeMillis();
		File[] files = config.dir.listFiles();
		if (files != null)
			for (File file : files)
				if (file.lastModified() < now - config.keepPeriod)
					file.delete();
		config.dir.mkdirs();
		for (int i = 0; i < config.blockCount; i++) {
			File file = new File(config.dir, day.format(new Date(now)) + "." + i + config.suffix);
			if (file.length() < config.blockSize) {
				try {
					FileWriter out = new FileWriter(file, true);
					out.write(text);
					out.close();
				} catch (IOException e) {
					Log.w(config.threadName, e);
				}
				break;
			}
		}
		return true;
	}
}
