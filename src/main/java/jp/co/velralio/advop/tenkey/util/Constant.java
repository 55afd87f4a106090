/*
 * Shared constants: the log tag, a debug flag, key on/off state values and numeric key codes.
 */
package jp.co.velralio.advop.tenkey.util;

public class Constant {

    // LOG_TAG、TENKEY_PACKAGE_NAME定数定義
    public static final String LOG_TAG = "TenKey";
    public static final String TENKEY_PACKAGE_NAME = "jp.co.velralio.advop.tenkey";
    /**
     * A compile-time constant false, so code guarded only by this flag is left out of the compiled
     * output.
     */
    public static final boolean IS_DEBUG = false;

    // 状態通知定数定義
    public static final int KEY_STATE_OFF = 0x00;
    public static final int KEY_STATE_ON  = 0x01;

    public static final int KEYCODE_STATE_INFO_KEY = 100;
    public static final int KEYCODE_EX3_KEY        = 61;

    /**
     * Codes 0x00 to 0x0C are consecutive; CLEAR at 0x21 lies outside that run, so a range check
     * over 0x00–0x0C does not match it.
     */
    public static final int KEYCODE_TEN_KEY_0     = 0x00;
    public static final int KEYCODE_TEN_KEY_1     = 0x01;
    public static final int KEYCODE_TEN_KEY_2     = 0x02;
    public static final int KEYCODE_TEN_KEY_3     = 0x03;
    public static final int KEYCODE_TEN_KEY_4     = 0x04;
    public static final int KEYCODE_TEN_KEY_5     = 0x05;
    public static final int KEYCODE_TEN_KEY_6     = 0x06;
    public static final int KEYCODE_TEN_KEY_7     = 0x07;
    public static final int KEYCODE_TEN_KEY_8     = 0x08;
    public static final int KEYCODE_TEN_KEY_9     = 0x09;
    public static final int KEYCODE_TEN_KEY_ASTER = 0x0A;
    public static final int KEYCODE_TEN_KEY_SHARP = 0x0B;
    public static final int KEYCODE_TEN_KEY_RESET = 0x0C;
    public static final int KEYCODE_TEN_KEY_CLEAR = 0x21;
}
