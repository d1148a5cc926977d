/*
 * Passes the caller's context and a fixed report address to ExceptionHandler.register; the private
 * constructor leaves this static method as the only entry point.
 */
package eu.midefen.mutationen.app;

import android.content.Context;

import com.nullwire.trace.ExceptionHandler;

public final class SaichiExceptionHandler
{
	private SaichiExceptionHandler() {
		/*
		 * Stop people from instantiating me.
		 */
	}
	
	public static void register(Context activityContext)
	{
		ExceptionHandler.register(activityContext, "http://crashreports.example/stacktrace/");
	}
}
