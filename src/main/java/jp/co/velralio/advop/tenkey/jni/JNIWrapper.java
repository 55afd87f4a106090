/*
 * Loads the native tenkey library when the class is first initialized and holds one instance,
 * whose constructor registers a JNIReceiver with native code. Callers get it through getInstance,
 * then call startGetKeyEventThread to begin native key event reception.
 */
package jp.co.velralio.advop.tenkey.jni;

import android.util.Log;

import jp.co.velralio.advop.tenkey.util.Constant;

public class JNIWrapper {

    /**
    * ライブラリ名を定義
    */
    public static final String TENKEY_JNI_LIBRARY_NAME = "tenkeyJNI";

    /**
    * ライブラリをロードし、シングルトンインスタンスを生成。
    */
    static {
        Log.i(Constant.LOG_TAG, "loading JNI library...");
        System.loadLibrary(TENKEY_JNI_LIBRARY_NAME);
        Log.i(Constant.LOG_TAG, "JNI library loaded!");
        // The instance is created only after loadLibrary returns, so the constructor's native
        // initializeJNI call can bind.
        instance = new JNIWrapper();
    }
    private static final JNIWrapper instance;

    /**
    * インスタンスを取得
    */
    public static JNIWrapper getInstance() {
        return instance;
    }


    // Instanceのコンストラクタ
    private JNIWrapper() {
        Log.i(Constant.LOG_TAG, "[JNI_W]"+ "JNIWrapper");
        initializeJNI(new JNIReceiver());
    }

    /**
     * キーイベント受信スレッド開始
     */
    public void startGetKeyEventThread() {
        startGetKeyThread();
    }

    /**
    * ネイティブインタフェース初期化
    */
    static native boolean initializeJNI(JNIReceiver receiver);

    /**
     * キーイベント受信ネイティブ開始
     */
    static native void startGetKeyThread();
}
