package eu.midefen.mutationen.app;

import android.app.Application;
import android.content.Context;

/**
 * The application object; it keeps the application context for code that has no context at hand,
 * such as CacheData.
 */
public class MutationenApp extends Application {

    private static Context _appContext;

    @Override
    public final void onCreate() {
        super.onCreate();
        _appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return _appContext;
    }
}
