/*
 * Shows and hides a fixed-size overlay keypad and reports its button presses as keycode ON/OFF
 * events through Notification. init must run first; it builds the layout parameters and the draw
 * handler. showWindow and closeWindow post DISP_TENKEY_WINDOW or NON_DISP_TENKEY_WINDOW to that
 * handler instead of changing the window directly. addWindow and removeWindow do the actual work,
 * guarded by isVisibleTenKeyWindow. Every keycode whose ON has been sent is kept in
 * mSendKeycodeSet until its OFF, so removing the window can release every key still held.
 */
package jp.co.velralio.advop.tenkey;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import java.util.HashSet;
import java.util.Iterator;

import jp.co.velralio.advop.tenkey.util.Constant;

public class TenKeyWindow {

	/**
	 * getInstance creates this on the first call; the service and its receivers then share the
	 * same object.
	 */
	private static TenKeyWindow instance = null;

	private Context context = null;
	/**
	 * The window is always 1024x600, anchored at the top-left corner by the gravity set in init.
	 */
	private final int TEN_KEY_WINDOW_WIDTH = 1024;
	private final int TEN_KEY_WINDOW_HEIGHT = 600;

	/**
	 * Makes repeated addWindow or removeWindow calls do nothing after the first.
	 */
	private boolean isVisibleTenKeyWindow = false;
	private View mTenKeyView;
	private WindowManager mWinManager;
	private LayoutParams mLayoutParams;
	private Handler mTenKeyDrawHandler = null;

	/**
	 * Message codes that showWindow and closeWindow post to the draw handler.
	 */
	public final int DISP_TENKEY_WINDOW = 1;
	public final int NON_DISP_TENKEY_WINDOW = 0;

	/**
	 * Keycodes that have had ON sent but no OFF yet; as a HashSet it stores a repeated DOWN of the
	 * same key only once.
	 */
	HashSet<Integer> mSendKeycodeSet;

	private TenKeyWindow() {
		mSendKeycodeSet = new HashSet<Integer>();
	}

	/**
	 * Until this runs, the handler is null, so showWindow and closeWindow only log a warning, and
	 * addWindow has no context or WindowManager to use.
	 */
	public void init(Context context) {
		this.context = context;
		this.mWinManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// TYPE_SYSTEM_ERROR puts the window among system windows above applications.
		// FLAG_NOT_FOCUSABLE keeps it from taking key focus, and the layout flags let it sit at
		// 0,0 regardless of screen decorations.
		this.mLayoutParams = new LayoutParams(
				LayoutParams.TYPE_SYSTEM_ERROR);
		this.mLayoutParams.width = TEN_KEY_WINDOW_WIDTH;
		this.mLayoutParams.height = TEN_KEY_WINDOW_HEIGHT;
		this.mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		this.mLayoutParams.format = PixelFormat.TRANSLUCENT;
		this.mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		// The handler is given this instance so the show and close requests it receives can act on
		// this window.
		this.mTenKeyDrawHandler = new TenKeyDrawHandler(this);
	}

	public static TenKeyWindow getInstance() {
		if (instance == null) {
			instance = new TenKeyWindow();
		}
		return instance;
	}

	/**
	 * Request the TenKey window to be shown
	 */
	public void showWindow() {
		if (this.mTenKeyDrawHandler != null) {
			mTenKeyDrawHandler.sendEmptyMessage(DISP_TENKEY_WINDOW);
		} else {
			Log.w("TenKey", "showWindow mTenKeyDrawHandler is null");
		}

	}

	/**
	 * Request the TenKey window to be closed
	 */
	public void closeWindow() {
		if (mTenKeyDrawHandler != null) {
			mTenKeyDrawHandler.sendEmptyMessage(NON_DISP_TENKEY_WINDOW);
		} else {
			Log.w("TenKey", "closeWindow mTenKeyDrawHandler is null");
		}
	}

	/**
	 * The flag is set before inflating. A new view is inflated on every show, and the listeners
	 * are attached only after it exists, because setButtonListener looks up the buttons inside
	 * mTenKeyView. The visibility report is sent last.
	 */
	public void addWindow() {
		// skip if already shown
		if (!isVisibleTenKeyWindow) {
			// Draw, non-draw switch
			isVisibleTenKeyWindow = true;

			Log.v("TenKey", "addWindow Visiblity:" + isVisibleTenKeyWindow);

			this.mTenKeyView = LayoutInflater.from(context).inflate(
					R.layout.main, null);
			mWinManager.addView(mTenKeyView, mLayoutParams);
			setButtonListener();
			Notification.getInstance().sendTenKeyWindowDispInfo(true);
		}
	}
	/**
	 * Once the view is removed it delivers no more UP events, so each key still in the set gets
	 * its OFF here. For example, if 3 and # are down, two OFFs are sent and the set is emptied
	 * before the view goes.
	 */
	public void removeWindow() {
		// skip if not shown
		if (isVisibleTenKeyWindow) {
			// Draw, non-draw switch
			isVisibleTenKeyWindow = false;

			Log.v("TenKey", "removeWindow Visiblity:" + isVisibleTenKeyWindow);
			
			//send All OFF TenKey to JNI 
			Iterator<Integer> it = mSendKeycodeSet.iterator();
			Log.i("TenKey", "removeWindow: All OFF Keycode Send.");
			while(it.hasNext()){
				int keycode = it.next();
				Notification.getInstance().sendTenKeyInfo(keycode, Constant.KEY_STATE_OFF);
			}
			mSendKeycodeSet.clear();
			
			if(mWinManager != null){
				mWinManager.removeView(mTenKeyView);
			}
			Notification.getInstance().sendTenKeyWindowDispInfo(false);
		}
	}

