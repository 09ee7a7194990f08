/*
 * Static accessors read and write user settings in the application's default SharedPreferences,
 * the same store the preference screen in SettingsActivity writes to, so both see the same keys.
 * Region, IDF map, user map and map type are kept as strings, the form a ListPreference stores.
 * Each of their getters parses the string with Integer.valueOf and falls back to a default when
 * the key is absent or holds a non-string value. Zoom is kept as an int and the show-last-map flag
 * as a boolean. Every save method commits synchronously, so a getter called right after sees the
 * new value.
 */
package com.lanridex.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanridex.ItraficApplication;

public class SettingsService {

	public static final int KEY_ID_ZOOM_0 = 0; //best definition
	public static final int KEY_ID_ZOOM_1 = 1;
	public static final int KEY_ID_ZOOM_2 = 2;
	public static final int KEY_ID_ZOOM_3 = 3; // worse definition
	
    /**
     * Numeric map ids; getIdfMapId and getUserMapId fall back to KEY_ID_MAP_IDF (102) when nothing
     * is stored.
     */
    public static final int KEY_ID_MAP_TOTALE = 101; 
    public static final int KEY_ID_MAP_ID = 100;//Fond -> type de map
    
    public static final int KEY_ID_MAP_IDF = 102;//Régions -> choix map
    public static final int KEY_ID_MAP_NO = 103; 
    public static final int KEY_ID_MAP_NE = 104; 
    public static final int KEY_ID_MAP_SO = 105;
    public static final int KEY_ID_MAP_SE = 106;
    public static final int KEY_ID_MAP_PARIS_A86 = 107;
    public static final int KEY_ID_MAP_NE_A1_A3_A86_N2 = 108;
    public static final int KEY_ID_MAP_NE_A3_A4_A86 = 109;
    public static final int KEY_ID_MAP_NO_A13_A86 = 110;
    public static final int KEY_ID_MAP_NO_A86_A14_A1 = 111;
    public static final int KEY_ID_MAP_SE_A6_A86_A4_A406 = 112;
    public static final int KEY_ID_MAP_SO_N118_A86_A6_A106 = 113;
    public static final int KEY_ID_MAP_PARIS_BP = 114;
	
	public static final String KEY_ID_MAP_NAME_TOTALE = "TOTALE";
	public static final String KEY_ID_MAP_NAME_IDF = "IDF";
	public static final String KEY_ID_MAP_NAME_NE = "Emprise_NE";
	public static final String KEY_ID_MAP_NAME_NO = "Emprise_NO";
	public static final String KEY_ID_MAP_NAME_SE = "Emprise_SE";
	public static final String KEY_ID_MAP_NAME_SO = "Emprise_SO";
	public static final String KEY_ID_MAP_NAME_PARIS_A86 = "Paris_A86";
	public static final String KEY_ID_MAP_NAME_NE_A1_A3_A86_N2 = "NE_A1_A3_A86_N2";
	public static final String KEY_ID_MAP_NAME_NE_A3_A4_A86 = "NE_A3_A4_A86";
	public static final String KEY_ID_MAP_NAME_NO_A13_A86 = "NO_A13_A86";
	public static final String KEY_ID_MAP_NAME_NO_A86_A14_A1 = "NO_A86_A14_A1";
	public static final String KEY_ID_MAP_NAME_SE_A6_A86_A4_A406 = "SE_A6_A86_A4_A406";
	public static final String KEY_ID_MAP_NAME_SO_N118_A86_A6_A106 = "SO_N118_A86_A6_A106";
	public static final String KEY_ID_MAP_NAME_PARIS_BP = "Paris_BP";
	
    /**
     * Preference keys; KEY_ID_USER_REGION_ID is also the key of the region list in
     * SettingsActivity, so a choice made there is what getRegionId reads.
     */
    public static final String KEY_ID_USER_MAP_ID = "KEY_ID_USER_MAP_ID"; 
    public static final String KEY_ID_USER_REGION_ID = "KEY_ID_USER_REGION_ID";
    public static final String KEY_ID_USER_ZOOM = "KEY_ID_USER_ZOOM"; 
    
