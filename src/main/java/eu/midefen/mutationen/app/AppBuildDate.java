/*
 * Loads the recorded build date from a properties resource found through the context's class
 * loader and returns its build.date value, or null when that key is absent; read errors reach the
 * caller as IOException.
 */
package eu.midefen.mutationen.app;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the date the build recorded in build-date.properties, packaged with the app's classes.
 */
public final class AppBuildDate {

    private AppBuildDate() {
    }

    public static String getBuildDate(Context context) throws IOException {
        final Properties properties = new Properties();
        final InputStream in = context.getClassLoader().getResourceAsStream("eu/midefen/mutationen/app/build-date.properties");
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties.getProperty("build.date");
    }
}
