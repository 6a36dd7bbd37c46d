/*
 * Application class that loads the native library when the class is initialised. It signals native
 * readiness and sets the log directory as soon as a base context is attached. It also installs a
 * process-wide handler that logs the stack trace of any uncaught exception and flushes the log,
 * then passes the exception to the default handler that was set before.
 */
package llc.profigames.framework;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import java.io.PrintWriter;
import java.io.StringWriter;

import llc.profigames.framework.resources.FileSystem;
import llc.profigames.framework.utils.LOG;

public class SQApplication extends Application {
    public static native void onReady();

    private class SQUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler m_default_handler;

        SQUncaughtExceptionHandler(Thread.UncaughtExceptionHandler default_handler) {
            this.m_default_handler = default_handler;
        }

        public void uncaughtException(Thread t, Throwable e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            LOG.ERROR(sw.toString());
            LOG.nativeFlushLogFile();
            if (m_default_handler != null) {
                m_default_handler.uncaughtException(t, e);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before the other setup here, because classes in secondary dex
        // files cannot load until it has run.
        MultiDex.install(this);
        onReady();
        LOG.nativeSetLogDirectoryPath(FileSystem.getStoragePath(this));
        Thread.setDefaultUncaughtExceptionHandler(new SQUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    static {
        System.loadLibrary("pokerjet");
    }
}
