/*
 * Non-cancellable progress dialog with indeterminate progress and a loading message.
 */
package eu.midefen.mutationen.app;

import android.app.ProgressDialog;
import android.content.Context;

public class MainInitDialog extends ProgressDialog {

    public MainInitDialog(Context context) {
        super(context);
        setTitle("Saichi Finder");
        setMessage("Lade ...");
        setIndeterminate(true);
        setCancelable(false);
    }

}