    public static final int MAP_ID_TYPE_SPEED = 0;
    public static final int MAP_ID_TYPE_BOUCHONS = 1;
    /**
     * MAP_TYPE and SHOW_LAST_MAP double as the keys SettingsActivity passes to findPreference, so
     * they must equal the keys in its preferences resource.
     */
    public static final String MAP_TYPE = "map_type";
    public static final String SHOW_LAST_MAP = "show_last_map";

    private static final String LOG_TAG = SettingsService.class.getSimpleName();
    
    private static final String PREFERENCE_KEY = "settings";
    private static final String KEY_MAP_ID = "KEY_MAP_ID";
    
    /**
     * Region ids read by getRegionId; 1 is the fallback when no region has been chosen.
     */
    public static final int MAP_REGION_PARISIENNE_ID = 1;
    public static final int MAP_A20_ID = 2;
    public static final int MAP_A31_ID = 3;
    public static final int MAP_A75_ID = 4;
    public static final int MAP_BORDEAUX_ID = 5;
    public static final int MAP_CAEN_ID = 6;
    public static final int MAP_GRENOBLE_ID = 7;
    public static final int MAP_LILLE_ID = 8;
    public static final int MAP_LYON_ID = 9;
    public static final int MAP_MARSEILLE_ID = 10;
    public static final int MAP_NANTES_ID = 11;
    public static final int MAP_RENNES_ID = 12;
    public static final int MAP_SAINT_ETIENNE_ID = 13;
    public static final int MAP_SAVOIE_ID = 14;
    public static final int MAP_STRASBOURG_ID = 15;
    public static final int MAP_TOULON_ID = 16;
    public static final int MAP_TOULOUSE_ID = 17;
    
    /**
     * The default is passed to getString as the text "1", so a missing key parses to 1, and a
     * stored "9" gives 9. A ClassCastException from getString, raised when the key holds a
     * non-string, leaves the default in place.
     */
    public static int getRegionId() {
        SharedPreferences preferences = getSharedPreferences();
        int region_id = MAP_REGION_PARISIENNE_ID;
        try {
            region_id = Integer.valueOf(preferences.getString(KEY_ID_USER_REGION_ID, "" + MAP_REGION_PARISIENNE_ID));
        }
        catch (ClassCastException cce) {
            // stored value has another type: keep the default region
        }
        return region_id;
    }
    
    public static int getDefaultIdfMapId() {
    	return KEY_ID_MAP_IDF;
    }
    
    /**
     * Reads KEY_MAP_ID, the key saveIdfMapId writes; an empty store gives 102.
     */
    public static int getIdfMapId() {
        SharedPreferences preferences = getSharedPreferences();
        int map_id = getDefaultIdfMapId();
        try {
            map_id = Integer.valueOf(preferences.getString(KEY_MAP_ID, "" + getDefaultIdfMapId()));
        }
        catch (ClassCastException cce) {
            // stored value has another type: keep the default map
        }
        return map_id;
    }
    
    /**
     * Same parsing and fallback as getIdfMapId but under KEY_ID_USER_MAP_ID, written by
     * saveUserMapId; the two ids are stored and defaulted independently.
     */
    public static int getUserMapId() {
        SharedPreferences preferences = getSharedPreferences();
        int map_id = getDefaultIdfMapId();
        try {
            map_id = Integer.valueOf(preferences.getString(KEY_ID_USER_MAP_ID, "" + getDefaultIdfMapId()));
        }
        catch (ClassCastException cce) {
            // stored value has another type: keep the default map
        }
        return map_id;
    }
    
    public static int getDefaultZoomLevel() {
    	return KEY_ID_ZOOM_1;
    }
    
