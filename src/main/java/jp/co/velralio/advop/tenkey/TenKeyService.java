/*
 * Runs the on-screen ten-key feature as an Android service: onCreate sets up the Notification,
 * TenKeyCreator and TenKeyWindow singletons, registers two broadcast receivers and starts the
 * key-event thread in JNIWrapper. The LegacyUI receiver asks TenKeyWindow to close on the display,
 * mode-change and power-state broadcasts. The banner receiver turns state-info button broadcasts
 * into ON/OFF calls on TenKeyCreator. onDestroy unregisters both receivers and removes the window
 * at once, rather than queuing a close.
 */
package jp.co.velralio.advop.tenkey;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import jp.co.velralio.advop.tenkey.jni.JNIWrapper;
import jp.co.velralio.advop.tenkey.util.Constant;

public class TenKeyService extends Service {

	/**
	 * These three actions are the ones added to the LegacyUI filter; the KEY_ constants below name
	 * the extras read from those intents.
	 */
	private static final String INTENT_ACTION_CHANGE_SP_MODE_ACTION = "jp.co.velralio.advop.legacy.CHANGE_SP_MODE_ACTION";
	private static final String INTENT_ACTION_DISP_SP_INFO = "jp.co.velralio.advop.legacy.DISP_SP_INFO";
	private static final String INTENT_ACTION_SYSTEM_POWERMODE_STATE = "jp.co.velralio.advop.legacy.SYSTEM_POWERMODE_STATE";
	private static final String KEY_SP_MODE_KIND = "kind";
	private static final String KEY_DISP_SP = "disp";
	private static final String VALUE_DISP_SP_ON = "on";
	private static final String KEY_SYSTEM_POWERMODE_STATE = "SYS_PWR_STATE";
	private BroadcastReceiver mLegacyUIReceiver;

	private static final String INTENT_ACTION_PRESSED_STATEINFO_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STATEINFO_BUTTON";
	private static final String KEY_STATEINFO_BUTTON_STATE = "state";
	/**
	 * Button states carried by the banner broadcast; a click (2) is replayed as a down followed by
	 * an up.
	 */
	private static final int VALUE_STATEINFO_BUTTON_STATE_DOWN = 0;
	private static final int VALUE_STATEINFO_BUTTON_STATE_UP = 1;
	private static final int VALUE_STATEINFO_BUTTON_STATE_CLICK = 2;
	private BroadcastReceiver mBannerReceiver;
	/*
	 * Power mode states delivered with SYSTEM_POWERMODE_STATE
	 */
	enum SYS_STATE {

		/**
		 * Only the numbers are used: the power-state extra is compared against each getValue(),
		 * and every listed value closes the window.
		 */
		SHUT(0), // shutdown
		ENGOFF(1), // eng mode, off
		PRESHUT(2), // wait shutdown
		EMERGENCY(3), // emergency jobing
		REBOOT(4); // reboot

		private int value;

		private SYS_STATE(int val) {
			value = val;
		}

		public int getValue() {
			return value;
		}
	};

