/*
 * Declares paired setters and getters through which the app stores and fetches its shared objects:
 * the service, log, event bus, presenter, dialog builder, views, geo and audio models, cache data,
 * audio service connections and the audio download task. The interface keeps no state itself.
 * Nothing here fixes the order of calls, or what a getter returns before its setter has been used;
 * both rest with the implementing class.
 */
package eu.midefen.mutationen.app;

import com.google.common.eventbus.EventBus;

import eu.midefen.mutationen.app.model.AudioState;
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

/**
 * Provide methods to store and retrieve service objects. To be used with a specific
 * implementation, e.g. {@link ConcreteServiceLocator}.
 */
public interface ServiceLocator
{	
	void setSaichiService(SaichiService saichiService);
	SaichiService getSaichiService();	
	
	void setLog(Log log);
	Log getLog();
	
    void setEventBus( EventBus eventBus );
	EventBus getEventBus();
		
	void setPresenter(Presenter presenter);
	Presenter getPresenter();
	
	void setDialogBuilder(DialogBuilder dialogBuilder);
	DialogBuilder getDialogBuilder();
	
	void setIntroView(IntroView introView);
	IntroView getIntroView();
	
	void setMainView(MainView mainView);
	MainView getMainView();
	
	void setOptionsView(OptionsView optionsView);
	OptionsView getOptionsView();

    void setGpsView(GpsView gpsView);
    GpsView getGpsView();

    void setSoundView(SoundView soundView);
    SoundView getSoundView();

    /**
     * Stands alone without a getter or setter pair; what it clears is up to the implementing
     * class, not this interface.
     */
    void cleanAll();

	void setGeoModel(GeoModel geoModel);
	GeoModel getGeoModel();
	
	/**
	 * Has no setter of its own and returns the geo state typed as ReadonlyGeoModel rather than
	 * GeoModel.
	 */
	ReadonlyGeoModel getReadonlyGeoModel();

	void setCacheData(CacheData cacheData);
	CacheData getCacheData();
	
	/**
	 * Four separate connection slots, one main and three numbered atmo ones, each with its own
	 * setter and getter rather than an indexed list.
	 */
	void setAtmo1AudioServiceConn(AudioServiceConnection audioServiceConnection);
	void setAtmo2AudioServiceConn(AudioServiceConnection audioServiceConnection);
	void setAtmo3AudioServiceConn(AudioServiceConnection audioServiceConnection);
	void setMainAudioServiceConn(AudioServiceConnection audioServiceConnection);
	
	AudioServiceConnection getAtmo1AudioServiceConn();
	AudioServiceConnection getAtmo2AudioServiceConn();
	AudioServiceConnection getAtmo3AudioServiceConn();
	AudioServiceConnection getMainAudioServiceConn();

	void setDownloadAllAudioTask(DownloadAllAudioTask downloadAllAudioTask);
	DownloadAllAudioTask getDownloadAllAudioTask();
	
	void setAudioState(AudioState mAudioState);
	AudioState getAudioState();
	
	/**
	 * Like getReadonlyGeoModel, this getter has no setter of its own; only setAudioState takes an
	 * audio state.
	 */
	ReadonlyAudioState getReadonlyAudioState();
}
