/*
 * Checks the three simpler screens on their own. AboutActivity sends its suggestion mail through a
 * chooser, and HelpActivity's content root is a ScrollView with the title bar. Each
 * SettingsActivity choice reaches SettingsService, using MapActivityTest's clickPreference and
 * chooseEntry.
 */
package com.lanridex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.lanridex.R;
import com.lanridex.model.SettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void aboutScreenSendsTheSuggestionEmail() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.about_title), about.getTitle().toString());
		BaseActivityTest.assertTitleBar(about);
		about.findViewById(R.id.button_suggestion).performClick();
		// The suggestion mail is wrapped in a chooser, with the ACTION_SEND intent in
		// EXTRA_INTENT.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Suggestion pour iTrafic Info", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Bonjour,\n\nVoici mes remarques pour am\u00E9liorer l'application:\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void helpScreenOpensWithItsLayoutAndTitleBar() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The first child of android.R.id.content is the root view of the screen's layout.
		assertTrue(((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0) instanceof ScrollView);
		BaseActivityTest.assertTitleBar(help);
	}

	@Test
	public void settingsScreenStoresEachChoiceThroughSettingsService() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Every setting starts at its default in a new test: show-last-map off, the traffic-jam
		// map type and the Paris region.
		assertFalse(SettingsService.isShowLastMap());
		// This preference changes on the click alone, without a dialog.
		MapActivityTest.clickPreference(settings, SettingsService.SHOW_LAST_MAP);
		assertTrue(SettingsService.isShowLastMap());

		assertEquals(SettingsService.MAP_ID_TYPE_BOUCHONS, SettingsService.getMapType());
		MapActivityTest.clickPreference(settings, SettingsService.MAP_TYPE);
		// Entry 0 of the map-type list is the speed map, stored as the value "0".
		MapActivityTest.chooseEntry(0);
		assertEquals(SettingsService.MAP_ID_TYPE_SPEED, SettingsService.getMapType());
		// The list shows and marks the new choice.
		assertEquals("0", ((ListPreference) settings.findPreference(SettingsService.MAP_TYPE)).getValue());

		assertEquals(SettingsService.MAP_REGION_PARISIENNE_ID, SettingsService.getRegionId());
		MapActivityTest.clickPreference(settings, SettingsService.KEY_ID_USER_REGION_ID);
		// Entry 16 of the region list is Toulouse.
		MapActivityTest.chooseEntry(16);
		assertEquals(SettingsService.MAP_TOULOUSE_ID, SettingsService.getRegionId());
	}
}
