/*
 * Decides whether to show the tenkey window at boot by tracking the latest state of two keys.
 * checkBootTenkeyWindow records an ON or OFF state for the EX3 key or the state-info key, and
 * ignores other states and key codes. It then shows the window whenever both stored states are ON.
 * Both start OFF, so nothing is shown until each key has reported ON, and without init the show is
 * skipped.
 */
package jp.co.velralio.advop.tenkey;

import android.content.Context;
import android.util.Log;

import jp.co.velralio.advop.tenkey.util.Constant;

/**
 * テンキーの表示を生成して制御するクラス
 * 
 * 
 */
public class TenKeyCreator {
	
	private static final TenKeyCreator instance = new TenKeyCreator();
	private Context context 	= null;
	
	//テンキーと状態表示キーの状態監視（最初は0を代入）
	private int mEX3KeyState = Constant.KEY_STATE_OFF;
	/**
	 * Both fields are read and written only inside the synchronized check method.
	 */
	private int mStateInfoKeyState = Constant.KEY_STATE_OFF;
	
	private TenKeyCreator(){}
	
	/**
	 * インスタンスの取得
	 * 
	 * @return　インスタンス
	 */
	public static TenKeyCreator getInstance(){
		return instance;
	}
	
	/**
	 * 初期化処理
	 * 
	 * @param context
	 */
	public void init(Context context){
		this.context = context;
		Log.i("TenKey", "init TenKeyCreater");
	}
	
	/***
	 * 起動時テンキーの表示判定処理
	 * 
	 * <ul>
	 *  <li>EX3キーを上げて状態表示キーを上げれば表示する</li>
	 *  <li>EX3キーを落として状態表示キーを上げれば表示しない</li>
	 *  <li>EX3キーを上げて状態表示キーを落とせば表示しない</li>
	 *  <li>EX3キーを落として状態表示キーを落とせば表示しない</li>
	 * </ul>
	 */
	synchronized public void checkBootTenkeyWindow(int keycode, int keystate)
	{
		//EX3キー(キーコード61)のチェック
		if(Constant.KEYCODE_EX3_KEY == keycode)
		{
			//キー状態が1または0の場合のみ変更を受け付ける
			if(Constant.KEY_STATE_ON == keystate || Constant.KEY_STATE_OFF == keystate)
			{
				//EX3キーが変更されていればキーの状態を更新
				mEX3KeyState = keystate;
				Log.i("TenKey", "[UPDATE]EX3key state:" + keystate);
			}
		}
		//状態表示キー(キーコード100)のチェック
		else if(Constant.KEYCODE_STATE_INFO_KEY == keycode) {
			//キー状態が1または0の場合のみ変更を受け付ける
			if(Constant.KEY_STATE_ON == keystate || Constant.KEY_STATE_OFF == keystate) {
				//状態表示キーが変更されていればキーの状態を更新
				mStateInfoKeyState = keystate;
				Log.i("TenKey", "[UPDATE]STATEINFOkey state:" + keystate);
			}
		} else {
			Log.w("TenKey", "unknown keycode:" + keycode);
		}
		//EX3キーと状態表示キーが両方とも1の場合にテンキーを表示する
		if(Constant.KEY_STATE_ON == mEX3KeyState && Constant.KEY_STATE_ON == mStateInfoKeyState){
			// Checked after every call, not only on a change, so once both are ON each further
			// call, even with an unknown key code, calls showWindow again.
			Log.i("TenKey", "[CHECK]TenKey BOOT OK");
			if(context != null){
				TenKeyWindow.getInstance().showWindow();
			}else{
				Log.d("TenKey", "context is null");
			}
		}
		return;
	}
}
