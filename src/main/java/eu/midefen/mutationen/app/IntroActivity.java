/*
 * Entry screen that wires up the whole app. onCreate fills the ConcreteServiceLocator singleton
 * with fresh helpers, models and the presenter, starts the Saichi service and binds the four audio
 * services. The user then either taps the start icon to open the main screen or answers the
 * download offer when audio is missing. A download still running from an earlier instance of this
 * activity is picked up again instead. onDestroy unbinds and stops the services, and the IntroView
 * methods let the presenter and dialogs drive navigation and downloads.
 */
package eu.midefen.mutationen.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.common.eventbus.EventBus;

import eu.midefen.mutationen.app.model.AudioState;
import eu.midefen.mutationen.app.model.ConcreteGeoModel;
import eu.midefen.mutationen.app.presenter.ConcretePresenter;
import eu.midefen.mutationen.app.presenter.Presenter;
import eu.midefen.mutationen.app.view.IntroView;
import eu.midefen.mutationen.app.view.MainActivity;
import eu.midefen.mutationen.app.view.SaichiService;
import eu.midefen.mutationen.app.view.audio.AndroidSoundView;
import eu.midefen.mutationen.app.view.audio.Atmo1AudioService;
import eu.midefen.mutationen.app.view.audio.Atmo2AudioService;
import eu.midefen.mutationen.app.view.audio.Atmo3AudioService;
import eu.midefen.mutationen.app.view.audio.AudioServiceConnection;
import eu.midefen.mutationen.app.view.audio.MainAudioService;

public class IntroActivity extends Activity implements IntroView
{
    // Konstanten
    private static final String T = "IntroActivity";
    /**
     * Delay in milliseconds before the start hint, passed to WaitAndToastTask together with the
     * reschedule flag; onPause turns rescheduling off through stopReschedule.
     */
    private static final int INTRO_WAIT_TOAST_TO_START = 8000; // 8 sec
    private static final boolean INTRO_WAIT_TOAST_RESCHEDULE = true;

    // loc
    private ServiceLocator _serviceLocator;
    /**
     * Stays null unless the download offer was shown by this instance.
     */
    private Dialog _askDownloadDialog;
    private WaitAndToastTask _waitAndToast;
    /**
     * Handed to the download task; replaced whenever a new download starts or a running one is
     * picked up again.
     */
    private ProgressDialog _progressDialog;

    /**
     * Called once intro is loaded
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // activity Laden
        SaichiExceptionHandler.register(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        android.util.Log.e(T, "onCreate "+(_serviceLocator == null));

        // ServiceLocator referenz holen
        _serviceLocator = ConcreteServiceLocator.getInstance();
        _serviceLocator.setIntroView(this);

        _serviceLocator.setLog(new AndroidLog());
        _serviceLocator.setCacheData(new CacheData());
        _serviceLocator.setEventBus(new EventBus());
        _serviceLocator.setDialogBuilder(new DialogBuilder());
        // ganz wichtig, erst nach den infos die der ServieLocator braucht initialisieren!
        _serviceLocator.setAudioState(new AudioState());
        _serviceLocator.setGeoModel(new ConcreteGeoModel(_serviceLocator));
        Presenter presenter = new ConcretePresenter(_serviceLocator);
        _serviceLocator.setPresenter(presenter);

        initServices();

        // warte click event nachdem user "start" tippt
        ImageView startIcon = (ImageView) findViewById(R.id.intro_start_icon);
        startIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startMainActivity();
            }
        });

        // A running download takes precedence: its progress is shown again, and neither the offer
        // nor the hint appears. Otherwise the offer appears only when CacheData.needDownload says
        // so, while the hint is scheduled either way.
        if (updateRunningDownloadTask() == false) {
            if (CacheData.needDownload()) {
                // dialog offer download fragen ...
                showDialogAskDownload();
            }
            // falls nach ein paar sekunden kein user aktion, hint anzeigen das erstmal "start" getippt werden sollte
            showToastClickToStartHint();
        }
    }

    /**
     * Returns true only when the locator holds a task that has not reached FINISHED. A finished
     * task is removed from the locator. An unfinished one gets a new progress dialog built on this
     * activity. The cast relies on downloadAllAudio having stored an AndroidDownloadAllAudioTask.
     */
    private boolean updateRunningDownloadTask() {
        boolean isDownloading = false;
        AndroidDownloadAllAudioTask downloadAllAudioTask = (AndroidDownloadAllAudioTask) _serviceLocator.getDownloadAllAudioTask();
        if (downloadAllAudioTask != null) {
            _serviceLocator.getLog().d(T, "already has download task");
            // hatte schon mal ein download laufen
            if (downloadAllAudioTask.getStatus() == AsyncTask.Status.FINISHED) {
                _serviceLocator.getLog().d(T, "finished download task");
                // ist aber schon fertig
                _serviceLocator.setDownloadAllAudioTask(null);
            } else {
                // ansonsten update progress anzeigen
                _progressDialog = _serviceLocator.getDialogBuilder().getDownloadProgressDialog(this);
                downloadAllAudioTask.setDialog(_progressDialog);
                isDownloading = true;
            }
        }
        return isDownloading;
    }

