package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret native runtime, which runs the HTML5 game. It renders nothing: its root
 * layout stays empty. It keeps the interfaces the app registers and lets a caller play the
 * script's side: callFromScript hands a message to the interface registered under a name, and
 * sentToScript lists each call the app sent back to the script as "NAME VALUE".
 */
public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";
    private static EgretNativeAndroid running;
    public final Config config = new Config();
    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String> sent = new ArrayList<>();

    public static class Config {
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    /** The engine that was initialised last. */
    public static EgretNativeAndroid running() {
        return running;
    }

    public void initialize(String gameUrl) {
        Log.i(TAG, "initialize " + gameUrl + ", preloadPath " + config.preloadPath);
        running = this;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String value) {
        Log.i(TAG, "to script: " + name + " " + value);
        sent.add(name + " " + value);
    }

    public void callFromScript(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            Log.w(TAG, "no interface named " + name);
        } else {
            nativeInterface.callback(message);
        }
    }

    public List<String> sentToScript() {
        return sent;
    }
}
