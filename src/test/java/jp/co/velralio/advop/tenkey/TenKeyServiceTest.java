/*
 * Drives a created TenKeyService through its receivers and checks only what it shows outside:
 * views added to the WindowManager (the overlay) and broadcasts the application sends. Key state
 * comes in through JNIReceiver.notifyKeyInfo, and broadcasts go through the application, each
 * followed by draining the main looper so posted work runs before the checks. Touches are
 * dispatched straight to buttons found in the overlay view. Sent broadcasts pile up for the whole
 * test, so key-info checks count from a given index.
 */
package jp.co.velralio.advop.tenkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.tenkey.jni.JNIReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The jobs after boot, through the service as Robolectric creates it and the receivers it
 * registers. TenKeyWindow, TenKeyCreator and Notification are singletons that outlive a test:
 * each test ends with the overlay closed and both keys released.
 */
@RunWith(RobolectricTestRunner.class)
public class TenKeyServiceTest {

	/**
	 * Actions are matched exactly against sent or received intents; a changed string makes the
	 * matching checks find nothing.
	 */
	private static final String TEN_KEY_INFO = "jp.co.velralio.advop.tenkey.TEN_KEY_INFO";
	private static final String DISP_INFO = "jp.co.velralio.advop.tenkey.TENKEY_WINDOW_DISP_INFO";
	private static final String STATEINFO_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STATEINFO_BUTTON";
	private static final String DISP_SP_INFO = "jp.co.velralio.advop.legacy.DISP_SP_INFO";
	private static final String START_ACTIVITY = "jp.co.velralio.advop.legacyappmanager.ACTION_START_ACTIVITY";
	private static final String START_APP_INTENT = "jp.co.velralio.advop.legacyappmanager.START_APP_INTENT";
	private static final String POWERMODE_STATE = "jp.co.velralio.advop.legacy.SYSTEM_POWERMODE_STATE";
	/**
	 * Key numbers passed to notifyKeyInfo; the tests show the overlay opens only when both are
	 * reported with state 1.
	 */
	private static final int EX3 = 61;
	private static final int STATE_INFO = 100;

