package com.example.lettersschool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.midara.houroufouatachkil.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	PausedExecutorService background = new PausedExecutorService();

	@Before
	public void holdBackground() {
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Starts the app the way the launcher does; its sounds are not loaded yet. */
	MainActivity start() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.midara.houroufouatachkil");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	void load() {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	AlertDialog dialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	int id(String name, String type) {
		return RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(name, type, "com.midara.houroufouatachkil");
	}

	boolean visible(MainActivity activity, int view) {
		return activity.findViewById(view).getVisibility() == View.VISIBLE;
	}

	@Test
	public void startShowsOverlayLoadsEveryClipThenAsksForAnAd() {
		MainActivity activity = start();
		assertTrue(visible(activity, R.id.about) && visible(activity, R.id.aboutprogress)
				&& visible(activity, R.id.aboutloading));
		assertFalse(visible(activity, R.id.aboutClose));
		assertNull(activity.findViewById(R.id.pubButton).getTag());

		load();
		assertFalse(visible(activity, R.id.about) || visible(activity, R.id.aboutprogress)
				|| visible(activity, R.id.aboutloading));
		assertTrue(visible(activity, R.id.aboutClose));
		assertTrue(activity.findViewById(R.id.pubButton).getTag() instanceof AdRequest);
		for (int letter = 0; letter <= 28; letter++) {
			for (int tachkil = 0; tachkil <= 4; tachkil++) {
				int clip = id(String.format("l%02dt%d", letter, tachkil), "raw");
				activity.sayLetterWithTachkil(letter, tachkil);
				assertTrue(clip != 0 && shadowOf(activity.sp).wasResourcePlayed(clip));
			}
		}
	}

	@Test
	public void agreeingStoresTheLicenceAndAdvisesHelpOnce() {
		MainActivity first = start();
		load();
		click(dialog("License"), AlertDialog.BUTTON_POSITIVE);
		click(dialog("Help"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(HelpActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		ShadowAlertDialog.reset();
		start();
		load();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void decliningClosesTheAppAndAsksAgainNextStart() {
		MainActivity activity = start();
		load();
		click(dialog("License"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		start();
		load();
		dialog("License");
	}
}
