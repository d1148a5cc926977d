/*
 * Builds the app's dialogs for a given Context; every call returns a new dialog that the caller
 * must show. The button handlers look up the intro view or presenter through the
 * ConcreteServiceLocator singleton at click time, so they act on whatever is registered when the
 * button is pressed.
 */
package eu.midefen.mutationen.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder {

    public final ProgressDialog getMainInitDialog(Context context) {
        return new MainInitDialog(context);
    }

    public final ProgressDialog getDownloadProgressDialog(Context context) {
        return new DownloadProgressDialog(context);
    }

    /**
     * OK starts the full audio download through the registered IntroView, and No shuts the app
     * down through the presenter. The dialog cannot be cancelled, so the user must pick one of the
     * two.
     */
    public final Dialog getIntroAskDownloadDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.intro_ask_download_title);
        builder.setMessage(R.string.intro_ask_download_msg);
        builder.setPositiveButton(R.string.intro_ask_download_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ServiceLocator serviceLocator = ConcreteServiceLocator.getInstance();
                serviceLocator.getIntroView().downloadAllAudio();
            }
        });
        builder.setNegativeButton(R.string.intro_ask_download_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConcreteServiceLocator.getInstance().getPresenter().shutdownAll();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        return alert;
    }

    public final Dialog getAskEnableGPSDialog(Context context) {
        return null;
    }

    /**
     * Exit confirmation: the positive button shuts everything down through the presenter; the
     * negative button has no listener and only closes the dialog.
     */
    public final Dialog getAskExitDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setMessage("Wollen Sie ihre Studie wirklich beenden?")
                .setPositiveButton("Beenden", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ConcreteServiceLocator.getInstance().getPresenter().shutdownAll();
                    }
                })
                .setNegativeButton("Weiter", null);

        return alertDialog.create();
    }

}
