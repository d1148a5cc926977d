/*
 * Read-only view of a station. Methods that take serviceIdx expect the layer constants from
 * ReadonlyAudioState, 0 for main and 1 to 3 for the atmos.
 */
package eu.midefen.mutationen.app.model;

public interface ReadonlyGeoStation {

	int getAtmoRadius3();

	boolean hasLeftAtmo3(ReadonlyLatLng latlng);

	int getAtmoRadius2();

	boolean hasEnteredAtmo3(ReadonlyLatLng latLng);

	boolean hasLeftAtmo2(ReadonlyLatLng latlng);

	boolean hasEnteredAtmo2(ReadonlyLatLng latLng);

	int getAtmoRadius1();

	boolean hasLeftAtmo1(ReadonlyLatLng latlng);

	boolean hasEnteredAtmo1(ReadonlyLatLng latlng);

	int getDebugStationRadius();

	boolean isInsideStation(ReadonlyLatLng latlng);

	double getDistance(ReadonlyLatLng latlng);

	/**
	 * For a layer with no shape, this and hasEnteredLayer both return false.
	 */
	boolean hasLeftLayer(int serviceIdx, ReadonlyLatLng latlng);

	ReadonlyGeoStationShape getShape();

	boolean hasAudioLayer(int serviceIdx);

	boolean isSaichiSpecial();

	boolean isSaichiNonSpecial();

	boolean isEnabled();

	boolean isStarted();

	boolean isFinished();

	String getName();
	
	ReadonlyLatLng getPos();

	/**
	 * Returns null until the model has filled the file for that layer.
	 */
	String getLayerFile(int serviceIdx);


	boolean isSaichi();

	boolean isKisster();

	boolean isEva();

	boolean isKissterBonus();

	boolean isEvaBonus();

	boolean isSaichiBonus();
	
	boolean isPlayableOnlyOnce();
	
	boolean hasEnteredLayer(int serviceIdx, ReadonlyLatLng latlng);

}