	/**
	 * Every test creates its own receiver, but key state it reports reaches singletons that
	 * outlive the test.
	 */
	private final JNIReceiver device = new JNIReceiver();
	private Application application;
	private ServiceController<TenKeyService> service;

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		// Only create runs and never startCommand, so every behaviour tested here comes from the
		// creation step.
		service = Robolectric.buildService(TenKeyService.class).create();
	}

	@After
	public void tearDown() {
		// Both keys go back to state 0 even when the test never pressed them, so the next test
		// starts from released keys.
		device.notifyKeyInfo(EX3, 0);
		device.notifyKeyInfo(STATE_INFO, 0);
		// The service is already null when the test destroyed it itself, and this check keeps
		// destroy from running twice.
		if (service != null) {
			destroy();
		}
	}

	private void destroy() {
		service.destroy();
		// Setting the field to null marks the service as destroyed for tearDown.
		service = null;
	}

	private void idle() {
		// Broadcasts and work posted to the main looper only run here, so every check that follows
		// a key report or broadcast needs this first.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(Intent intent) {
		application.sendBroadcast(intent);
		idle();
	}

	private List<View> overlays() {
		WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
		// The shadow lists views currently added to the WindowManager; an open overlay shows as
		// exactly one view.
		return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
	}

	private View openOverlay() {
		device.notifyKeyInfo(EX3, 1);
		device.notifyKeyInfo(STATE_INFO, 1);
		idle();
		// Fails at once if the overlay did not open or opened twice, so callers can rely on index
		// 0.
		assertEquals(1, overlays().size());
		return overlays().get(0);
	}

	private List<Intent> sent(String action) {
		List<Intent> intents = new ArrayList<Intent>();
		// The application records every broadcast since the test began, the test's own included,
		// so filtering by action keeps what the service sent apart from what the test sent.
		for (Intent intent : shadowOf(application).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				intents.add(intent);
			}
		}
		return intents;
	}

	private Intent lastSent(String action) {
		List<Intent> intents = sent(action);
		// Throws IndexOutOfBoundsException when nothing with that action was sent, which fails the
		// test instead of returning null.
		return intents.get(intents.size() - 1);
	}

	private void touch(View key, int action) {
		long now = SystemClock.uptimeMillis();
		// The event has the same down and event time, lies at (1,1) in the view and carries no
		// meta state.
		key.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	/** Checks the TEN_KEY_INFO broadcasts sent since the given count. */
	private void assertKeyInfo(int from, int... keycodeStatePairs) {
		List<Intent> infos = sent(TEN_KEY_INFO);
		// For example, from 2 with pairs 7,1,7,0 requires exactly four broadcasts and checks those
		// at index 2 and 3; a missing extra reads as -1 and fails.
		assertEquals(from + keycodeStatePairs.length / 2, infos.size());
		for (int i = 0; i < keycodeStatePairs.length; i += 2) {
			Intent info = infos.get(from + i / 2);
			assertEquals(keycodeStatePairs[i], info.getIntExtra("keycode", -1));
			assertEquals(keycodeStatePairs[i + 1], info.getIntExtra("state", -1));
		}
	}

	// Job 2: the key device opens the overlay

	@Test
	public void ex3AndStateInfoKeysOpenOverlay() {
		openOverlay();
		// The extra's default is false, so only a broadcast saying the overlay is shown passes.
		assertTrue(lastSent(DISP_INFO).getBooleanExtra("disp", false));
	}

	@Test
	public void otherKeysAndStatesLeaveOverlayClosed() {
		device.notifyKeyInfo(EX3, 1);
		// Key 5 and STATE_INFO with state 2 are reported while EX3 is held, and neither may open
		// the overlay.
		device.notifyKeyInfo(5, 1);
		device.notifyKeyInfo(STATE_INFO, 2);
		idle();
		assertTrue(overlays().isEmpty());
		// STATE_INFO with state 1 after EX3 is released must not open it either, and no
		// display-info broadcast may go out in any of these cases.
		device.notifyKeyInfo(EX3, 0);
		device.notifyKeyInfo(STATE_INFO, 1);
		idle();
		assertTrue(overlays().isEmpty());
		assertTrue(sent(DISP_INFO).isEmpty());
	}

	// Job 3: the banner's state-info button

	@Test
	public void stateInfoButtonDownWithEx3HeldOpensOverlay() {
		device.notifyKeyInfo(EX3, 1);
		// State 0 opens the overlay as long as EX3 is held, without any STATE_INFO key report.
		send(new Intent(STATEINFO_BUTTON).putExtra("state", 0));
		assertEquals(1, overlays().size());
	}

	@Test
	public void stateInfoButtonClickWithEx3HeldOpensOverlay() {
		device.notifyKeyInfo(EX3, 1);
		send(new Intent(STATEINFO_BUTTON).putExtra("state", 2));
		assertEquals(1, overlays().size());
	}

	@Test
	public void stateInfoButtonUpMissingStateOrEx3ReleasedLeaveOverlayClosed() {
		device.notifyKeyInfo(EX3, 1);
		// State 1 and an intent with no state extra both leave the overlay closed, as does state 0
		// once EX3 is released.
		send(new Intent(STATEINFO_BUTTON).putExtra("state", 1));
		send(new Intent(STATEINFO_BUTTON));
		assertTrue(overlays().isEmpty());
		device.notifyKeyInfo(EX3, 0);
		send(new Intent(STATEINFO_BUTTON).putExtra("state", 0));
		assertTrue(overlays().isEmpty());
	}

	// Job 4: key touches

	@Test
	public void keyTouchesSendKeycodeDownAndUp() {
		View overlay = openOverlay();
		// Each row pairs a button id with the keycode it must send; the digits send their own
		// value, then asterisk 10, sharp 11, reset 12 and clear 33.
		int[][] keys = {
			{ R.id.btntenkey0, 0 }, { R.id.btntenkey1, 1 }, { R.id.btntenkey2, 2 }, { R.id.btntenkey3, 3 },
			{ R.id.btntenkey4, 4 }, { R.id.btntenkey5, 5 }, { R.id.btntenkey6, 6 }, { R.id.btntenkey7, 7 },
			{ R.id.btntenkey8, 8 }, { R.id.btntenkey9, 9 }, { R.id.btntenkey_ast, 10 },
			{ R.id.btntenkey_sha, 11 }, { R.id.btnreset, 12 }, { R.id.btntenkey_clr, 33 } };
		for (int[] key : keys) {
			// Counting earlier broadcasts first lets each key check only its own pair, even though
			// broadcasts pile up through the loop.
			int from = sent(TEN_KEY_INFO).size();
			View button = overlay.findViewById(key[0]);
			touch(button, MotionEvent.ACTION_DOWN);
			touch(button, MotionEvent.ACTION_UP);
			// For btntenkey3 this expects keycode 3 with state 1 on down, then keycode 3 with
			// state 0 on up.
			assertKeyInfo(from, key[1], 1, key[1], 0);
		}
	}

	@Test
	public void cancelledTouchReleasesKey() {
		View key = openOverlay().findViewById(R.id.btntenkey7);
		touch(key, MotionEvent.ACTION_DOWN);
		touch(key, MotionEvent.ACTION_CANCEL);
		// A cancel releases the key like an up does; starting from 0 also proves opening the
		// overlay sent no key info.
		assertKeyInfo(0, 7, 1, 7, 0);
	}

	// Job 5: the exit button

	@Test
	public void exitButtonReleasesHeldKeysAndClosesOverlay() {
		View overlay = openOverlay();
		touch(overlay.findViewById(R.id.btntenkey5), MotionEvent.ACTION_DOWN);
		// A click goes through performClick rather than touch events, and idle lets any posted
		// closing work run.
		overlay.findViewById(R.id.btntenkey_exit).performClick();
		idle();
		// The exit button sends the release, state 0, for key 5, which was pressed down and never
		// lifted.
		assertKeyInfo(0, 5, 1, 5, 0);
		assertTrue(overlays().isEmpty());
		// The default is true, so a missing extra fails; the last display-info broadcast must say
		// the overlay is hidden.
		assertFalse(lastSent(DISP_INFO).getBooleanExtra("disp", true));
	}

	// Job 6: LegacyUI's DISP_SP_INFO

	private Intent startedLegacyActivity() {
		// The start request travels as an Intent parcelled inside the START_ACTIVITY broadcast,
		// and its target class must be LCDActivity.
		Intent startApp = lastSent(START_ACTIVITY).getParcelableExtra(START_APP_INTENT);
		assertEquals("jp.co.velralio.advop.legacy.act.LCDActivity", startApp.getComponent().getClassName());
		return startApp;
	}

	@Test
	public void dispSpInfoOnClosesOverlayAndStartsSystemLegacyUi() {
		openOverlay();
		send(new Intent(DISP_SP_INFO).putExtra("disp", "on"));
		assertTrue(overlays().isEmpty());
		// With no legacy package installed, the target package is the system legacy one.
		assertEquals("jp.co.velralio.advop.systemlegacy", startedLegacyActivity().getComponent().getPackageName());
	}

	@Test
	public void dispSpInfoOnStartsInstalledLegacyUi() {
		PackageInfo legacy = new PackageInfo();
		legacy.packageName = "jp.co.velralio.advop.legacy";
		legacy.applicationInfo = new ApplicationInfo();
		legacy.applicationInfo.packageName = legacy.packageName;
		// Once the package manager knows the legacy package, the target switches to it.
		shadowOf(application.getPackageManager()).installPackage(legacy);
		send(new Intent(DISP_SP_INFO).putExtra("disp", "on"));
		assertEquals("jp.co.velralio.advop.legacy", startedLegacyActivity().getComponent().getPackageName());
	}

	@Test
	public void dispSpInfoOtherThanOnLeavesOverlayOpen() {
		openOverlay();
		// Value "off" and a missing extra both leave the overlay open and request no activity
		// start.
		send(new Intent(DISP_SP_INFO).putExtra("disp", "off"));
		send(new Intent(DISP_SP_INFO));
		assertEquals(1, overlays().size());
		assertTrue(sent(START_ACTIVITY).isEmpty());
	}

	// Job 7: SP mode change

	@Test
	public void spModeChangeClosesOverlay() {
		openOverlay();
		send(new Intent("jp.co.velralio.advop.legacy.CHANGE_SP_MODE_ACTION"));
		assertTrue(overlays().isEmpty());
	}

	// Job 8: power mode

	@Test
	public void eachPowerModeStateClosesOverlay() {
		// The overlay is opened again in each round while both keys are still reported as held, so
		// each state from 0 to 4 is checked on its own.
		for (int state = 0; state <= 4; state++) {
			openOverlay();
			send(new Intent(POWERMODE_STATE).putExtra("SYS_PWR_STATE", state));
			assertTrue("SYS_PWR_STATE " + state, overlays().isEmpty());
		}
	}

	@Test
	public void unknownOrMissingPowerModeStateLeavesOverlayOpen() {
		openOverlay();
		// State 5 and a missing extra are both outside the closing states and leave the overlay
		// open.
		send(new Intent(POWERMODE_STATE).putExtra("SYS_PWR_STATE", 5));
		send(new Intent(POWERMODE_STATE));
		assertEquals(1, overlays().size());
	}

	// Job 9: service stop

	@Test
	public void destroyRemovesOverlayAtOnceReleasingHeldKeys() {
		View overlay = openOverlay();
		touch(overlay.findViewById(R.id.btntenkey_ast), MotionEvent.ACTION_DOWN);
		// No idle follows destroy, so removing the overlay and releasing keys must happen inside
		// destroy itself.
		destroy();
		assertTrue(overlays().isEmpty());
		// The asterisk key sends keycode 10: its press, and then the release that destroy sends.
		assertKeyInfo(0, 10, 1, 10, 0);
		assertFalse(lastSent(DISP_INFO).getBooleanExtra("disp", true));
	}

	@Test
	public void destroyedServiceIgnoresBroadcasts() {
		device.notifyKeyInfo(EX3, 1);
		destroy();
		// EX3 was held before the stop, so this button state would open the overlay while the
		// service was alive.
		send(new Intent(STATEINFO_BUTTON).putExtra("state", 0));
		assertTrue(overlays().isEmpty());
	}
}
