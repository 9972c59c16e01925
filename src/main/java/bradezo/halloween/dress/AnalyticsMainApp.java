/*
 * Application subclass whose constructor and onCreate only delegate to the superclass.
 */
package bradezo.halloween.dress;

import android.app.Application;

public class AnalyticsMainApp  extends Application {

	public AnalyticsMainApp() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
