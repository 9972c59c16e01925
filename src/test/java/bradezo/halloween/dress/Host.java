package bradezo.halloween.dress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Android's part in running the app, which Robolectric leaves to its caller: it starts Start from
 * the launcher intent, creates the music service that Start starts and binds, starts each of the
 * app's activities that the app starts, closes the one that finishes and resumes the one under it,
 * destroys the service once it is stopped, and draws the screen. Each launch is a new process.
 */
final class Host {

	/** The files the media store was asked to scan. */
	static final List<String> scanned = new CopyOnWriteArrayList<String>();

	final Application app = RuntimeEnvironment.getApplication();
	final ServiceController<BackgroundSoundService> music = Robolectric.buildService(BackgroundSoundService.class);
	final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	boolean musicCreated;
	/** What the screen showed when the app last had nothing left to do. */
	Bitmap screen;

	static Host launch() {
		Host host = new Host();
		scanned.clear();
		// A new process: the statics that no onCreate sets start from their first values.
		Main.BodyActiveInd = 0;
		Main.writeExternalAccepted = true;
		// A phone has been up a while when the app starts.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + host.app.getPackageName() + "/" + R.raw.sound),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, BackgroundSoundService.class),
				host.music.get().onBind(null));
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		return host.settle();
	}

	Main main() {
		return find(Main.class);
	}

	/** Answers the storage prompt that Main showed at the start, as the user does; returns it. */
	ShadowActivity.PermissionsRequest answerStoragePrompt(int answer) {
		ShadowActivity.PermissionsRequest asked = shadowOf(main()).getLastRequestedPermission();
		main().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {answer});
		return asked;
	}

	<T extends Activity> T find(Class<T> type) {
		for (ActivityController<? extends Activity> c : stack) {
			if (type.isInstance(c.get())) {
				return type.cast(c.get());
			}
		}
		return null;
	}

	private void open(Intent intent) {
		try {
			ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (under != null) {
				under.pause();
			}
			stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
			if (under != null) {
				under.stop();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Carries out what the app asked of Android, until nothing is left. */
	Host settle() {
		for (;;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(app).getNextStartedService() != null) {
				if (!musicCreated) {
					music.create();
					musicCreated = true;
				}
				music.startCommand(0, 1);
				continue;
			}
			Intent next = shadowOf(app).peekNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				open(shadowOf(app).getNextStartedActivity());
				continue;
			}
			if (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
				ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
				finished.pause();
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
				finished.stop().destroy();
				continue;
			}
			if (musicCreated && shadowOf(app).getNextStoppedService() != null) {
				music.destroy();
				musicCreated = false;
				continue;
			}
			if (!stack.isEmpty()) {
				View window = stack.get(stack.size() - 1).get().getWindow().getDecorView();
				screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
				window.draw(new Canvas(screen));
			}
			return this;
		}
	}

	/** The media store's scanner, as far as the app reaches it. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(arg);
			Bundle result = new Bundle();
			result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
			return result;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
