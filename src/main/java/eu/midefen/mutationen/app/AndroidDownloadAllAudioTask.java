/*
 * Downloads every audio file in a fixed list into the local cache on a background thread, while a
 * ProgressDialog shows how many have been handled. execute() starts this AsyncTask. Once a run has
 * finished, it instead builds a fresh instance with the same dialog, registers it with the
 * ConcreteServiceLocator and starts that one, because an AsyncTask can execute only once.
 * doInBackground hands each path in order to CacheData.getCachedData and publishes a running
 * count, which onProgressUpdate and onPostExecute apply to the dialog on the UI thread. abort()
 * dismisses the dialog and cancels with interrupt, and the loop stops at its next check.
 */
package eu.midefen.mutationen.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.util.Vector;

public class AndroidDownloadAllAudioTask extends AsyncTask<Void, Integer, Void> implements DownloadAllAudioTask {


	
	/**
	 * Log tag: the fully qualified class name.
	 */
	private static final String T = AndroidDownloadAllAudioTask.class.getName();
	
	
	/**
	 * Relative server paths, in download order. getCachedData adds HTTP_FILE_PREFIX to build each
	 * URL and flattens the path into a cache file name. The array length is also the dialog's
	 * maximum.
	 */
	private final String[] _files = new String[] {		
			"atmo/alt/kisterspielatmo_allgemein.mp3",
			"atmo/alt/kisterspielatmo_eva.mp3",
			"atmo/alt/kisterspielatmo_kisster.mp3",
			"atmo/alt/saichi_grundatmo.mp3",
			"atmo/Atmo_Kisster.mp3",
			"atmo/Atmo_Laufen_schnell.mp3",
			"atmo/Atmo_Laufen_stadt.mp3",
			"atmo/Atmo_Laufen_wald.mp3",
			"atmo/Atmo_saichi.mp3",
			"atmo/Atmo_schwanensong.mp3",
			"atmo/Atmo_wald_2.mp3",
			"atmo/Atmo_wald_langsam_knistern.mp3",
			"bonus/eva/blogsonja/20_P1_B_Blogsonja_1.mp3",
			"bonus/eva/blogsonja/23_P2_A_Blogsonja_3.mp3",
			"bonus/eva/blogsonja/40_P2_B_Blogsonja_2.mp3",
			"bonus/eva/blogsonja/60_P2_B_Blogsonja_4.mp3",
			"bonus/eva/blogsonja/80_P5_B_Blogsonja_5.mp3",
			"bonus/eva/evabonuslevel/30_evawonkio_1.mp3",
			"bonus/eva/evabonuslevel/80_evawonkio_2.mp3",
			"bonus/eva/evabonuslevel/84_evawonkio_3.mp3",
			"bonus/eva/evabonuslevel/88_evawonkio_4.mp3",
			"bonus/eva/evabonuslevel/40_evawonkio_5.mp3",
			"bonus/eva/evabonuslevel/53_evawonkio_6.mp3",
			"bonus/eva/evabonuslevel/22_P1_A_Wonkio_1.mp3",
			"bonus/eva/evabonuslevel/64_P3_A_Blogwonkio_2.mp3",
			"bonus/eva/evabonuslevel/90_P4_B_Blogwonkio_3.mp3",
			"bonus/kisster/00_P5_C_Kisster_22.mp3",
			"bonus/kisster/00_P5_C_Kisster_23.mp3",
			"bonus/kisster/00_P5_C_Kisster_24.mp3",
			"bonus/kisster/00_P5_C_Kisster_25.mp3",
			"bonus/kisster/00_P5_C_Kisster_26.mp3",
			"bonus/kisster/00_P5_C_Kisster_27.mp3",
			"bonus/kisster/00_P5_C_Kisster_28.mp3",
			"bonus/kisster/00_P5_C_Kisster_29.mp3",
			"bonus/kisster/00_P5_C_Kisster_30.mp3",
			"bonus/kisster/00_P5_C_Kisster_31.mp3",
			"bonus/kisster/00_P5_C_Kisster_32.mp3",
			"bonus/kisster/00_P5_C_Kisster_33.mp3",
			"bonus/kisster/00_P5_C_Kisster_34.mp3",
			"bonus/kisster/00_P5_C_Kisster_35.mp3",
			"bonus/kisster/00_P5_C_Kisster_36.mp3",
			"bonus/kisster/00_P5_C_Kisster_37.mp3",
			"bonus/kisster/00_P5_C_Kisster_38.mp3",
			"bonus/kisster/00_P5_C_Kisster_39.mp3",
			"bonus/saichibonuslevel/saichiliest_10.mp3",
			"bonus/saichibonuslevel/saichiliest_11.mp3",
			"bonus/saichibonuslevel/saichiliest_12.mp3",
			"bonus/saichibonuslevel/saichiliest_13.mp3",
			"bonus/saichibonuslevel/saichiliest_14.mp3",
			"bonus/saichibonuslevel/saichiliest_15.mp3",
			"bonus/saichibonuslevel/saichiliest_16.mp3",
			"bonus/saichibonuslevel/saichiliest_17.mp3",
			"bonus/saichibonuslevel/saichiliest_1.mp3",
			"bonus/saichibonuslevel/saichiliest_2.mp3",
			"bonus/saichibonuslevel/saichiliest_3.mp3",
			"bonus/saichibonuslevel/saichiliest_4.mp3",
			"bonus/saichibonuslevel/saichiliest_5.mp3",
			"bonus/saichibonuslevel/saichiliest_6.mp3",
			"bonus/saichibonuslevel/saichiliest_7.mp3",
			"bonus/saichibonuslevel/saichiliest_8.mp3",
			"bonus/saichibonuslevel/saichiliest_9.mp3",
			"bonus/saichi/00_P1_A_Saichiapp_11.mp3",
			"bonus/saichi/00_P2_A_Saichiapp_13.mp3",
			"bonus/saichi/00_P3_A_Saichiapp_26.mp3",
			"bonus/saichi/00_P2_B_Saichiapp_21.mp3",
			"bonus/saichi/00_P5_C_Saichiapp_33.mp3",
			"bonus/saichi/00_P5_C_Saichiapp_35.mp3",
			"bonus/saichi/00_P5_C_Saichiapp_36.mp3",
			"bonus/eva/tweet/20_P1_B_Tweet_10.mp3",
			"bonus/eva/tweet/02_P0_B_Tweet_1.mp3",
			"bonus/eva/tweet/04_P0_B_Tweet_2.mp3",
			"bonus/eva/tweet/06_P0_B_Tweet_3.mp3",
			"bonus/eva/tweet/08_P0_B_Tweet_4.mp3",
			"bonus/eva/tweet/10_P0_B_Tweet_5.mp3",
			"bonus/eva/tweet/12_P0_B_Tweet_6.mp3",
			"bonus/eva/tweet/14_P0_B_Tweet_7.mp3",
			"bonus/eva/tweet/16_P0_B_Tweet_8.mp3",
			"bonus/eva/tweet/18_P0_B_Tweet_9.mp3",
			"bonus/eva/tweet/22_P1_B_Tweet_11.mp3",
			"bonus/eva/tweet/24_P1_B_Tweet_12.mp3",
			"bonus/eva/tweet/26_P1_B_Tweet_13.mp3",
			"bonus/eva/tweet/60_P3_B_Tweet_14.mp3",
			"bonus/eva/tweet/62_P3_B_Tweet_15.mp3",
			"bonus/eva/tweet/63_P4_B_Tweet_21.mp3",
			"bonus/eva/tweet/64_P3_B_Tweet_16.mp3",
			"bonus/eva/tweet/66_P3_B_Tweet_17.mp3",
			"bonus/eva/tweet/68_P3_B_Tweet_18.mp3",
			"bonus/eva/tweet/70_P3_B_Tweet_19.mp3",
			"bonus/eva/tweet/72_P3_A_Tweet_20.mp3",
			"core/eva/05_P0_B_Memoeva_1.mp3",
			"core/eva/11_P0_B_Blog_1.mp3",
			"core/eva/16_P1_B_Blog_2.mp3",
			"core/eva/22_P1_B_Blog_3.mp3",
			"core/eva/27_P0_B_Memoeva_2.mp3",
			"core/eva/33_P1_B_Blog_5.mp3",
			"core/eva/38_P1_B_Memoeva_4.mp3",
			"core/eva/44_P4_B_Blog_13.mp3",
			"core/eva/49_P1_A_Memoeva_5.mp3",
			"core/eva/55_P1_A_Blog_8.mp3",
			"core/eva/61_P3_A_Cast_4.mp3",
			"core/eva/66_P3_B_Memoeva_10.mp3",
			"core/eva/72_P3_B_Memoeva_11.mp3",
			"core/eva/77_P4_A_Blog_12.mp3",
			"core/eva/83_P4_A_Cast_7.mp3",
			"core/eva/88_P4_B_Memoeva_12.mp3",
			"core/eva/94_P5_C_Chat_6.mp3",
			"core/eva/99_P5_A_Memokai_6.mp3",
			"core/kisster/03_P0_A_kisster_1.mp3",
			"core/kisster/06_P0_B_Memokai_1.mp3",
			"core/kisster/09_P5_C_Kisster_39.mp3",
			"core/kisster/12_P0_A_Chat_1.mp3",
			"core/kisster/16_P1_A_kisster_5.mp3",
			"core/kisster/19_P5_C_Kisster_31.mp3",
			"core/kisster/22_P1_B_kisster_4.mp3",
			"core/kisster/25_P1_B_Chat_2.mp3",
			"core/kisster/28_P1_B_Memokai_3.mp3",
			"core/kisster/32_P5_C_Kisster_30.mp3",
			"core/kisster/35_P1_B_Chat_3.mp3",
			"core/kisster/38_P5_C_Kisster_33.mp3",
			"core/kisster/41_P1_A_Kisster_3.mp3",
			"core/kisster/45_P2_A_kisster_6.mp3",
			"core/kisster/48_P4_B_Memokai_5.mp3",
			"core/kisster/51_P2_A_kisster_7.mp3",
			"core/kisster/54_P2_C_Chat_4.mp3",
			"core/kisster/57_P2_A_kisster_8.mp3",
			"core/kisster/61_P5_C_Kisster_26.mp3",
			"core/kisster/64_P3_A_kisster_10.mp3",
			"core/kisster/67_P5_C_kisster_15.mp3",
			"core/kisster/70_P3_B_Chat_5.mp3",
			"core/kisster/74_P4_A_kisster_11.mp3",
			"core/kisster/77_P5_C_kisster_18.mp3",
			"core/kisster/80_P4_A_Kisster_12.mp3",
			"core/kisster/83_P4_A_Kisster_13.mp3",
			"core/kisster/86_P5_C_Kisster_14.mp3",
			"core/kisster/90_P5_C_Kisster_16.mp3",
			"core/kisster/93_P5_C_Kisster_19.mp3",
			"core/kisster/96_P5_C_Kisster_20.mp3",
			"core/kisster/99_P5_C_Kisster_21.mp3",
			"core/saichi/03_P0_A_Saichiapp_1.mp3",
			"core/saichi/06_P0_A_Saichiapp_2.mp3",
			"core/saichi/10_P0_A_Saichiapp_3.mp3",
			"core/saichi/13_P0_A_Saichiapp_4_gekuerzt.mp3",
			"core/saichi/17_P0_A_Saichiapp_5.mp3",
			"core/saichi/20_P0_A_Saichiapp_6.mp3",
			"core/saichi/24_P0_A_Saichiapp_7.mp3",
			"core/saichi/27_P1_A_Saichiapp_8.mp3",
			"core/saichi/30_P1_A_Saichiapp_9.mp3",
			"core/saichi/34_P1_A-Saichiapp_10.mp3",
			"core/saichi/37_P1_A_Zwischen_1_gekuerzt.mp3",
			"core/saichi/41_P1_A_Saichiapp_12.mp3",
			"core/saichi/44_P2_A_Saichiapp_14.mp3",
			"core/saichi/48_P2_A_Saichiapp_15.mp3",
			"core/saichi/51_P2_B_Saichiapp_16.mp3",
			"core/saichi/55_P2_B_Saichiapp_17.mp3",
			"core/saichi/58_P2_A_Saichiapp_20.mp3",
			"core/saichi/61_P2_B_Saichiapp_19.mp3",
			"core/saichi/65_P3_B_Saichiapp_24.mp3",
			"core/saichi/68_P3_A_Saichiapp_28.mp3",
			"core/saichi/72_P3_A_Saichiapp_27.mp3",
			"core/saichi/75_P5_C_Saichiapp_32.mp3",
			"core/saichi/79_P5_C_Saichiapp_39.mp3",
			"core/saichi/82_P5_B_Saichiapp_34.mp3",
			"core/saichi/86_P5_C_Saichiapp_37.mp3",
			"core/saichi/89_P3_A_Saichiapp_25.mp3",
			"core/saichi/92_P5_C_Saichiapp_38.mp3",
			"core/saichi/96_P5_C_Saichiapp_40.mp3",
			"core/saichi/99_P4_A_Saichiapp_30.mp3",
			"core/saichi-vs-kisster/31_P2_A_Zwischen_2.mp3",
			"core/saichi-vs-kisster/50_P4_B_Blogwonkio_4.mp3",
			"core/saichi-vs-kisster/60_P3_A_Saichiapp_22.mp3",
			"core/saichi-vs-kisster/71_P3_A_Saichiapp_23.mp3",
			"core/saichi-vs-kisster/85_P4_A_Saichiapp_31.mp3",
			"core/saichi-vs-kisster/94_P4_A_Saichiapp_29.mp3",
			"core/saichi-vs-kisster/95_P5_C_Zwischen_3.mp3"
	};
			

