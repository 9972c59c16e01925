/*
 * Checks sharing and saving the dressed body. With storage granted, Share writes a PNG of the
 * screen above the bottom bar into a HalloweenDress folder, sends it through a chooser, and the
 * chooser's result shows the interstitial. With storage refused, Share offers to ask again, and a
 * direct save shows a toast and has the file scanned.
 */
package bradezo.halloween.dress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Share, and save with notice. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareSavesTheDressedBodyAndSendsItThroughAChooser() {
		Host host = Host.launch();
		// Grants the prompt shown at start, so Share may write the picture.
		host.answerStoragePrompt(PackageManager.PERMISSION_GRANTED);
		Main.ActiveType = Main.DRESSING_TYPE.dress;
		Main.puzzleView.CreateItem(0);
		host.settle();
		ColorParts dress = PuzzleView.ActiveItems.get(0);
		Main.shareButton.performClick();

		// Read from the queue, as the chooser names no activity of the app.
		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "HalloweenDress"), png.getParentFile());
		assertTrue(png.getName().startsWith("HalloweenDress"));

		Bitmap saved = BitmapFactory.decodeFile(png.getPath());
		// Full screen width, and screen height less the bottom bar, taken here as the body
		// button's height.
		assertEquals(Main.dm.widthPixels, saved.getWidth());
		assertEquals(Main.dm.heightPixels - Main.bodyButton.getHeight(), saved.getHeight());
		Bitmap item = BitmapFactory.decodeResource(host.app.getResources(), R.drawable.dress1);
		// The dress's middle in the file equals the dress picture's middle, so items are drawn
		// where they stand on screen.
		assertEquals(item.getPixel(item.getWidth() / 2, item.getHeight() / 2),
				saved.getPixel(dress.getX() + dress.getWidth() / 2, dress.getY() + dress.getHeight() / 2));

		// A RESULT_OK back from the chooser is what shows the interstitial.
		shadowOf(host.main()).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals("interstitial shown", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
	}

	@Test
	public void shareWithStorageRefusedOffersToAskAgain() {
		Host host = Host.launch();
		ShadowActivity.PermissionsRequest atStart = host.answerStoragePrompt(PackageManager.PERMISSION_DENIED);
		Main.shareButton.performClick();

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.request_write_permission), shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		ShadowActivity.PermissionsRequest again = shadowOf(host.main()).getLastRequestedPermission();
		// A new request, not the start's, for the same permission.
		assertNotSame(atStart, again);
		assertEquals(atStart.requestedPermissions[0], again.requestedPermissions[0]);
	}

	@Test
	public void saveWithNoticeShowsImgSavedAndScansThePicture() throws Exception {
		Host host = Host.launch();
		// Returns true on a written file and toasts img_saved.
		assertTrue(host.main().StoreByteImage("HalloweenDress", false));
		assertEquals(host.app.getString(R.string.img_saved), ShadowToast.getTextOfLatestToast());
		File png = new File(Main.LastSavedFile);
		assertTrue(png.length() > 0);
		// The scan runs off the test thread, through SingleMediaScanner to the provider Host
		// registers, so this polls up to 50 × 100 ms = 5 s for it.
		for (int wait = 0; Host.scanned.isEmpty() && wait < 50; wait++) {
			Thread.sleep(100);
		}
		assertEquals(png.getCanonicalPath(), Host.scanned.get(0));
	}
}
