/*
 * Drives a trainer that pairs one of 28 letters with a tachkil mark 0 to 4, showing the pair as
 * two images and playing a recorded clip for it. A background task loads the sounds into a static
 * SoundPool while the about layout serves as a loading screen, after which the license and help
 * dialogs may appear. In learn mode the letter and tachkil buttons show and speak the selection.
 * In exercise mode the app walks a shuffled list of all 112 pairs with marks 1 to 4, speaks each
 * one, and the check button compares the user's selection against it.
 */
package com.example.lettersschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.midara.houroufouatachkil.R;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends Activity {
	
	// variables
	Activity mainActivity = null;
	SharedPreferences prefs = null;
	// Static, like the sound ids, so the clips load once and survive the activity being recreated.
	static SoundPool sp = null;

	/**
	 * 1-based letter index now shown, or -1 while the exercise question mark is shown; only
	 * showLetterWithTachkil writes it.
	 */
	int currentLetter = 1;
	/**
	 * 0 to 4, and 0 displays image th00.
	 */
	int currentTachkil = 1;
	int currentMode = -1;
	final int LEARN_MODE = 0;
	final int EXERCISE_MODE = 1;

	ImageView currentLetterImage = null;
	ImageView currentTachkilImage = null;
	ImageView imageTrueOrFalse = null;
	ImageView menuButton = null;
	MenuItem itemMode = null;
	MenuItem itemInformation = null;

	RelativeLayout learnLayout = null;
	RelativeLayout exerciseLayout = null;
	RelativeLayout aboutLayout = null;

	ImageButton[] lb = null;
	ImageButton[] tb = null;
	ImageButton bSpeaker = null;
	ImageButton bSpeakerInterrogation = null;
	ImageButton bCorrect = null;
	ImageButton bNext = null;
	ImageView aboutBackground = null;

	TextView currentModeTV = null;
	TextView aboutClose = null;

	static int soundTrueId = 0;
	static int soundFalseId = 0;

	/**
	 * Indexed [letter][tachkil]: row 0 holds clips for a tachkil alone and column 0 holds clips
	 * for a letter alone, which lets learn-mode clicks play just the part clicked.
	 */
	static int[][] soundIds = new int[29][5];
	static int VOLUME = 7;

	/**
	 * Each Point has x as the letter and y as the tachkil; static, like the position below, so the
	 * exercise order and progress survive recreation.
	 */
	static ArrayList<Point> indexLetterTachkil = null;
	static int currentIndexLetterTachkil = -1;

	ProgressDialog pd = null;
	PopupMenu popupMenu = null;
	CountDownTimer answerTimer = null;
	/**
	 * An instance field, so every new activity instance starts at 0 and runs LoadData; loadSounds
	 * itself runs only while sp is null.
	 */
	int firstLoad = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// executes initialization once
		if (firstLoad == 0) {
			firstLoad = 1;
			(new LoadData()).execute();
		}

		// initialization
		mainActivity = this;
		// Per-activity preferences that hold the license acceptance flag read in LoadData.
		prefs = this.getPreferences(MODE_PRIVATE);

		// tachkil scroll will be scrolled to the right
		final HorizontalScrollView tachkilScroll = (HorizontalScrollView) this
				.findViewById(R.id.scrolltachkil);
		// letters scroll will be scrolled to the first letter button
		final HorizontalScrollView lettersScroll = (HorizontalScrollView) this
				.findViewById(R.id.scrollletters);

		// assigns views using their ids
		learnLayout = (RelativeLayout) this.findViewById(R.id.layoutLearn);
		exerciseLayout = (RelativeLayout) this
				.findViewById(R.id.layoutExercise);
		aboutLayout = (RelativeLayout) this.findViewById(R.id.about);
		currentLetterImage = (ImageView) this
				.findViewById(R.id.currentLetterImage);
		currentTachkilImage = (ImageView) this
				.findViewById(R.id.currentTachkilImage);
		imageTrueOrFalse = (ImageView) this.findViewById(R.id.imageTrueOrFalse);
		menuButton = (ImageView) this.findViewById(R.id.menubutton);
		currentModeTV = (TextView) this.findViewById(R.id.currentModeTV);
		aboutBackground = (ImageView) this.findViewById(R.id.aboutbackground);

		currentMode = LEARN_MODE;

		// creates the list of all couples (letter,tachkil)
		// this list is used in EXERCISE mode
		if (indexLetterTachkil == null) {
			indexLetterTachkil = new ArrayList<Point>();
			for (int letter = 1; letter <= 28; letter++) {
				for (int tachkil = 1; tachkil <= 4; tachkil++) {
					indexLetterTachkil.add(new Point(letter, tachkil));
				}
			}
		}

		// lb and tb are instance fields and are null in any new instance, so this runs on every
		// onCreate and binds listeners to the new views.
		if (lb == null && tb == null) {
			initButtons();
		}

		// scrolls the HorizontalScrollViews to their starting positions
		tachkilScroll.post(new Runnable() {
			public void run() {
				// Posted so that it runs after layout, when getRight returns a measured position
				// instead of 0.
				tachkilScroll.scrollTo(tachkilScroll.getRight(), 0);
			}
		});
		lettersScroll.post(new Runnable() {
			public void run() {
				// Relies on lb having been filled by initButtons earlier in onCreate.
				lettersScroll.scrollTo(lb[1].getRight(), 0);
			}
		});

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Disables every item while the about layout is visible, which includes the loading period
		// until LoadData hides it.
		enableMenu(menu, aboutLayout.getVisibility() == View.INVISIBLE);
		return super.onPrepareOptionsMenu(menu);
	}

	void enableMenu(Menu menu, boolean isEnabled) {
		int i;
		for (i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(isEnabled);
		}
	}

	void initButtons() {

		// swallows clicks on the about background
		aboutBackground.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});

		// LETTER BUTTONS
		// scans layout trying to find all letter buttons
		// ImageButton to letters array
		int i;
		lb = new ImageButton[29];
		String lbName;

		for (i = 1; i <= 28; i++) {
			// Zero-pads to two digits, so 7 becomes lb07 and 28 stays lb28.
			lbName = "" + i;
			if (lbName.length() == 1)
				lbName = "0" + lbName;
			lb[i] = (ImageButton) this
					.findViewById(getResources().getIdentifier(
							"lb" + lbName, "id", getPackageName()));
		}

		aboutClose = (TextView) this.findViewById(R.id.aboutClose);
		aboutClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				aboutLayout.setVisibility(View.INVISIBLE);
			}
		});

		// TACHKIL BUTTONS
		// assigns tachkil buttons to a tb array
		tb = new ImageButton[5];
		tb[0] = (ImageButton) this.findViewById(R.id.gomme);
		tb[1] = (ImageButton) this.findViewById(R.id.tb1);
		tb[2] = (ImageButton) this.findViewById(R.id.tb2);
		tb[3] = (ImageButton) this.findViewById(R.id.tb3);
		tb[4] = (ImageButton) this.findViewById(R.id.tb4);

		bSpeaker = (ImageButton) this.findViewById(R.id.bSpeaker);
		bSpeakerInterrogation = (ImageButton) this
				.findViewById(R.id.bSpeakerInterrogation);
		bCorrect = (ImageButton) this.findViewById(R.id.bCorrect);
		bNext = (ImageButton) this.findViewById(R.id.bNext);

		// letter button
		// when clicked, shows the selected letter
		// if in learn mode, says the letter
		for (final Integer index : new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9,
				10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
				26, 27, 28 }) {
			// The listener reads the number back from the tag instead of from the loop variable.
			lb[index].setTag(index);
			lb[index].setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showLetterWithTachkil((Integer) arg0.getTag(),
							currentTachkil);
					// Plays soundIds[letter][0], the letter alone; currentLetter was just set by
					// the call above.
					if (currentMode == LEARN_MODE)
						sayLetterWithTachkil(currentLetter, 0);
				}
			});
		}

		// tachkil button
		// when clicked, shows the selected tachkil
		// if in learn mode, says the tachkil
		for (final Integer index : new Integer[] { 0, 1, 2, 3, 4 }) {
			tb[index].setTag(index);
			tb[index].setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// In exercise mode with the question mark showing, a tachkil of 1-4 shows
					// letter 1 with that mark, and tb[0] keeps the question mark.
					showLetterWithTachkil(currentLetter, (Integer) arg0.getTag());
					// Plays soundIds[0][tachkil], the mark alone.
					if (currentMode == LEARN_MODE)
						sayLetterWithTachkil(0, currentTachkil);
				}
			});
		}

		bSpeaker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (currentMode == LEARN_MODE)
					sayLetterWithTachkil(currentLetter, currentTachkil);
			}
		});

		currentModeTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (currentMode == LEARN_MODE)
					setMode(EXERCISE_MODE);
				else
					setMode(LEARN_MODE);
			}
		});

		currentModeTV.setBackgroundColor(Color.argb(255, 0, 166, 31));

		bSpeakerInterrogation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The index stays -1 until exercise mode first advances it to 0 or more.
				Point p = indexLetterTachkil.get(currentIndexLetterTachkil);
				sayLetterWithTachkil(p.x, p.y);
			}
		});

		bCorrect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 means the question mark is still shown and no letter has been picked, so the
				// click is ignored.
				if (currentLetter == -1)
					return;
				Point p = indexLetterTachkil.get(currentIndexLetterTachkil);
				// Both letter and tachkil must match; a wrong answer leaves the same question in
				// place for another try.
				if (p.x == currentLetter && p.y == currentTachkil)
					correctAnswer(true);
				else
					correctAnswer(false);
			}
		});

		bNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextLetterAndTachkilToFind();
			}
		});

		currentLetterImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Delegates so that the image speaks under the same learn-mode condition as the
				// speaker button.
				bSpeaker.performClick();
			}
		});

		popupMenu = new PopupMenu(mainActivity, menuButton);
		popupMenu.getMenuInflater().inflate(R.menu.main, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.mode) {
					if (currentMode == LEARN_MODE)
						setMode(EXERCISE_MODE);
					else
						setMode(LEARN_MODE);
				}
				if (item.getItemId() == R.id.information) {
					aboutLayout.setVisibility(View.VISIBLE);
				}
				if (item.getItemId() == R.id.help) {
					Intent i = new Intent(mainActivity, HelpActivity.class);
					startActivity(i);

				}
				return false;
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title is set again before each showing because currentModeTV can also switch
				// the mode.
				itemMode = popupMenu.getMenu().findItem(R.id.mode);
				if (currentMode == LEARN_MODE)
					itemMode.setTitle("Exercise mode");
				else
					itemMode.setTitle("Learn mode");
				popupMenu.show();
			}
		});

	}

	void loadSounds() {

		// Allows up to 10 streams at once; the last argument is the sample-rate quality.
		sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		// loads sounds
		int i, j;
		String lbName;
		for (i = 0; i <= 28; i++) {
			for (j = 0; j <= 4; j++) {
				lbName = "" + i;
				if (lbName.length() == 1)
					lbName = "0" + lbName;
				// Loads 29 x 5 = 145 clips, named like l03t2 for letter 3 with tachkil 2, each at
				// priority 1.
				soundIds[i][j] = sp.load(this, getResources()
						.getIdentifier("l" + lbName + "t" + j, "raw",
								getPackageName()), 1);
			}
		}

		soundTrueId = sp.load(this, R.raw.soundtrue, 1);
		soundFalseId = sp.load(this, R.raw.soundfalse, 1);

	}

	void showLetterWithTachkil(int letter, int tachkil) {

		// if letter = -1, the question mark is shown
		if (letter == -1) {
			// With the question mark, tachkil 0 shows th00 and stores -1 and 0. A tachkil of 1-4
			// instead shows letter 1 with that mark through the recursive call, after which the
			// range check below returns because letter is still -1.
			if (tachkil == 0) {
				currentLetterImage.setImageResource(getResources()
						.getIdentifier("question", "drawable",
								getPackageName()));
				currentTachkilImage.setImageResource(getResources()
						.getIdentifier("th00", "drawable", getPackageName()));
				currentLetter = -1;
				currentTachkil = 0;
				return;
			} else if (tachkil > 0 && tachkil < 5) {
				showLetterWithTachkil(1, tachkil);
			}
		}

		// number of letters is checked
		if (letter < 0 || letter > 28)
			return;

		// tachkil is checked
		if (tachkil < 0 || tachkil > 4)
			return;

		// special case: letter 1 with tachkil 3 uses image ln00
		if (letter == 1 && tachkil == 3) {
			currentLetterImage.setImageResource(getResources().getIdentifier(
					"ln00", "drawable", getPackageName()));
			currentTachkilImage.setImageResource(getResources().getIdentifier(
					"th03", "drawable", getPackageName()));
			currentLetter = 1;
			currentTachkil = 3;
			return;
		}

		// variable string that is used to find the corresponding image
		String artworkName;

		// letter image is shown
		artworkName = "" + letter;
		if (artworkName.length() == 1)
			artworkName = "0" + artworkName;
		currentLetterImage.setImageResource(getResources().getIdentifier(
				"ln" + artworkName, "drawable", getPackageName()));

		// current letter is memorized
		currentLetter = letter;

		// tachkil image is shown
		artworkName = "" + tachkil;
		if (artworkName.length() == 1)
			artworkName = "0" + artworkName;
		currentTachkilImage.setImageResource(getResources().getIdentifier(
				"th" + artworkName, "drawable", getPackageName()));

		// current tachkil is memorized
		currentTachkil = tachkil;

	}

	void sayLetterWithTachkil(int letter, int tachkil) {

		// test validity of parameters
		if (letter < 0 || letter > 28)
			return;
		if (tachkil < 0 || tachkil > 4)
			return;

		// sound is played using its id
		// IMPORTANT: no looping (loop argument is 0)
		sp.play(soundIds[letter][tachkil], VOLUME, VOLUME, 1, 0, 1);

	}

	void setMode(int mode) {

		// checks mode
		if (mode != LEARN_MODE && mode != EXERCISE_MODE)
			return;

		currentMode = mode;

		// removes the true/false image of EXERCISE
		imageTrueOrFalse.setVisibility(View.INVISIBLE);

		switch (mode) {
		// learn mode
		case LEARN_MODE:
			currentMode = mode;
			currentModeTV.setText(" Learn ");
			currentModeTV.setBackgroundColor(Color.argb(255, 0, 166, 31));
			if (itemMode != null)
				itemMode.setTitle("Exercise mode");
			// first letter is displayed
			showLetterWithTachkil(1, 1);
			// visibility
			learnLayout.setVisibility(View.VISIBLE);
			exerciseLayout.setVisibility(View.INVISIBLE);
			break;
		// exercise mode
		case EXERCISE_MODE:
			currentMode = mode;
			if (itemMode != null)
				itemMode.setTitle("Learn mode");
			currentModeTV.setText(" Exercise ");
			currentModeTV.setBackgroundColor(Color.RED);
			// visibility
			learnLayout.setVisibility(View.INVISIBLE);
			exerciseLayout.setVisibility(View.VISIBLE);
			// Reshuffled on every entry, then the index is reset to -1 so that
			// nextLetterAndTachkilToFind starts at pair 0.
			Collections.shuffle(indexLetterTachkil);
			currentIndexLetterTachkil = -1;
			nextLetterAndTachkilToFind();
			break;
		}

	}

	void nextLetterAndTachkilToFind() {
		// Resets the selection to the question mark before speaking the next pair, so bCorrect
		// ignores clicks until a letter is picked.
		showLetterWithTachkil(-1, 0);
		currentIndexLetterTachkil++;
		// After the 112th pair, wraps back to the start of the same shuffled order.
		if (currentIndexLetterTachkil > indexLetterTachkil.size() - 1)
			currentIndexLetterTachkil = 0;
		Point p = indexLetterTachkil.get(currentIndexLetterTachkil);
		sayLetterWithTachkil(p.x, p.y);
	}

	void correctAnswer(final boolean isCorrect) {

		imageTrueOrFalse.setVisibility(View.INVISIBLE);

		// we display the image and play the sound
		if (isCorrect) {
			imageTrueOrFalse.setImageResource(R.drawable.truesign);
			imageTrueOrFalse.setVisibility(View.VISIBLE);
			sp.play(soundTrueId, VOLUME, VOLUME, 1, 0, 1);
		} else {
			imageTrueOrFalse.setImageResource(R.drawable.falsesign);
			imageTrueOrFalse.setVisibility(View.VISIBLE);
			sp.play(soundFalseId, VOLUME, VOLUME, 1, 0, 1);
		}

		// for 1 second we display the true or false image
		if (answerTimer != null)
			answerTimer.cancel();
		// 1000 ms in total with 1000 ms ticks, so onFinish fires about 1 second later, and only a
		// correct answer then moves to the next pair.
		answerTimer = new CountDownTimer(1000, 1000) {
			public void onTick(long arg0) {
			}

			public void onFinish() {
				imageTrueOrFalse.setVisibility(View.INVISIBLE);
				if (isCorrect)
					nextLetterAndTachkilToFind();
			}
		}.start();
	}

	void showMessageForHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("It is recommended that you read Help the first time you use this app.\n\nYou can access it at any time with : menu button > Help.");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						Intent i = new Intent(
								mainActivity,
								HelpActivity.class);
						startActivity(i);
					}
				});

		AlertDialog alert = builder.create();
		alert.setTitle("Help");
		alert.show();
	}

	void showLicenseDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);

		LayoutInflater inflater = this.getLayoutInflater();
		View v = inflater.inflate(R.layout.license, null);
		builder.setView(v);

		builder.setPositiveButton("I agree",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						SharedPreferences.Editor edit = prefs
								.edit();
						// Stored as true once the license is accepted; LoadData shows the license
						// dialog whenever the key is missing or false.
						edit.putBoolean("firstRun", true);
						// commit writes synchronously, so the flag is saved before the help prompt
						// opens.
						edit.commit();
						showMessageForHelp();
					}
				});

		builder.setNegativeButton("I decline",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						// Nothing is saved on decline, so the license dialog appears again on the
						// next launch.
						finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.setTitle("License");
		alert.show();
	}

	private class LoadData extends AsyncTask<Void, String, Void> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void doInBackground(Void... args) {

			// Runs on a worker thread; because sp is static, a recreated activity skips reloading.
			if (sp == null)
				loadSounds();
			return null;
		}

		protected void onPostExecute(Void nada) {
			super.onPostExecute(nada);
			// Runs on the UI thread once loading ends. It hides the about layout, which doubled as
			// the loading screen, and shows its close control, so opening it later from the menu
			// gives a dismissible about panel.
			aboutLayout.setVisibility(View.INVISIBLE);
			aboutClose.setVisibility(View.VISIBLE);
			ProgressBar pb = (ProgressBar) findViewById(R.id.aboutprogress);
			pb.setVisibility(View.INVISIBLE);
			TextView tv = (TextView) findViewById(R.id.aboutloading);
			tv.setVisibility(View.INVISIBLE);
			if (!prefs.getBoolean("firstRun", false)) {
				showLicenseDialog();
			}
			// The ad is requested only after the sounds have finished loading.
			AdView adView=(AdView) findViewById(R.id.pubButton);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}
	}

}
