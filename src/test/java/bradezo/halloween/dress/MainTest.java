/*
 * Drives Main's buttons after a fresh Host.launch and checks what each one leads to: the body
 * switch with its erase prompt and interstitial, the sound choice across a quit and relaunch, the
 * store search, the storage prompt asked only once, and the banner strip's provider and height.
 */
package bradezo.halloween.dress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;

import com.heyzap.sdk.ads.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Main's buttons, the permission and the ads. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Reads one pixel at the centre, e.g. (50, 100) of a 100×200 picture, which is enough to tell
	 * two body drawings apart.
	 */
	private static int middle(Bitmap picture) {
		return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
	}

	@Test
	public void bodyButtonAsksWhenDressedAndWrapsWithAnInterstitial() {
		Host host = Host.launch();
		// With nothing on the body the switch happens at once, with no prompt, to body 2.
		Main.bodyButton.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, Main.BodyActiveInd);
		Bitmap body2 = BitmapFactory.decodeResource(host.app.getResources(), R.drawable.body2);
		assertEquals(middle(body2), middle(Main.puzzleView.orig));

		// Placing an item makes the next switch ask before erasing it.
		Main.puzzleView.CreateItem(0);
		Main.bodyButton.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.erase_msg), shadowOf(ask).getMessage());
		// No keeps the item and shows no interstitial, so nothing is logged under that tag yet.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertEquals(1, PuzzleView.ActiveItems.size());
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

		Main.bodyButton.performClick();
		// Yes wraps the body from index 1 back to 0, clears every item, and shows the
		// interstitial.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(0, Main.BodyActiveInd);
		assertTrue(PuzzleView.ActiveItems.isEmpty());
		assertEquals("interstitial shown", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
	}

	@Test
	public void soundChoiceFlipsTheIconAndOutlivesTheApp() {
		Host host = Host.launch();
		Main.soundButton.performClick();
		assertFalse(Main.SoundIsOn);
		assertEquals(R.drawable.sound_off, shadowOf(Main.soundButton.getBackground()).getCreatedFromResId());
		// Quitting and settling closes both activities, so the next launch runs a whole new start.
		host.main().quit();
		host.settle();

		Host again = Host.launch();
		assertFalse(Main.SoundIsOn);
		assertEquals(R.drawable.sound_off, shadowOf(Main.soundButton.getBackground()).getCreatedFromResId());
		assertFalse(again.music.get().player.isPlaying());
		Main.soundButton.performClick();
		assertEquals(R.drawable.sound_on, shadowOf(Main.soundButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void moreOpensTheStoreSearch() {
		Host host = Host.launch();
		Main.moreButton.performClick();
		// The store intent names no component in the app's package, so settle left it queued for
		// the test to read.
		Intent store = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("/search", store.getData().getPath());
	}

	@Test
	public void storagePermissionIsAskedAtTheFirstStartOnlyAndItsAnswerKept() {
		Host host = Host.launch();
		// Host.launch sets writeExternalAccepted back to true, so the false after the second
		// launch must come from Main itself, and that launch makes no new request.
		ShadowActivity.PermissionsRequest asked = host.answerStoragePrompt(PackageManager.PERMISSION_DENIED);
		assertArrayEquals(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, asked.requestedPermissions);
		assertFalse(Main.writeExternalAccepted);
		host.main().quit();
		host.settle();

		assertNull(shadowOf(Host.launch().main()).getLastRequestedPermission());
		assertFalse(Main.writeExternalAccepted);
	}

	@Test
	public void heyzapBannerInTheStrip() {
		// Set before the launch, since the strip reads it while Main starts; finally puts back the
		// default for later tests.
		Start.ActiveBannerProvider = Start.BANNER_PROVIDER.HEYZAP;
		try {
			LinearLayout strip = Host.launch().main().findViewById(R.id.ad);
			assertTrue(strip.getChildAt(0) instanceof BannerAdView);
		} finally {
			Start.ActiveBannerProvider = Start.BANNER_PROVIDER.ADMOB;
		}
	}

	/**
	 * A tablet-sized screen; the default phone size gives a 50 strip in StartTest.
	 */
	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void aLeaderboardFitsATabletSoTheStripIs90dp() {
		LinearLayout strip = Host.launch().main().findViewById(R.id.ad);
		assertEquals(90, strip.getLayoutParams().height);
	}
}
