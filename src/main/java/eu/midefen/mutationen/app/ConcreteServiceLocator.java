/*
 * Keeps one process-wide registry of the app's shared models, presenter, views, audio service
 * connections and helpers. Every slot is a plain field behind a setter and a getter, and nothing
 * is created here. Each getter therefore returns null until some component has called the matching
 * setter, which IntroActivity.onCreate does for most slots. Activities and dialog handlers reach
 * each other only through getInstance. cleanAll finishes the registered screens and drops most
 * references.
 */
package eu.midefen.mutationen.app;

import com.google.common.eventbus.EventBus;

import eu.midefen.mutationen.app.model.AudioState;
import eu.midefen.mutationen.app.model.ConcreteGeoModel;
import eu.midefen.mutationen.app.model.GeoModel;
import eu.midefen.mutationen.app.model.ReadonlyAudioState;
import eu.midefen.mutationen.app.model.ReadonlyGeoModel;
import eu.midefen.mutationen.app.presenter.Presenter;
import eu.midefen.mutationen.app.view.GpsView;
import eu.midefen.mutationen.app.view.IntroView;
import eu.midefen.mutationen.app.view.MainView;
import eu.midefen.mutationen.app.view.OptionsView;
import eu.midefen.mutationen.app.view.SaichiService;
import eu.midefen.mutationen.app.view.audio.AudioServiceConnection;
import eu.midefen.mutationen.app.view.audio.SoundView;

public final class ConcreteServiceLocator implements ServiceLocator
{
    /**
     * Created eagerly when the class is loaded, so getInstance never returns null and needs no
     * locking. The instance is reachable from a static field, so objects stored in its slots stay
     * reachable until a setter or cleanAll replaces them.
     */
    private static ServiceLocator instance = new ConcreteServiceLocator();

    /**
     * All slots start out null. No setter checks its argument, so passing null simply empties a
     * slot, as IntroActivity does for the audio connections.
     */
    private GeoModel _geoModel;
    private AudioState _audioState;
    private Presenter _presenter;

    /**
     * Some of these slots hold activities (IntroActivity registers itself as the intro view), so a
     * slot left set keeps that activity reachable from the static instance. cleanAll finishes and
     * clears the view slots.
     */
    private OptionsView _optionsView;
    private MainView _mainView;
    private GpsView _gpsview;
    private SoundView _soundView;
    private CacheData _cacheData;
    private Log _log;
    private DownloadAllAudioTask _downloadAllAudioTask;
    /**
     * One connection per bound audio service. IntroActivity creates and binds all four in
     * initServices, then unbinds them and sets the slots back to null in onDestroy.
     */
    private AudioServiceConnection _mainAudioServiceConn;
    private AudioServiceConnection _atmo1AudioServiceConn;
    private AudioServiceConnection _atmo2AudioServiceConn;
    private AudioServiceConnection _atmo3AudioServiceConn;
    private EventBus _bus;
    private IntroView _introView;
    private SaichiService _saichiService;
    private DialogBuilder _dialogBuilder;

    @Override
    public void setGeoModel(GeoModel geomodel) { this._geoModel = geomodel; }
    @Override
    public GeoModel getGeoModel() { return this._geoModel; }

    /**
     * This getter and getReadonlyAudioState return the very same object as their writable
     * counterparts, only typed as the read-only interface; callers are limited by the type, not by
     * a copy.
     */
    @Override
    public ReadonlyGeoModel getReadonlyGeoModel() { return getGeoModel(); }

    @Override
    public void setAudioState(AudioState audiostate) {  this._audioState = audiostate; }
    @Override
    public AudioState getAudioState() { return this._audioState; }

    @Override
    public ReadonlyAudioState getReadonlyAudioState() { return getAudioState(); }

    @Override
    public void setPresenter(Presenter presenter) { this._presenter = presenter; }
    @Override
    public Presenter getPresenter() { return this._presenter; }

    /* singleton implementation */
    public static ServiceLocator getInstance() { return instance; }

    /**
     * Private, so the eagerly created static field stays the only instance.
     */
    private ConcreteServiceLocator() {

    }

    @Override
    public void setOptionsView(OptionsView optionsView) { this._optionsView = optionsView; }
    @Override
    public OptionsView getOptionsView()  { return this._optionsView; }

