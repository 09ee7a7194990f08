/*
 * Drives MapActivity end to end under Robolectric against MapImageServer, which answers the app's
 * own layer URLs through the JVM http proxy. AsyncTasks queue on a paused executor, so each test
 * decides when downloads happen by calling download. After that it reads back the background
 * resource, layer drawables, labels, visible buttons, request log and the values SettingsService
 * keeps. Settings change the way a user changes them: menu, SettingsActivity, a preference click,
 * a list entry, then a result back to the map.
 */
package com.lanridex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanridex.R;
import com.lanridex.model.SettingsService;

import mapserver.MapImageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	private static final String IDF_URL = "http://www.webguideauto.com/images/sytadin/";
	private static final String BORDEAUX_TRAFFIC_URL = "http://www.bison-fute.gouv.fr/asteccli/servlet/clientleger?format=png&source0=cigt_alienor&source1=cir&raster=bordeaux";
	private static final String BORDEAUX_EVENT_URL = "http://www.bison-fute.gouv.fr/astec_acai/publication/cnir/calque_navigation/cn2_bordeaux_map_v01b.gif";
	private static final String A31_EVENT_URL = "http://www.bison-fute.gouv.fr/astec_acai/publication/cnir/calque_navigation/cn2_myrabel_map_v01b.gif";

	/**
	 * Every zoom button; none of them may be visible on a regional map.
	 */
	private static final int[] ZOOM_BUTTONS = { R.id.button_zoom_less, R.id.level1_zoom, R.id.level2_no_zoom,
			R.id.level2_ne_zoom, R.id.level2_so_zoom, R.id.level2_se_zoom, R.id.level2_center_zoom,
			R.id.level3_ne2_zoom, R.id.level3_se2_zoom, R.id.level3_so2_zoom, R.id.level3_no2_zoom,
			R.id.level3_o_zoom, R.id.level3_e_zoom, R.id.level3_c_zoom };
	/**
	 * The eight direction arrows; like the zoom buttons, all are hidden on regional maps.
	 */
	private static final int[] ARROWS = { R.id.fleche_haut, R.id.fleche_bas, R.id.fleche_gauche, R.id.fleche_droite,
			R.id.fleche_haut_gauche, R.id.fleche_haut_droite, R.id.fleche_bas_gauche, R.id.fleche_bas_droite };

	/** Each IDF map, 101 to 114: background, layer name and label as setupIDFMaps gives them. */
	private static final Object[][] IDF_MAPS = {
			{ R.drawable.fond_totale, "TOTALE", "Région parisienne" },
			{ R.drawable.fond_idf, "IDF", "Ile de France" },
			{ R.drawable.fond_emprise_no, "Emprise_NO", "Paris & Nord Ouest" },
			{ R.drawable.fond_emprise_ne, "Emprise_NE", "Paris & Nord Est" },
			{ R.drawable.fond_emprise_so, "Emprise_SO", "Paris & Sud Ouest" },
			{ R.drawable.fond_emprise_se, "Emprise_SE", "Paris & Sud Est" },
			{ R.drawable.fond_paris_a86, "Paris_A86", "Paris & A86" },
			{ R.drawable.fond_ne_a1_a3_a86_n2, "NE_A1_A3_A86_N2", "Nord Est A1 / A3 / A86 / N2" },
			{ R.drawable.fond_ne_a3_a4_a86, "NE_A3_A4_A86", "Nord Est A3 / A4 / A86" },
			{ R.drawable.fond_no_a13_a86, "NO_A13_A86", "Nord Ouest A13 / A86" },
			{ R.drawable.fond_no_a86_a14_a1, "NO_A86_A14_A1", "Nord Ouest A86 / A14 / A1" },
			{ R.drawable.fond_se_a6_a86_a4_a406, "SE_A6_A86_A4_A406", "Sud Est A6 / A86 / A4 / A406" },
			{ R.drawable.fond_so_n118_a86_a6_a106, "SO_N118_A86_A6_A106", "Sud Ouest N118 / A86 / A6 / A106" },
			{ R.drawable.fond_paris_bp, "Paris_BP", "Paris & Boulevard Périphérique" } };

	private MapImageServer mServer;
	private PausedExecutorService mExecutor;

	@Before
	public void setUp() throws IOException {
		// The server starts before any activity so the proxy properties are in place before the
		// first download.
		mServer = MapImageServer.start();
		mExecutor = new PausedExecutorService();
		// AsyncTasks from here on wait in mExecutor until download runs them.
		ShadowPausedAsyncTask.overrideExecutor(mExecutor);
	}

	@After
	public void tearDown() {
		// Queued tasks are dropped and the proxy properties cleared, so nothing leaks into the
		// next test.
		mExecutor.shutdownNow();
		mServer.stop();
	}

	/** Starts the app as the launcher does, from the manifest's MAIN / LAUNCHER activity. */
	static ActivityController<MapActivity> launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lanridex");
		// Fails if the manifest's launcher activity is not MapActivity.
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MapActivity.class, intent).setup();
	}

	/** Lets the layer downloads run, then their results land on the UI thread. */
	private void download() {
		// The order matters: background work runs first, then the main looper delivers the results
		// it posted to the UI.
		mExecutor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the settings from the menu, picks an entry of a preference, and comes back. */
	private void chooseSetting(MapActivity map, String key, int entry) {
		shadowOf(map).clickMenuItem(R.id.menu_config);
		Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		clickPreference(settings, key);
		if (entry >= 0) {
			chooseEntry(entry);
		}
		settings.finish();
		// The map gets RESULT_CANCELED with no data, and the tests still expect the new setting on
		// screen. So the map reacts to returning from settings, not to the result code.
		shadowOf(map).receiveResult(intent, Activity.RESULT_CANCELED, null);
		download();
	}

	static void clickPreference(SettingsActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		ListAdapter adapter = settings.getListView().getAdapter();
		// The preference is located by identity among the adapter's items, and its position serves
		// as both position and id of the click.
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.getItem(position) == preference) {
				settings.getListView().performItemClick(null, position, position);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry in the list preference's dialog, which closes it. */
	static void chooseEntry(int entry) {
		// Clicks the entry at that index in the most recent dialog, then lets the change reach the
		// listeners.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static int resourceOf(Activity activity, int id) {
		// Gives the resource id the ImageView's drawable was created from, so backgrounds and the
		// empty layer compare as R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** True when the layer shows an image from the stand-in rather than the empty drawable. */
	private static boolean layerShown(Activity activity, int id) {
		Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
		// MapImageServer draws every image WIDTH pixels wide, so a bitmap of that width means a
		// downloaded layer is on screen.
		return drawable instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap().getWidth() == MapImageServer.WIDTH;
	}

	private String lastRequest() {
		List<String> requests = mServer.getRequests();
		return requests.get(requests.size() - 1);
	}

	private void assertIdfMap(MapActivity map, int mapId, String type, String label) {
		// Map ids start at 101. For example, 107 gives index 6: fond_paris_a86 and layer name
		// Paris_A86.
		Object[] expected = IDF_MAPS[mapId - 101];
		// Zoom by map id: 101 gives 0, 102 gives 1, 103 to 107 give 2, and 108 to 114 give 3. The
		// label adds one, so map 107 shows "Zoom : x3".
		int zoom = mapId == 101 ? 0 : mapId == 102 ? 1 : mapId <= 107 ? 2 : 3;
		assertEquals("map " + mapId, expected[0], resourceOf(map, R.id.map_background));
		// For example, map 102 with type segment requests segment_IDF.gif under IDF_URL.
		assertEquals(IDF_URL + type + "_" + expected[1] + ".gif", lastRequest());
		assertTrue(layerShown(map, R.id.map_trafic_layer));
		// IDF maps have no event layer, so it keeps the empty drawable.
		assertEquals(R.drawable.empty, resourceOf(map, R.id.map_event_layer));
		assertEquals(label + " " + expected[2], text(map, R.id.map_type_label));
		assertEquals("Zoom : x" + (zoom + 1), text(map, R.id.zoom_label));
		// Only the button that zooms in from the current level may be visible. level1_zoom shows
		// on map 101 only, level2_center_zoom on 102 only, and level3_c_zoom on 107 only.
		assertEquals(zoom == 0, shown(map, R.id.level1_zoom));
		assertEquals(zoom == 1, shown(map, R.id.level2_center_zoom));
		assertEquals(mapId == 107, shown(map, R.id.level3_c_zoom));
		// The map id, user map id and zoom are stored in SettingsService on each change, not only
		// shown.
		assertEquals(mapId, SettingsService.getIdfMapId());
		assertEquals(mapId, SettingsService.getUserMapId());
		assertEquals(zoom, SettingsService.getZoomLevel());
	}

	@Test
	public void startShowsTheDefaultIdfMapWithTitleBarAndKeepsTheScreenOn() {
		ActivityController<MapActivity> controller = launch();
		MapActivity map = controller.get();
		BaseActivityTest.assertTitleBar(map);
		// The layers come off the UI thread: nothing is shown before the download has run.
		assertEquals(R.drawable.empty, resourceOf(map, R.id.map_trafic_layer));
		download();
		// The default is map 102 in region 1.
		assertIdfMap(map, 102, "segment", "Carte des bouchons");
		for (int id : new int[] { R.id.level2_no_zoom, R.id.level2_ne_zoom, R.id.level2_so_zoom, R.id.level2_se_zoom }) {
			assertTrue(shown(map, id));
		}
		assertEquals(1, SettingsService.getRegionId());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock is held while the screen is resumed and released on pause.
		assertTrue(wakeLock.isHeld());
		controller.pause();
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void buttonsAndArrowsMoveBetweenTheIdfMaps() {
		MapActivity map = launch().get();
		download();
		// Each pair is a control to click and the map it must lead to. The arrows move between
		// neighbouring maps of the same level; for example, fleche_droite from 103 gives 104 and
		// fleche_bas from 104 gives 106.
		int[][] walk = { { R.id.button_zoom_less, 101 }, { R.id.level1_zoom, 102 }, { R.id.level2_no_zoom, 103 },
				{ R.id.fleche_droite, 104 }, { R.id.fleche_bas, 106 }, { R.id.fleche_gauche, 105 },
				{ R.id.fleche_haut, 103 }, { R.id.fleche_bas_droite, 107 }, { R.id.fleche_haut_droite, 104 },
				{ R.id.fleche_bas_gauche, 107 }, { R.id.fleche_haut_gauche, 103 }, { R.id.button_zoom_less, 102 },
				{ R.id.level2_ne_zoom, 104 }, { R.id.button_zoom_less, 102 }, { R.id.level2_so_zoom, 105 },
				{ R.id.button_zoom_less, 102 }, { R.id.level2_se_zoom, 106 }, { R.id.fleche_haut_gauche, 107 },
				{ R.id.level3_ne2_zoom, 108 }, { R.id.button_zoom_less, 107 }, { R.id.level3_se2_zoom, 112 },
				{ R.id.button_zoom_less, 107 }, { R.id.level3_so2_zoom, 113 }, { R.id.button_zoom_less, 107 },
				{ R.id.level3_no2_zoom, 111 }, { R.id.button_zoom_less, 107 }, { R.id.level3_o_zoom, 110 },
				{ R.id.button_zoom_less, 107 }, { R.id.level3_e_zoom, 109 }, { R.id.button_zoom_less, 107 },
				{ R.id.level3_c_zoom, 114 }, { R.id.fleche_gauche, 110 }, { R.id.fleche_haut, 111 },
				{ R.id.fleche_bas, 110 }, { R.id.fleche_bas, 113 }, { R.id.fleche_droite, 112 },
				{ R.id.fleche_haut_gauche, 114 }, { R.id.fleche_bas_gauche, 113 }, { R.id.fleche_haut_droite, 114 },
				{ R.id.fleche_haut_droite, 108 }, { R.id.fleche_bas_gauche, 114 }, { R.id.fleche_bas_droite, 112 },
				{ R.id.fleche_haut, 109 }, { R.id.fleche_gauche, 114 }, { R.id.fleche_droite, 109 },
				{ R.id.fleche_haut, 108 }, { R.id.fleche_gauche, 111 }, { R.id.fleche_bas_droite, 114 },
				{ R.id.button_zoom_less, 107 }, { R.id.button_zoom_less, 102 }, { R.id.level2_center_zoom, 107 } };
		for (int[] step : walk) {
			// The control must be visible before the click, so the walk also checks which buttons
			// each map offers.
			assertTrue("button for map " + step[1], shown(map, step[0]));
			map.findViewById(step[0]).performClick();
			download();
			assertIdfMap(map, step[1], "segment", "Carte des bouchons");
		}
	}

	@Test
	public void regionalMapShowsBothLayersAndTheIdfMapNoneOfItsEventLayer() {
		MapActivity map = launch().get();
		download();
		// Region entry 4 is Bordeaux. Its traffic layer is requested first and its event layer
		// last.
		chooseSetting(map, SettingsService.KEY_ID_USER_REGION_ID, 4);
		assertEquals(R.drawable.bordeaux_bg, resourceOf(map, R.id.map_background));
		assertTrue(mServer.getRequests().contains(BORDEAUX_TRAFFIC_URL));
		assertEquals(BORDEAUX_EVENT_URL, lastRequest());
		assertTrue(layerShown(map, R.id.map_trafic_layer));
		assertTrue(layerShown(map, R.id.map_event_layer));
		assertEquals("Carte des bouchons - Bordeaux", text(map, R.id.map_type_label));
		// Regional maps have no zoom, so the label is emptied.
		assertEquals("", text(map, R.id.zoom_label));
		for (int id : ZOOM_BUTTONS) {
			assertFalse(shown(map, id));
		}
		for (int id : ARROWS) {
			assertFalse(shown(map, id));
		}
		// The A31 event layer is its own image, not the traffic layer again.
		chooseSetting(map, SettingsService.KEY_ID_USER_REGION_ID, 2);
		assertEquals(A31_EVENT_URL, lastRequest());

		// Going back to entry 0 costs exactly one request, because the IDF map fetches only its
		// traffic layer and no event layer.
		int before = mServer.getRequests().size();
		chooseSetting(map, SettingsService.KEY_ID_USER_REGION_ID, 0);
		assertEquals(before + 1, mServer.getRequests().size());
		assertIdfMap(map, 102, "segment", "Carte des bouchons");
	}

	@Test
	public void mapTypeChoosesTheSpeedOrTrafficJamLayers() {
		MapActivity map = launch().get();
		download();
		// MAP_TYPE entry 0 is the speed map, whose layers are named arc; entry 1 returns to
		// segment.
		chooseSetting(map, SettingsService.MAP_TYPE, 0);
		assertIdfMap(map, 102, "arc", "Carte des vitesses");
		chooseSetting(map, SettingsService.MAP_TYPE, 1);
		assertIdfMap(map, 102, "segment", "Carte des bouchons");
	}

	@Test
	public void showLastMapStartsOnTheLastMapAndRegion() {
		ActivityController<MapActivity> controller = launch();
		MapActivity map = controller.get();
		download();
		// From the default 102 the centre button leads to 107, the map that must come back after a
		// restart.
		map.findViewById(R.id.level2_center_zoom).performClick();
		download();
		// SHOW_LAST_MAP changes on the click alone; no list dialog opens.
		chooseSetting(map, SettingsService.SHOW_LAST_MAP, -1);
		assertTrue(SettingsService.isShowLastMap());
		// A full teardown and a fresh launch stand for a new start; the saved choices must survive
		// it.
		controller.pause().stop().destroy();

		controller = launch();
		download();
		assertIdfMap(controller.get(), 107, "segment", "Carte des bouchons");
		chooseSetting(controller.get(), SettingsService.KEY_ID_USER_REGION_ID, 4);
		controller.pause().stop().destroy();

		controller = launch();
		download();
		assertEquals("Carte des bouchons - Bordeaux", text(controller.get(), R.id.map_type_label));
		chooseSetting(controller.get(), SettingsService.SHOW_LAST_MAP, -1);
		assertFalse(SettingsService.isShowLastMap());
		controller.pause().stop().destroy();

		controller = launch();
		download();
		// With the option off, a restart ignores the last Bordeaux map and returns to map 102 in
		// region 1.
		assertIdfMap(controller.get(), 102, "segment", "Carte des bouchons");
		assertEquals(1, SettingsService.getRegionId());
	}

	@Test
	public void layerThatFailsThreeTimesBringsTheConnectionErrorDialog() {
		// Every request for segment_IDF now answers 404.
		mServer.withdraw("segment_IDF");
		MapActivity map = launch().get();
		download();
		// Map 102 asks only for segment_IDF, so three requests are three tries of the same URL
		// before the app gives up.
		assertEquals(3, mServer.getRequests().size());
		assertEquals(R.drawable.empty, resourceOf(map, R.id.map_trafic_layer));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(map.getString(R.string.error_connection), shadowOf(dialog).getMessage());
		// The positive button closes the dialog; the looper is idled so the dismissal takes effect
		// before the check.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
