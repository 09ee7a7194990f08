/*
 * Shows a traffic map as three stacked images: a bundled background drawable, plus a traffic layer
 * and an event layer that UpdateLayersTask downloads over the network. In the Paris region the
 * user moves among fourteen maps, ids 101 to 114, across four zoom levels using arrow and zoom
 * buttons; any other region shows a single map with all navigation buttons hidden. The map id and
 * zoom live in fields and are persisted through SettingsService. Each navigation path saves its
 * new id before updateMaps runs, because setupIDFMaps reads the id back from SettingsService.
 * updateMaps picks the background and URLs through setUrls, sets button visibility, saves state,
 * blanks the layers and starts the download.
 */
package com.lanridex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanridex.Config;
import com.lanridex.R;
import com.lanridex.imageloader.ImageLoader;
import com.lanridex.model.BusinessException;
import com.lanridex.model.SettingsService;

import java.io.InputStream;
import java.net.URL;

/**
 * The activity is its own click listener, so every button registered in setupViews reaches the
 * single onClick dispatcher, which tells buttons apart by reference.
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String LOG_TAG = MapActivity.class.getSimpleName();

	/**
	 * Background drawables for the non-Paris regions, chosen by region id in setupRegionMaps; the
	 * Paris maps use drawables named directly in setupIDFMaps.
	 */
	public static final int MAP_A20_BG_RES_ID = R.drawable.a20_bg;

	public static final int MAP_A31_BG_RES_ID = R.drawable.a31_bg;

	public static final int MAP_A75_BG_RES_ID = R.drawable.a75_bg;

	public static final int MAP_BORDEAUX_BG_RES_ID = R.drawable.bordeaux_bg;

	public static final int MAP_CAEN_BG_RES_ID = R.drawable.caen_bg;

	public static final int MAP_GRENOBLE_BG_RES_ID = R.drawable.grenoble_bg;

	public static final int MAP_LILLE_BG_RES_ID = R.drawable.lille_bg;

	public static final int MAP_LYON_BG_RES_ID = R.drawable.lyon_bg;

	public static final int MAP_MARSEILLE_BG_RES_ID = R.drawable.marseille_bg;

	public static final int MAP_NANTES_BG_RES_ID = R.drawable.nantes_bg;

	public static final int MAP_RENNES_BG_RES_ID = R.drawable.rennes_bg;

	public static final int MAP_SAINT_ETIENNE_BG_RES_ID = R.drawable.saintetienne_bg;

	public static final int MAP_SAVOIE_BG_RES_ID = R.drawable.savoie_bg;

	public static final int MAP_STRASBOURG_BG_RES_ID = R.drawable.strasbourg_bg;

	public static final int MAP_TOULON_BG_RES_ID = R.drawable.toulon_bg;
	public static final int MAP_TOULOUSE_BG_RES_ID = R.drawable.toulouse_bg;

	/*
	 * flèches
	 */
	private View goRightButton;
	private View goLeftButton;
	private View goTopButton;
	private View goBottomButton;
	private View goTopLeftButton;
	private View goBottomRightButton;
	private View goTopRightButton;
	private View goBottomLeftButton;
	
	/*
	 * Boutons de zoom
	 */
	private View level1ZoomButton;

	/**
	 * Level-2 buttons are shown at zoom 1 on map 102; each opens one of maps 103 to 107.
	 */
	private View level2NeZoomButton;
	private View level2SeZoomButton;
	private View level2SoZoomButton;
	private View level2NoZoomButton;
	private View level2CenterZoomButton;

	/**
	 * Level-3 buttons are shown only on map 107; each jumps straight to one of maps 108 to 114.
	 */
	private View level3OZoomButton;
	private View level3EZoomButton;
	private View level3CZoomButton;
	private View level3Ne2ZoomButton;
	private View level3Se2ZoomButton;
	private View level3So2ZoomButton;
	private View level3No2ZoomButton;

	private View zoomLessButton;

	/**
	 * Id of the displayed Paris map, 101 to 114. setupIDFMaps reloads it from SettingsService on
	 * every redraw, so a value assigned here without being saved is discarded.
	 */
	private int currentMapId;

	/**
	 * Zoom level 0 to 3 for the Paris maps. setupIDFMaps sets it from the map id, so the
	 * increments made by click handlers are replaced on the next redraw; for example, map 112
	 * always yields 3.
	 */
	private int currentMapZoom;
	private int currentMapType;

	private boolean needUpdateMap;

	/**
	 * Set in updateMaps before setUrls, so that setupRegionMaps and setupIDFMaps can prefix their
	 * titles with it.
	 */
	private String currentMapTypeString;
	
	private String regionLabel;

	private int mapBackgroundResId;
	
	/**
	 * Overlay URLs; a null URL makes UpdateLayersTask skip that layer.
	 */
	private String liveMapEventUrl;
	private String liveMapUrl;

	/*
	 * TextViews
	 */

	private TextView zoomLabel;

	private TextView mapTypelabel;

	/**
	 * Checked by each navigation handler; while it is true those handlers leave the map id and
	 * zoom unchanged.
	 */
	private boolean updateInProgress = false;

	/**
	 * Stacked views: the background drawable at the bottom, with the traffic and event layers
	 * above it filled from downloaded bitmaps.
	 */
	private ImageView mMapBackground;
	private ImageView mMapTraficLayer;
	private ImageView mMapEventLayer;

	/**
	 * Full wake lock, held only between onResume and onPause, that keeps the screen on while the
	 * map is visible.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Sets the layout and creates the wake lock without acquiring it; the views are looked up
	 * later, in onPostCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize the ImageLoader before use
		ImageLoader.initialize(this);

		setContentView(R.layout.main);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm
				.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
	}

	/**
	 * Runs after onCreate and before onResume, so setupViews finishes before the first updateMaps
	 * touches the views. If the last-map setting is on, it restores the saved map and zoom;
	 * otherwise it starts on the default Paris map and switches the saved region to the Paris
	 * region.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setupViews();

		if (SettingsService.isShowLastMap()) {
			currentMapId = SettingsService.getUserMapId();
			currentMapZoom = SettingsService.getZoomLevel();

		} else {
			currentMapId = SettingsService.getDefaultIdfMapId();
			currentMapZoom = SettingsService.getDefaultZoomLevel();
			SettingsService.saveRegionId("" + SettingsService.MAP_REGION_PARISIENNE_ID);

		}
		// Persisted because setupIDFMaps takes the map id from SettingsService, not from this
		// field.
		SettingsService.saveIdfMapId(currentMapId);
	}

	/**
	 * Redraws on every resume so changes made elsewhere appear, then takes the wake lock. onPause
	 * releases it, so each acquire is paired with one release.
	 */
	@Override
	protected void onResume() {
		updateMaps();
		wakeLock.acquire();

		super.onResume();
	}

	@Override
	protected void onPause() {
		wakeLock.release();
		super.onPause();
	}

	/**
	 * Looks up every view and registers this activity on each button. Later methods dereference
	 * these fields without checks, so this must run before updateMaps.
	 */
	private void setupViews() {
		zoomLabel = (TextView) findViewById(R.id.zoom_label);
		zoomLabel.setVisibility(View.VISIBLE);
		
		mapTypelabel = (TextView) findViewById(R.id.map_type_label);
		mapTypelabel.setVisibility(View.VISIBLE);

		goRightButton = findViewById(R.id.fleche_droite);

		goRightButton.setOnClickListener(this);
		goLeftButton = findViewById(R.id.fleche_gauche);
		goLeftButton.setOnClickListener(this);
		
		goTopButton = findViewById(R.id.fleche_haut);
		goTopButton.setOnClickListener(this);
		goBottomButton = findViewById(R.id.fleche_bas);
		goBottomButton.setOnClickListener(this);
		goTopRightButton = findViewById(R.id.fleche_haut_droite);
		goTopRightButton.setOnClickListener(this);
		
		goBottomRightButton = findViewById(R.id.fleche_bas_droite);
		goBottomRightButton.setOnClickListener(this);
		goTopLeftButton = findViewById(R.id.fleche_haut_gauche);
		goTopLeftButton.setOnClickListener(this);
		
		goBottomLeftButton = findViewById(R.id.fleche_bas_gauche);
		goBottomLeftButton.setOnClickListener(this);
		mMapBackground = (ImageView) findViewById(R.id.map_background);
		mMapTraficLayer = (ImageView) findViewById(R.id.map_trafic_layer);
		mMapEventLayer = (ImageView) findViewById(R.id.map_event_layer);

		/*
		 * zoom
		 */
		zoomLessButton = findViewById(R.id.button_zoom_less);
		zoomLessButton.setOnClickListener(this);
		
		level1ZoomButton = findViewById(R.id.level1_zoom);
		level1ZoomButton.setOnClickListener(this);

		level2NeZoomButton = findViewById(R.id.level2_ne_zoom);
		level2NeZoomButton.setOnClickListener(this);
		
		level2SeZoomButton = findViewById(R.id.level2_se_zoom);
		level2SeZoomButton.setOnClickListener(this);
		
		level2SoZoomButton = findViewById(R.id.level2_so_zoom);
		level2SoZoomButton.setOnClickListener(this);
		
		level2NoZoomButton = findViewById(R.id.level2_no_zoom);
		level2NoZoomButton.setOnClickListener(this);
		
		level2CenterZoomButton = findViewById(R.id.level2_center_zoom);
		level2CenterZoomButton.setOnClickListener(this);
		
		level3Ne2ZoomButton = findViewById(R.id.level3_ne2_zoom);
		level3Ne2ZoomButton.setOnClickListener(this);
		
		level3Se2ZoomButton = findViewById(R.id.level3_se2_zoom);
		level3Se2ZoomButton.setOnClickListener(this);
		
		level3So2ZoomButton = findViewById(R.id.level3_so2_zoom);
		level3So2ZoomButton.setOnClickListener(this);
		
		level3No2ZoomButton = findViewById(R.id.level3_no2_zoom);
		level3No2ZoomButton.setOnClickListener(this);
		
		level3OZoomButton = findViewById(R.id.level3_o_zoom);
		level3OZoomButton.setOnClickListener(this);
		
		level3EZoomButton = findViewById(R.id.level3_e_zoom);
		level3EZoomButton.setOnClickListener(this);
		
		level3CZoomButton = findViewById(R.id.level3_c_zoom);
		level3CZoomButton.setOnClickListener(this);

	}

	/**
	 * Central redraw used by the lifecycle and click handlers. The type label is set before
	 * setUrls, which replaces or extends it. The zoom is saved only after setUrls, so the value
	 * setupIDFMaps derived from the map id is the one stored.
	 */
	private void updateMaps() {
		Log.d(LOG_TAG, "updateMaps()");
		
		currentMapType = SettingsService.getMapType();
		// Any type other than speed is labelled as a congestion map, while getMapTypeValue returns
		// null for such a type.
		if (currentMapType == SettingsService.MAP_ID_TYPE_SPEED) {
			currentMapTypeString = "Carte des vitesses";
		} else {
			currentMapTypeString = "Carte des bouchons";
		}
		mapTypelabel.setText(currentMapTypeString);

		setUrls();

		SettingsService.saveZoomLevel(currentMapZoom);
		SettingsService.saveUserMapId(""+currentMapId);
		
		// Add newly calculated urls to displayed background map views
		
		mMapBackground.setImageResource(mapBackgroundResId);

		// Both overlays are blanked so the previous map's layers are not drawn over the new
		// background while the new bitmaps download. A layer whose URL is null, or whose download
		// yields no bitmap, stays blank.
		Log.d(LOG_TAG, "loading live layer " + liveMapUrl);
		mMapTraficLayer.setImageResource(R.drawable.empty);
		Log.d(LOG_TAG, "loading event layer " + liveMapEventUrl);
		mMapEventLayer.setImageResource(R.drawable.empty);
		
		// A new task is created on every call because an AsyncTask can be executed only once. It
		// takes liveMapUrl and liveMapEventUrl when it is created, so a later map change does not
		// reach its worker thread.
		UpdateLayersTask updateTask = new UpdateLayersTask();
		updateTask.execute((Void) null);

	}

	/**
	 * Routes on the saved region id. The Paris region gets multi-map navigation and zoom buttons;
	 * any other id gets one regional map and an empty zoom label. Example: region MAP_LYON_ID
	 * gives the Lyon background and URLs, with no buttons.
	 */
	private void setUrls() {
		int currentRegionId = SettingsService.getRegionId();
		switch (currentRegionId) {
		case SettingsService.MAP_REGION_PARISIENNE_ID:
			setupIDFMaps();
			showHideButtons();
			break;
		default:
			setupRegionMaps(currentRegionId);
			zoomLabel.setText("");
			break;
		}
	}

	
	/**
	 * Hides all navigation, then picks the background, label and both layer URLs for the region.
	 * An id that matches no case leaves those four fields as the last map set them.
	 */
	private void setupRegionMaps(int currentRegionId) {
		Log.d(LOG_TAG, "setupRegionMaps(" + currentRegionId +")");
		
		hideDirectionButtons();
		hideZoomButtons();
		
		switch (currentRegionId) {
		case SettingsService.MAP_A20_ID:
			mapBackgroundResId = MAP_A20_BG_RES_ID;
			regionLabel = "A20 (Chateauroux-Limoges-Brive)";
			liveMapUrl = Config.MAP_A20_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_A20_EVENT_URL;
			break;
		case SettingsService.MAP_A31_ID:
			mapBackgroundResId = MAP_A31_BG_RES_ID;
			regionLabel = "A31 (Luxembourg-Metz-Nancy)";
			liveMapUrl = Config.MAP_A31_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_A31_EVENT_URL;
			break;
		case SettingsService.MAP_A75_ID:
			mapBackgroundResId = MAP_A75_BG_RES_ID;
			regionLabel = "A75 (Clermont-Ferrand-Beziers)";
			liveMapUrl = Config.MAP_A75_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_A75_EVENT_URL;
			break;
		case SettingsService.MAP_BORDEAUX_ID:
			mapBackgroundResId = MAP_BORDEAUX_BG_RES_ID;
			regionLabel = "Bordeaux";
			liveMapUrl = Config.MAP_BORDEAUX_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_BORDEAUX_EVENT_URL;
			break;
		case SettingsService.MAP_CAEN_ID:
			mapBackgroundResId = MAP_CAEN_BG_RES_ID;
			regionLabel = "Caen";
			liveMapUrl = Config.MAP_CAEN_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_CAEN_EVENT_URL;
			break;
		case SettingsService.MAP_GRENOBLE_ID:
			mapBackgroundResId = MAP_GRENOBLE_BG_RES_ID;
			regionLabel = "Grenoble";
			liveMapUrl = Config.MAP_GRENOBLE_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_GRENOBLE_EVENT_URL;
			break;
		case SettingsService.MAP_LILLE_ID:
			mapBackgroundResId = MAP_LILLE_BG_RES_ID;
			regionLabel = "Lille";
			liveMapUrl = Config.MAP_LILLE_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_LILLE_EVENT_URL;
			break;
		case SettingsService.MAP_LYON_ID:
			mapBackgroundResId = MAP_LYON_BG_RES_ID;
			regionLabel = "Lyon";
			liveMapUrl = Config.MAP_LYON_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_LYON_EVENT_URL;
			break;
		case SettingsService.MAP_MARSEILLE_ID:
			mapBackgroundResId = MAP_MARSEILLE_BG_RES_ID;
			regionLabel = "Marseille";
			liveMapUrl = Config.MAP_MARSEILLE_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_MARSEILLE_EVENT_URL;
			break;
		case SettingsService.MAP_NANTES_ID:
			mapBackgroundResId = MAP_NANTES_BG_RES_ID;
			regionLabel = "Nantes";
			liveMapUrl = Config.MAP_NANTES_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_NANTES_EVENT_URL;
			break;
		case SettingsService.MAP_RENNES_ID:
			mapBackgroundResId = MAP_RENNES_BG_RES_ID;
			regionLabel = "Rennes";
			liveMapUrl = Config.MAP_RENNES_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_RENNES_EVENT_URL;
			break;
		case SettingsService.MAP_SAINT_ETIENNE_ID:
			mapBackgroundResId = MAP_SAINT_ETIENNE_BG_RES_ID;
			regionLabel = "Saint Etienne";
			liveMapUrl = Config.MAP_SAINT_ETIENNE_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_SAINT_ETIENNE_EVENT_URL;
			break;
		case SettingsService.MAP_SAVOIE_ID:
			mapBackgroundResId = MAP_SAVOIE_BG_RES_ID;
			regionLabel = "Savoie";
			liveMapUrl = Config.MAP_SAVOIE_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_SAVOIE_EVENT_URL;
			break;
		case SettingsService.MAP_STRASBOURG_ID:
			mapBackgroundResId = MAP_STRASBOURG_BG_RES_ID;
			regionLabel = "Strasbourg";
			liveMapUrl = Config.MAP_STRASBOURG_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_STRASBOURG_EVENT_URL;
			break;
		case SettingsService.MAP_TOULON_ID:
			mapBackgroundResId = MAP_TOULON_BG_RES_ID;
			regionLabel = "Toulon";
			liveMapUrl = Config.MAP_TOULON_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_TOULON_EVENT_URL;
			break;
		case SettingsService.MAP_TOULOUSE_ID:
			mapBackgroundResId = MAP_TOULOUSE_BG_RES_ID;
			regionLabel = "Toulouse";
			liveMapUrl = Config.MAP_TOULOUSE_TRAFFIC_URL;
			liveMapEventUrl = Config.MAP_TOULOUSE_EVENT_URL;
			break;
		default:
			break;
		}
	
		// regionLabel is whatever the switch above last assigned.
		mapTypelabel.setText(currentMapTypeString +" - "+regionLabel);
	}
	
	/**
	 * Map type token used in the IDF layer URLs.
	 */
	private String getMapTypeValue() {
		// Reads the type from SettingsService rather than currentMapType. Returns arc for speed
		// maps, segment for congestion maps and null for any other type.
		int currentMapType  = SettingsService.getMapType();
		String currentMapTypeValue = null;
		if (currentMapType == SettingsService.MAP_ID_TYPE_SPEED) {
			currentMapTypeValue = "arc";
		} else if (currentMapType == SettingsService.MAP_ID_TYPE_BOUCHONS) {
			currentMapTypeValue = "segment";
		}
		return currentMapTypeValue;
	}

	/**
	 * Each case sets the background, a traffic URL built from Config.MAP_URL plus the type token
	 * plus a per-map suffix, the title, and the zoom fixed for that map. It then shows only the
	 * arrows that lead to a neighbouring map. Example: map 105 with the speed type gives MAP_URL +
	 * "arc_Emprise_SO.gif", zoom 2, and the right, up and up-right arrows.
	 */
	private void setupIDFMaps() {
		Log.d(LOG_TAG, "setupIDFMaps()");
		// The IDF maps have no event layer, so the one a regional map set is dropped.
		liveMapEventUrl = null;
			// Taken from SettingsService, so callers must save their chosen id before calling
			// updateMaps.
			currentMapId = SettingsService.getIdfMapId();
		
		Log.d(LOG_TAG, "currentMapId:=" + currentMapId);
		switch (currentMapId) {
		// Maps 101 and 102 are levels 0 and 1 and show no arrows. Maps 103 to 107 form level 2,
		// four quadrants around centre 107. Maps 108 to 114 form level 3, arranged around centre
		// 114.
		case 101:
			mapBackgroundResId = R.drawable.fond_totale;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_TOTALE.gif";
			mapTypelabel.setText(currentMapTypeString + " Région parisienne");
			currentMapZoom = 0;
			hideDirectionButtons();
			break;
		case 102:
			mapBackgroundResId = R.drawable.fond_idf;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_IDF.gif";
			mapTypelabel.setText(currentMapTypeString + " Ile de France");
			currentMapZoom = 1;
			hideDirectionButtons();
			break;
		case 103:
			mapBackgroundResId = R.drawable.fond_emprise_no;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_Emprise_NO.gif";
			mapTypelabel.setText(currentMapTypeString + " Paris & Nord Ouest");
			currentMapZoom = 2;
			hideDirectionButtons();
			goRightButton.setVisibility(View.VISIBLE);
			goBottomButton.setVisibility(View.VISIBLE);
			goBottomRightButton.setVisibility(View.VISIBLE);
			break;
		case 104:
			mapBackgroundResId = R.drawable.fond_emprise_ne;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_Emprise_NE.gif";
			mapTypelabel.setText(currentMapTypeString + " Paris & Nord Est");
			currentMapZoom = 2;
			hideDirectionButtons();
			goLeftButton.setVisibility(View.VISIBLE);
			goBottomButton.setVisibility(View.VISIBLE);
			goBottomLeftButton.setVisibility(View.VISIBLE);
			break;
		case 105:
			mapBackgroundResId = R.drawable.fond_emprise_so;
			mapTypelabel.setText(currentMapTypeString + " Paris & Sud Ouest");
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_Emprise_SO.gif";
			currentMapZoom = 2;
			hideDirectionButtons();
			goRightButton.setVisibility(View.VISIBLE);
			goTopButton.setVisibility(View.VISIBLE);
			goTopRightButton.setVisibility(View.VISIBLE);
			break;
		case 106:
			mapBackgroundResId = R.drawable.fond_emprise_se;
			mapTypelabel.setText(currentMapTypeString + " Paris & Sud Est");
			currentMapZoom = 2;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_Emprise_SE.gif";
			hideDirectionButtons();
			goLeftButton.setVisibility(View.VISIBLE);
			goTopButton.setVisibility(View.VISIBLE);
			goTopLeftButton.setVisibility(View.VISIBLE);
			break;
		case 107:
			mapBackgroundResId = R.drawable.fond_paris_a86;
			mapTypelabel.setText(currentMapTypeString + " Paris & A86");
			currentMapZoom = 2;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_Paris_A86.gif";
			hideDirectionButtons();
			goTopRightButton.setVisibility(View.VISIBLE);
			goBottomRightButton.setVisibility(View.VISIBLE);
			goTopLeftButton.setVisibility(View.VISIBLE);
			goBottomLeftButton.setVisibility(View.VISIBLE);
			break;
		case 108:
			mapBackgroundResId = R.drawable.fond_ne_a1_a3_a86_n2;
			mapTypelabel.setText(currentMapTypeString
					+ " Nord Est A1 / A3 / A86 / N2");
			currentMapZoom = 3;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_NE_A1_A3_A86_N2.gif";
			hideDirectionButtons();
			goLeftButton.setVisibility(View.VISIBLE);
			goBottomButton.setVisibility(View.VISIBLE);
			goBottomLeftButton.setVisibility(View.VISIBLE);
			break;
		case 109:
			mapBackgroundResId = R.drawable.fond_ne_a3_a4_a86;
			mapTypelabel.setText(currentMapTypeString
					+ " Nord Est A3 / A4 / A86");
			currentMapZoom = 3;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_NE_A3_A4_A86.gif";
			hideDirectionButtons();
			goLeftButton.setVisibility(View.VISIBLE);
			goTopButton.setVisibility(View.VISIBLE);
			goBottomButton.setVisibility(View.VISIBLE);
			break;
		case 110:
			mapBackgroundResId = R.drawable.fond_no_a13_a86;
			mapTypelabel.setText(currentMapTypeString
					+ " Nord Ouest A13 / A86");
			currentMapZoom = 3;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_NO_A13_A86.gif";
			hideDirectionButtons();
			goRightButton.setVisibility(View.VISIBLE);
			goTopButton.setVisibility(View.VISIBLE);
			goBottomButton.setVisibility(View.VISIBLE);
			break;
		case 111:
			mapBackgroundResId = R.drawable.fond_no_a86_a14_a1;
			mapTypelabel.setText(currentMapTypeString
					+ " Nord Ouest A86 / A14 / A1");
			currentMapZoom = 3;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_NO_A86_A14_A1.gif";
			hideDirectionButtons();
			goRightButton.setVisibility(View.VISIBLE);
			goBottomButton.setVisibility(View.VISIBLE);
			goBottomRightButton.setVisibility(View.VISIBLE);
			break;
		case 112:
			mapBackgroundResId = R.drawable.fond_se_a6_a86_a4_a406;
			mapTypelabel.setText(currentMapTypeString
					+ " Sud Est A6 / A86 / A4 / A406");
			currentMapZoom = 3;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_SE_A6_A86_A4_A406.gif";
			hideDirectionButtons();
			goLeftButton.setVisibility(View.VISIBLE);
			goTopButton.setVisibility(View.VISIBLE);
			goTopLeftButton.setVisibility(View.VISIBLE);
			break;
		case 113:
			mapBackgroundResId = R.drawable.fond_so_n118_a86_a6_a106;
			mapTypelabel.setText(currentMapTypeString
					+ " Sud Ouest N118 / A86 / A6 / A106");
			currentMapZoom = 3;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_SO_N118_A86_A6_A106.gif";
			hideDirectionButtons();
			goRightButton.setVisibility(View.VISIBLE);
			goTopButton.setVisibility(View.VISIBLE);
			goTopRightButton.setVisibility(View.VISIBLE);
			break;
		case 114:
			mapBackgroundResId = R.drawable.fond_paris_bp;
			mapTypelabel.setText(currentMapTypeString
					+ " Paris & Boulevard Périphérique");
			currentMapZoom = 3;
			liveMapUrl = Config.MAP_URL
					+ getMapTypeValue() + "_Paris_BP.gif";
			hideDirectionButtons();
			goRightButton.setVisibility(View.VISIBLE);
			goLeftButton.setVisibility(View.VISIBLE);
			goTopRightButton.setVisibility(View.VISIBLE);
			goBottomRightButton.setVisibility(View.VISIBLE);
			goTopLeftButton.setVisibility(View.VISIBLE);
			goBottomLeftButton.setVisibility(View.VISIBLE);
			break;

		// An id outside 101 to 114 keeps the background, URL, zoom and arrows left by the previous
		// map.
		default:
			break;
		}
		Log.d(LOG_TAG, "liveMapUrl=" + liveMapUrl);
	}

	/**
	 * Uses INVISIBLE rather than GONE so the arrows keep their layout space. setupIDFMaps calls it
	 * first and then shows again the arrows each map needs.
	 */
	private void hideDirectionButtons() {
		goRightButton.setVisibility(View.INVISIBLE);
		goLeftButton.setVisibility(View.INVISIBLE);
		goTopButton.setVisibility(View.INVISIBLE);
		goBottomButton.setVisibility(View.INVISIBLE);
		goTopRightButton.setVisibility(View.INVISIBLE);
		goBottomRightButton.setVisibility(View.INVISIBLE);
		goTopLeftButton.setVisibility(View.INVISIBLE);
		goBottomLeftButton.setVisibility(View.INVISIBLE);

	}
	
	/**
	 * Hide all zoom buttons for regions
	 */
	private void hideZoomButtons() {
		Log.d(LOG_TAG, "hideZoomButtons()");
		zoomLessButton.setVisibility(View.GONE);
		hideLevel1Buttons();
		hideLevel2Buttons();
		hideLevel3Buttons();
	}

	/**
	 * Dispatches by reference comparison. The level-3 branches and zoomToLevel2 only save a new id
	 * and rely on the updateMaps call at the end. That trailing call also runs after branches
	 * whose handler already redrew.
	 */
	@Override
	public void onClick(View view) {
		if (view == zoomLessButton) {
			zoomLessExec();
		} else if (view == goTopButton) {
			clicGoTop();
		} else if (view == goTopRightButton) {
			clicGoTopRight();
		} else if (view == goRightButton) {
			clicGoRight();
		} else if (view == goBottomRightButton) {
			clicGoBottomRight();
		} else if (view == goBottomButton) {
			clicGoBottom();
		} else if (view == goBottomLeftButton) {
			clicGoBottomLeft();
		} else if (view == goLeftButton) {
			clicGoLeft();
		} else if (view == goTopLeftButton) {
			clicGoTopLeft();
		} else if (view == level1ZoomButton) {
			zoomToLevel2();
		} else if (view == level2NeZoomButton) {
			clicNordEst();
		} else if (view == level2SeZoomButton) {
			clicSudEst();
		} else if (view == level2SoZoomButton) {
			clicSudOuest();
		} else if (view == level2NoZoomButton) {
			clicNordOuest();
		} else if (view == level2CenterZoomButton) {
			clicCenter();
		} else if (view == level3Ne2ZoomButton) {
			// Each id is the map the button stands for: the east button opens 109, west 110,
			// centre 114, and the four corner buttons open 108, 112, 113 and 111.
			currentMapId = 108;
			SettingsService.saveIdfMapId(""+currentMapId);
		} else if (view == level3Se2ZoomButton) {
			currentMapId = 112;
			SettingsService.saveIdfMapId(""+currentMapId);
		} else if (view == level3So2ZoomButton) {
			currentMapId = 113;
			SettingsService.saveIdfMapId(""+currentMapId);
		} else if (view == level3No2ZoomButton) {
			currentMapId = 111;
			SettingsService.saveIdfMapId(""+currentMapId);
		} else if (view == level3EZoomButton) {
			currentMapId = 109;
			SettingsService.saveIdfMapId(""+currentMapId);
		} else if (view == level3OZoomButton) {
			currentMapId = 110;
			SettingsService.saveIdfMapId(""+currentMapId);
		} else if (view == level3CZoomButton) {
			currentMapId = 114;
			SettingsService.saveIdfMapId(""+currentMapId);
		}
		
		updateMaps();
	}

	/**
	 * Reads the saved id and replaces it with its parent: level-3 maps go to centre 107, level-2
	 * maps to 102, 102 to 101, and 101 stays. Example: 112 becomes 107 and zoom 3 becomes 2. The
	 * clamp keeps the zoom at 0 when already on 101, and setupIDFMaps then reassigns it from the
	 * id anyway.
	 */
	private void zoomLessExec() {
		Log.d(LOG_TAG, "zoomLessExec.start");
		if (!updateInProgress) {
			needUpdateMap = true;
			currentMapId = SettingsService.getIdfMapId();
			
			switch (currentMapId) {
			case 101:
				currentMapId = 101;
				this.needUpdateMap = false;
				break;
			case 102:
				currentMapId = 101;
				break;
			case 103:
				currentMapId = 102;
				break;
			case 104:
				currentMapId = 102;
				break;
			case 105:
				currentMapId = 102;
				break;
			case 106:
				currentMapId = 102;
				break;
			case 107:
				currentMapId = 102;
				break;
			case 108:
				currentMapId = 107;
				break;
			case 109:
				currentMapId = 107;
				break;
			case 110:
				currentMapId = 107;
				break;
			case 111:
				currentMapId = 107;
				break;
			case 112:
				currentMapId = 107;
				break;
			case 113:
				currentMapId = 107;
				break;
			case 114:
				currentMapId = 107;
				break;
			default:
				break;
			}

			currentMapZoom -= 1;
			if (currentMapZoom < 0) {
				currentMapZoom = 0;
			}
			SettingsService.saveIdfMapId(""+currentMapId);
			updateMaps();
		}
	}

	/**
	 * Moves to a child map: 101 to 102, 102 to 107, and every level-2 map to 114; other ids stay.
	 * It saves the id but does not redraw, so the caller must.
	 */
	private void zoomMoreExec() {
		Log.d(LOG_TAG, "iTraficViewController.zoomMoreExec.start");
		if (!updateInProgress) {
			needUpdateMap = true;

			switch (currentMapId) {
			case 101:
				currentMapId = 102;
				break;
			case 102:
				currentMapId = 107;
				break;
			case 103:
				currentMapId = 114;
				break;
			case 104:
				currentMapId = 114;
				break;
			case 105:
				currentMapId = 114;
				break;
			case 106:
				currentMapId = 114;
				break;
			case 107:
				currentMapId = 114;
				break;
			default:
				break;
			}

			currentMapZoom += 1;
			if (currentMapZoom < 0) {
				currentMapZoom = 0;
			}
			SettingsService.saveIdfMapId(""+currentMapId);
		}
	}

	/**
	 * Jumps to map 102 from any id. The redraw comes from the updateMaps call at the end of
	 * onClick.
	 */
	private void zoomToLevel2() {
		Log.d(LOG_TAG, "iTraficViewController.zoomMoreExec.start");
		if (!updateInProgress) {

			currentMapId = 102;

			currentMapZoom += 1;
			if (currentMapZoom < 0) {
				currentMapZoom = 0;
			}
			SettingsService.saveIdfMapId(""+currentMapId);
		}
	}

	/**
	 * Moves one map right within the same level, for example 103 to 104 at level 2, or 110 to 114
	 * to 109 at level 3. From a map with no right neighbour the id is unchanged but is still saved
	 * and redrawn.
	 */
	private void clicGoRight() {
		Log.d(LOG_TAG, "iTraficViewController.clicGoRight.start");
		if (!updateInProgress) {
					Log.d(LOG_TAG, "iTraficViewController.clicRightTopCorner.start");
					switch (currentMapId) {
					case 103:
						currentMapId = 104;
						break;
					case 105:
						currentMapId = 106;
						break;
					case 110:
						currentMapId = 114;
						break;
					case 111:
						currentMapId = 108;
						break;
					case 113:
						currentMapId = 112;
						break;
					case 114:
						currentMapId = 109;
						break;
					default:
						break;
					}
					SettingsService.saveIdfMapId(""+currentMapId);
					updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicGoRight.stop");

		}
	}

	/**
	 * Inverse of clicGoRight: each pair is one of its pairs reversed, so 114 goes back to 110 and
	 * 104 back to 103.
	 */
	private void clicGoLeft() {
		Log.d(LOG_TAG, "iTraficViewController.clicGoLeft.start");
		if (!updateInProgress) {
					Log.d(LOG_TAG, "iTraficViewController.clicRightTopCorner.start");
					switch (currentMapId) {
					case 104:
						currentMapId = 103;
						break;
					case 106:
						currentMapId = 105;
						break;
					case 108:
						currentMapId = 111;
						break;
					case 109:
						currentMapId = 114;
						break;
					case 112:
						currentMapId = 113;
						break;
					case 114:
						currentMapId = 110;
						break;
					default:
						break;
					}
					SettingsService.saveIdfMapId(""+currentMapId);
					updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicGoLeft.stop");

		}
	}

	/**
	 * Moves up: at level 2 from the southern quadrants to the northern ones (105 to 103, 106 to
	 * 104); at level 3 along the side columns, for example 113 to 110 to 111.
	 */
	private void clicGoTop() {
		Log.d(LOG_TAG, "iTraficViewController.clicGoTop.start");
		if (!updateInProgress) {
					Log.d(LOG_TAG, "iTraficViewController.clicRightTopCorner.start");
					switch (currentMapId) {
					case 105:
						currentMapId = 103;
						break;
					case 106:
						currentMapId = 104;
						break;
					case 109:
						currentMapId = 108;
						break;
					case 110:
						currentMapId = 111;
						break;
					case 112:
						currentMapId = 109;
						break;
					case 113:
						currentMapId = 110;
						break;
					default:
						break;
					}
					SettingsService.saveIdfMapId(""+currentMapId);
					updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicGoTop.stop");

		}
	}

	/**
	 * Inverse of clicGoTop: each pair is one of its pairs reversed, for example 111 to 110 to 113.
	 */
	private void clicGoBottom() {
		Log.d(LOG_TAG, "iTraficViewController.clicGoBottom.start");
		if (!updateInProgress) {
					Log.d(LOG_TAG, "iTraficViewController.clicRightTopCorner.start");
					switch (currentMapId) {
					case 103:
						currentMapId = 105;
						break;
					case 104:
						currentMapId = 106;
						break;
					case 108:
						currentMapId = 109;
						break;
					case 109:
						currentMapId = 112;
						break;
					case 110:
						currentMapId = 113;
						break;
					case 111:
						currentMapId = 110;
						break;
					default:
						break;
					}
					SettingsService.saveIdfMapId(""+currentMapId);
					updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicGoBottom.stop");

		}
	}

	/**
	 * Diagonal moves pass through the centre map: at level 2, 105 to 107 to 104; at level 3, 113
	 * to 114 to 108.
	 */
	private void clicGoTopRight() {
		Log.d(LOG_TAG, "iTraficViewController.clicGoTopRight.start");
		if (!updateInProgress) {
					Log.d(LOG_TAG, "iTraficViewController.clicRightTopCorner.start");
					switch (currentMapId) {
					case 105:
						currentMapId = 107;
						break;
					case 107:
						currentMapId = 104;
						break;
					case 113:
						currentMapId = 114;
						break;
					case 114:
						currentMapId = 108;
						break;
					default:
						break;
					}
					SettingsService.saveIdfMapId(""+currentMapId);
					updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicGoTopRight.stop");

		}
	}

	/**
	 * Same pattern towards the lower right: 103 to 107 to 106, and 111 to 114 to 112.
	 */
	private void clicGoBottomRight() {
		Log.d(LOG_TAG, "iTraficViewController.clicGoBottomRight.start");
		if (!updateInProgress) {
					Log.d(LOG_TAG, "iTraficViewController.clicRightTopCorner.start");
					switch (currentMapId) {
					case 103:
						currentMapId = 107;
						break;
					case 107:
						currentMapId = 106;
						break;
					case 111:
						currentMapId = 114;
						break;
					case 114:
						currentMapId = 112;
						break;
					default:
						break;
					}
					SettingsService.saveIdfMapId(""+currentMapId);
					updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicGoBottomRight.stop");

		}
	}

	/**
	 * Same pattern towards the upper left: 106 to 107 to 103, and 112 to 114 to 111.
	 */
	private void clicGoTopLeft() {
		Log.d(LOG_TAG, "iTraficViewController.clicGoTopLeft.start");
		if (!updateInProgress) {
					Log.d(LOG_TAG, "iTraficViewController.clicRightTopCorner.start");
					switch (currentMapId) {
					case 106:
						currentMapId = 107;
						break;
					case 107:
						currentMapId = 103;
						break;
					case 112:
						currentMapId = 114;
						break;
					case 114:
						currentMapId = 111;
						break;
					default:
						break;
					}
					SettingsService.saveIdfMapId(""+currentMapId);
					updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicGoTopLeft.stop");

		}
	}

	/**
	 * Same pattern towards the lower left: 104 to 107 to 105, and 108 to 114 to 113.
	 */
	private void clicGoBottomLeft() {
		Log.d(LOG_TAG, "iTraficViewController.clicGoBottomLeft.start");
		if (!updateInProgress) {
					Log.d(LOG_TAG, "iTraficViewController.clicRightTopCorner.start");
					switch (currentMapId) {
					case 104:
						currentMapId = 107;
						break;
					case 107:
						currentMapId = 105;
						break;
					case 108:
						currentMapId = 114;
						break;
					case 114:
						currentMapId = 113;
						break;
					default:
						break;
					}
					SettingsService.saveIdfMapId(""+currentMapId);
					updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicGoBottomLeft.stop");

		}
	}

	private void changeMapType() {
		Log.d(LOG_TAG, "iTraficViewController.changeMapType.start");
		Log.d(LOG_TAG, "iTraficViewController.changeMapType.stop");

	}

	/**
	 * Shows the zoom buttons for currentMapZoom, which setupIDFMaps set just before, and labels
	 * the zoom as level plus one (zoom 2 shows x3). At zoom 2 the level-3 buttons appear only on
	 * centre map 107; other ids at that zoom leave them as they were. A zoom outside 0 to 3
	 * changes nothing.
	 */
	private void showHideButtons() {
		Log.d(LOG_TAG, "iTraficViewController.showHideButtons.start.currentMapZoom:"
				+ currentMapZoom);
		switch (currentMapZoom) {
		case 0:
			zoomLabel.setText("Zoom : x1");
			// INVISIBLE keeps the button's space at the outermost level, whereas hideZoomButtons
			// removes it with GONE for regional maps.
			zoomLessButton.setVisibility(View.INVISIBLE);
			showLevel1Buttons();
			hideLevel2Buttons();
			hideLevel3Buttons();
			hideLevel4Buttons();
			break;
		case 1:
			hideLevel1Buttons();
			showLevel2Buttons();
			hideLevel3Buttons();
			hideLevel4Buttons();
			zoomLabel.setText("Zoom : x2");
			zoomLessButton.setVisibility(View.VISIBLE);

			break;
		case 2:
			hideLevel1Buttons();
			hideLevel2Buttons();
			hideLevel4Buttons();
			zoomLabel.setText("Zoom : x3");
			switch (currentMapId) {
			case 103:
			case 104:
			case 105:
			case 106:
				hideLevel3Buttons();
				break;
			case 107:
				showLevel3Buttons();
				break;
			}
			zoomLessButton.setVisibility(View.VISIBLE);
			break;
		case 3:
			hideLevel1Buttons();
			hideLevel2Buttons();
			hideLevel3Buttons();
			showLevel4Buttons();
			zoomLabel.setText("Zoom : x4");
			zoomLessButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		int currentRegionId = SettingsService.getRegionId();
		Log.d(LOG_TAG, "iTraficViewController.updateMaps.currentRegionId:"
				+ currentRegionId);

		Log.d(LOG_TAG, "iTraficViewController.showHideButtons.stop");

	}

	/**
	 * The level-button helpers use GONE, so hidden zoom buttons take no layout space.
	 */
	private void hideLevel1Buttons() {
		level1ZoomButton.setVisibility(View.GONE);
	}

	private void showLevel1Buttons() {
		level1ZoomButton.setVisibility(View.VISIBLE);
	}

	private void hideLevel2Buttons() {
		level2NeZoomButton.setVisibility(View.GONE);
		level2SeZoomButton.setVisibility(View.GONE);
		level2SoZoomButton.setVisibility(View.GONE);
		level2NoZoomButton.setVisibility(View.GONE);
		level2CenterZoomButton.setVisibility(View.GONE);
	}

	private void showLevel2Buttons() {
		level2NeZoomButton.setVisibility(View.VISIBLE);
		level2SeZoomButton.setVisibility(View.VISIBLE);
		level2SoZoomButton.setVisibility(View.VISIBLE);
		level2NoZoomButton.setVisibility(View.VISIBLE);
		level2CenterZoomButton.setVisibility(View.VISIBLE);
	}

	private void hideLevel3Buttons() {
		level3Ne2ZoomButton.setVisibility(View.GONE);
		level3Se2ZoomButton.setVisibility(View.GONE);
		level3So2ZoomButton.setVisibility(View.GONE);
		level3No2ZoomButton.setVisibility(View.GONE);
		level3OZoomButton.setVisibility(View.GONE);
		level3EZoomButton.setVisibility(View.GONE);
		level3CZoomButton.setVisibility(View.GONE);
	}

	private void showLevel3Buttons() {
		level3Ne2ZoomButton.setVisibility(View.VISIBLE);
		level3Se2ZoomButton.setVisibility(View.VISIBLE);
		level3So2ZoomButton.setVisibility(View.VISIBLE);
		level3No2ZoomButton.setVisibility(View.VISIBLE);
		level3OZoomButton.setVisibility(View.VISIBLE);
		level3EZoomButton.setVisibility(View.VISIBLE);
		level3CZoomButton.setVisibility(View.VISIBLE);
	}

	private void hideLevel4Buttons() {
	}

	private void showLevel4Buttons() {
	}

	/**
	 * Called from the level-2 buttons shown on map 102 and opens quadrant 103. The zoom increment
	 * is overridden by the fixed zoom setupIDFMaps assigns to 103. The next three handlers do the
	 * same for 104, 105 and 106.
	 */
	private void clicNordOuest() {
		Log.d(LOG_TAG, "iTraficViewController.clicNordOuest.start");
		if (!updateInProgress) {
			currentMapId = 103;
			currentMapZoom += 1;

			SettingsService.saveIdfMapId(currentMapId);
			updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicNordOuest.stop");

		}
	}

	private void clicNordEst() {
		Log.d(LOG_TAG, "iTraficViewController.clicNordEst.start");
		if (!updateInProgress) {
			currentMapId = 104;
			currentMapZoom += 1;

			SettingsService.saveIdfMapId(currentMapId);
			updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicNordEst.stop");

		}
	}

	private void clicSudOuest() {
		Log.d(LOG_TAG, "iTraficViewController.clicSudOuest.start");
		if (!updateInProgress) {
			currentMapId = 105;
			currentMapZoom += 1;

			SettingsService.saveIdfMapId(currentMapId);
			updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicSudOuest.stop");

		}
	}

	private void clicSudEst() {
		Log.d(LOG_TAG, "iTraficViewController.clicSudEst.start");
		if (!updateInProgress) {
			currentMapId = 106;
			currentMapZoom += 1;

			SettingsService.saveIdfMapId(currentMapId);
			updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicSudEst.stop");

		}
	}

	/**
	 * From 102 it opens centre map 107; pressed while already on 107 it goes one level deeper, to
	 * 114.
	 */
	private void clicCenter() {
		Log.d(LOG_TAG, "iTraficViewController.clicCenter.start");
		if (!updateInProgress) {
			if (currentMapId == 107) {
				currentMapId = 114;
				currentMapZoom += 1;
			} else {
				currentMapId = 107;
			}
			SettingsService.saveIdfMapId(currentMapId);
			updateMaps();
			Log.d(LOG_TAG, "iTraficViewController.clicCenter.stop");

		}
	}

	/**
	 * Only the settings request triggers a redraw; other request codes do nothing beyond the
	 * superclass call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// RESULT_SETTINGS redraws the map on return, so values read from SettingsService are
		// applied again.
		case RESULT_SETTINGS:
			updateMaps();
			break;
		default:
			break;
		}
	}

	/**
	 * Downloads the traffic and event images on a worker thread and puts them into the overlay
	 * views on the UI thread. Its URL fields are initialised from the activity's fields when it is
	 * constructed, on the UI thread.
	 */
	class UpdateLayersTask extends AsyncTask<Void, Void, Void> {
		
		private BusinessException mException = null;
		private Bitmap traficBitmap;
		private Bitmap eventBitmap;
		private String mTraficUrl = liveMapUrl;
		private String mEventUrl = liveMapEventUrl;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Downloads the traffic image first. If that throws, the event image is not attempted, and
		 * the exception is kept for onPostExecute because views must not be touched on this
		 * thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (mTraficUrl != null) {
					traficBitmap = download(mTraficUrl);
				}
				if (mEventUrl != null) {
					eventBitmap = download(mEventUrl);
				}
			} catch (BusinessException e) {
				this.mException = e;
			}
			return null;
		}

		/**
		 * Runs on the UI thread. A failure updates neither layer, not even one already downloaded,
		 * and passes the exception to the activity's handler. A null bitmap leaves its layer on
		 * the blank drawable.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (mException == null) {
				if (traficBitmap != null) {
					mMapTraficLayer.setImageBitmap(traficBitmap);
				}
				if (eventBitmap != null) {
					mMapEventLayer.setImageBitmap(eventBitmap);
				}
			} else {
				MapActivity.this.handleBusinessException(mException);
			}
		}
		
		/**
		 * Tries up to three times, sleeping one second after each failure including the last, then
		 * throws ERROR_CONNECTION. Because it catches Throwable, a malformed URL or a decoding
		 * error is retried like a network error. A stream BitmapFactory cannot decode returns null
		 * without a retry. Example: if the first two attempts fail and the third succeeds, the
		 * bitmap arrives after about two seconds of sleeping plus the request times.
		 */
		private Bitmap download(String imageUrl) throws BusinessException {
			Log.d(LOG_TAG, "download("+imageUrl+")");
			Bitmap bitmap = null;
			int numAttempts = 3;
			for (int timesTried = 1; timesTried <= numAttempts; timesTried++) {
				try {
					URL url = new URL(imageUrl);
					InputStream in = url.openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					return bitmap;
				} catch (Throwable e) {
					e.printStackTrace();
					Log.w(ImageLoader.class.getSimpleName(),
							"download for " + imageUrl + " failed (attempt "
									+ timesTried + ")");
					try {
						// An interruption only cuts this pause short; the loop goes on to the next
						// attempt.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			throw new BusinessException(BusinessException.ERROR_CONNECTION);
		}
	}

}
