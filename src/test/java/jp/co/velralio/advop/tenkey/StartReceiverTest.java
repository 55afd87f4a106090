/*
 * Checks that the boot broadcast leads to a start of TenKeyService, by reading the first service
 * start the application records once the broadcast has been delivered.
 */
package jp.co.velralio.advop.tenkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartReceiverTest {

	@Test
	public void bootCompletedStartsTenKeyService() {
		Application application = RuntimeEnvironment.getApplication();
		application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Robolectric queues broadcasts on the main looper, so without this idle no receiver runs
		// and no service start is recorded.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(TenKeyService.class.getName(), started.getComponent().getClassName());
	}
}