	/**
	 * Dialog that shows progress. It may be null, in which case progress updates only log an
	 * error. setDialog replaces it, and a rescheduled instance receives it.
	 */
	private ProgressDialog _dialog;
	
	
	
	/**
	 * Builds a pending task; nothing runs until execute().
	 */
	public AndroidDownloadAllAudioTask(final ProgressDialog dialog) {
		this._dialog = dialog;
	}
	

	@Override
	protected final  Void doInBackground(final Void... params) {
	 
		// The cache is fetched once per run, on the background thread, and reused for every file.
		final CacheData cd = ConcreteServiceLocator.getInstance().getCacheData();
		// Receives every message getCachedData records; each failed file is also logged below.
		final Vector<String> errors = new Vector<String>();
		
		
		// Publishing 0 first shows the dialog at 0 of N at once, rather than only after the first
		// file arrives.
		this.publishProgress(0);
		
		int i = 0;
		
		for (final String file : this._files) {
				
			// abort() cancels the task; the files not yet fetched are left.
			if (this.isCancelled()) {
				break;
			}
			
		    // Returns the cached copy after a HEAD check when its size matches the server's;
		    // otherwise downloads it. Null means the file could not be obtained.
		    final File f = cd.getCachedData(file, errors);
		    	
		    // A failed file is logged and skipped, so one bad file does not stop the rest.
		    if (f == null) {
		    	android.util.Log.e(T, "Could not download file " + file);
		    }
		    	
		    // The count also rises for failures, so it tracks files attempted. For 3 files where
		    // the second fails, progress goes 0, 1, 2, 3.
		    this.publishProgress(++i);
		  
		} 	
    	
		
		// onPostExecute runs only if the task was not cancelled.
		return null;
	}
	
	
		
