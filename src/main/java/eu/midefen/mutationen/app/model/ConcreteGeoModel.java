/*
 * Keeps the game's map state: the stations, the special story locations, the start and current
 * positions and the story progress. init places start, end and studiencenter from OSM way queries
 * in search boxes that grow each time nothing is found, then starts initAsync on a thread for the
 * other locations; fillSpecialLocations turns each location unlocked by the story progress into a
 * Saichi station. Position updates and the check* methods compare the player with stations and
 * post events on the event bus, and onHitStation starts a thread that adds route-based stations.
 * Both sets are guarded by synchronizing on this, and each change posts a ChangedEvent.
 * setStartLatLng must come before init.
 */
package eu.midefen.mutationen.app.model;

import eu.midefen.mutationen.app.Log;
import eu.midefen.mutationen.app.ServiceLocator;
import eu.midefen.mutationen.app.apis.MapquestOpenDirections;
import eu.midefen.mutationen.app.apis.OsmXapiBbox;
import eu.midefen.mutationen.app.apis.OsmXapiWay;
import eu.midefen.mutationen.app.events.ChangedEvent;
import eu.midefen.mutationen.app.events.EnteredAtmoEvent;
import eu.midefen.mutationen.app.events.ExitedAtmoEvent;
import eu.midefen.mutationen.app.events.HitStationEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class ConcreteGeoModel implements GeoModel {
   /**
    * Atmosphere circle radii; the Saichi atmosphere uses the same 60 as the outer Kisster circle.
    */
   public static final int KISSTER_INNER_ATMO_RADIUS = 40;
   public static final int KISSTER_OUTER_ATMO_RADIUS = 60;
   public static final int SAICHI_ATMO_RADIUS = KISSTER_OUTER_ATMO_RADIUS;

   private static final String TAG = "ConcreteGeoModel";
   /**
    * Base distance for route-based stations; getJunctionPointDestination multiplies it by 1.2
    * before its first try, so the first request goes 90 away.
    */
   private static final double DISTANCE_TO_NEXT_DYNAMIC_STATION = 75;
   private static final double RIGHT_ANGLE_DEG = 90;
   public static final int STATION_RADIUS = 30;
   /**
    * Upper bound in getClosestStation: a station at 3000 or farther is never returned.
    */
   private static final float MAX_DISTANCE = 3000f;
   /**
    * Serves both as the least distance a found way must keep from its reference point and as the
    * radius that must hold no enabled station before a bonus station is added.
    */
   private static final double BONUS_DISTANCE = 100;
   private static final int BONUS_WAIT_BEFORE = 30 * 1000; // 30 seconds
   /**
    * Integer division gives 30 / 2 = 15, stored as 15.0.
    */
   private static final double MINIMAL_DISTANCE_TO_OTHERS = STATION_RADIUS / 2;
   /**
    * hasEnded turns true once the progress reaches 99.
    */
   private static final int MAX_STORY_PROGRESS = 99;
   /**
    * A station still marked as started three minutes (180000 ms) after the last hit is reset by
    * checkStationsMainAudio.
    */
   private static final int MAX_STARTED_TIMEMILLIS = 3 * 60 * 1000;
   private static final double MIN_DISTANCE_TO_NEXT_SAICHI_SPECIAL_LOCATION = 60;
   /**
    * Growth factor both for search box side lengths and for route distances.
    */
   private static final double DISTANCE_LOOP_FACTOR = 1.2;
   /**
    * The search boxes of init and initAsync stop growing at this side length in metres.
    */
   private static final double MAX_SEARCH_SIDELENGTH = 50000;
   /**
    * getJunctionPointDestination stops once its counter passes 5, so at most six route requests
    * are made.
    */
   private static final int MAX_LOOPS = 5;
   /**
    * Degrees added to the bearing on each route attempt.
    */
   private static final double VARY_BEARING = 4.0;

   private boolean _debugControl = false;
   private final boolean _debugVisual = false;
   /**
    * When set, init and onHitStation wait for the threads they start.
    */
   private boolean _debugSynchronous = false;
   /**
    * Set once by setStartLatLng and read by init and initAsync.
    */
   private ReadonlyLatLng _startLatLng;
   /**
    * Only onFinished raises it, and it takes the maximum, so it never decreases.
    */
   private int _currentStoryProgress = 0;
   private ReadonlyLatLng _currentLatLng;
   /**
    * Filled by init and the initAsync thread; every access holds the lock on this.
    */
   private final Set<SpecialLocation> _specialLocations = new HashSet<SpecialLocation>();
   /**
    * Set only in checkStationsMainAudio when a station is hit; it drives the three-minute reset.
    */
   private long _lastOnHitStationTime = 0;
   /**
    * Starts at 0, so the first position update can already pass the 30 second bonus wait.
    */
   private long _lastOnFinishedTime = 0;
   /**
    * The first bonus station is an Eva station.
    */
   private int _bonusStationType = GeoStation.TYPE_EVA_BONUS;
   /**
    * Numbering for station names; each counter is shared by the dynamic and the bonus stations of
    * its kind.
    */
   private int _saichiStationCounter = 0;
   private int _kissterStationCounter = 0;
   private int _evaStationCounter = 0;
   /**
    * volatile so that a thread calling isInitializing sees the value that init writes.
    */
   private volatile boolean _initializing = true;
   /**
    * Written by init and by the initAsync thread, read through getInitStateMessage.
    */
   private volatile String _initStateMessage = "Warte auf GPS-Position...";
   /**
    * Threads started by init and onHitStation, kept for stopRunningThreads; a Vector so that adds
    * and reads from different threads are synchronized.
    */
   private final Vector<Thread> _runningThreads = new Vector<Thread>();
   /**
    * Guarded by synchronizing on this; getStations hands out only copies.
    */
   private final Set<GeoStation> _stations;
   private final ServiceLocator _servicelocator;
   private final AudioState _audioState;
   private final Log _log;
   private Thread _initAsyncThread;
   private final SceneRepositorySaichi _sceneRepositorySaichi;
   private final SceneRepositorySaichiBonus _sceneRepositorySaichiBonus;
   private final SceneRepositoryKisster _sceneRepositoryKisster;
   private final SceneRepositoryKissterBonus _sceneRepositoryKissterBonus;
   private final SceneRepositoryEva _sceneRepositoryEva;
   private final SceneRepositoryEvaBonus _sceneRepositoryEvaBonus;

   /**
    * The audio state and log are fetched from the locator once and kept; every model gets its own
    * scene repositories.
    */
   public ConcreteGeoModel(ServiceLocator servicelocator) {
      _stations = new HashSet<GeoStation>();
      _servicelocator = servicelocator;
      _audioState = servicelocator.getAudioState();
      _log = servicelocator.getLog();
      _sceneRepositorySaichi = new SceneRepositorySaichi();
      _sceneRepositorySaichiBonus = new SceneRepositorySaichiBonus();
      _sceneRepositoryKisster = new SceneRepositoryKisster();
      _sceneRepositoryKissterBonus = new SceneRepositoryKissterBonus();
      _sceneRepositoryEva = new SceneRepositoryEva();
      _sceneRepositoryEvaBonus = new SceneRepositoryEvaBonus();
   }

   @Override
   public SceneRepository getSceneRepositorySaichi() {
      return _sceneRepositorySaichi;
   }

   @Override
   public SceneRepository getSceneRepositorySaichiBonus() {
      return _sceneRepositorySaichiBonus;
   }

   @Override
   public SceneRepository getSceneRepositoryKisster() {
      return _sceneRepositoryKisster;
   }

   @Override
   public SceneRepository getSceneRepositoryKissterBonus() {
      return _sceneRepositoryKissterBonus;
   }

   @Override
   public SceneRepository getSceneRepositoryEva() {
      return _sceneRepositoryEva;
   }

   @Override
   public SceneRepository getSceneRepositoryEvaBonus() {
      return _sceneRepositoryEvaBonus;
   }


   @Override
   public void setDebugSynchronous(final boolean synchronous) {
      _debugSynchronous = synchronous;
   }

   /**
    * Tries the queries in order and stops at the first one that yields a way at least
    * minimumDistance from reference; among those ways it returns the first one after sorting by
    * OsmXapiWay's natural order. Returns null when no query yields such a way.
    */
   private OsmXapiWay getLargestWay(final String[] queries, final OsmXapiBbox bbox, final double minimumDistance, final ReadonlyLatLng reference) {
      for (String query: queries) {
         final Vector<OsmXapiWay> ways = OsmXapiWay.getWays(query, bbox);
         final Vector<OsmXapiWay> result = new Vector<OsmXapiWay>();

         // A null result from any query ends the whole search at once, so later queries are not
         // tried.
         if (ways == null) {
            return null;
         }

         for (OsmXapiWay way: ways) {
            if (way.distanceTo(reference) < minimumDistance) {
               continue;
            }

            result.add(way);
         }

         if (result.size() > 0) {
            // The result depends on OsmXapiWay's compareTo; the first element after sorting is
            // taken.
            Collections.sort(result);
            return result.get(0);
         }
      }

      return null;
   }

   /**
    * The set ignores a location that is equal to one already held; the event is posted after the
    * lock is released.
    */
   private void addSpecialLocation(final SpecialLocation specialLocation) {
      synchronized (this) {
         _specialLocations.add(specialLocation);
      }

      _servicelocator.getEventBus().post(new ChangedEvent());
   }

   /**
    * Places start, end and the studiencenter before returning, widening the search box by 1.2 per
    * miss (500, 600, 720, ...) up to 50 km. The remaining locations are searched on a background
    * thread. Locations already placed are kept across iterations because each block runs only
    * while its variable is still null.
    */
   @Override
   public void init() {
      // Create the basic locations.
      assert(_startLatLng != null);
      // The loop below only reads this local copy.
      ReadonlyLatLng startLatLng = _startLatLng;

      double sidelength = 500;

      SpecialLocation start = null;
      SpecialLocation studiencenter = null;

      while (start == null || studiencenter == null) {
         // Offline or without any building, the search ends at 50 km and the game goes on without a
         // studiencenter.
         if (sidelength >= MAX_SEARCH_SIDELENGTH) {
            break;
         }

         _log.d(TAG, "Construct new bbox with sidelength = " + sidelength);
         final OsmXapiBbox bbox = new OsmXapiBbox(startLatLng, sidelength);

         // start and end share one circle around the start position; end waits for story progress
         // 90.
         if (start == null) {
            final ReadonlyGeoStationShape shape = new ReadonlyGeoStationShapeCircle(startLatLng, STATION_RADIUS);

            start = new SpecialLocation("start", shape, 0);
            SpecialLocation end = new SpecialLocation("end", shape, 90);

            addSpecialLocation(start);
            addSpecialLocation(end);
         }

         if (studiencenter == null) {
            setInitStateMessage("Lokalisiere Saichi Solutions Studiencenter...");

            final String[] studiencenterQueries = {"building=yes"};
            // The building must be at least 100 from the start position.
            final OsmXapiWay best = getLargestWay(studiencenterQueries, bbox, BONUS_DISTANCE, startLatLng);

            // A miss grows the box, for example 500 to 600, and retries; start and end are not
            // added again because start is already set.
            if (best == null) {
               sidelength *= DISTANCE_LOOP_FACTOR;
               continue;
            }

            // The building's box is widened by the station radius of 30.
            final ReadonlyGeoStationShape shape = best.getGeoStationShapeBox().expand(STATION_RADIUS);

            // Three locations share one shape and unlock at progress 0, 20 and 50.
            studiencenter = new SpecialLocation("studiencenter", shape, 0);
            SpecialLocation studiencenter2 = new SpecialLocation("studiencenter2", shape, 20);
            SpecialLocation studiencenter3 = new SpecialLocation("studiencenter3", shape, 50);

            addSpecialLocation(studiencenter);
            addSpecialLocation(studiencenter2);
            addSpecialLocation(studiencenter3);
         }
      }

      // Initialization counts as done here even when no studiencenter was found.
      setInitStateMessage("");
      _initializing = false;

      // An interrupt from stopRunningThreads ends initAsync, and the thread only logs it.
      _initAsyncThread = new Thread() {
         @Override
         public void run() {
            try {
               initAsync();
            } catch (InterruptedException e) {
               _log.d(TAG, "initAsync got interrupted.");
            }
         }
      };

      _initAsyncThread.start();
      _runningThreads.add(_initAsyncThread);

      // In synchronous debug mode, all async locations exist before fillSpecialLocations runs
      // below.
      if (_debugSynchronous) {
         try {
            _initAsyncThread.join();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // At progress 0 this fills start and, if found, studiencenter; locations added later by
      // initAsync get their stations on a later call from onFinished.
      fillSpecialLocations();
   }

   /**
    * Finds friedhof, besuchervilla and forschungszentrum with the same growing box loop as init,
    * checking for an interrupt before each step. Interrupted runs end with InterruptedException,
    * and locations not found before the 50 km limit stay unplaced.
    */
   private void initAsync() throws InterruptedException {
      assert(_startLatLng != null);
      ReadonlyLatLng startLatLng = _startLatLng;

      double sidelength = 500;

      // Falls back to the start position when init placed no studiencenter.
      ReadonlyLatLng studiencenterLatLng = startLatLng;

      SpecialLocation friedhof;
      SpecialLocation besuchervilla;
      SpecialLocation forschungszentrum;

      // Find studiencenter location
      synchronized (this) {
         // Read under the lock because addSpecialLocation writes the set under the same lock.
         for (SpecialLocation specialLocation : _specialLocations) {
            if (specialLocation.getName().equals("studiencenter")) {
               studiencenterLatLng = specialLocation.getPos();
            }
         }

         friedhof = null;
         besuchervilla = null;
         forschungszentrum = null;
      }

      while (friedhof == null || besuchervilla == null || forschungszentrum == null) {
         // Thread.interrupted clears the flag as it reports it.
         if (Thread.interrupted()) {
            throw new InterruptedException();
         }

         // As in init, the search ends at 50 km; what is not found by then stays unplaced.
         if (sidelength >= MAX_SEARCH_SIDELENGTH) {
            break;
         }

         _log.d(TAG, "Construct new bbox with sidelength = " + sidelength);
         // The box stays centred on the start, while friedhof and park distances are measured from
         // the studiencenter.
         final OsmXapiBbox bbox = new OsmXapiBbox(startLatLng, sidelength);

         if (friedhof == null) {
            setInitStateMessage("Lokalisiere Grab von Sonja H. ...");

            final String[] friedhofQueries = {"landuse=cemetery", "amenity=grave_yard", "amenity=place_of_worship"};
            final OsmXapiWay best = getLargestWay(friedhofQueries, bbox, BONUS_DISTANCE, studiencenterLatLng);

            // A miss at any step grows the one shared box and restarts the loop; locations already
            // found stay set.
            if (best == null) {
               sidelength *= DISTANCE_LOOP_FACTOR;
               continue;
            }

            final ReadonlyGeoStationShape shape = best.getGeoStationShapeBox().expand(STATION_RADIUS);

            // Three locations share the shape and unlock at progress 10, 30 and 60.
            friedhof = new SpecialLocation("friedhof", shape, 10);
            SpecialLocation friedhof2 = new SpecialLocation("friedhof2", shape, 30);
            SpecialLocation friedhof3 = new SpecialLocation("friedhof3", shape, 60);

            addSpecialLocation(friedhof);
            addSpecialLocation(friedhof2);
            addSpecialLocation(friedhof3);
         }

         if (Thread.interrupted()) {
            throw new InterruptedException();
         }

         if (besuchervilla == null) {
            setInitStateMessage("Lokalisiere Saichi Solutions Besuchervilla...");

            final String[] parkQueries = {"leisure=park", "leisure=dog_park", "landuse=recreation_ground", "landuse=grass", "landuse=forest"};
            final OsmXapiWay bestPark = getLargestWay(parkQueries, bbox, BONUS_DISTANCE, studiencenterLatLng);

            if (bestPark == null) {
               sidelength *= DISTANCE_LOOP_FACTOR;
               continue;
            }

            // The building search is centred on the park point closest to the studiencenter.
            final ReadonlyLatLng parkPosition = bestPark.getNearestPoint(studiencenterLatLng);

            final String[] besuchervillaQueries = {"building=yes"};
            OsmXapiWay best = null;

            // The boxes grow until the first one that holds a building.
            for (double bboxSidelength = 100; best == null && bboxSidelength < 300; bboxSidelength += 50) {
               // Side lengths 100, 150, 200 and 250 are tried; the loop ends before 300.
               final OsmXapiBbox parkbbox = new OsmXapiBbox(parkPosition, bboxSidelength);
               // Here the 100 minimum distance is measured from the start position, not from the
               // studiencenter.
               best = getLargestWay(besuchervillaQueries, parkbbox, BONUS_DISTANCE, startLatLng);
            }

            if (best == null) {
               sidelength *= DISTANCE_LOOP_FACTOR;
               continue;
            }

            final ReadonlyGeoStationShape shape = best.getGeoStationShapeBox().expand(STATION_RADIUS);

            // Unlocks at progress 40.
            besuchervilla = new SpecialLocation("besuchervilla", shape, 40);
            addSpecialLocation(besuchervilla);
         }

         if (Thread.interrupted()) {
            throw new InterruptedException();
         }

         if (forschungszentrum == null) {
            setInitStateMessage("Lokalisiere Saichi Solutions Forschungszentrum...");

            String[] wohnheimQueries = {"amenity=social_facility", "amenity=clinic", "amenity=hospital", "amenity=nursing_home", "amenity=college", "amenity=university", "amenity=library"};
            // Distance is measured from the start position; the location unlocks at progress 80.
            final OsmXapiWay bestWohnheim = getLargestWay(wohnheimQueries, bbox, BONUS_DISTANCE, startLatLng);

            if (bestWohnheim == null) {
               sidelength *= DISTANCE_LOOP_FACTOR;
               continue;
            }

            final ReadonlyGeoStationShape shape = bestWohnheim.getGeoStationShapeBox().expand(STATION_RADIUS);

            forschungszentrum = new SpecialLocation("forschungszentrum", shape, 80);
            addSpecialLocation(forschungszentrum);
         }
      }
   }

   /**
    * Under the lock, gives every location without a station whose minimum progress is reached a
    * new Saichi station and links the two. Example: at progress 25, locations with minimums 0, 10
    * and 20 are filled and one with 30 waits. addStation takes the same lock again, which Java's
    * reentrant monitors allow.
    */
   private void fillSpecialLocations() {
      synchronized (this) {
         for (SpecialLocation specialLocation : _specialLocations) {
            final GeoStation station = specialLocation.getStation();

            if (station != null) {
               continue;
            }

            _log.d(TAG, "station of special location " + specialLocation.getName() + " is " + station);
            _log.d(TAG, specialLocation.getMinStoryProgress() + ">" + _currentStoryProgress + "?");

            if (specialLocation.getMinStoryProgress() > _currentStoryProgress) {
               _log.d(TAG, "*not* filling.");
               continue;
            }

            _log.d(TAG, "filling.");

            // The name is prefixed so each special station can be told apart from the numbered
            // ones.
            final String name = "saichi-special-" + specialLocation.getName();
            final ReadonlyGeoStationShape shape = specialLocation.getShape();
            final ReadonlyLatLng center = specialLocation.getPos();
            final ReadonlyGeoStationShape atmo3shape = new ReadonlyGeoStationShapeCircle(center, SAICHI_ATMO_RADIUS);

            // The station's own shape is the location's shape; only the third atmosphere slot is
            // set, the one the dynamic Saichi stations use, while Kisster uses the first and Eva
            // the second.
            final GeoStation station1 = new GeoStation(name,
                                                       shape,
                                                       null,
                                                       null,
                                                       atmo3shape,
                                                       true,
                                                       GeoStation.TYPE_SAICHI,
                                                       specialLocation.getName());
            station1.setOnSpecialLocation(true);
            specialLocation.setStation(station1);
            addStation(station1);
         }
      }
   }

   /**
    * Starts main audio only when nothing is playing and the player is inside the closest
    * main-layer station.
    */
   @Override
   public void checkStationsMainAudio() {
      // Example: a hit at time t lets a still-started station be reset after t + 180000 ms.
      if (_audioState.getCurrentStarted() != null && _lastOnHitStationTime + MAX_STARTED_TIMEMILLIS < System.currentTimeMillis()) {
         _log.e(TAG, _audioState.getCurrentStarted() + " still has not finished, resetting!");
         _audioState.setCurrentStarted(null);
      }

      // Re-reads the state, so a reset above lets this same call look for a new station.
      if (_audioState.getCurrentStarted() != null) {
         _log.d(TAG, "checkStationsMainAudio, previous station is playing " + _audioState.getCurrentStarted());
      }
      else {
         final GeoStation closestStation
            = getClosestStation(_currentLatLng, ReadonlyAudioState.AUDIO_MAIN);

         if (closestStation == null) {
            _log.d(TAG, "No closest station, _currentLatLng = " + _currentLatLng);
         }
         else if (closestStation.isInsideStation(_currentLatLng)) {
            // Only this path records the hit time used by the reset above.
            _lastOnHitStationTime = System.currentTimeMillis();
            onHitStation(closestStation);
         }
         else {
            _log.d(TAG, "Not inside the closest station _currentLatLng = " + _currentLatLng);
         }
      }
   }

   /**
    * Only enabled stations with the given layer closer than MAX_DISTANCE (3000) are considered.
    * Returns null when none qualifies.
    */
   private GeoStation getClosestStation(final ReadonlyLatLng pos, final int layer) {
      GeoStation closestStation = null;
      // Distances must be strictly below the current minimum, so on a tie the station met first in
      // the set's iteration order is kept.
      double minDist = MAX_DISTANCE;

      synchronized (this) {
         for (GeoStation gs : _stations) {
            if (!gs.isEnabled()) {
               _log.i(TAG, "station " + gs + " is disabled ");
               continue;
            }

            if (!gs.hasAudioLayer(layer)) {
               continue;
            }

            // A null position is only logged; the distance is still asked for with it.
            if (pos == null) {
               _log.d(TAG, "getClosestStation: pos == null");
            }

            final double dist = gs.getDistance(pos);
            if (dist < minDist) {
               minDist = dist;
               closestStation = gs;
            }
         }

         return closestStation;
      }
   }

   /**
    * For each atmosphere layer, the station now on it is asked whether the player left, and
    * onExitLayer clears it.
    */
   @Override
   public void checkExitAtmos() {
      // Kisster -> 1, Eva -> 2, Saichi -> 3.
      for (int serviceIdx = ReadonlyAudioState.AUDIO_ATMO_1; serviceIdx <= ReadonlyAudioState.AUDIO_ATMO_3; serviceIdx++) {
         final GeoStation gs = _audioState.getLayerStation(serviceIdx);

         if (gs != null) {
            if (gs.hasLeftLayer(serviceIdx, _currentLatLng)) {
               onExitLayer(serviceIdx, gs);
            }
         }
      }
   }

   /**
    * Slot 0 is unused so the layer number can index the array directly. For each layer the closest
    * station with that layer is asked whether the player entered it.
    */
   @Override
   public void checkEnterAtmos() {
      // Kisster -> 1, Eva -> 2, Saichi -> 3.
      GeoStation[] closestStation = new GeoStation[ReadonlyAudioState.AUDIO_STATE_COUNT];

      for (int i = ReadonlyAudioState.AUDIO_ATMO_1; i <= ReadonlyAudioState.AUDIO_ATMO_3; i++) {
         // Each layer gets its own closest station among those carrying that layer.
         closestStation[i] = getClosestStation(_currentLatLng, i);

         if (closestStation[i] != null) {
            _log.i(TAG, "Closest station for layer " + i + " is " + closestStation[i]);

            if (closestStation[i].hasEnteredLayer(i, _currentLatLng)) {
               onEnteredLayer(i, closestStation[i]);
            }
         }
      }
   }

   /**
    * A finished station playable only once goes to the empty handler. Otherwise the scene is
    * chosen for the current progress, the station becomes the started one and a HitStationEvent is
    * posted. Once the story has ended, every station that is not Saichi-special is removed and no
    * new ones are made; otherwise a thread adds one dynamic Saichi, Kisster and Eva station in
    * that order.
    */
   public void onHitStation(GeoStation station) {
      _log.i(TAG, "onHitStation " + station);

      if (station.isFinished() && station.isPlayableOnlyOnce()) {
         _log.i(TAG, "station " + station + " is finished and playable only once.");
         onHitAlreadyVisitedStation(station);
      }
      else {
         station.setScene(_currentStoryProgress, this);
         _audioState.setCurrentStarted(station);
         station.setStarted(true);
         _log.d(TAG, "Start audio for station " + station);
         _servicelocator.getEventBus().post(new HitStationEvent(station));

         if (hasEnded()) { // Story was already driven to the end?
            _log.d(TAG, "Story has ended. Removing non-special stations.");

            // Removal uses the iterator so the set can shrink while it is walked under the lock.
            synchronized (this) {
               Iterator<GeoStation> it = _stations.iterator();

               while (it.hasNext()) {
                  GeoStation itstation = it.next();

                  if (!itstation.isSaichiSpecial()) {
                     it.remove();
                  }
               }
            }

            return;
         }

         // The route lookups for the three new stations run on this thread, not on the caller's.
         final Thread t = new Thread() {
            @Override
            public void run() {
               _log.d(TAG, "OnHitStation addDynamic*()");

               // Each check consumes one interrupt; stopRunningThreads keeps interrupting while
               // the thread lives, so a later check sees one again.
               if (!Thread.interrupted()) {
                  addDynamicSaichiStation();
               }

               if (!Thread.interrupted()) {
                  addDynamicKissterStation();
               }

               if (!Thread.interrupted()) {
                  addDynamicEvaStation();
               }

               _log.d(TAG, "OnHitStation addDynamic*() : finished ");
            }
         };

         // Registered before it starts, so stopRunningThreads can reach it from the start.
         _runningThreads.add(t);
         t.start();

         if (_debugSynchronous) {
            try {
               t.join();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }
   }

   public void onHitAlreadyVisitedStation(GeoStation station) {}

   /**
    * Sets the station's atmos for the current progress, puts it on the layer and posts an
    * EnteredAtmoEvent, unless that same station instance already holds the layer.
    */
   private void onEnteredLayer(final int serviceIdx, final GeoStation station) {
      _log.d(TAG, "onEnteredLayer " + serviceIdx + " station " + station);
      final GeoStation currentlyPlayingStation = _audioState.getLayerStation(serviceIdx);

      if (currentlyPlayingStation != null && currentlyPlayingStation == station) {
         _log.d(TAG, "onEnteredLayer " + serviceIdx + " check station " + station + " is already playing.");
         return;
      }

      station.setAtmos(_currentStoryProgress);
      _audioState.setLayerStation(serviceIdx, station);
      final EnteredAtmoEvent eae = new EnteredAtmoEvent(serviceIdx, station);
      _servicelocator.getEventBus().post(eae);
   }

   /**
    * The event is posted first, and the layer is cleared after it.
    */
   private void onExitLayer(final int serviceIndex, final GeoStation station) {
      _log.d(TAG, "onExitLayer " + serviceIndex);
      _servicelocator.getEventBus().post(new ExitedAtmoEvent(serviceIndex, station));
      _audioState.setLayerStation(serviceIndex, null);
   }

   @Override
   public ReadonlyLatLng getStartLatLng() {
      return _startLatLng;
   }

   /**
    * Write-once: later calls are logged and ignored; a null first value leaves the field open for
    * the next call.
    */
   @Override
   public void setStartLatLng(final ReadonlyLatLng newStartLatLng) {
      if (_startLatLng == null) {
         _startLatLng = newStartLatLng;
      }
      else {
         _log.e(TAG, "We already have a start lat lng. Not setting a new one.");
      }
   }

   @Override
   public ReadonlyLatLng getCurrentLatLng() {
      return _currentLatLng;
   }

   /**
    * Stores the position and may add a bonus station there, then always posts a ChangedEvent.
    */
   @Override
   public void setCurrentLatLng(final ReadonlyLatLng latlng) {
      _currentLatLng = latlng;

      // Can we give another bonus?
      if (_audioState.getCurrentStarted() == null
         && _lastOnFinishedTime + BONUS_WAIT_BEFORE < System.currentTimeMillis()
         && countStationsWithinDistance(_currentLatLng, BONUS_DISTANCE) == 0) {
         // The bonus type follows the kind of the last finished station.
         if (_bonusStationType == GeoStation.TYPE_EVA_BONUS) {
            addBonusEvaStation(_currentLatLng);
         } else if (_bonusStationType == GeoStation.TYPE_KISSTER_BONUS) {
            addBonusKissterStation(_currentLatLng);
         } else {
            addBonusSaichiStation(_currentLatLng);
         }
      }

      _servicelocator.getEventBus().post(new ChangedEvent());
   }

   /**
    * Returns an unmodifiable snapshot taken under the lock; later adds and removes do not show in
    * it, but its elements are the live station objects.
    */
   @Override
   public Set<ReadonlyGeoStation> getStations() {
      final Set<ReadonlyGeoStation> stations = new HashSet<ReadonlyGeoStation>();

      synchronized (this) {
         for (ReadonlyGeoStation station : _stations) {
            stations.add(station);
         }
      }

      return Collections.unmodifiableSet(stations);
   }

   @Override
   public GeoStation getDebugStationByName(final String name) {
      // Returns the first station with that name in iteration order, or null.
      synchronized (this) {
         for (GeoStation station: _stations) {
            if (station.getName().equals(name)) {
               return station;
            }
         }

         return null;
      }
   }

   @Override
   public ReadonlyLatLng getDebugStationPosByName(final String name) {
      final ReadonlyGeoStation station = getDebugStationByName(name);
      return station == null ? null : station.getPos();
   }

   @Override
   public boolean getDebugControl() {
      return _debugControl;
   }

   @Override
   public void setDebugControl(final boolean debug) {
      _debugControl = debug;
      _servicelocator.getEventBus().post(new ChangedEvent());
   }

   @Override
   public boolean getDebugVisual() {
      return _debugVisual;
   }

   /**
    * Records the finish time and picks the next bonus type from the kind of station: Eva or Eva
    * bonus gives an Eva bonus, Kisster or Kisster bonus a Kisster bonus, and any other kind a
    * Saichi bonus. The station is then marked finished and removed, and fillSpecialLocations
    * unlocks any locations the new progress allows.
    */
   @Override
   public void onFinished(final GeoStation gs) {
      _log.d(TAG, "OnFinish " + gs);
      _lastOnFinishedTime = System.currentTimeMillis();

      // Next station type.
      if (gs.isEva() || gs.isEvaBonus()) {
         _bonusStationType = GeoStation.TYPE_EVA_BONUS;
      }
      else if (gs.isKisster() || gs.isKissterBonus()) {
         _bonusStationType = GeoStation.TYPE_KISSTER_BONUS;
      }
      else {
         _bonusStationType = GeoStation.TYPE_SAICHI_BONUS;
      }

      gs.setFinished(true);
      gs.setStarted(false);

      // Stations on special locations never raise the progress. Example: at 20, a station with 35
      // raises it to 35, while one with 15 leaves it at 20.
      if (!gs.isOnSpecialLocation() && gs.isStoryProgressing()) {
         _currentStoryProgress = Math.max(_currentStoryProgress, gs.getStoryProgress());
      }

      _log.d(TAG, "OnFinished Removing " + gs);
      removeStation(gs);
      _log.d(TAG, "OnFinished fillSpecialLocations()");
      fillSpecialLocations();
   }

   /**
    * The event is posted after the lock is released.
    */
   private void removeStation(final GeoStation station) {
      synchronized (this) {
         _stations.remove(station);
      }

      _servicelocator.getEventBus().post(new ChangedEvent());
   }

   /**
    * Each try grows the distance by 1.2 and turns the bearing by 4 degrees before asking for a
    * route from the current position to that point. The route's last waypoint is accepted only
    * when it is at least the desired distance away. Starting at 75, the tries go 90, 108, 129.6,
    * 155.5, 186.6 and 223.9 at bearings plus 4 to plus 24 degrees. Returns null when all of them
    * fail.
    */
   private ReadonlyLatLng getJunctionPointDestination(final double bearing, final double distance) {
      double desiredDistance = distance;
      double tryBearing = bearing;
      int loops = 0;
      ReadonlyLatLng junctionPoint = null;

      while (junctionPoint == null) {
         desiredDistance *= DISTANCE_LOOP_FACTOR;
         tryBearing += VARY_BEARING;

         ReadonlyLatLng destination = _currentLatLng.getDestination(tryBearing, desiredDistance);
         Vector<LatLng> waypoints = MapquestOpenDirections.getDirectionsTo(_currentLatLng, destination);

         if (waypoints.size() > 0) {
            if (_currentLatLng.distanceTo(waypoints.lastElement()) >= desiredDistance) {
               junctionPoint = waypoints.lastElement();
            }
         }

         loops++;

         if (loops > MAX_LOOPS) {
            // Fail.
            junctionPoint = null;
            break;
         }
      }

      return junctionPoint;
   }

   /**
    * Returns the location with the lowest minimum progress whose station is neither started nor
    * finished; a location without a station counts. Only values below 100 qualify, and on equal
    * values the one met first is kept. Example: with start and studiencenter finished, friedhof at
    * 10 beats studiencenter2 at 20.
    */
   private SpecialLocation getNextSaichiSpecialLocation() {
      int minStoryProgress = 100;
      SpecialLocation minSpecialLocation = null;

      synchronized (this) {
         for (SpecialLocation speciallocation: _specialLocations) {
            if (speciallocation.getStation() != null && speciallocation.getStation().isStarted()) {
               continue; // Skip stations which are already started.
            }

            if (speciallocation.getMinStoryProgress() >= minStoryProgress) {
               continue; // Skip stations with equal or higher storyprogress
            }

            if (speciallocation.getStation() != null && speciallocation.getStation().isFinished()) {
               continue; // Skip stations already finished
            }

            minSpecialLocation = speciallocation;
            minStoryProgress = speciallocation.getMinStoryProgress();
         }

         return minSpecialLocation;
      }
   }

   private double getBearingToNextSaichiSpecialLocation() {
      final SpecialLocation minSpecialLocation = getNextSaichiSpecialLocation();
      // 0 when no location qualifies.
      return minSpecialLocation != null ? _currentLatLng.getBearingTo(minSpecialLocation.getPos()) : 0.0;
   }

   private double getDistanceToNextSaichiSpecialLocation() {
      final SpecialLocation minSpecialLocation = getNextSaichiSpecialLocation();
      // 0 when no location qualifies, which stops addDynamicSaichiStation because 0 is not above
      // 60.
      return minSpecialLocation != null ? _currentLatLng.distanceTo(minSpecialLocation.getPos()) : 0.0;
   }

   /**
    * Places the station along a route heading towards the next special location. It is added only
    * when that location is more than 60 away, and unlike Kisster and Eva it does not check for
    * stations nearby. The counter grows only when a station is added.
    */
   private void addDynamicSaichiStation() {
      final ReadonlyLatLng center = getJunctionPointDestination(getBearingToNextSaichiSpecialLocation(), DISTANCE_TO_NEXT_DYNAMIC_STATION);

      if (center != null && getDistanceToNextSaichiSpecialLocation() > MIN_DISTANCE_TO_NEXT_SAICHI_SPECIAL_LOCATION) {
         final String name = "saichi-" + ++_saichiStationCounter;
         final ReadonlyGeoStationShape shape = new ReadonlyGeoStationShapeCircle(center, STATION_RADIUS);
         final ReadonlyGeoStationShape atmo3shape = new ReadonlyGeoStationShapeCircle(center, SAICHI_ATMO_RADIUS);
         final GeoStation newgs = new GeoStation(name, shape, null, null, atmo3shape, true, GeoStation.TYPE_SAICHI, null);
         addStation(newgs);
      } else {
         _log.d(TAG, "addDynamicSaichiStation: No suitable junction point found.");
      }
   }

   /**
    * Heads 90 degrees off the bearing to the next special location and is added only when no
    * enabled station lies within 15 of the point.
    */
   private void addDynamicKissterStation() {
      final ReadonlyLatLng center = getJunctionPointDestination(getBearingToNextSaichiSpecialLocation() + RIGHT_ANGLE_DEG, DISTANCE_TO_NEXT_DYNAMIC_STATION);

      if (center != null && countStationsWithinDistance(center, MINIMAL_DISTANCE_TO_OTHERS) == 0) {
         final String name = "kisster-" + ++_kissterStationCounter;
         final ReadonlyGeoStationShape shape = new ReadonlyGeoStationShapeCircle(center, STATION_RADIUS);
         final ReadonlyGeoStationShape atmo1shape = new ReadonlyGeoStationShapeCircle(center, KISSTER_OUTER_ATMO_RADIUS);
         final GeoStation newgs = new GeoStation(name, shape, atmo1shape, null, null, true, GeoStation.TYPE_KISSTER, null);
         addStation(newgs);
      } else {
         _log.d(TAG, "addDynamicKissterStation: No suitable junction point found.");
      }
   }

   private void addDynamicEvaStation() {
      // The counter grows before the check below, so a failed attempt still uses up a number.
      final String name = "eva-" + ++_evaStationCounter;
      // Turned by minus 90 degrees, opposite to the Kisster station.
      final ReadonlyLatLng center = getJunctionPointDestination(getBearingToNextSaichiSpecialLocation() - RIGHT_ANGLE_DEG, DISTANCE_TO_NEXT_DYNAMIC_STATION);

      if (center != null && countStationsWithinDistance(center, MINIMAL_DISTANCE_TO_OTHERS) == 0) {
         final ReadonlyGeoStationShape shape = new ReadonlyGeoStationShapeCircle(center, STATION_RADIUS);
         // Eva's atmosphere circle also uses the radius of 60.
         final ReadonlyGeoStationShape atmo2shape = new ReadonlyGeoStationShapeCircle(center, KISSTER_OUTER_ATMO_RADIUS);
         final GeoStation newgs = new GeoStation(name, shape, null, atmo2shape, null, true, GeoStation.TYPE_EVA, null);
         addStation(newgs);
      } else {
         _log.d(TAG, "addDynamicEvaStation: No suitable junction point found.");
      }
   }

   /**
    * Placed right at the given point, with no route lookup or distance check.
    */
   private void addBonusEvaStation(ReadonlyLatLng center) {
      final String name = "eva-" + ++_evaStationCounter;
      final ReadonlyGeoStationShape shape = new ReadonlyGeoStationShapeCircle(center, STATION_RADIUS);
      final ReadonlyGeoStationShape atmo2shape = new ReadonlyGeoStationShapeCircle(center, KISSTER_OUTER_ATMO_RADIUS);
      final GeoStation newgs = new GeoStation(name, shape, null, atmo2shape, null, true, GeoStation.TYPE_EVA_BONUS, null);
      addStation(newgs);
   }

   /**
    * When called from fillSpecialLocations the lock is already held, so the event is then posted
    * inside it.
    */
   private void addStation(GeoStation newgs) {
      synchronized (this) {
         _stations.add(newgs);
      }

      _servicelocator.getEventBus().post(new ChangedEvent());
   }

   private void addBonusSaichiStation(ReadonlyLatLng center) {
      final String name = "saichi-" + ++_saichiStationCounter;
      final ReadonlyGeoStationShape shape = new ReadonlyGeoStationShapeCircle(center, STATION_RADIUS);
      final ReadonlyGeoStationShape atmo3shape = new ReadonlyGeoStationShapeCircle(center, SAICHI_ATMO_RADIUS);
      final GeoStation newgs = new GeoStation(name, shape, null, null, atmo3shape, true, GeoStation.TYPE_SAICHI_BONUS, null);
      addStation(newgs);
   }

   private void addBonusKissterStation(ReadonlyLatLng center) {
      final String name = "kisster-" + ++_kissterStationCounter;
      final ReadonlyGeoStationShape shape = new ReadonlyGeoStationShapeCircle(center, STATION_RADIUS);
      final ReadonlyGeoStationShape atmo1shape = new ReadonlyGeoStationShapeCircle(center, KISSTER_OUTER_ATMO_RADIUS);
      final GeoStation newgs = new GeoStation(name, shape, atmo1shape, null, null, true, GeoStation.TYPE_KISSTER_BONUS, null);
      addStation(newgs);
   }

   @Override
   public int getCurrentStoryProgress() {
      return _currentStoryProgress;
   }

   @Override
   public boolean isInitializing() {
      return _initializing;
   }

   @Override
   public String getInitStateMessage() {
      return _initStateMessage;
   }

   private void setInitStateMessage(String initStateMessage) {
      _log.d(TAG, "init: " + initStateMessage);
      _initStateMessage = initStateMessage;
   }

   /**
    * Counts enabled stations whose position lies within distance, both ends included.
    */
   private int countStationsWithinDistance(ReadonlyLatLng referenceLatLng, double distance) {
      int count = 0;

      synchronized (this) {
         for (ReadonlyGeoStation station : _stations) {
            if (!station.isEnabled())
               continue;

            if (referenceLatLng.distanceTo(station.getPos()) <= distance) {
               count++;
            }
         }

         return count;
      }
   }

   /**
    * Above progress 30, two independent draws pick the text: 30 % take the first alternative, 0.7
    * × 0.5 = 35 % the second, and the other 35 % keep the default.
    */
   @Override
   public String getBadGPSText() {
      String badGPSText = "GPS-Signalqualität schlecht!";

      if (_currentStoryProgress > 30) {
         if (Math.random() > 0.7) {
            badGPSText = "Wir sind Raumjäger. Schon vergessen?";
         }
         else if (Math.random() > 0.5) {
            badGPSText = "Folgen Sie dem aufsteigenden Schwan!";
         }
      }

      return badGPSText;
   }

   @Override
   public boolean hasEnded() {
      // True from 99 on; progress never drops, so it stays true once reached.
      return _currentStoryProgress >= MAX_STORY_PROGRESS;
   }

   /**
    * Interrupts every registered thread again and again until it stops, so the caller waits for
    * each one. Threads are never removed from the list, so finished ones are passed over at once.
    */
   public void stopRunningThreads() {
      _log.e(TAG, "Stopping " + _runningThreads.size() + " threads.");

      for (int i = 0; i < _runningThreads.size(); i++) {
         Thread t = _runningThreads.get(i);

         while (t.isAlive()) {
            t.interrupt();
         }
      }

      _log.e(TAG, "Stopped all threads");
   }
}
