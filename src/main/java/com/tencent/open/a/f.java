package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

/**
 * Process-wide logger reached through a(). Every static level method funnels into the instance
 * method a(int, String, String, Throwable).
 */
public class f
{

    public static volatile f a_6 = null;

    protected static final b c_3;

    private static boolean d_3 = false;

    /**
     * Every instance wraps the one static c_3, so an instance rebuilt after b() writes through the
     * same c_3.
     */
    protected a b_3 = new a(f.c_3);

    public static f a()
    {
        f instance = a_6;
        if (instance == null)
            synchronized (f.class)
            {
                if (a_6 == null)
                {
                    a_6 = new f();
                    d_3 = true;
                }
                instance = a_6;
            }
        return instance;
    }

    private f()
    {
    }

    protected void a(int level, String tag, String message, Throwable throwable)
    {
        // The header line is written once after each new instance. If the package name is empty,
        // d_3 stays set and the next call retries.
        if (d_3)
        {
            String packageName = Global.getPackageName();
            if (!TextUtils.isEmpty(packageName))
            {
                // 写入版本号信息：2.9.4.lite
                String versionInfo = packageName + " SDK_VERSION:2.9.4.lite";
                // Once d() has cleared b_3, this returns before the current message is logged.
                if (b_3 == null)
                    return;
                e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", versionInfo, null);
                this.b_3.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", versionInfo, null);
                d_3 = false;
            }
        }
        e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, message, throwable);
        if ((d.a.a(c.b, level)) && (b_3 != null))
            b_3.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, message, throwable);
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
            // a_6 makes the next a() build a new instance and write the header again.
            a().d();
            if (a_6 != null)
                a_6 = null;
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
        if (this.b_3 != null)
        {
            this.b_3.a();
            this.b_3.b();
            this.b_3 = null;
        }
    }

    static
    {
        int m = c.m;
        long n = c.n;
        File file = c();
        c_3 = new b(file, m, c.g, c.h, c.c, c.i, 10, c.e, n);
    }
}