	@Override
	public void onCreate() {
		Log.i("TenKey", "onCreate");

		// The singletons are initialised before the receivers are registered because the receivers
		// call TenKeyWindow.closeWindow, which only logs a warning until init has created its
		// handler.
		Context context = this.getApplicationContext();
		Notification.getInstance().init(context);
		TenKeyCreator.getInstance().init(context);
		TenKeyWindow.getInstance().init(context);

		registerLegacyUIReceiver();
		registerBannerReceiver();

		// Started last, after the window and creator have been initialised.
		JNIWrapper.getInstance().startGetKeyEventThread();
		
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("TenKey", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("TenKey", "bind");
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The same receiver objects created in onCreate are unregistered here.
		this.unregisterReceiver(mLegacyUIReceiver);
		this.unregisterReceiver(mBannerReceiver);
		
		// removeWindow is called directly rather than through closeWindow, so held keys get their
		// OFF and the view is removed now, not on a later handler message.
		TenKeyWindow.getInstance().removeWindow();
		Log.i("TenKey", "onDestroy");
	}
	
	/**
	 * Broadcast receiver for LegacyUI
	 */
	private void registerLegacyUIReceiver() {
		Log.i("TenKey", "registerLegacyUIReceiver");
		mLegacyUIReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("TenKey", "registerLegacyUIReceiver Action:"+intent.getAction());
				// receiver to catch broadcast intent action=
				// "jp.co.velralio.advop.legacy.DISP_SP_INFO"
				if (INTENT_ACTION_DISP_SP_INFO.equals(intent.getAction())) {

					// close tenkey window when disp SP Mode
					if (VALUE_DISP_SP_ON.equals(
							intent.getStringExtra(KEY_DISP_SP))) {
						// closeWindow only queues a message, so the window is taken down after
						// startLegacyUIActivity has already been called. A missing "disp" extra
						// gives null, which never equals "on", so nothing happens.
						TenKeyWindow.getInstance().closeWindow();
						
						Notification.getInstance().startLegacyUIActivity();
					}
					
				}
				// receiver to catch broadcast intent action=
				// "jp.co.velralio.advop.legacy.CHANGE_SP_MODE_ACTION"
				else if (INTENT_ACTION_CHANGE_SP_MODE_ACTION.equals(intent
						.getAction())) {
					// The kind extra is only logged (-1 if absent); the window is closed whatever
					// its value.
					Log.i("TenKey", "SP_MODE_ACTION:"+intent.getIntExtra(KEY_SP_MODE_KIND, -1));
					// close tenkey window when disp SP Mode
					TenKeyWindow.getInstance().closeWindow();
				}
				// receiver to catch broadcast intent action=
				// "jp.co.velralio.advop.legacy.SYSTEM_POWERMODE_STATE"
				else if (INTENT_ACTION_SYSTEM_POWERMODE_STATE.equals(intent
						.getAction())) {

					// -1 is the default when the extra is absent; it matches none of 0 to 4 and
					// falls to the warning.
					int sys_state = intent
							.getIntExtra(KEY_SYSTEM_POWERMODE_STATE, -1);

					// Any value from 0 to 4 closes the window; for example 3 closes it, 7 only
					// logs a warning.
					if ((sys_state == SYS_STATE.SHUT.getValue())
							|| (sys_state == SYS_STATE.ENGOFF.getValue())
							|| (sys_state == SYS_STATE.PRESHUT.getValue())
							|| (sys_state == SYS_STATE.EMERGENCY.getValue())
							|| (sys_state == SYS_STATE.REBOOT.getValue())) {
						Log.i("TenKey", "SYS_PWR_STATE:" + sys_state);
						// close tenkey window when Shutdown
						TenKeyWindow.getInstance().closeWindow();
					}
					else {
						Log.w("TenKey", "unknown SYS_PWR_STATE:" + sys_state);
					}
				}
				else {
					Log.w("TenKey", "No Regist:"+intent.getAction());
				}
			}
		};

		// register Intent an action, 
		IntentFilter filter = new IntentFilter();
		// Each action handled in onReceive must be added here, or its broadcast never reaches the
		// receiver; the final else in onReceive only logs.
		filter.addAction(INTENT_ACTION_DISP_SP_INFO);
		filter.addAction(INTENT_ACTION_CHANGE_SP_MODE_ACTION);
		filter.addAction(INTENT_ACTION_SYSTEM_POWERMODE_STATE);
		this.registerReceiver(mLegacyUIReceiver, filter);
	}
	
	/**
	 * Broadcast receiver for Banner
	 */
	private void registerBannerReceiver() {
		Log.i("TenKey", "registerBannerReceiver");
		mBannerReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("TenKey", "registerBannerReceiver Action:"+intent.getAction());
				// receiver to catch broadcast intent action=
				// "jp.co.velralio.advop.banner.PRESSED_STATEINFO_BUTTON"
				if (INTENT_ACTION_PRESSED_STATEINFO_BUTTON.equals(intent.getAction())) {
					// -1 when the extra is absent; it matches no branch below, so such a broadcast
					// is only logged.
					int state = intent.getIntExtra(KEY_STATEINFO_BUTTON_STATE, -1);

					Log.i("TenKey", "rcv StateInfo key:"+state);
					//boot or Close TenkeyWindow
					if (state == VALUE_STATEINFO_BUTTON_STATE_DOWN) {
						TenKeyCreator.getInstance().checkBootTenkeyWindow(Constant.KEYCODE_STATE_INFO_KEY, Constant.KEY_STATE_ON);
					} 
					else if (state == VALUE_STATEINFO_BUTTON_STATE_UP) {
						TenKeyCreator.getInstance().checkBootTenkeyWindow(Constant.KEYCODE_STATE_INFO_KEY, Constant.KEY_STATE_OFF);
					}
					else if (state == VALUE_STATEINFO_BUTTON_STATE_CLICK) {
						// A click sends ON and then OFF in that order, so TenKeyCreator sees a
						// complete press and release.
						TenKeyCreator.getInstance().checkBootTenkeyWindow(Constant.KEYCODE_STATE_INFO_KEY, Constant.KEY_STATE_ON);
						TenKeyCreator.getInstance().checkBootTenkeyWindow(Constant.KEYCODE_STATE_INFO_KEY, Constant.KEY_STATE_OFF);
					}
				}
				else {
					Log.w("TenKey", "No Regist:"+intent.getAction());
				}
			}
		};

		// register Intent an action, 
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_ACTION_PRESSED_STATEINFO_BUTTON);
		this.registerReceiver(mBannerReceiver, filter);
	}

}
