// Stand-in for the com.nullwire.trace crash reporter, which no registry serves. It saves the trace
// of an uncaught exception in the app's files dir, then hands the exception on to the handler
// that was there before; each register call sends the saved traces to the given URL by HTTP POST
// on a background thread and deletes each one sent.
package com.nullwire.trace;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ExceptionHandler {

    private static final String SUFFIX = ".stacktrace";
    private static volatile File _filesDir;
    private static boolean _installed;

    private ExceptionHandler() {
    }

    public static synchronized void register(Context context, final String url) {
        _filesDir = context.getFilesDir();
        if (!_installed) {
            _installed = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    save(throwable);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
        final File dir = _filesDir;
        new Thread("ExceptionHandler-submit") {
            @Override
            public void run() {
                submit(dir, url);
            }
        }.start();
    }

    private static void save(Throwable throwable) {
        try {
            final PrintStream out = new PrintStream(new FileOutputStream(new File(_filesDir, System.currentTimeMillis() + SUFFIX)), true, "UTF-8");
            throwable.printStackTrace(out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void submit(File dir, String url) {
        final File[] traces = dir.listFiles();
        for (int i = 0; traces != null && i < traces.length; i++) {
            if (!traces[i].getName().endsWith(SUFFIX)) {
                continue;
            }
            try {
                final byte[] trace = new byte[(int) traces[i].length()];
                final FileInputStream in = new FileInputStream(traces[i]);
                for (int read = 0; read < trace.length; ) {
                    read += in.read(trace, read, trace.length - read);
                }
                in.close();
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                final OutputStream out = connection.getOutputStream();
                out.write(trace);
                out.close();
                if (connection.getResponseCode() / 100 == 2) {
                    traces[i].delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
