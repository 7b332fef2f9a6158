/*
 * Stand-in for the ijkplayer fork's class tv.danmaku.ijk.media.player.IjkMediaPlayer, written for
 * this project from how its callers use it; it is not the vendor's code.
 * Only the static calls the project makes exist. There is no native library: the calls keep the
 * global state they set (root path, pdp key, per-url stream info) and play nothing.
 */
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public final class IjkMediaPlayer {

    private static boolean librariesLoaded;
    private static String profileLibrary;
    private static String rootPath;
    private static long pdpKey;
    private static boolean initialized;
    private static final Map<String, String> STREAM_INFO = new HashMap<>();

    private IjkMediaPlayer() {
    }

    /** The loader argument (null for the default) is not used: there is nothing to load. */
    public static synchronized void loadLibrariesOnce(Object libLoader) {
        // ijkplayer loads its native libraries here, through the given loader or
        // System.loadLibrary when it is null; this stub only sets a flag.
        librariesLoaded = true;
    }

    public static synchronized void native_profileBegin(String libName) {
        profileLibrary = libName;
    }

    public static synchronized void psglobal_init(String path) {
        rootPath = path;
        initialized = true;
    }

    public static synchronized void psglobal_pdpinit(long key) {
        pdpKey = key;
    }

    /** Registers the stream data for a url before a view opens it. */
    public static synchronized void psglobal_pzbcinfo(String url, String pzbData) {
        STREAM_INFO.put(url, pzbData);
    }

    /** Network came back; with no open native streams there is nothing to refresh. */
    public static synchronized void psglobal_refresh() {
    }

    public static synchronized void psglobal_release() {
        STREAM_INFO.clear();
        initialized = false;
    }
}
