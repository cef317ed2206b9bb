package pk.com.zalroto.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
