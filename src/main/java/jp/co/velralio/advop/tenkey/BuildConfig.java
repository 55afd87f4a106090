package jp.co.velralio.advop.tenkey;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
