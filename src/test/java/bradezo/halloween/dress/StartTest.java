/*
 * Checks the launch, the music and the exit. Start must open Main over itself with the body at
 * full width under a banner, the music service must follow the sound button, the screen's power,
 * phone calls and direct messages, and quitting through the back key must close both activities,
 * end the player, and let a new launch play again.
 */
package bradezo.halloween.dress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start, the music, the exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensMainWithBody1AtScreenWidthUnderTheBanner() {
		Host host = Host.launch();
		Main main = host.main();
		// Start sits at the bottom, with Main, which its onCreate opens, pushed over it.
		assertTrue(host.stack.get(0).get() instanceof Start);
		assertSame(main, host.stack.get(1).get());
		assertSame(host.app, Start.getAppContext());

		LinearLayout strip = main.findViewById(R.id.ad);
		assertTrue(strip.getChildAt(0) instanceof AdView);
		// The phone-sized default; the tablet test expects 90.
		assertEquals(50, strip.getHeight());
		assertEquals(Main.dm.widthPixels, Main.puzzleView.orig.getWidth());

		Bitmap body1 = BitmapFactory.decodeResource(main.getResources(), R.drawable.body1);
		// The body is drawn right under the strip, so its middle row is strip height plus half the
		// body's, e.g. 50 + 600 = 650.
		int bodyMiddle = strip.getHeight() + Main.puzzleView.orig.getHeight() / 2;
		assertEquals(body1.getPixel(body1.getWidth() / 2, body1.getHeight() / 2), host.screen.getPixel(host.screen.getWidth() / 2, bodyMiddle));
	}

	@Test
	public void musicFollowsTheSoundButtonTheScreenAndCalls() {
		Host host = Host.launch();
		MediaPlayer player = host.music.get().player;
		assertTrue(player.isPlaying());

		Main.soundButton.performClick();
		host.settle();
		assertFalse(player.isPlaying());
		Main.soundButton.performClick();
		host.settle();
		assertTrue(player.isPlaying());

		// Leaving Main pauses only with the screen off; coming back resumes.
		host.stack.get(1).pause();
		host.settle();
		assertTrue(player.isPlaying());
		shadowOf(host.app.getSystemService(PowerManager.class)).turnScreenOn(false);
		host.stack.get(1).pause();
		host.settle();
		assertFalse(player.isPlaying());
		shadowOf(host.app.getSystemService(PowerManager.class)).turnScreenOn(true);
		host.stack.get(1).resume();
		host.settle();
		assertTrue(player.isPlaying());

		TelephonyManager phone = host.app.getSystemService(TelephonyManager.class);
		// Checked without settle: the call state change acts at once.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());

		// A separate String instance, so the service must match the command by content, not by
		// reference.
		Start.sendMessage(new String("off"));
		host.settle();
		assertFalse(player.isPlaying());
	}

	@Test
	public void exitQuitsMainClosesStartAndStopsTheMusic() {
		Host host = Host.launch();
		MediaPlayer player = host.music.get().player;
		// Back asks with exit_msg; yes quits Main.
		host.main().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.exit_msg), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();

		assertTrue(Main.isMainFinished);
		// Settle closes Main, resumes Start, whose onResume sees isMainFinished and finishes; its
		// onDestroy stops the service, which Host then destroys, leaving the player in END.
		assertTrue(host.stack.isEmpty());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(Host.launch().music.get().player.isPlaying());
	}
}
