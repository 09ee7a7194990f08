/*
 * Checks behaviour that BaseActivity gives to the screens. This covers the five options-menu
 * entries and the intents they start, and the error dialog chosen from a BusinessException's code.
 * It also covers the generic waiting dialog. MapActivity comes from MapActivityTest.launch with
 * its downloads held back. AboutActivity serves as a plain screen that offers
 * handleBusinessException. assertTitleBar is shared with the other screen tests.
 */
package com.lanridex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanridex.R;
import com.lanridex.model.BusinessException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** The custom title bar, title_bar.xml, shows the application name. */
	static void assertTitleBar(Activity activity) {
		// The search starts at the decor view rather than the content view, so it also covers the
		// title bar area.
		assertTrue(containsText(activity.getWindow().getDecorView(), activity.getString(R.string.app_name)));
	}

	/**
	 * Walks the view tree depth first and stops at the first TextView whose text equals the given
	 * one exactly.
	 */
	private static boolean containsText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (containsText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void optionsMenuOpensEachScreenAndIntent() {
		// The map's layer downloads are held back: this test is about the menu only.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		// Goes through the launcher intent, so the menu under test is the one on the app's first
		// screen.
		MapActivity map = MapActivityTest.launch().get();
		ShadowActivity shadow = shadowOf(map);

		shadow.clickMenuItem(R.id.menu_help);
		// getNextStartedActivity takes intents off in start order, so each click is checked
		// against the intent it started.
		assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		shadow.clickMenuItem(R.id.menu_friend);
		// The tell-a-friend entry wraps its mail in a chooser; the ACTION_SEND intent travels in
		// EXTRA_INTENT.
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Info Trafic gratuit sur Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		shadow.clickMenuItem(R.id.menu_note);
		Intent note = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, note.getAction());
		// The rating entry opens the market page for the app's package through a plain VIEW
		// intent.
		assertEquals("http://market.android.com/details?id=com.lanridex", note.getDataString());

		shadow.clickMenuItem(R.id.menu_about);
		assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		shadow.clickMenuItem(R.id.menu_config);
		// Settings open for a result with request code RESULT_SETTINGS. MapActivityTest answers it
		// through receiveResult.
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(BaseActivity.RESULT_SETTINGS, settings.requestCode);
	}

	@Test
	public void businessExceptionsShowTheirErrorText() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Each row pairs an error code with its expected message. The connection and server-down
		// codes share error_connection, and the unknown-position code falls to the generic error
		// text.
		int[][] cases = { { BusinessException.ERROR_CONNECTION, R.string.error_connection },
				{ BusinessException.ERROR_SERVER_KO, R.string.error_connection },
				{ BusinessException.ERROR_UNKNOWN_POSITION, R.string.error } };
		for (int[] errorCase : cases) {
			activity.handleBusinessException(new BusinessException(errorCase[0]));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// The title is the generic error text whatever the code.
			assertEquals(activity.getString(R.string.error), shadowOf(dialog).getTitle());
			assertEquals(activity.getString(errorCase[1]), shadowOf(dialog).getMessage());
			// Closed with the back key, the next error still shows its own text.
			dialog.onBackPressed();
		}
	}

	@Test
	public void waitingDialogAndUnknownDialogId() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The static factory only builds the dialog; the caller has to show it before its title
		// can be read.
		ProgressDialog waiting = (ProgressDialog) BaseActivity.onCreateDialogGeneric(activity, BaseActivity.DIALOG_WAITING);
		waiting.show();
		assertEquals(activity.getString(R.string.loading), shadowOf(waiting).getTitle());
		assertEquals(activity.getString(R.string.please_wait), shadowOf(waiting).getMessage());
		assertTrue(waiting.isIndeterminate());
		// An id the factory does not know gives null.
		assertNull(BaseActivity.onCreateDialogGeneric(activity, 0));
	}
}
