package bradezo.halloween.dress.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AdProvider {

	public final static int IAB_LEADERBOARD_WIDTH = 728;
	public final static int IAB_LEADERBOARD_HEIGHT = 90;

	public final static int BANNER_AD_WIDTH = 320;
	public final static int BANNER_AD_HEIGHT = 50;

	public final static int MED_BANNER_WIDTH = 480;
	public final static int MED_BANNER_HEIGHT = 60;

	/**
	 * <BR>
	 * Determine if the supplied "adWidth" is the same or smaller than the
	 * devices screen width.
	 * 
	 * @param adWidth
	 *            Width of ad container.
	 * @param res
	 *            Resources.
	 * @return <code>true</code> if the device width is large enough to display
	 *         the supplied "adWidth".
	 */
	public static boolean canFit(int adWidth, Resources res) {
		// Ad sizes are in dp, so convert to pixels before comparing with the screen width. For
		// example, 320 dp at density 2.0 gives 640 px. The cast drops any fraction.
		adWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				adWidth, res.getDisplayMetrics());
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.widthPixels >= adWidth;
	}
}
