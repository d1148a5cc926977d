/*
 * Plays the credits: the raw credits resource is split into lines for an AndroidCreditsView. A
 * background task shifts the view every 50 ms until it reports all text shown, then finishes the
 * activity. onDestroy ends the loop through a volatile flag shared with the task.
 */
package eu.midefen.mutationen.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import eu.midefen.mutationen.app.view.AndroidCreditsView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OutroActivity extends Activity {



    private UpdateTask _updateTask;

    /**
     * Reads the resource byte by byte into memory and decodes it with the platform default
     * charset. It returns null if reading fails.
     */
    private String readCreditsFile() {
        String creditsString = null;

        InputStream is = this.getResources().openRawResource(R.raw.credits);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            i = is.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = is.read();
            }

            is.close();
        } catch (IOException e) {
            return creditsString;
        }
        creditsString = byteArrayOutputStream.toString();

        return creditsString;
    }

    @Override
    protected final void onCreate(Bundle savedInstance)
    {
        SaichiExceptionHandler.register(this);
        super.onCreate(savedInstance);
        setContentView(R.layout.outro);
        String creditsString = readCreditsFile();

        String[] lines = creditsString.split("\n");

        AndroidCreditsView creditsView = (AndroidCreditsView) findViewById(R.id.androidCreditsView1);
        creditsView.setLines(lines);

        _updateTask = new UpdateTask(creditsView);
        _updateTask.execute();
    }

    protected final void onDestroy()
    {
        _updateTask.stop();
        super.onDestroy();
    }

    private class UpdateTask extends AsyncTask<Void, Void, Void>
    {
        private final AndroidCreditsView _view;
        /**
         * Volatile because stop() writes it on the main thread while doInBackground reads it on a
         * worker thread.
         */
        private volatile boolean _finished = false;
        private static final long UPDATE_INTERVALL = 50L;

        public UpdateTask(AndroidCreditsView view)
        {
            this._view = view;
        }

        /**
         * Each pass sleeps, shifts the view by 2.0 and posts invalidate to the UI thread, since
         * views may only be redrawn from there. At 50 ms per pass that is about 40 units per
         * second. The flag is set before the shift, so one more step runs after all text is shown.
         */
        protected Void doInBackground(Void[] n)
        {
            while (!this._finished)
            {
                try {
                    Thread.sleep(UPDATE_INTERVALL);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                if (_view.hasShownAllText()) this._finished = true;
                _view.updateTranslation(2.0f);
                _view.post(new Runnable() {
                    public void run() {
                        UpdateTask.this._view.invalidate();
                    }
                });
            }
            // Finishes only when the text ran out, not when stop() ended the loop.
            if (_view.hasShownAllText())
            {
                OutroActivity.this.finish();
            }
            return null;
        }

        public void stop()
        {
            this._finished = true;
        }
    }
}