    /**
     * Stored with putInt by saveZoomLevel, so it is read with getInt and needs no parsing; with
     * nothing stored the result is 1.
     */
    public static int getZoomLevel() {
        SharedPreferences preferences = getSharedPreferences();
        int zoom_level = getDefaultZoomLevel();
        zoom_level = preferences.getInt(KEY_ID_USER_ZOOM, zoom_level);
        return zoom_level;
    }
    
    public static int getDefaultMapType() {
    	return MAP_ID_TYPE_BOUCHONS;
    }
    
    /**
     * Stored as a string under MAP_TYPE by saveMapType or by the list preference in
     * SettingsActivity; a stored "0" gives MAP_ID_TYPE_SPEED, and nothing stored gives 1.
     */
    public static int getMapType() {
        SharedPreferences preferences = getSharedPreferences();
        int map_type = getDefaultMapType();
        try {
        	map_type = Integer.valueOf(preferences.getString(MAP_TYPE, "" + getDefaultMapType()));
        }
        catch (ClassCastException cce) {
            // stored value has another type: keep the default map type
        }
        return map_type;
    }
    
    /**
     * False until saveShowLastMap or the checkbox in SettingsActivity stores true.
     */
    public static boolean isShowLastMap() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(SettingsService.SHOW_LAST_MAP, false);
    }
    
    /**
     * Takes the string form because getMapType reads a string; an int stored under MAP_TYPE would
     * make getMapType fall back to its default.
     */
    public static void saveMapType(String theMapType) {
        Log.d(LOG_TAG, "saveMapType(" + theMapType + ")");
        SharedPreferences.Editor anEditor = getSharedPreferences().edit();
        anEditor.putString(SettingsService.MAP_TYPE, theMapType);
        // commit blocks the calling thread until the write is persisted; the other save methods do
        // the same.
        anEditor.commit();
    }
    
    /**
     * Writes the key getRegionId reads; the value needs to be a decimal id such as "9" for
     * getRegionId to parse it.
     */
    public static void saveRegionId(String theMapId) {
        Log.d(LOG_TAG, "saveRegionId(" + theMapId + ")");
        SharedPreferences.Editor anEditor = getSharedPreferences().edit();
        anEditor.putString(KEY_ID_USER_REGION_ID, theMapId);
        anEditor.commit();
    }
    
    public static void saveIdfMapId(String theMapId) {
        Log.d(LOG_TAG, "saveIdfMapId(" + theMapId + ")");
        SharedPreferences.Editor anEditor = getSharedPreferences().edit();
        anEditor.putString(KEY_MAP_ID, theMapId);
        anEditor.commit();
    }
    
    public static void saveUserMapId(String theMapId) {
        Log.d(LOG_TAG, "saveUserMapId(" + theMapId + ")");
        SharedPreferences.Editor anEditor = getSharedPreferences().edit();
        anEditor.putString(KEY_ID_USER_MAP_ID, theMapId);
        anEditor.commit();
    }
    
    /**
     * Converts to the string form the getters parse, so 107 becomes "107".
     */
    public static void saveIdfMapId(int theMapId) {
        saveIdfMapId("" + theMapId);
    }
    
    public static void saveShowLastMap(boolean willShowLastMap) {
        Log.d(LOG_TAG, "saveShowLastMap(" + willShowLastMap + ")");
        SharedPreferences.Editor anEditor = getSharedPreferences().edit();
        anEditor.putBoolean(SettingsService.SHOW_LAST_MAP, willShowLastMap);
        anEditor.commit();
    }
    
    /**
     * Stored as an int, unlike the map ids, to pair with getInt in getZoomLevel.
     */
    public static void saveZoomLevel(int zoomLevel) {
        Log.d(LOG_TAG, "saveZoomLevel(" + zoomLevel + ")");
        SharedPreferences.Editor anEditor = getSharedPreferences().edit();
        anEditor.putInt(KEY_ID_USER_ZOOM, zoomLevel);
        anEditor.commit();
    }
    
    /**
     * Looks up the default preferences of the application-wide context on every call instead of
     * caching them.
     */
    private static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ItraficApplication.getApplicationInstanceContext());
     }
}
