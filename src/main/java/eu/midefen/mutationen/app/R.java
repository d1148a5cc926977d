package eu.midefen.mutationen.app;

public final class R {
    public static final class attr {
        /**  Used with type <code>enum</code>. This should be kept in sync with
         *            GoogleMapOptions.MAP_TYPE_* and IGoogleMapDelegate.MAP_TYPE_*.
         * <p>Must be one of the following constant values.</p>
         * <table colspacing="2" cellspacing="0" border="0">
         *         <colgroup align="left" />
         *         <colgroup align="left" />
         *         <colgroup align="left" />
         *         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         *         <tr><td><code>none</code></td><td>0</td><td></td></tr>
         *         <tr><td><code>normal</code></td><td>1</td><td></td></tr>
         *         <tr><td><code>satellite</code></td><td>2</td><td></td></tr>
         *         <tr><td><code>terrain</code></td><td>3</td><td></td></tr>
         *         <tr><td><code>hybrid</code></td><td>4</td><td></td></tr>
         * </table>
         */
        public static final int mapType=0x7f010000;
        /** 
                   The bearing for MapView.  This defines the angle in degrees of
                   the top of the map relative to true north.  This will rotate the map.
                   For example, a bearing of 90 degrees will render the map with east
                   at the top.
               
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int cameraBearing=0x7f010001;
        /** 
                   The target location for MapView.  This could be thought of as the
                   center of the map.  This defines a latitude, longitude point.  This
                   sets the center of the map to that location.
               
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int cameraTargetLat=0x7f010002;
        /**  
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int cameraTargetLng=0x7f010003;
        /** 
                   The tilt angle for MapView.  This defines the angle between the camera
                   position and the plane of the map.  1 to 90 degrees.
               
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int cameraTilt=0x7f010004;
        /** 
                   The zoom level for MapView.  0 is abstract globe level.  Increasing values
                   will move the camera higher, allowing you to see more area.
               
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int cameraZoom=0x7f010005;
        /**  Enables/disables the compass (upper left when zoomed out) 
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiCompass=0x7f010006;
        /**  Enables/disables rotate gestures 
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiRotateGestures=0x7f010007;
        /**  Enables/disables scroll gestures (pan) 
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiScrollGestures=0x7f010008;
        /**  Enables/disables tilt gestures 
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiTiltGestures=0x7f010009;
        /**  Enables/disables zoom controls (plus/minus in lower right) 
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiZoomControls=0x7f01000a;
        /**  Enables/disables zoom gestures (double tap, pinch) 
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiZoomGestures=0x7f01000b;
        /** 
           When using the MapFragment, setting the value of this property to false means the
           map's views will be tied to the Fragment's views rather than the Activity's content
           view.
           
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int useViewLifecycle=0x7f01000c;
        /**  When true the map will be overlaid on top of the window that contains it. 
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int zOrderOnTop=0x7f01000d;
    }
    public static final class color {
        public static final int Black=0x7f05000a;
        public static final int WHITE=0x7f05000b;
        public static final int common_action_bar_splitter=0x7f050009;
        public static final int common_signin_btn_dark_text_default=0x7f050000;
        public static final int common_signin_btn_dark_text_disabled=0x7f050002;
        public static final int common_signin_btn_dark_text_focused=0x7f050003;
        public static final int common_signin_btn_dark_text_pressed=0x7f050001;
        public static final int common_signin_btn_default_background=0x7f050008;
        public static final int common_signin_btn_light_text_default=0x7f050004;
        public static final int common_signin_btn_light_text_disabled=0x7f050006;
        public static final int common_signin_btn_light_text_focused=0x7f050007;
        public static final int common_signin_btn_light_text_pressed=0x7f050005;
        public static final int common_signin_btn_text_dark=0x7f05000c;
        public static final int common_signin_btn_text_light=0x7f05000d;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_dark=0x7f020000;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020001;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020002;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020003;
        public static final int common_signin_btn_icon_disabled_light=0x7f020004;
        public static final int common_signin_btn_icon_focus_dark=0x7f020005;
        public static final int common_signin_btn_icon_focus_light=0x7f020006;
        public static final int common_signin_btn_icon_light=0x7f020007;
        public static final int common_signin_btn_icon_normal_dark=0x7f020008;
        public static final int common_signin_btn_icon_normal_light=0x7f020009;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02000a;
        public static final int common_signin_btn_icon_pressed_light=0x7f02000b;
        public static final int common_signin_btn_text_dark=0x7f02000c;
        public static final int common_signin_btn_text_disabled_dark=0x7f02000d;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02000e;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02000f;
        public static final int common_signin_btn_text_disabled_light=0x7f020010;
        public static final int common_signin_btn_text_focus_dark=0x7f020011;
        public static final int common_signin_btn_text_focus_light=0x7f020012;
        public static final int common_signin_btn_text_light=0x7f020013;
        public static final int common_signin_btn_text_normal_dark=0x7f020014;
        public static final int common_signin_btn_text_normal_light=0x7f020015;
        public static final int common_signin_btn_text_pressed_dark=0x7f020016;
        public static final int common_signin_btn_text_pressed_light=0x7f020017;
        public static final int hack=0x7f020018;
        public static final int ic_launcher=0x7f020019;
        public static final int menu=0x7f02001a;
        public static final int menu_128_32=0x7f02001b;
        public static final int menu_256_64=0x7f02001c;
        public static final int menu_32_32=0x7f02001d;
        public static final int menu_64_64=0x7f02001e;
        public static final int muenze=0x7f02001f;
        public static final int mutationen_icon=0x7f020020;
        public static final int schwan=0x7f020021;
        public static final int texture_button_options=0x7f020022;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f060009;
        public static final int androidCreditsView1=0x7f060013;
        public static final int buttonDebugCrash=0x7f06000e;
        public static final int hybrid=0x7f060004;
        public static final int imageButtonOptions=0x7f06000c;
        public static final int intro_start_icon=0x7f060008;
        public static final int mainTitleTextView=0x7f06000b;
        public static final int none=0x7f060000;
        public static final int normal=0x7f060001;
        public static final int saichiMap=0x7f06000a;
        public static final int satellite=0x7f060002;
        public static final int terrain=0x7f060003;
        public static final int textBuildDate=0x7f060010;
        public static final int textBuildDateLabel=0x7f06000f;
        public static final int textDescription=0x7f060007;
        public static final int textMutationenTitle=0x7f060006;
        public static final int textVersion=0x7f060012;
        public static final int textVersionLabel=0x7f060011;
        public static final int textWelcome=0x7f060005;
        public static final int toggleButtonDebugControl=0x7f06000d;
    }
    public static final class layout {
        public static final int intro=0x7f030000;
        public static final int main=0x7f030001;
        public static final int options=0x7f030002;
        public static final int outro=0x7f030003;
    }
    public static final class raw {
        public static final int credits=0x7f040000;
    }
    public static final class string {
        public static final int common_google_play_services_install_title=0x7f070000;
        public static final int common_google_play_services_install_text_phone=0x7f070001;
        public static final int common_google_play_services_install_text_tablet=0x7f070002;
        public static final int common_google_play_services_install_button=0x7f070003;
        public static final int common_google_play_services_enable_title=0x7f070004;
        public static final int common_google_play_services_enable_text=0x7f070005;
        public static final int common_google_play_services_enable_button=0x7f070006;
        public static final int common_google_play_services_update_title=0x7f070007;
        public static final int common_google_play_services_update_text=0x7f070008;
        public static final int common_google_play_services_unknown_issue=0x7f070009;
        public static final int common_google_play_services_unsupported_title=0x7f07000a;
        public static final int common_google_play_services_unsupported_text=0x7f07000b;
        public static final int common_google_play_services_update_button=0x7f07000c;
        public static final int common_signin_button_text=0x7f07000d;
        public static final int common_signin_button_text_long=0x7f07000e;
        public static final int auth_client_availability_notification_title=0x7f07000f;
        public static final int auth_client_play_services_err_notification_msg=0x7f070010;
        public static final int auth_client_requested_by_msg=0x7f070011;
        public static final int location_client_ulr_inactive_age_under_13=0x7f070012;
        public static final int location_client_ulr_inactive_age_unknown=0x7f070013;
        public static final int location_client_ulr_inactive_unknown_restriction=0x7f070014;
        public static final int app_name=0x7f070015;
        public static final int downloadPhase0=0x7f070016;
        public static final int resetStartLocation=0x7f070017;
        public static final int switchDebugControl=0x7f070018;
        public static final int options_DebugCrash=0x7f070019;
        public static final int options_versionLabel=0x7f07001a;
        public static final int options_versionDefault=0x7f07001b;
        public static final int intro_title_mir=0x7f07001c;
        public static final int intro_title_mutationen=0x7f07001d;
        public static final int intro_toast_msg=0x7f07001e;
        public static final int intro_description=0x7f07001f;
        public static final int intro_ask_download_title=0x7f070020;
        public static final int intro_ask_download_msg=0x7f070021;
        public static final int intro_ask_download_ok=0x7f070022;
        public static final int intro_ask_download_no=0x7f070023;
        public static final int service_mutationen_tickertext=0x7f070024;
        public static final int service_mutationen_message=0x7f070025;
        public static final int buildDateLabel=0x7f070026;
        public static final int buildDateDefault=0x7f070027;
        public static final int imageButtonStartDescription=0x7f070028;
        public static final int imageButtonOptionsDescription=0x7f070029;
        public static final int switchDebugVisual=0x7f07002a;
        public static final int downloadAudio=0x7f07002b;
        public static final int clearAudio=0x7f07002c;
        /**  Text for a toast when a location provider is disabled  
	    */
        public static final int main_toast_disabledlocationprovider=0x7f07002e;
        public static final int start_main_on_click_message=0x7f07002d;
        public static final int dialogButtonTextCancel=0x7f07002f;
        public static final int main_saichi_area_title=0x7f070030;
    }
    public static final class styleable {
        /** Attributes that can be used with a MapAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #MapAttrs_cameraBearing eu.midefen.mutationen.app:cameraBearing}</code></td><td>The bearing for MapView.</td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLat eu.midefen.mutationen.app:cameraTargetLat}</code></td><td>The target location for MapView.</td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLng eu.midefen.mutationen.app:cameraTargetLng}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTilt eu.midefen.mutationen.app:cameraTilt}</code></td><td>The tilt angle for MapView.</td></tr>
           <tr><td><code>{@link #MapAttrs_cameraZoom eu.midefen.mutationen.app:cameraZoom}</code></td><td>The zoom level for MapView.</td></tr>
           <tr><td><code>{@link #MapAttrs_mapType eu.midefen.mutationen.app:mapType}</code></td><td> Used with type <code>enum</code>.</td></tr>
           <tr><td><code>{@link #MapAttrs_uiCompass eu.midefen.mutationen.app:uiCompass}</code></td><td> Enables/disables the compass (upper left when zoomed out)</td></tr>
           <tr><td><code>{@link #MapAttrs_uiRotateGestures eu.midefen.mutationen.app:uiRotateGestures}</code></td><td> Enables/disables rotate gestures</td></tr>
           <tr><td><code>{@link #MapAttrs_uiScrollGestures eu.midefen.mutationen.app:uiScrollGestures}</code></td><td> Enables/disables scroll gestures (pan)</td></tr>
           <tr><td><code>{@link #MapAttrs_uiTiltGestures eu.midefen.mutationen.app:uiTiltGestures}</code></td><td> Enables/disables tilt gestures</td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomControls eu.midefen.mutationen.app:uiZoomControls}</code></td><td> Enables/disables zoom controls (plus/minus in lower right)</td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomGestures eu.midefen.mutationen.app:uiZoomGestures}</code></td><td> Enables/disables zoom gestures (double tap, pinch)</td></tr>
           <tr><td><code>{@link #MapAttrs_useViewLifecycle eu.midefen.mutationen.app:useViewLifecycle}</code></td><td> When using the MapFragment, setting the value of this property to false means the
           map's views will be tied to the Fragment's views rather than the Activity's content
           view.</td></tr>
           <tr><td><code>{@link #MapAttrs_zOrderOnTop eu.midefen.mutationen.app:zOrderOnTop}</code></td><td> When true the map will be overlaid on top of the window that contains it.</td></tr>
           </table>
           @see #MapAttrs_mapType
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    };
}
