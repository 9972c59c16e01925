/*
 * Plays a looping sound from a raw resource as an Android service. Playback starts in
 * onStartCommand when Main.SoundIsOn is set. Bound clients send string commands through a
 * Messenger to pause or resume it. A call-state listener pauses playback while the phone rings and
 * resumes it when idle. The player built in onCreate is shared by every path and is released in
 * onDestroy.
 */
package bradezo.halloween.dress;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class BackgroundSoundService extends Service {

    MediaPlayer player;
    TelephonyManager mgr;
    PhoneStateListener phoneStateListener;
    final Messenger myMessenger = new Messenger(new IncomingHandler());

    /**
     * Uses PowerManager.isScreenOn below API 21 (Lollipop) and isInteractive from then on.
     */
    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? pm.isScreenOn() : pm.isInteractive();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Bound clients reach the service only through this Messenger's binder, which delivers
        // their messages to IncomingHandler.
        return myMessenger.getBinder();
    }

    // Handles playback commands: "p" pause, "r" resume, "on" and "off"
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				// The command arrives as a string under the "MyString" key; a missing or unknown
				// value matches no branch and changes nothing.
				String string = bundle.getString("MyString");

				if ("p".equals(string)) {
					// Pauses only when the screen is off, so a pause request made while the screen
					// is on is ignored.
					if (player.isPlaying() && !isScreenOn()) {
						player.pause();
					}
				} else if ("r".equals(string)) {
					// Resumes only when the screen is on and the sound setting is enabled.
					if (!player.isPlaying() && isScreenOn() && Main.SoundIsOn) {
						player.start();
					}
				} else if ("on".equals(string)) {
					if (!player.isPlaying()) {
						player.start();
					}
				} else if ("off".equals(string)) {
					if (player.isPlaying()) {
						player.pause();
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this, R.raw.sound);
        player.setLooping(true);
        player.setVolume(100, 100);

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {

                    player.pause();

                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Other call states, such as off-hook, leave playback unchanged, and resuming
                    // after a call also respects Main.SoundIsOn.
                    if (!player.isPlaying() && Main.SoundIsOn) {
                        player.start();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Main.SoundIsOn) player.start();
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        player.stop();
        player.release();
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
