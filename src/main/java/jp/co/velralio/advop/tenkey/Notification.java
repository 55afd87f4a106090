/*
 * Sends broadcast intents from one shared instance: key events carrying a key code and state, the
 * tenkey window's shown or hidden state, and a request to start the legacy UI activity. init must
 * be called with a Context first; until then each of the three send methods only logs a warning
 * and sends nothing. The legacy UI request does not start the activity itself but wraps the
 * activity intent inside a broadcast extra. It picks the target package by checking whether the
 * legacy UI package is installed, falling back to the system legacy package.
 */
package jp.co.velralio.advop.tenkey;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 *
 * 送信インテントの共通部品化
 *
 */
public class Notification {
	
	private static final Notification instance = new Notification();
	
	private final String INTENT_TEN_KEY_INFO 				= "jp.co.velralio.advop.tenkey.TEN_KEY_INFO";
	private final String INTENT_ACTION_START_ACTIVITY		= "jp.co.velralio.advop.legacyappmanager.ACTION_START_ACTIVITY";
	private final String START_APP_INTENT					= "jp.co.velralio.advop.legacyappmanager.START_APP_INTENT";
	
	private final String LEGACY_UI_PACKAGE_NAME		    	= "jp.co.velralio.advop.legacy";
	private final String LEGACY_UI_ACTIVITY_NAME		    = "jp.co.velralio.advop.legacy.act.LCDActivity";
	private final String SYSTEM_LEGACY_UI_PACKAGE_NAME      = "jp.co.velralio.advop.systemlegacy";
	
	private final String INTENT_TENKEY_WINDOW_DISP_INFO		= "jp.co.velralio.advop.tenkey.TENKEY_WINDOW_DISP_INFO";
	private final String INTENT_EXTRA_KEY_DISP				= "disp";
	
	/**
	 * Set only by init and shared by all send methods, each of which checks it for null before
	 * use.
	 */
	private Context context = null;
	
	/**
	 * コンストラクタ
	 */
	private Notification(){}
	
	/**
	 * インスタンスを取得する
	 * 
	 * @return　インスタンス
	 */
	public static Notification getInstance(){
		return instance;
	}
	
	/**
	 * 初期化処理
	 * 
	 * @param context
	 */
	public void init(Context context){
		this.context = context;
		Log.i("TenKey", "init Notification");
	}
	
	/**
	 * TEN_KEY_INFO送信
	 * 
	 * @param keycode:テンキーのキー種別
	 * @param state:テンキーのキー状態
	 */
	public void sendTenKeyInfo(int keycode, int state){
		if(null != context){
			Intent intent = new Intent(INTENT_TEN_KEY_INFO);
			intent.putExtra("keycode", keycode);
			intent.putExtra("state", state);
			intent.addFlags(0x00800000);
			context.sendBroadcast(intent);
			Log.i("TenKey", "send TEN_KEY_INFO s:" + state);
		} else {
			Log.w("TenKey", "no context: sendTenKeyInfo");
		}
	}
	
	/**
	 * LegacyUIのアクティビティを起動する
	 */
	public void startLegacyUIActivity(){
		
		if(null != context){
			Intent intent = new Intent();
			// Both branches use the same activity class name and differ only in the package.
			if(isInstallLegacyUI()) {
				intent.setClassName(LEGACY_UI_PACKAGE_NAME, LEGACY_UI_ACTIVITY_NAME);
			} else {
				intent.setClassName(SYSTEM_LEGACY_UI_PACKAGE_NAME, LEGACY_UI_ACTIVITY_NAME);
			}
			intent.setFlags(  Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			// The activity intent is handed over as an extra of a broadcast with the
			// start-activity action rather than passed to startActivity here.
			Intent start_act_intent = new Intent();
			start_act_intent.setAction(INTENT_ACTION_START_ACTIVITY);
			start_act_intent.putExtra(START_APP_INTENT, intent);
			context.sendBroadcast(start_act_intent);
			Log.i("TenKey", "send startLegacyUIActivity");
		} else {
			Log.w("TenKey", "no context: startLegacyUIActivity");
		}
	}
	
	/**
	 * LegacyUIがインストールされているかのチェック
	 * @return	true=インストールされている、false=インストールされていない 
	 */
	private boolean isInstallLegacyUI(){
		// Called only after startLegacyUIActivity has checked context for null, so it uses context
		// without its own check.
		PackageManager pkgManager = context.getPackageManager();
		boolean ret = false;
		try {
			// The returned info is unused; only the lookup matters, since a NameNotFoundException
			// leaves ret false.
			pkgManager.getApplicationInfo(LEGACY_UI_PACKAGE_NAME, 0);
			ret = true;
			Log.i("TenKey","Installed LegacyUI." );
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("TenKey","Not installed LegacyUI." );
		}
		return ret;
		
	}
	
	/**
	 * テンキーウィンドウの表示/非表示情報を送信する。
	 * 
	 * @param disp:テンキーウィンドウの表示/非表示情報　true：表示　false：非表示
	 */
	public void sendTenKeyWindowDispInfo(boolean disp){
		if(null != context){
			Intent intent = new Intent(INTENT_TENKEY_WINDOW_DISP_INFO);
			intent.putExtra(INTENT_EXTRA_KEY_DISP, disp);
			context.sendBroadcast(intent);
			Log.i("TenKey", "send TENKEY_WINDOW_DISP_INFO. disp=" + disp);
		} else {
			Log.w("TenKey", "no context: sendTenKeyWindowDispInfo");
		}
	}
}
