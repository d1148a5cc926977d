/*
 * Maps relative server audio paths to files in the app's external files directory and fills them
 * over HTTP. getCachedData first refreshes the shared static storage flags. It reuses a non-empty
 * cached file whose size equals the Content-Length from a HEAD request; otherwise it streams the
 * file with GET in BUFFER_SIZE chunks. Failures are appended to the caller's error vector and give
 * a null result. Static helpers count or clear the directory so callers can decide whether a bulk
 * download is needed.
 */
package eu.midefen.mutationen.app;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class CacheData {

	
	
	private static final String T = "CacheData";
	
	
	public static final String LOCAL_FILE_PREFIX = "mutationen2";
	public static final int BUFFER_SIZE = 1024;
	public static final String HTTP_FILE_PREFIX = "http://downloads.example/audio/";
	
	/**
	 * Mounted means readable and writable, read-only mounted means readable only, and any other
	 * state means neither. getCachedData calls this before each storage check.
	 */
	public static void updateExternalStorageState() {
	    	final String state = Environment.getExternalStorageState();
	    	
	    	 if (Environment.MEDIA_MOUNTED.equals(state)) {
	    		    mExternalStorageAvailable = mExternalStorageWriteable = true;  
	    	 } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    		    mExternalStorageAvailable = true;
	    		    mExternalStorageWriteable = false;
	    	} else {
	    		    mExternalStorageAvailable = mExternalStorageWriteable = false;
	    	}
	  }
	
	private static boolean mExternalStorageAvailable = false;
	private static boolean mExternalStorageWriteable = false;
	
	
	/**
	 * Returns <external files dir>/LOCAL_FILE_PREFIX, creating it if needed; it returns null only
	 * when mkdirs fails. Each call also makes sure the .nomedia file exists.
	 */
	public static File getApplicationDownloadDir() {

	    final File externalFilesDir = MutationenApp.getAppContext().getExternalFilesDir(null);
	    
	    final File root = new File(externalFilesDir, LOCAL_FILE_PREFIX);
	    
	    if (!root.exists()) {
	        android.util.Log.d(T, "Application external files directory does not exist: " + root);
	        if (!root.mkdirs()) {
	            android.util.Log.e(T, "Could not create application external files directory: " + root);
	            return null;
	        }
	    }
	    
	    // keeps media scanners from indexing the cached audio
	    final File nomediaFile = new File(root, ".nomedia");
	    if (!nomediaFile.exists()) {
	        try {
	            nomediaFile.createNewFile();
	        } catch (final IOException e) {
	            android.util.Log.e(T, "Could not create new .nomedia file: " + nomediaFile, e);
	            e.printStackTrace();
	        }
	    }
	    
	    return root;
	}
	
	
	/**
	 * Counts every entry, including .nomedia and any subdirectory. A null listing counts as too
	 * few.
	 */
	public static boolean hasLessFilesThan(final int numFiles) {
		
		final File baseDir = getApplicationDownloadDir();
		
		// Without a readable directory nothing is cached yet.
		final File[] files = (baseDir == null) ? null : baseDir.listFiles();
		
		
		if (files == null || files.length < numFiles) {
			return true;
		}
		
		return false;
		
	}
		
	/**
	 * Deletes each direct entry, .nomedia included, and keeps going after a failed delete. It
	 * returns false if any delete failed or the directory could not be listed.
	 */
	public static boolean clearApplicationDownloadDir(final Vector<String> errors) {
		
		boolean success = true;
		final File baseDir = getApplicationDownloadDir();
		
		final File[] toRemove = (baseDir == null) ? null : baseDir.listFiles();
		
		if (toRemove == null) {
			final String eMsg = "Error: Could not read the application download directory";
			ConcreteServiceLocator.getInstance().getLog().e(T, eMsg);
			errors.add(eMsg);
			return false;
		}
		
		for (int i = 0; i < toRemove.length; i++) {
			
			if (!toRemove[i].delete()) {
				final String eMsg = "Error: Could not remove file " + toRemove[i].getAbsolutePath();
				ConcreteServiceLocator.getInstance().getLog().e(T, eMsg);
				errors.add(eMsg);
				success = false;
			}
		}
		
		return success;
		
	}
	
	
	/**
	 * Strips every ".mp3" and turns '/' into '_'. For example, "atmo/Atmo_Kisster.mp3" becomes
	 * "atmo_Atmo_Kisster".
	 */
	public static File getCacheFile(String serverFile) {
		
		// location where we want to store our file
		final File root = getApplicationDownloadDir();		
		final String pathlessFile = serverFile.replace(".mp3","").replace('/', '_');
		final File result = new File(root, pathlessFile);
	
        return result;
		
	}
	
	
	/**
	 * Appends ".mp3" only if the URL lacks it, so "atmo/Atmo_wald_2" and "atmo/Atmo_wald_2.mp3"
	 * give the same URL.
	 */
	public static String getServerUrl(String serverFile) {
		 final String fileURL = HTTP_FILE_PREFIX + serverFile;
		 return (fileURL.contains(".mp3")) ? fileURL : fileURL + ".mp3";
	 }
	
	
	public final File getCachedData(String serverFile,Vector<String> errors) { 
		
		File result = null;
		
        updateExternalStorageState();
       
        if (!mExternalStorageAvailable) {
            
                String eMsg = "External storage not available!";   
                android.util.Log.e(T, eMsg);
                errors.add(eMsg);
                return null;
        }
        
        if (serverFile.equals("")) {
        	String eMsg = "Must provide a serverFile name.";
        	android.util.Log.e(T,eMsg);
        	errors.add(eMsg);
        	return null;
        }
		
		final String fileURL = getServerUrl(serverFile);
		
		result = getCacheFile(serverFile);
		
		// An unknown Content-Length is -1, which never equals a non-empty file's size, so the file
		// is fetched again. If the HEAD request throws, the code falls through to a full download.
		if (result.exists() && result.length() > 0) {
			
			try {
				URL u = new URL(fileURL);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("HEAD");
				c.connect();
				if (c.getContentLength() == result.length()) {
					android.util.Log.i(T, "File is already cached: " + result.getAbsolutePath());
					return result;
				} else {
					final String eMsg = "File is different on the server, redownloading to: ";
					android.util.Log.i(T, eMsg + result.getAbsolutePath());
					result.delete();
					
					result = getCacheFile(serverFile);
				}
			} catch (final Exception e) {
				final String eMsg = "HTTP HEAD check failed for ";
				android.util.Log.e(T, eMsg + serverFile, e);
			
			}
		}
		 
		final String dMsg = "Downloading file ";
		
		android.util.Log.d(T,dMsg + fileURL +   " to " + result.getAbsolutePath());
		
		try {
			    // The state is checked again because storage may have been unmounted or made
			    // read-only since the first check.
			    updateExternalStorageState();
			    
				if (mExternalStorageWriteable) {
				
					//set the download URL and download the file
					final URL u = new URL(fileURL);
					
					final HttpURLConnection c = (HttpURLConnection) u.openConnection();
					c.setRequestMethod("GET");
					c.connect();
					
					final FileOutputStream f = new FileOutputStream(result);
					final InputStream in = c.getInputStream();
					
					final byte[] buffer = new byte[BUFFER_SIZE];
					int len1 = 0;
					
					long total = 0;
					// read returns -1 at end of stream, which ends the loop.
					while ((len1 = in.read(buffer)) > 0) {
						f.write(buffer, 0, len1);
						total += len1;
					}
					
					f.close();
					
					// An empty body is treated as a failure; the zero-length file is removed so
					// that it is not kept.
					if (total == 0) {
						
						result.delete();
						final String eMsg = "Empty file received";
						
						android.util.Log.e(T,eMsg + fileURL +   " to " + result.getAbsolutePath());
						errors.add(eMsg + ": " + serverFile);
						result = null;
					}
					
				} else {
					String eMsg = "External storage not writable!";
				    android.util.Log.e(T, eMsg);
				    errors.add(eMsg);
				    return null;
				}
			} catch (final Exception e) {
				
				// Removes a partial file, which the size check above would otherwise reuse if its
				// length happened to equal the server's.
				result.delete();
				
				final String eMsg = "Download failed for ";
				android.util.Log.e(T,eMsg + serverFile, e);
				
				errors.add(eMsg + serverFile + " " + e.toString());
				result = null;
		}
		
		return result;
	}
	
	
	
	/**
	 * True while the download directory holds fewer than 175 entries. Only the count is compared,
	 * not which files are present.
	 */
	public static boolean needDownload() {
		
		return hasLessFilesThan(175);
		
	}
	
}
