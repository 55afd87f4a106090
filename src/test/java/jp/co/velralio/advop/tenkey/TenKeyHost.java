/*
 * Runs the app for about five seconds of wall-clock time instead of asserting anything. It starts
 * whichever service the boot broadcast asks for and keeps the main looper turning while that
 * service runs, with log output sent to the console. It then destroys the service.
 */
package jp.co.velralio.advop.tenkey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the part of Android that boots the app. It broadcasts BOOT_COMPLETED, runs the
 * service that StartReceiver asks for and keeps the main looper turning so that key events from
 * the key device stand-in (TENKEY_KEY_EVENTS) are handled, then stops the service.
 * Run with: mvn -q test -Dtest=TenKeyHost
 */
@RunWith(RobolectricTestRunner.class)
public class TenKeyHost {

	/**
	 * Wall-clock run time in milliseconds, checked against System.currentTimeMillis rather than
	 * Robolectric's clock.
	 */
	private static final long RUN_MILLIS = 5000;

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output from the app to standard output so the run can be watched.
		ShadowLog.stream = System.out;
		Application application = RuntimeEnvironment.getApplication();
		application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// The class is taken from the recorded intent rather than named here, so the host runs
		// whatever service the boot receiver started; asSubclass throws ClassCastException if that
		// class is not a Service.
		Intent serviceIntent = shadowOf(application).getNextStartedService();
		Class<? extends Service> serviceClass = Class.forName(serviceIntent.getComponent().getClassName())
				.asSubclass(Service.class);
		// The same intent is passed to the built service, and startCommand runs with flags 0 and
		// start id 1, as the system would for a first start.
		ServiceController<? extends Service> service = Robolectric.buildService(serviceClass, serviceIntent)
				.create().startCommand(0, 1);

		long end = System.currentTimeMillis() + RUN_MILLIS;
		// Each round drains the main looper and then sleeps 50 ms, so work posted from other
		// threads is handled within about 50 ms; five seconds gives roughly 100 rounds.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		service.destroy();
	}
}