	@Override
	public void setMainView(MainView mainview) { this._mainView = mainview; }
    @Override
	public MainView getMainView() { return this._mainView; }
    
    @Override
	public void setGpsView(GpsView gpsview) { this._gpsview = gpsview; }
    @Override
	public GpsView getGpsView() { return this._gpsview; }

    @Override
    public void setSoundView(SoundView soundview) { this._soundView = soundview; }
    @Override
    public SoundView getSoundView() { return this._soundView; }

    @Override
    public void setCacheData(CacheData cacheData) { this._cacheData = cacheData; }
    @Override
    public CacheData getCacheData() { return this._cacheData; }

    @Override
    public void setLog(Log log) { this._log = log; }
    @Override
    public Log getLog() { return this._log; }
    
    @Override
    public void setDownloadAllAudioTask(DownloadAllAudioTask downloadAllAudioTask) { _downloadAllAudioTask = downloadAllAudioTask; }
    @Override
    public DownloadAllAudioTask getDownloadAllAudioTask() { return _downloadAllAudioTask; }
    @Override
    public AudioServiceConnection getMainAudioServiceConn() {
        return _mainAudioServiceConn;
    }
    @Override
    public void setMainAudioServiceConn(AudioServiceConnection mainAudioServiceConn) {
        this._mainAudioServiceConn = mainAudioServiceConn;
    }

    @Override
    public AudioServiceConnection getAtmo1AudioServiceConn() {
        return _atmo1AudioServiceConn;
    }
    @Override
    public void setAtmo1AudioServiceConn(AudioServiceConnection atmo1AudioServiceConn) {
        this._atmo1AudioServiceConn = atmo1AudioServiceConn;
    }

    @Override
    public AudioServiceConnection getAtmo2AudioServiceConn() {
        return _atmo2AudioServiceConn;
    }
    @Override
    public void setAtmo2AudioServiceConn(AudioServiceConnection atmo2AudioServiceConn) {
        this._atmo2AudioServiceConn = atmo2AudioServiceConn;
    }

    @Override
    public AudioServiceConnection getAtmo3AudioServiceConn() {
        return _atmo3AudioServiceConn;
    }
    @Override
    public void setAtmo3AudioServiceConn(AudioServiceConnection atmo3AudioServiceConn) {
        this._atmo3AudioServiceConn = atmo3AudioServiceConn;
    }

    @Override
    public void setEventBus(EventBus bus) { this._bus = bus; }
    @Override
    public EventBus getEventBus() { return this._bus; }

    @Override
    public void setIntroView(IntroView introView) {
        this._introView = introView;
    }
    @Override
    public IntroView getIntroView() {
        return this._introView;
    }

    @Override
    public void setSaichiService(SaichiService saichiService) {
        this._saichiService = saichiService;
    }
    @Override
    public SaichiService getSaichiService() {
        return this._saichiService;
    }

    @Override
    public void setDialogBuilder(DialogBuilder dialogBuilder) { this._dialogBuilder = dialogBuilder; }
    @Override
    public DialogBuilder getDialogBuilder() { return this._dialogBuilder; }

    /**
     * The options, GPS and main views and the geo model are each checked for null first, so
     * cleanup works even when those screens were never opened. The geo model's threads are stopped
     * before its reference is dropped, and the cast requires it to be a ConcreteGeoModel, which is
     * what IntroActivity stores. The log and the four audio connections are not touched here.
     */
    @Override
    public void cleanAll() {
        if (_optionsView != null) { _optionsView.finish(); _optionsView = null; }
        if (_gpsview != null) { _gpsview.finish(); _gpsview = null; }
        if (_geoModel != null) {
            ((ConcreteGeoModel) _geoModel).stopRunningThreads();
            _geoModel = null;
        }
        if (_mainView != null) { _mainView.finish(); _mainView = null; }
        _introView.finish(); _introView = null;

        // These objects have no finish step; clearing the slots only removes the registry's
        // references to them.
        _audioState = null;
        _soundView = null;
        _bus = null;
        _cacheData = null;
        _dialogBuilder = null;
        _downloadAllAudioTask = null;
        _presenter = null;
        _saichiService = null;
    }
}
