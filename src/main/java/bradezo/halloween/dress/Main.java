/*
 * Runs the dress-up screen. It collects numbered drawable ids for each category, builds the layout
 * with an ad banner, and wires the category, body, sound, more and share buttons. It can also save
 * the drawn picture as a PNG for sharing. Category buttons store ActiveType and open a chooser
 * activity, while the body button cycles BodyActiveInd and redraws the PuzzleView. Most state is
 * static (lists, bitmaps, preferences, buttons), so onCreate must run loadResource and
 * switchToTriPuzzleView before the permission check reads the preferences. Lifecycle callbacks
 * send short codes to Start, and isHomePress decides whether leaving the screen turns sound off.
 */
package bradezo.halloween.dress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.BannerAdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bradezo.halloween.dress.util.AdProvider;
import bradezo.halloween.dress.util.GetScreenResolution;
import bradezo.halloween.dress.util.SingleMediaScanner;

public class Main extends Activity {

	public enum DRESSING_TYPE {
		crown, dress, eyes, hair, lips
	};

	/**
	 * Category that the next pick applies to; category taps set it, and it is reset to crown in
	 * onCreate and after each body change.
	 */
	public static DRESSING_TYPE ActiveType;

	public static DisplayMetrics dm;
	/**
	 * Side length in pixels of the overlay control bitmaps; ResizeButton replaces it with the body
	 * button's layout height before any bitmap is scaled.
	 */
	public static int ButtonBitmapW = 64;


	public static boolean isMainFinished = false;
	/**
	 * Cleared only in onCreate, on API 23 or later when the permission is missing, and set again
	 * by onRequestPermissionsResult.
	 */
	public static boolean writeExternalAccepted = true; // assume access if 23>=

	public static String LastSavedFile;
	static String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Must equal the case label in onRequestPermissionsResult, which matches on the literal 200.
	 */
	static int permsRequestCode = 200;

	public static int BodyActiveInd, PaintColor;
	public static int DrawColor; // Color

	static int ControlPanelTop;

	static PuzzleView puzzleView;
	public static Button bodyButton;
	public static Button shareButton;
	public static Button soundButton;

	public static Button moreButton;

	static ViewGroup.LayoutParams adparams;
	public static Bitmap bResize;
	public static Bitmap bRotateL;
	public static Bitmap bRotateR;
	public static Bitmap bBringToFront;
	public static Bitmap bTrash;

	static SharedPreferences settings;
	static SharedPreferences.Editor editor;
	/**
	 * One preferences file holds both the sound flag and the per-permission asked flags.
	 */
	public static final String PREFS_NAME = "TreeDressPrefsFile";
	public static boolean SoundIsOn;


	/**
	 * Drawable ids filled by loadResource in numeric suffix order, so index 0 is the resource
	 * whose name ends in 1.
	 */
	public static List<Integer> Bodys, Crowns, Dresses, Eyes, Hairs, Lips;
	/**
	 * Each preview list is filled in the same loop pass as its full list, so both have equal
	 * length and matching indices even when a preview id is 0.
	 */
	public static List<Integer> Crowns_preview, Dresses_preview, Hairs_preview;

	private Button crownButton;
	private Button dressButton;
	private Button eyesButton;
	private Button hairButton;
	private Button lipsButton;
	public AdView admob_adview;
	public static int adparams_height;
	static Bitmap toFile;
	private BannerAdView bannerAdView;

	/**
	 * Shared by setActiveButton and DoShare, so a tap on either within one second of an accepted
	 * tap on the other is ignored.
	 */
	private long mLastClickTime = 0;