	/**
	 * Touch Listener Set
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The raw action code is switched on; actions other than DOWN, UP and CANCEL, such as
			// MOVE, send nothing.
			int action = event.getAction();
			int keycode;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Views not in the keycode map give -1 and are skipped, so only mapped buttons
				// enter the set.
				keycode = convertResIdToKeycode(v.getId());
				if (keycode != -1) {
					mSendKeycodeSet.add(keycode);
					Notification.getInstance().sendTenKeyInfo(keycode, Constant.KEY_STATE_ON);
				}
				Log.i("TenKey", "onTouch DOWN");
				break;
			// A cancelled touch releases its key as an UP does.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				keycode = convertResIdToKeycode(v.getId());
				if (keycode != -1) {
					mSendKeycodeSet.remove(keycode);
					Notification.getInstance().sendTenKeyInfo(keycode, Constant.KEY_STATE_OFF);
				}
				Log.i("TenKey", "onTouch UP");
				break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
			}
			// Returning false leaves the event unconsumed, so the Button still runs its own touch
			// handling, such as showing its pressed state.
			return false;
		}

	};

	/**
	 * Set Listener for Button
	 */
	private void setButtonListener() {

		Button tenkey0 = mTenKeyView.findViewById(R.id.btntenkey0);
		Button tenkey1 = mTenKeyView.findViewById(R.id.btntenkey1);
		Button tenkey2 = mTenKeyView.findViewById(R.id.btntenkey2);
		Button tenkey3 = mTenKeyView.findViewById(R.id.btntenkey3);
		Button tenkey4 = mTenKeyView.findViewById(R.id.btntenkey4);
		Button tenkey5 = mTenKeyView.findViewById(R.id.btntenkey5);
		Button tenkey6 = mTenKeyView.findViewById(R.id.btntenkey6);
		Button tenkey7 = mTenKeyView.findViewById(R.id.btntenkey7);
		Button tenkey8 = mTenKeyView.findViewById(R.id.btntenkey8);
		Button tenkey9 = mTenKeyView.findViewById(R.id.btntenkey9);
		Button tenkey_sha = mTenKeyView
				.findViewById(R.id.btntenkey_sha); // #
		Button tenkey_ast = mTenKeyView
				.findViewById(R.id.btntenkey_ast); // *
		Button tenkey_clr = mTenKeyView
				.findViewById(R.id.btntenkey_clr); // C
		Button tenkey_rst = mTenKeyView
				.findViewById(R.id.btnreset); // Reset

		// The close button has a click listener instead of the touch listener, so it sends no
		// keycode. It only queues a close, and removeWindow later releases any held keys.
		View closeBtn = mTenKeyView.findViewById(R.id.btntenkey_exit);
		
		tenkey0.setOnTouchListener(touchListener);
		tenkey1.setOnTouchListener(touchListener);
		tenkey2.setOnTouchListener(touchListener);
		tenkey3.setOnTouchListener(touchListener);
		tenkey4.setOnTouchListener(touchListener);
		tenkey5.setOnTouchListener(touchListener);
		tenkey6.setOnTouchListener(touchListener);
		tenkey7.setOnTouchListener(touchListener);
		tenkey8.setOnTouchListener(touchListener);
		tenkey9.setOnTouchListener(touchListener);

		tenkey_sha.setOnTouchListener(touchListener);
		tenkey_ast.setOnTouchListener(touchListener);
		tenkey_clr.setOnTouchListener(touchListener);
		tenkey_rst.setOnTouchListener(touchListener);
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("TenKey", "click CLOSE BUTTON");
				// close tenkey window
				closeWindow();
			}
		});
	}

	/*
	 * @param resourceid
	 * 
	 * @return position for JNI / keycode resources
	 */
	private int convertResIdToKeycode(int resourceid) {
		// Returns -1 for any id not listed, which the touch listener treats as no key.
		int keycode;
		switch (resourceid) {
		case R.id.btntenkey0:
			keycode = Constant.KEYCODE_TEN_KEY_0;
			break;
		case R.id.btntenkey1:
			keycode = Constant.KEYCODE_TEN_KEY_1;
			break;
		case R.id.btntenkey2:
			keycode = Constant.KEYCODE_TEN_KEY_2;
			break;
		case R.id.btntenkey3:
			keycode = Constant.KEYCODE_TEN_KEY_3;
			break;
		case R.id.btntenkey4:
			keycode = Constant.KEYCODE_TEN_KEY_4;
			break;
		case R.id.btntenkey5:
			keycode = Constant.KEYCODE_TEN_KEY_5;
			break;
		case R.id.btntenkey6:
			keycode = Constant.KEYCODE_TEN_KEY_6;
			break;
		case R.id.btntenkey7:
			keycode = Constant.KEYCODE_TEN_KEY_7;
			break;
		case R.id.btntenkey8:
			keycode = Constant.KEYCODE_TEN_KEY_8;
			break;
		case R.id.btntenkey9:
			keycode = Constant.KEYCODE_TEN_KEY_9;
			break;
		case R.id.btntenkey_ast:
			keycode = Constant.KEYCODE_TEN_KEY_ASTER;
			break;
		case R.id.btntenkey_sha:
			keycode = Constant.KEYCODE_TEN_KEY_SHARP;
			break;
		case R.id.btnreset:
			keycode = Constant.KEYCODE_TEN_KEY_RESET;
			break;
		case R.id.btntenkey_clr:
			keycode = Constant.KEYCODE_TEN_KEY_CLEAR;
			break;
		default:
			// no button definition
			keycode = -1;
			break;
		}
		return keycode;
	}
}
