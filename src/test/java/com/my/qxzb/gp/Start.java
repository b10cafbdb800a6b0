package com.my.qxzb.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The start command: runs the app under Robolectric as Android runs it, then plays the game
 * script's side from standard input. A line "NAME MESSAGE" goes to the interface registered under
 * NAME; each call the app sends back to the script is printed as "NAME VALUE". A line
 * "permissions P1 P2 ..." delivers onRequestPermissionsResult(1, ...) to the LaunchActivity and
 * runs the app until it enters the game again or 30 s have passed. A line "clipboard TEXT" copies
 * TEXT, as the user would.
 * LaunchActivity.preloadPath is the system property preloadPath (default target/preload/).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        LaunchActivity.preloadPath = System.getProperty("preloadPath", "target/preload/");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();
        Intent game = shadowOf(launcher).getNextStartedActivity();
        System.out.println("started " + game + " " + game.getExtras());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, game).setup();
        EgretNativeAndroid engine = EgretNativeAndroid.running();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int printed = print(engine.sentToScript(), 0);
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 2);
            if (parts[0].isEmpty()) {
                continue;
            }
            String rest = parts.length > 1 ? parts[1] : "";
            if (parts[0].equals("permissions")) {
                String[] permissions = rest.isEmpty() ? new String[0] : rest.split(" +");
                launcher.onRequestPermissionsResult(1, permissions, new int[permissions.length]);
                Intent started = awaitStart(launcher, 30000);
                System.out.println("started " + started + (started == null ? "" : " " + started.getExtras()));
            } else if (parts[0].equals("clipboard")) {
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("copied", rest));
            } else {
                engine.callFromScript(parts[0], rest);
            }
            shadowOf(Looper.getMainLooper()).idle();
            printed = print(engine.sentToScript(), printed);
        }
        main.pause().stop().destroy();
        print(engine.sentToScript(), printed);
    }

    /**
     * Runs the main looper until the activity starts another one or the time is up; null then.
     */
    static Intent awaitStart(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return started;
    }

    private static int print(List<String> calls, int from) {
        for (String call : calls.subList(from, calls.size())) {
            System.out.println(call);
        }
        return calls.size();
    }
}
