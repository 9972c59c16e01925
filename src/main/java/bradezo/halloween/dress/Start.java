package bradezo.halloween.dress;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Launcher: keeps the application context, starts and binds the music service, loads the
 * interstitial and opens Main. It closes when Main was quit, which stops the music.
 */
public class Start extends Activity {

	public enum BANNER_PROVIDER {
		ADMOB, MMEDIA, HEYZAP
	};

	public static BANNER_PROVIDER ActiveBannerProvider = BANNER_PROVIDER.ADMOB;
	// The ad SDK's test units.
	public static final String AdMobBannerId = "ca-app-pub-3940256099942544/6300978111";
	static final String AdMobInterstitialId = "ca-app-pub-3940256099942544/1033173712";

	private static Context context;
	private static Messenger soundService;
	private static InterstitialAd interstitial;

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			soundService = new Messenger(service);
		}

		public void onServiceDisconnected(ComponentName name) {
			soundService = null;
		}
	};

	public static Context getAppContext() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		Main.isMainFinished = false;

		Intent music = new Intent(this, BackgroundSoundService.class);
		startService(music);
		bindService(music, connection, BIND_AUTO_CREATE);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(AdMobInterstitialId);
		loadInterstitial();

		startActivity(new Intent(this, Main.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back here after Main.quit: the app closes with Main.
		if (Main.isMainFinished) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		soundService = null;
		stopService(new Intent(this, BackgroundSoundService.class));
		super.onDestroy();
	}

	/**
	 * Hands the command to BackgroundSoundService under "MyString"; nothing is sent before the
	 * service is connected.
	 */
	public static void sendMessage(String string) {
		if (soundService == null) {
			return;
		}
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("MyString", string);
		msg.setData(bundle);
		try {
			soundService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static void ShowInterstitial() {
		interstitial.show();
		loadInterstitial();
	}

	private static void loadInterstitial() {
		interstitial.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build());
	}
}
