/*
 * Horizontal progress bar dialog used for the audio download; back presses do not cancel it.
 */
package eu.midefen.mutationen.app;

import android.app.ProgressDialog;
import android.content.Context;

public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMessage("Lade herunter...");
        setCancelable(false);
    }

}
