package jp.co.velralio.advop.tenkey.jni;

import android.util.Log;

import jp.co.velralio.advop.tenkey.TenKeyCreator;
import jp.co.velralio.advop.tenkey.util.Constant;

public class JNIReceiver {

    /**
    * 連携通知コールバック
    */
    public void notifyKeyInfo(int keycode, int state) {
        Log.i(Constant.LOG_TAG,"[JNI_R][keycode]notifyKeyInfo v:" + state);
        // Called from native code through the receiver registered in initializeJNI; keycode and
        // state are forwarded unchanged.
        TenKeyCreator.getInstance().checkBootTenkeyWindow(keycode, state);
    }
}
