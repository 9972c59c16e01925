package bradezo.halloween.dress.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class GetScreenResolution {

	/**
	 * The display's metrics, by which Main sizes the body, the items and the saved picture.
	 */
	public static DisplayMetrics GetDispMetrics(WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
