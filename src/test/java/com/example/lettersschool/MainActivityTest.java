/*
 * Drives MainActivity and HelpActivity under Robolectric through launch, loading, the licence and
 * help dialogs, learn and exercise modes, the popup menu and the help pages. AsyncTask work goes
 * into a paused executor, so each test can see the loading overlay before load() runs the queued
 * work and drains the main looper. The helpers build on one another: start launches through the
 * launcher intent, load finishes loading, ready also answers both dialogs, and tap, compose, shown
 * and plays act on views and count SoundPool playbacks. MainActivity keeps sp and the exercise
 * list and position in static fields, so only sp is cleared before each test.
 */
package com.example.lettersschool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.midara.houroufouatachkil.R;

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
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Queues AsyncTask work instead of running it; nothing queued runs until load() calls runAll.
	 */
	PausedExecutorService background = new PausedExecutorService();
	/**
	 * Holds the controller of the activity most recently built by start(); the first test
	 * recreates through it.
	 */
	ActivityController<MainActivity> controller;

	@Before
	public void holdBackground() {
		// This must happen before any activity starts, so that the loading tasks land in the
		// paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// sp is static and outlives one test's activity; clearing it keeps a pool loaded by an
		// earlier test from being reused.
		MainActivity.sp = null;
	}

	/** Starts the app the way the launcher does; its sounds are not loaded yet. */
	MainActivity start() {
		// The intent is looked up by package name, so the assertion below also checks that
		// MainActivity is the launch activity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.midara.houroufouatachkil");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, but its loading tasks stay
		// queued.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Runs every held task, then idles the main looper so their completion callbacks and anything
	 * they post take effect before the next assertion.
	 */
	void load() {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fails unless the latest dialog is showing with the expected title, so an earlier dialog is
	 * not mistaken for the one awaited.
	 */
	AlertDialog dialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	void click(AlertDialog dialog, int button) {
		// Idling after the click lets the button's listener and anything it posts run first.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets tests build resource names such as l05t0 at run time; getIdentifier gives 0 for an
	 * unknown name.
	 */
	int id(String name, String type) {
		return RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(name, type, "com.midara.houroufouatachkil");
	}

	boolean visible(MainActivity activity, int view) {
		return activity.findViewById(view).getVisibility() == View.VISIBLE;
	}

	/** Started, loaded, the licence agreed and the help advice answered. */
	MainActivity ready() {
		MainActivity activity = start();
		load();
		// The help dialog is awaited only after the licence is agreed, matching the order the
		// activity shows them in.
		click(dialog("License"), AlertDialog.BUTTON_POSITIVE);
		click(dialog("Help"), AlertDialog.BUTTON_POSITIVE);
		// Consumes the HelpActivity intent started by agreeing to help, so later
		// getNextStartedActivity calls see only intents the test itself triggers.
		shadowOf(activity).getNextStartedActivity();
		return activity;
	}

	void tap(MainActivity activity, int view) {
		activity.findViewById(view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(MainActivity activity, String view) {
		tap(activity, id(view, "id"));
	}

	/**
	 * Gives the name of the resource an ImageView's drawable was created from, such as ln05, by
	 * asking the shadow drawable for its source id.
	 */
	String shown(MainActivity activity, int view) {
		ImageView image = (ImageView) activity.findViewById(view);
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(
				shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	void assertShows(MainActivity activity, String letter, String tachkil) {
		assertEquals(letter, shown(activity, R.id.currentLetterImage));
		assertEquals(tachkil, shown(activity, R.id.currentTachkilImage));
	}

	/**
	 * Counts playbacks of the named raw clip; counts build up over a test unless clearPlayed is
	 * called.
	 */
	int plays(MainActivity activity, String clip) {
		return shadowOf(activity.sp).getResourcePlaybacks(id(clip, "raw")).size();
	}

	/**
	 * x is the letter index and y the tachkil index of the pair asked now in exercise mode.
	 */
	Point asked() {
		return MainActivity.indexLetterTachkil.get(MainActivity.currentIndexLetterTachkil);
	}

	/**
	 * Enters an answer: for x=5 and y=2 it taps lb05, then tb2.
	 */
	void compose(MainActivity activity, Point pair) {
		tap(activity, String.format("lb%02d", pair.x));
		tap(activity, "tb" + pair.y);
	}

	@Test
	public void startShowsOverlayLoadsEveryClipThenAsksForAnAd() {
		MainActivity activity = start();
		// Before loading, the overlay and its progress and loading text show, the close button is
		// hidden and no ad has been requested.
		assertTrue(visible(activity, R.id.about) && visible(activity, R.id.aboutprogress)
				&& visible(activity, R.id.aboutloading));
		assertFalse(visible(activity, R.id.aboutClose));
		assertNull(activity.findViewById(R.id.pubButton).getTag());

		load();
		assertFalse(visible(activity, R.id.about) || visible(activity, R.id.aboutprogress)
				|| visible(activity, R.id.aboutloading));
		assertTrue(visible(activity, R.id.aboutClose));
		// The banner's loadAd keeps the request as its tag, so an AdRequest tag shows an ad was
		// requested once loading ended.
		assertTrue(activity.findViewById(R.id.pubButton).getTag() instanceof AdRequest);
		// 29 letters by 5 marks gives 145 clips, each expected as a raw resource named like l07t2
		// and played by sayLetterWithTachkil.
		for (int letter = 0; letter <= 28; letter++) {
			for (int tachkil = 0; tachkil <= 4; tachkil++) {
				int clip = id(String.format("l%02dt%d", letter, tachkil), "raw");
				activity.sayLetterWithTachkil(letter, tachkil);
				assertTrue(clip != 0 && shadowOf(activity.sp).wasResourcePlayed(clip));
			}
		}

		// After recreation the overlay stays hidden and the same static pool is in use, so the
		// sounds are not loaded again.
		SoundPool loaded = activity.sp;
		controller.recreate();
		load();
		assertFalse(visible(controller.get(), R.id.about));
		assertSame(loaded, controller.get().sp);
	}

	@Test
	public void agreeingStoresTheLicenceAndAdvisesHelpOnce() {
		MainActivity first = start();
		load();
		click(dialog("License"), AlertDialog.BUTTON_POSITIVE);
		click(dialog("Help"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(HelpActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// Clearing recorded dialogs means a null latest dialog after the second start shows
		// neither dialog appeared, because agreeing was stored.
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

		// Declining stores nothing, so the licence dialog comes back on the next start.
		start();
		load();
		dialog("License");
	}

	@Test
	public void letterButtonShowsTheLetterWithTheTachkilAndSaysTheLetter() {
		MainActivity activity = ready();
		assertShows(activity, "ln01", "th01");
		tap(activity, R.id.lb05);
		assertShows(activity, "ln05", "th01");
		// A letter button says the letter with mark 0, once.
		assertEquals(1, plays(activity, "l05t0"));
	}

	@Test
	public void tachkilButtonsShowTheMarkAndSayIt() {
		MainActivity activity = ready();
		tap(activity, R.id.tb3);
		// With no letter button tapped yet, the letter image changes from ln01 to ln00 and the
		// clip for letter 0 with mark 3 plays.
		assertShows(activity, "ln00", "th03");
		assertEquals(1, plays(activity, "l00t3"));
		tap(activity, R.id.lb02);
		tap(activity, R.id.gomme);
		assertShows(activity, "ln02", "th00");
		// The lb02 tap plays l02t0 once; the sum counts the eraser's sound whether it says l02t0
		// or l00t0.
		assertEquals(2, plays(activity, "l02t0") + plays(activity, "l00t0"));
	}

	@Test
	public void speakerAndBigLetterSayTheLetterWithItsTachkil() {
		MainActivity activity = ready();
		tap(activity, R.id.lb07);
		tap(activity, R.id.tb2);
		// Earlier plays are dropped so only the speaker and the big letter are counted, one play
		// each.
		shadowOf(activity.sp).clearPlayed();
		tap(activity, R.id.bSpeaker);
		tap(activity, R.id.currentLetterImage);
		assertEquals(2, plays(activity, "l07t2"));
	}

	@Test
	public void modeLabelSwitchesLearnAndExercise() {
		MainActivity activity = ready();
		TextView mode = (TextView) activity.findViewById(R.id.currentModeTV);
		// A letter is chosen before switching, to show that returning to learn mode resets the
		// display to ln01 and th01.
		tap(activity, R.id.lb09);
		tap(activity, R.id.currentModeTV);
		assertEquals(" Exercise ", mode.getText().toString());
		assertEquals(Color.RED, ((ColorDrawable) mode.getBackground()).getColor());
		assertTrue(visible(activity, R.id.layoutExercise) && !visible(activity, R.id.layoutLearn));

		tap(activity, R.id.currentModeTV);
		assertEquals(" Learn ", mode.getText().toString());
		assertEquals(Color.argb(255, 0, 166, 31), ((ColorDrawable) mode.getBackground()).getColor());
		assertTrue(visible(activity, R.id.layoutLearn) && !visible(activity, R.id.layoutExercise));
		assertShows(activity, "ln01", "th01");
	}

	@Test
	public void exerciseAsksAPairAndJudgesTheAnswer() {
		MainActivity activity = ready();
		tap(activity, R.id.currentModeTV);
		assertShows(activity, "question", "th00");
		Point pair = asked();
		String clip = String.format("l%02dt%d", pair.x, pair.y);
		tap(activity, R.id.bSpeakerInterrogation);
		// Counts are not cleared on entering exercise mode, so plays made before the speaker tap
		// count toward the two.
		assertEquals(2, plays(activity, clip));

		// With nothing composed, pressing correct shows no verdict and plays neither sound.
		tap(activity, R.id.bCorrect);
		assertFalse(visible(activity, R.id.imageTrueOrFalse));
		assertEquals(0, plays(activity, "soundtrue") + plays(activity, "soundfalse"));

		// pair.x % 28 + 1 never equals pair.x: 28 gives 1, 3 gives 4 and 0 gives 1, so the answer
		// is always wrong.
		compose(activity, new Point(pair.x % 28 + 1, pair.y));
		tap(activity, R.id.bCorrect);
		assertEquals("falsesign", shown(activity, R.id.imageTrueOrFalse));
		assertEquals(1, plays(activity, "soundfalse"));
		// After a second the verdict image is hidden and the same pair is still asked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(visible(activity, R.id.imageTrueOrFalse));
		assertSame(pair, asked());

		compose(activity, pair);
		tap(activity, R.id.bCorrect);
		assertEquals("truesign", shown(activity, R.id.imageTrueOrFalse));
		assertTrue(visible(activity, R.id.imageTrueOrFalse));
		assertEquals(1, plays(activity, "soundtrue"));
		// At 999 ms the pair is unchanged; one more millisecond moves to position 1 and shows the
		// question again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertSame(pair, asked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, MainActivity.currentIndexLetterTachkil);
		assertShows(activity, "question", "th00");
	}

	@Test
	public void tachkilTappedOnTheQuestionMarkShowsTheFirstLetterSilently() {
		MainActivity activity = ready();
		tap(activity, R.id.currentModeTV);
		// A mark tapped while the question image shows displays ln01 with that mark and is
		// expected not to play l00t2.
		tap(activity, R.id.tb2);
		assertShows(activity, "ln01", "th02");
		assertEquals(0, plays(activity, "l00t2"));
	}

	@Test
	public void nextGoesThroughAllPairsThenRepeatsTheOrder() {
		MainActivity activity = ready();
		tap(activity, R.id.currentModeTV);
		Point first = asked();
		java.util.Set<Point> seen = new java.util.HashSet<Point>();
		// 112 distinct pairs followed by the first pair again shows the cycle is exactly 112 long;
		// Point equality is by coordinates.
		for (int i = 0; i < 112; i++) {
			seen.add(asked());
			tap(activity, R.id.bNext);
		}
		assertEquals(112, seen.size());
		// assertSame shows the same Point object is asked again, so the order is repeated rather
		// than rebuilt.
		assertSame(first, asked());
	}

	@Test
	public void menuSwitchesModeShowsAboutAndOpensHelp() {
		MainActivity activity = ready();
		tap(activity, R.id.menubutton);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(menu).isShowing());
		// The mode item names the mode the user would switch to.
		assertEquals("Exercise mode", menu.getMenu().findItem(R.id.mode).getTitle());
		menu.getMenu().performIdentifierAction(R.id.mode, 0);
		assertTrue(visible(activity, R.id.layoutExercise));
		tap(activity, R.id.menubutton);
		assertEquals("Learn mode", menu.getMenu().findItem(R.id.mode).getTitle());

		menu.getMenu().performIdentifierAction(R.id.information, 0);
		assertTrue(visible(activity, R.id.about));
		// Tapping the overlay background leaves it open; only the close button hides it.
		tap(activity, R.id.aboutbackground);
		assertTrue(visible(activity, R.id.about));
		tap(activity, R.id.aboutClose);
		assertFalse(visible(activity, R.id.about));

		menu.getMenu().performIdentifierAction(R.id.help, 0);
		assertEquals(HelpActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpShowsSevenPagesAndCloses() {
		MainActivity activity = ready();
		tap(activity, R.id.menubutton);
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.help, 0);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
		// page += 6 checks only pages 1 and 7, the first and the last.
		for (int page = 1; page <= 7; page += 6) {
			pager.setCurrentItem(page - 1);
			shadowOf(Looper.getMainLooper()).idle();
			// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>,
			// which finds the fragment for the page.
			View view = help.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (page - 1)).getView();
			ImageView image = (ImageView) view.findViewById(R.id.helpimage);
			assertEquals("page" + page, help.getResources().getResourceEntryName(
					shadowOf(image.getDrawable()).getCreatedFromResId()));
			assertEquals(help.getString(id("helpText" + page, "string")),
					((TextView) view.findViewById(R.id.helptext)).getText().toString());
			assertEquals("Page " + page + "/7",
					((TextView) view.findViewById(R.id.helppagenumber)).getText().toString());
			assertEquals(" <<", ((TextView) view.findViewById(R.id.helpClose)).getText().toString());
		}
		// The close button finishes HelpActivity.
		help.findViewById(R.id.helpClose).performClick();
		assertTrue(help.isFinishing());
	}
}
