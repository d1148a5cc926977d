/*
 * Forwards each Log call unchanged to android.util.Log with the same tag, message and optional
 * Throwable, so code written against the Log interface writes to logcat on Android.
 */
package eu.midefen.mutationen.app;

public class AndroidLog implements Log {

	

	@Override
	public final void d(final String tag, final String msg) {
		
	        android.util.Log.d(tag, msg);

	}

	@Override
	public final void i(final String tag, final String msg) {
		      android.util.Log.i(tag, msg);
	}

	@Override
	public final void w(final String tag, final String msg) {
		 android.util.Log.w(tag, msg);
	}

	@Override
	public final void e(final String tag, final String msg) {
		  android.util.Log.e(tag, msg);
	}

	@Override
	public final void e(final String tag, final String msg, final Throwable tr) {
	        android.util.Log.e(tag, msg, tr);
	}

}