	static Activity activity;
	Configuration PortraitConfig;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Passes the configuration captured in onCreate to the superclass instead of newConfig.
		super.onConfigurationChanged(PortraitConfig);
	}

	/**
	 * Converts the banner height from dp to pixels, choosing the largest size that fits:
	 * leaderboard first, then medium banner, else the default. For example, a 50 dp height would
	 * be 100 px at density 2.0. It then inflates the main layout and adds the selected provider's
	 * banner to the ad container at that height. If the outer try fails, isHomePress is cleared
	 * and the activity finishes.
	 */
	private void SetContentViewAD() {
		try {
			try {
				// to calculate how much dp for add
				adparams_height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, AdProvider.BANNER_AD_HEIGHT, getResources()
								.getDisplayMetrics());
				// set correct ad sizes for tablets
				if (AdProvider.canFit(AdProvider.IAB_LEADERBOARD_WIDTH, getResources())) {
					adparams_height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, AdProvider.IAB_LEADERBOARD_HEIGHT, getResources()
									.getDisplayMetrics());
				} else if (AdProvider.canFit(AdProvider.MED_BANNER_WIDTH, getResources())) {
					adparams_height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, AdProvider.MED_BANNER_HEIGHT, getResources()
									.getDisplayMetrics());
				}

				switch (Start.ActiveBannerProvider) {
					case MMEDIA:
					// Both providers share the AdMob path: the banner is created in code and
					// appended to the ad container, whose height is then forced to
					// adparams_height.
					case ADMOB:
						setContentView(R.layout.main);
						admob_adview = new AdView(Start.getAppContext());
						admob_adview.setAdSize(AdSize.SMART_BANNER);
						admob_adview.setAdUnitId(Start.AdMobBannerId);
						LinearLayout l = (LinearLayout) findViewById(R.id.ad);
						l.addView(admob_adview);
						adparams = l.getLayoutParams();
						adparams.height = adparams_height;
						// Every banner request here is tagged for child-directed treatment.
						AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
						admob_adview.loadAd(adRequest);
						break;
					case HEYZAP:
						setContentView(R.layout.main);
						bannerAdView = new BannerAdView(activity);
						LinearLayout bannerWrapper = (LinearLayout) findViewById(R.id.ad);
						// Add the banner to a container in your Activity
						bannerWrapper.addView(bannerAdView);
						adparams = bannerWrapper.getLayoutParams();
						adparams.height = adparams_height;
						bannerAdView.load();
						break;
					// Any other provider gets the layout with an empty ad container.
					default:
						setContentView(R.layout.main);
				}

			} catch (Exception e) {
				// Reached when anything in the provider branch throws; the layout is set again and
				// the AdMob banner is used whatever provider was chosen.
				setContentView(R.layout.main);
				admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);
				LinearLayout l = (LinearLayout) findViewById(R.id.ad);
				l.addView(admob_adview);
				adparams = l.getLayoutParams();
				adparams.height = adparams_height;
				AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
				admob_adview.loadAd(adRequest);
			}
		} catch (Exception e) {

			// Cleared so that this finish is not treated as a home press.
			isHomePress = false;
			finish();
		}

	}

	/**
	 * Looks up body1, body2 and so on until getIdentifier returns 0 for a missing name, so
	 * numbering must be contiguous. With body1 to body3 present and body4 absent, Bodys gets three
	 * ids, and a gap at body2 would hide every later body.
	 */
	private void loadBody() {
		int id = 0;
		for (int i = 1;; ++i) {
			id = getResources().getIdentifier("body" + i, "drawable",
					getPackageName());
			if (id == 0) {
				break;
			}
			Bodys.add(id);
		}

	}

	private void loadCrowns() {
		int id = 0, id_p = 0;
		for (int i = 1;; ++i) {
			id = getResources().getIdentifier("crown" + i, "drawable",
					getPackageName());
			if (id == 0) {
				break;
			}
			Crowns.add(id);

			// Preview ids are added without a zero check, so a missing crownpN still takes a slot
			// holding 0 and indices stay aligned with Crowns.
			id_p = getResources().getIdentifier("crownp" + i, "drawable",
					getPackageName());
			Crowns_preview.add(id_p);
		}

	}

	/**
	 * Same contiguous scan as loadCrowns, over dressN with its dresspN preview.
	 */
	private void loadDress() {
		int id = 0, id_p = 0;
		for (int i = 1;; ++i) {
			id = getResources().getIdentifier("dress" + i, "drawable",
					getPackageName());
			if (id == 0) {
				break;
			}
			Dresses.add(id);

			id_p = getResources().getIdentifier("dressp" + i, "drawable",
					getPackageName());
			Dresses_preview.add(id_p);
		}

	}

	/**
	 * Same contiguous scan as loadBody, over eyesN.
	 */
	private void loadEyes() {
		int id = 0;
		for (int i = 1;; ++i) {
			id = getResources().getIdentifier("eyes" + i, "drawable",
					getPackageName());
			if (id == 0) {
				break;
			}
			Eyes.add(id);
		}

	}

	/**
	 * Same contiguous scan as loadCrowns, over hairN with its hairpN preview.
	 */
	private void loadHairs() {
		int id = 0, id_p = 0;
		for (int i = 1;; ++i) {
			id = getResources().getIdentifier("hair" + i, "drawable",
					getPackageName());
			if (id == 0) {
				break;
			}
			Hairs.add(id);

			id_p = getResources().getIdentifier("hairp" + i, "drawable",
					getPackageName());
			Hairs_preview.add(id_p);
		}

	}

	/**
	 * Same contiguous scan as loadBody, over lipsN.
	 */
	private void loadLips() {
		int id = 0;
		for (int i = 1;; ++i) {
			id = getResources().getIdentifier("lips" + i, "drawable",
					getPackageName());
			if (id == 0) {
				break;
			}
			Lips.add(id);
		}

	}

	/**
	 * Creates fresh lists before scanning, so a second call replaces the static lists rather than
	 * appending to them.
	 */
	private void loadResource() {
		Bodys = new ArrayList<Integer>();
		Crowns = new ArrayList<Integer>();
		Dresses = new ArrayList<Integer>();
		Eyes = new ArrayList<Integer>();
		Hairs = new ArrayList<Integer>();
		Lips = new ArrayList<Integer>();

		Crowns_preview = new ArrayList<Integer>();
		Dresses_preview = new ArrayList<Integer>();
		Hairs_preview = new ArrayList<Integer>();

		loadBody();
		loadCrowns();
		loadDress();
		loadEyes();
		loadHairs();
		loadLips();
	}

	/**
	 * Builds all static state and the screen, then asks for storage permission, then draws the
	 * first picture. settings and editor are created inside switchToTriPuzzleView, so that call
	 * must come before shouldWeAsk and markAsAsked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DrawColor = Color.BLACK;
		PaintColor = Color.RED;

		PortraitConfig = getResources().getConfiguration();
		System.gc();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dm = GetScreenResolution.GetDispMetrics(getWindowManager());

		ActiveType = DRESSING_TYPE.crown;

		activity = this;
		loadResource();

		switchToTriPuzzleView();

		// canMakeSmores and the SDK check both mean API 23 or later; below that,
		// writeExternalAccepted keeps its default true.
		if (canMakeSmores()) {
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!hasPermission(perms[0])) {
					writeExternalAccepted = false;
					// The request is made at most once per install, because markAsAsked stores
					// false under the permission name; on later launches writeExternalAccepted
					// just stays false until DoShare asks again.
					if (shouldWeAsk(perms[0])) {
						requestPermissions(perms, permsRequestCode);
						markAsAsked(perms[0]);
					}

				}
			}
		}

		// If the first draw runs out of memory, it is retried once after a garbage collection; a
		// second OutOfMemoryError propagates.
		try {
			puzzleView.ChangePicture();
		} catch (java.lang.OutOfMemoryError e) {
			System.gc();
			puzzleView.ChangePicture();
		}
	}

	/**
	 * Defaults to true, so a permission never recorded counts as not yet asked.
	 */
	private boolean shouldWeAsk(String permission) {
		return (settings.getBoolean(permission, true));
	}

	private void markAsAsked(String permission) {
		// Keyed by the permission string itself, in the same file as SoundIsOn; commit writes
		// synchronously.
		editor.putBoolean(permission, false);

		// Apply the edits!
		editor.commit();
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
			String[] permissions, int[] grantResults) {

		switch (permsRequestCode) {

			case 200:
				// An empty grantResults array, as when the request is interrupted, counts as
				// denied.
				writeExternalAccepted = grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
				break;

		}
	}

	/**
	 * Below API 23 permissions are granted at install, so this reports true without checking.
	 */
	private boolean hasPermission(String permission) {
		if (canMakeSmores() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
		}
		return true;
	}

	/**
	 * True from API 23 (M) upward, since LOLLIPOP_MR1 is 22.
	 */
	private boolean canMakeSmores() {
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	
	private void changePuzzleView() {
		puzzleView.ChangePicture();
	}

	/**
	 * Ignores a tap less than 1000 ms after the last accepted one: a tap at 5000 ms followed by
	 * one at 5600 ms drops the second. Otherwise it records the category and opens choose_book,
	 * clearing isHomePress so the resulting leave does not send "off".
	 */
	private void setActiveButton(DRESSING_TYPE Type, View v) {
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		ActiveType = Type;
		isHomePress = false;
		
		Intent i = new Intent(v.getContext(), choose_book.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/**
	 * Must run after the layout is set; the button's layout height in pixels becomes the control
	 * bitmap size.
	 */
	private void ResizeButton() {
		ViewGroup.LayoutParams params = bodyButton.getLayoutParams();
		ButtonBitmapW = params.height;
	}

	/**
	 * Order matters: the layout must be inflated before any findViewById, and ButtonBitmapW must
	 * be set before the control bitmaps are scaled.
	 */
	private void switchToTriPuzzleView() {
		SetContentViewAD();
		puzzleView = (PuzzleView) findViewById(R.id.puzzle);
		bodyButton = (Button) findViewById(R.id.body);

		soundButton = (Button) findViewById(R.id.sound);

		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		editor = settings.edit();
		// Sound defaults to on when nothing was saved; the value is only written back in
		// onDestroy.
		SoundIsOn = settings.getBoolean("SoundIsOn", true);
		if (SoundIsOn) {
			soundButton.setBackgroundResource(R.drawable.sound_on);
		} else {
			soundButton.setBackgroundResource(R.drawable.sound_off);
		}

		crownButton = (Button) findViewById(R.id.crown);
		dressButton = (Button) findViewById(R.id.dress);
		eyesButton = (Button) findViewById(R.id.eyes);
		hairButton = (Button) findViewById(R.id.hair);
		lipsButton = (Button) findViewById(R.id.lips);

		moreButton = (Button) findViewById(R.id.more);

		shareButton = (Button) findViewById(R.id.share);


		// The GooglePlay flavor keeps the more button visible and uses the Play search link.
		if (!(BuildConfig.FLAVOR.equals("GooglePlay") || BuildConfig.FLAVOR
				.equals("Amazon"))) {
			// Any flavor other than the two named ones hides the more button.
			moreButton.setVisibility(View.GONE);
		}

		
		ResizeButton();
		// The resize handle is half the button size and the other four controls are full size; a
		// 96 px button gives 48 px and 96 px squares.
		bResize = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.resize), ButtonBitmapW / 2,
				ButtonBitmapW / 2, true);
		bRotateL = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.rotatel), ButtonBitmapW,
				ButtonBitmapW, true);
		bRotateR = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.rotater), ButtonBitmapW,
				ButtonBitmapW, true);
		bBringToFront = Bitmap.createScaledBitmap(BitmapFactory
				.decodeResource(this.getResources(),
						R.drawable.bring_to_front), ButtonBitmapW,
				ButtonBitmapW, true);
		bTrash = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.trash), ButtonBitmapW,
				ButtonBitmapW, true);

		

		crownButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty category has nothing to choose from, so the tap does nothing; the same
				// guard follows for each category.
				if (Crowns.size() == 0) {
					return;
				}
				setActiveButton(DRESSING_TYPE.crown, v);
			}
		});

		dressButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Dresses.size() == 0) {
					return;
				}
				setActiveButton(DRESSING_TYPE.dress, v);
			}
		});

		eyesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Eyes.size() == 0) {
					return;
				}
				setActiveButton(DRESSING_TYPE.eyes, v);
			}
		});

		hairButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (Hairs.size() == 0) {
					return;
				}
				setActiveButton(DRESSING_TYPE.hair, v);
			}
		});

		lipsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (Lips.size() == 0) {
					return;
				}
				setActiveButton(DRESSING_TYPE.lips, v);
			}
		});

		bodyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewBody();
			}
		});

		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switches the icon, the flag and the message to Start together; the flag is
				// persisted only when the activity is destroyed.
				if (SoundIsOn) {
					soundButton.setBackgroundResource(R.drawable.sound_off);
					SoundIsOn = false;
					Start.sendMessage("off");
				} else {
					soundButton.setBackgroundResource(R.drawable.sound_on);
					SoundIsOn = true;
					Start.sendMessage("on");
				}
			}
		});

	

		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = null;
				// The flavor picks which store listing opens; the button is only visible in the
				// two flavors handled here.
				if (BuildConfig.FLAVOR.equals("GooglePlay")) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:\"examplestudio\""));
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=example.coloring.pages&showAll=1"));
				}

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Cleared so that opening the store is not treated as leaving through home.
				isHomePress = false;
				startActivity(intent);
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DoShare();
			}
		});
	}

	/**
	 * Advances to the next body, wrapping to 0 and showing an interstitial after the last one.
	 * With 3 bodies and index 2, 2+1<3 fails, so the index becomes 0. It then redraws and resets
	 * the category to crown.
	 */
	private void Move2NextBody() {
		if (BodyActiveInd + 1 < Bodys.size()) {
			BodyActiveInd++;
		} else {
			Start.ShowInterstitial();
			BodyActiveInd = 0;
		}
		changePuzzleView();
		ActiveType = DRESSING_TYPE.crown;
		puzzleView.invalidate();
	}

	public void NewBody() {
		
		// Asks for confirmation only when items are already placed, since moving on replaces the
		// picture; the negative button just closes the dialog.
		if (puzzleView.ActiveItems.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.erase_msg));
			builder.setPositiveButton(getString(R.string.yes_msg),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Move2NextBody();
						}
					});

			builder.setNegativeButton(getString(R.string.no_msg),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Move2NextBody();
		}

	}

	/**
	 * Writes to HalloweenDress on external storage as nameFile plus the current millis plus .png.
	 * Returns false when the picture could not be written.
	 */
	public boolean StoreByteImage(String nameFile, boolean isSilent) {
		if (puzzleView.orig != null) {
			File sdImageMainDirectory = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/HalloweenDress");
			// The mkdirs result is not checked; a missing directory surfaces as
			// FileNotFoundException from the stream and a false return.
			sdImageMainDirectory.mkdirs();

			// display to bitmap
			FileOutputStream os;
			try {
				// The millisecond suffix makes each save a new file rather than overwriting the
				// last.
				String s = nameFile + System.currentTimeMillis();
				// Set before writing, so DoShare can read the path right after a successful call.
				LastSavedFile = sdImageMainDirectory.toString() + "/" + s
						+ ".png";
				os = new FileOutputStream(sdImageMainDirectory.toString() + "/"
						+ s + ".png");
				// Renders into toFile just before compressing; PNG ignores the quality value 100.
				PrepareSavePicture();
				toFile.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();

				// Silent saves, as used by DoShare, skip both the toast and the media scan.
				if (!isSilent) {
					Toast toast = Toast.makeText(getBaseContext(),
							getString(R.string.img_saved), Toast.LENGTH_SHORT);
					toast.show();

					File file = new File(sdImageMainDirectory.toString() + "/"
							+ s + ".png");
					new SingleMediaScanner(this, file);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

		}
		return true;
	}

	/**
	 * Renders the view into a new screen-width bitmap whose height leaves out the body button row.
	 * On a 1080 by 1920 screen with a 160 px button, that is 1080 by 1760, about 7.6 MB at four
	 * bytes per pixel.
	 */
	static void PrepareSavePicture() {
		ViewGroup.LayoutParams bparams = bodyButton.getLayoutParams();
		int height = dm.heightPixels - bparams.height;
		toFile = Bitmap.createBitmap(dm.widthPixels, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(toFile);

		puzzleView.Draw(canvas, false);

	}

	/**
	 * Set when a chooser is launched and reset in onResume, so repeated taps cannot open a second
	 * chooser before returning.
	 */
	boolean isShare = false;

	/************************** ShareApp START **************************************/
	public void DoShare() {
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		// Without the permission the user is asked again directly, bypassing the once-only flag
		// used in onCreate; the answer arrives in onRequestPermissionsResult.
		if (writeExternalAccepted) { //Safty
			if (!isShare) {
				// A failed save stops sharing; the shared Uri is built from LastSavedFile, which
				// StoreByteImage has just set.
				if (!StoreByteImage("HalloweenDress", true)) {
					return;
				}
				File file = new File(LastSavedFile);
				Uri uri = Uri.fromFile(file);
				isShare = true;
				isHomePress = false;
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("image/png");

				i.putExtra(Intent.EXTRA_STREAM, uri);

				startActivityForResult(Intent.createChooser(i, ""), 0);
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.request_write_permission));
			builder.setPositiveButton(getString(R.string.yes_msg),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								requestPermissions(perms, permsRequestCode);
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Passes a successful result on to the caller of this activity and shows an interstitial after
	 * every chooser return.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		}
		Start.ShowInterstitial();
	}

/************************** ShareApp END **************************************/

	@Override
	public void onResume() {
		// Reset first so sharing works again once the chooser returns.
		isShare = false;
		super.onResume();
		if (admob_adview != null) {
			admob_adview.resume();
		}
		Start.sendMessage("r");

		// Set last so any later leave counts as a home press unless an in-app launch clears it
		// first.
		isHomePress = true;
	}

	@Override
	public void onPause() {
		if (admob_adview != null) {
			admob_adview.pause();
		}
		super.onPause();

		Start.sendMessage("p");
	}

	/**
	 * True while the user is on this screen; flows that start other activities clear it, so
	 * onUserLeaveHint sends "off" only on other ways of leaving.
	 */
	private static boolean isHomePress;

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (isHomePress) {
			Start.sendMessage("off");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);

		Start.sendMessage("on");

	}

	@Override
	public void onDestroy() {
		// The sound flag is saved only here, so a change is lost if the process ends without this
		// callback.
		editor.putBoolean("SoundIsOn", SoundIsOn);
		editor.commit();

		if (admob_adview != null) {
			admob_adview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			// Back is consumed to show the exit dialog, so the default back handling does not run
			// for it.
			case KeyEvent.KEYCODE_BACK: {

				MyFinish();
				result = true;
				break;
			}
			default: {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		isHomePress = false;

		super.onBackPressed();

	}

	public void MyFinish() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exit_msg));
		builder.setPositiveButton(getString(R.string.yes_msg),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						quit();
					}
				});

		builder.setNegativeButton(getString(R.string.no_msg),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Sets the public isMainFinished flag, then finishes the activity.
	 */
	public void quit() {
		isMainFinished = true;

		super.finish();

	}
}