	/**
	 * Points later progress updates, completion and abort at another dialog; null turns the
	 * updates into error logs.
	 */
	public final void setDialog(final ProgressDialog dialog) {
		this._dialog = dialog;
	}
	
	
	/**
	 * Runs on the UI thread for each publishProgress call. The max is set every time, so a dialog
	 * swapped in by setDialog during a run still gets the list size. show() is called each time so
	 * that a swapped-in dialog appears too.
	 */
	@Override
    protected final void onProgressUpdate(final Integer... progress) {
	     
		if (this._dialog != null) {
			
			this._dialog.setMax(this._files.length);
			this._dialog.setProgress(progress[0]);
		    this._dialog.show();
	     
		} else {
			android.util.Log.e(T, "_dialog is null!");
		}
    }
	
     

	/**
	 * Runs on the UI thread only after an uncancelled run; a cancelled run skips it, which is why
	 * abort() dismisses the dialog itself. Any exception from dismiss is caught and logged so it
	 * does not escape onto the UI thread.
	 */
	@Override
    protected final void onPostExecute(final Void result) {
		 
		 try {
			 if (this._dialog != null) {
				 this._dialog.dismiss();
			 }
		 } catch (final Exception e) {
			 
			 android.util.Log.e(T, "Error dismissing the dialog!");
			 e.printStackTrace();
			 
		 }
	}
	
     
	/**
	 * Chooses by status: RUNNING only logs, FINISHED reschedules a copy, and PENDING starts this
	 * task. The NewApi suppression covers executeOnExecutor, which only runs behind the SDK check.
	 */
	@SuppressLint("NewApi")
	@Override
	public final void execute() {

		if (this.getStatus() == AsyncTask.Status.RUNNING) {
			 android.util.Log.e(T, "Error: download task is already running ");
			} else if(this.getStatus() == AsyncTask.Status.FINISHED) {
				 
				android.util.Log.w(T, "Error: download task is already finished : reschedule a new instance ");
				
				// The locator now hands out the new instance, which is PENDING, so its execute()
				// takes the start branch below.
				final AndroidDownloadAllAudioTask newInstance = new AndroidDownloadAllAudioTask(this._dialog);
				ConcreteServiceLocator.getInstance().setDownloadAllAudioTask(newInstance);
				newInstance.execute();
				
			} else {
			
				// Since Honeycomb, plain execute() runs tasks one at a time on a shared serial
				// executor. The thread pool keeps this long download from waiting behind other
				// tasks, such as the intro's toast loop that runs until the intro pauses.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					super.execute();
				}
			}
	}
	
	
	
	/**
	 * cancel(true) interrupts the worker thread. isCancelled() then ends the loop before the next
	 * file, but a file already being fetched is not waited for here.
	 */
	@Override
	public final void abort() {
			
		 	try {
		 		if (this._dialog != null) {
		 			this._dialog.dismiss();
		 		}
		 	} catch (final Exception e) {
		 		e.printStackTrace();
		 	}
		
			// cancel returns false when the task has already completed or been cancelled; "
			// canceled " is logged either way.
			if (!this.cancel(true)) {
				android.util.Log.e(T, "Could not cancel download task ");
			}
			android.util.Log.d(T," canceled ");
	}
		
}
