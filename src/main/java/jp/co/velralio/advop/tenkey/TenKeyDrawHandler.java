/*
 * Binds to the Looper of the thread that constructs it and turns messages into add or remove calls
 * on the given TenKeyWindow.
 */
package jp.co.velralio.advop.tenkey;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * ハンドラ
 * メインスレッド以外からのUI描画要求に対応します。
 * 
 *
 */
public class TenKeyDrawHandler extends Handler {
	
	private final TenKeyWindow mTenKeyWindow;
	
	/**
	 * コンストラクタ
	 */
	public TenKeyDrawHandler(TenKeyWindow tenkeywin){
		mTenKeyWindow = tenkeywin;
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// メッセージにあわせてテンキーの表示/非表示を行う
		// 表示時: 1
		// 非表示時: 0
		if(msg.what == mTenKeyWindow.DISP_TENKEY_WINDOW){
			mTenKeyWindow.addWindow();
		}
		else if(msg.what == mTenKeyWindow.NON_DISP_TENKEY_WINDOW){
			mTenKeyWindow.removeWindow();
		}
		else{
			Log.w("TenKey", "Unknown TenKeyDrawHandler msg:" + msg.what);
		}
	}
	
}
