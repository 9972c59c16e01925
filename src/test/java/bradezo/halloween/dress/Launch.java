package bradezo.halloween.dress;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start here: Robolectric as its Android host launches Start, which opens Main, and what
 * Main's screen then shows is written to target/screen.png. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws IOException {
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			Host.launch().screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main's screen: target/screen.png");
	}
}
