package jp.co.velralio.advop.tenkey.jni;

import android.util.Log;

import jp.co.velralio.advop.tenkey.TenKeyCreator;
import jp.co.velralio.advop.tenkey.util.Constant;

public class JNIReceiver {

    /**
    * 連携通知コールバック
    */
    public void notifyKeyInfo(int type, int v) {
        Log.i(Constant.LOG_TAG,"[JNI_R]" + "[keycode]" + "notifyKeyInfo" + " v:" + v);
        // Called from native code through the receiver registered in initializeJNI; type and v are
        // forwarded unchanged.
        TenKeyCreator creator = TenKeyCreator.getInstance();
        creator.checkBootTenkeyWindow(type, v);
    }
}
