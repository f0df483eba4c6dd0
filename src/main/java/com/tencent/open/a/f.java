package com.tencent.open.a;

import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

/**
 * Process-wide logger reached through a(). Every static level method funnels into the instance
 * method a(int, String, String, Throwable).
 */
public class f
{

    public static volatile f singleton = null;

    protected static final b tracerConfig;

    private static boolean headerPending = false;

    /**
     * Every instance wraps the one static tracerConfig, so an instance rebuilt after b() writes through the
     * same tracerConfig.
     */
    protected a fileTracer = new a(f.tracerConfig);

    public static f a()
    {
        f instance = singleton;
        if (instance == null)
            synchronized (f.class)
            {
                if (singleton == null)
                {
                    singleton = new f();
                    headerPending = true;
                }
                instance = singleton;
            }
        return instance;
    }

    private f()
    {
    }

    protected void a(int level, String tag, String message, Throwable throwable)
    {
        // The header line is written once after each new instance. If the package name is empty,
        // headerPending stays set and the next call retries.
        if (headerPending)
        {
            String packageName = Global.getPackageName();
            if (!TextUtils.isEmpty(packageName))
            {
                // 写入版本号信息：2.9.4.lite
                String versionInfo = packageName + " SDK_VERSION:2.9.4.lite";
                // Once d() has cleared fileTracer, this returns before the current message is logged.
                if (fileTracer == null)
                    return;
                e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", versionInfo, null);
                this.fileTracer.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", versionInfo, null);
                headerPending = false;
            }
        }
        e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, message, throwable);
        if ((d.a.a(c.b, level)) && (fileTracer != null))
            fileTracer.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, message, throwable);
    }

    /**
     * Levels run 1, 2, 4, 8 and 16; the header uses 32.
     */
    public static final void a(String tag, String message)
    {
        a().a(1, tag, message, null);
    }

    public static final void b(String tag, String message)
    {
        a().a(2, tag, message, null);
    }

    public static final void a(String tag, String message, Throwable throwable)
    {
        a().a(2, tag, message, throwable);
    }

    public static final void c(String tag, String message)
    {
        a().a(4, tag, message, null);
    }

    public static final void d(String tag, String message)
    {
        a().a(8, tag, message, null);
    }

    public static final void e(String tag, String message)
    {
        a().a(16, tag, message, null);
    }

    public static final void b(String tag, String message, Throwable throwable)
    {
        a().a(16, tag, message, throwable);
    }

    public static void b()
    {
        synchronized (f.class)
        {
            // a() creates an instance if none exists, so d() always has one to act on. Clearing
            // singleton makes the next a() build a new instance and write the header again.
            a().d();
            if (singleton != null)
                singleton = null;
            return;
        }
    }

    protected static File c()
    {
        String dirName = c.d;
        d.c storageInfo = d.b.b();
        int useExternal = 0;
        // 外部存储容量足够时写到外部存储，否则写到应用目录
        if ((storageInfo != null) && (storageInfo.c() > c.f))
            useExternal = 1;
        if (useExternal != 0)
            return new File(Environment.getExternalStorageDirectory(), dirName);
        return new File(Global.getFilesDir(), dirName);
    }

    protected void d()
    {
        if (this.fileTracer != null)
        {
            this.fileTracer.a();
            this.fileTracer.b();
            this.fileTracer = null;
        }
    }

    static
    {
        File file = c();
        tracerConfig = new b(file, c.m, c.g, c.h, c.c, c.i, Process.THREAD_PRIORITY_BACKGROUND, c.e, c.n);
    }
}