    private void showDialogAskDownload() {
        _askDownloadDialog = _serviceLocator.getDialogBuilder().getIntroAskDownloadDialog(this);
        _askDownloadDialog.show();
    }

    /* zeigt verzoegert einen hinweis, "start" zu tippen */
    @SuppressLint("ShowToast")
    private void showToastClickToStartHint() {
        Toast toast = Toast.makeText(this, R.string.intro_toast_msg, Toast.LENGTH_SHORT);
        _waitAndToast = new WaitAndToastTask(INTRO_WAIT_TOAST_TO_START, INTRO_WAIT_TOAST_RESCHEDULE);
        _waitAndToast.execute(toast);
    }


    /* start services */
    private void initServices() {

        /* saichi service */
        startService(new Intent(IntroActivity.this, SaichiService.class));

        /* hintergrundsound */
        _serviceLocator.setMainAudioServiceConn(new AudioServiceConnection());
        bindService(new Intent(IntroActivity.this, MainAudioService.class), _serviceLocator.getMainAudioServiceConn(), Context.BIND_AUTO_CREATE);
        _serviceLocator.setAtmo1AudioServiceConn(new AudioServiceConnection());
        bindService(new Intent(IntroActivity.this, Atmo1AudioService.class), _serviceLocator.getAtmo1AudioServiceConn(), Context.BIND_AUTO_CREATE);
        _serviceLocator.setAtmo2AudioServiceConn(new AudioServiceConnection());
        bindService(new Intent(IntroActivity.this, Atmo2AudioService.class), _serviceLocator.getAtmo2AudioServiceConn(), Context.BIND_AUTO_CREATE);
        _serviceLocator.setAtmo3AudioServiceConn(new AudioServiceConnection());
        bindService(new Intent(IntroActivity.this, Atmo3AudioService.class), _serviceLocator.getAtmo3AudioServiceConn(), Context.BIND_AUTO_CREATE);

        _serviceLocator.setSoundView(new AndroidSoundView());
    }

    @Override
    protected final void onPause() {
        // beende das toast task
        if (_waitAndToast != null) _waitAndToast.stopReschedule();
        super.onPause();
    }

    @Override
    protected final void onDestroy() {
        android.util.Log.e(T, "onDestroy");
        // an open download offer would leak its window with this activity
        if (_askDownloadDialog != null) _askDownloadDialog.dismiss();
        unbindService(_serviceLocator.getMainAudioServiceConn());
        unbindService(_serviceLocator.getAtmo1AudioServiceConn());
        unbindService(_serviceLocator.getAtmo2AudioServiceConn());
        unbindService(_serviceLocator.getAtmo3AudioServiceConn());
        _serviceLocator.setAtmo1AudioServiceConn(null);
        _serviceLocator.setAtmo2AudioServiceConn(null);
        _serviceLocator.setAtmo3AudioServiceConn(null);
        _serviceLocator.setMainAudioServiceConn(null);
        stopService(new Intent(IntroActivity.this, SaichiService.class));
        stopService(new Intent(IntroActivity.this, MainAudioService.class));
        stopService(new Intent(IntroActivity.this, Atmo1AudioService.class));
        stopService(new Intent(IntroActivity.this, Atmo2AudioService.class));
        stopService(new Intent(IntroActivity.this, Atmo3AudioService.class));
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        Dialog dialog = _serviceLocator.getDialogBuilder().getAskExitDialog(this);
        dialog.show();
    }

    @Override
    public final void startMainActivity() {
        _serviceLocator.setDownloadAllAudioTask(null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public final void startOutro() {
        Intent intent = new Intent(this, OutroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public final void downloadAllAudio() {
        _progressDialog = _serviceLocator.getDialogBuilder().getDownloadProgressDialog(this);
        AndroidDownloadAllAudioTask downloadAllAudioTask = new
                AndroidDownloadAllAudioTask(_progressDialog);
        _serviceLocator.setDownloadAllAudioTask(downloadAllAudioTask);
        ConcreteServiceLocator.getInstance().getPresenter().downloadAllAudio();
    }

    @Override
    public final void onResume() {
        super.onResume();
        int errcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (errcode != ConnectionResult.SUCCESS) {
            Dialog errdlg = GooglePlayServicesUtil.getErrorDialog(errcode, this, 1);
            errdlg.show();
        }
    }
}
