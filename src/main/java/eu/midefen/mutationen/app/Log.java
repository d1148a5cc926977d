package eu.midefen.mutationen.app;

/**
 * Logging for the model, presenter and services, so they do not depend on android.util.Log.
 * AndroidLog is the implementation the app sets in the service locator.
 */
public interface Log {
    void d(String tag, String msg);
    void i(String tag, String msg);
    void w(String tag, String msg);
    void e(String tag, String msg);
    void e(String tag, String msg, Throwable tr);
}
