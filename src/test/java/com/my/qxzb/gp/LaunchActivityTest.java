/*
 * Robolectric tests of the launch screen. Setup must start MainActivity at once with the preload
 * path. A permission result then drives a version check against files served from a temporary site
 * folder, an optional download and unpack of the code package into the preload folder, and a
 * second start of the game, which Start.awaitStart polls for up to 20 s. Each test resets the
 * launcher's static single-instance guard and points LaunchActivity.preloadPath at a fresh
 * temporary folder.
 */
package com.my.qxzb.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.sun.net.httpserver.HttpsServer;

import gameservers.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Passed together with new int[2], which is two zeros, PERMISSION_GRANTED for both
     * permissions.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File site;
    private File preload;
    private HttpsServer server;

    @Before
    public void setUp() throws Exception {
        // The guard against a second instance is static; each test starts as a new process would.
        Field first = LaunchActivity.class.getDeclaredField("mActivity");
        first.setAccessible(true);
        // The field is static, so the target object is null.
        first.set(null, null);
        site = temp.newFolder("site");
        preload = temp.newFolder("preload");
        // Kept with a trailing separator; assertGame expects the game intent to carry this exact
        // string.
        LaunchActivity.preloadPath = preload.getPath() + "/";
    }

    @After
    public void tearDown() {
        // Only tests that called serve have started a server.
        if (server != null) server.stop(0);
    }

    /** Launches, checks the game was opened at once, and hands back the launcher. */
    private LaunchActivity launch() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertGame(shadowOf(launcher).getNextStartedActivity());
        return launcher;
    }

    private void assertGame(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LaunchActivity.preloadPath, intent.getStringExtra("preloadPath"));
    }

    private void serve(String path, byte[] content) throws Exception {
        File file = new File(site, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        // The server starts once per test on the whole site folder; later calls only add files to
        // that folder.
        if (server == null) server = FileServer.start(site);
    }

    @Test
    public void launchOpensTheGameAndASecondLaunchFinishesItself() {
        ActivityController<LaunchActivity> first = Robolectric.buildActivity(LaunchActivity.class).setup();
        assertGame(shadowOf(first.get()).getNextStartedActivity());
        // The first launcher finishes itself once it has started the game.
        assertTrue(first.get().isFinishing());
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(second.isFinishing());
        // A second launch while the first still exists starts nothing and closes itself.
        assertNull(shadowOf(second).getNextStartedActivity());
        // Once the first screen is destroyed, a launch in the same process opens the game again.
        first.destroy();
        launch();
    }

    @Test
    public void updateDownloadsAndUnpacksTheCodePackageThenEntersTheGame() throws Exception {
        serve("version/version.json", "{\"codeURL\": \"https://files.game.example/code/game_2.zip\"}".getBytes());
        File zip = temp.newFile("game_2.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The third entry's path climbs out of the folder it is unpacked into; the test checks
            // that it is not written there.
            for (String name : new String[]{"game/index.html", "game/js/a.js", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        serve("code/game_2.zip", Files.readAllBytes(zip.toPath()));
        LaunchActivity launcher = launch();

        launcher.onRequestPermissionsResult(1, PERMISSIONS, new int[2]);

        assertGame(Start.awaitStart(launcher, 20000));
        // The files are expected under https/cdn.game.example/app with the leading game/ dropped,
        // so game/js/a.js becomes js/a.js.
        File game = new File(preload, "https/cdn.game.example/app");
        assertEquals("game/index.html", new String(Files.readAllBytes(new File(game, "index.html").toPath())));
        assertEquals("game/js/a.js", new String(Files.readAllBytes(new File(game, "js/a.js").toPath())));
        assertFalse(new File(game, "../evil.txt").exists());
        assertFalse(new File(game, "game.zip").exists());
        // The folder named after the code URL's host and path stays behind;
        // unpackedPackageEntersTheGameWithoutDownload shows that its presence skips the download.
        assertTrue(new File(preload, "https/files.game.example/code").isDirectory());
    }

    @Test
    public void noAnswerEntersTheGameAtOnce() throws Exception {
        // No server runs here, so the version request gets no answer and the game is still
        // entered.
        LaunchActivity launcher = launch();
        launcher.onRequestPermissionsResult(1, PERMISSIONS, new int[2]);
        assertGame(Start.awaitStart(launcher, 20000));
    }

    @Test
    public void versionWithoutCodeUrlDownloadsNothingAndEntersTheGame() throws Exception {
        serve("version/version.json", "{}".getBytes());
        LaunchActivity launcher = launch();
        launcher.onRequestPermissionsResult(1, PERMISSIONS, new int[2]);
        assertGame(Start.awaitStart(launcher, 20000));
        // No https folder means nothing was downloaded or marked.
        assertFalse(new File(preload, "https").exists());
    }

    @Test
    public void unpackedPackageEntersTheGameWithoutDownload() throws Exception {
        serve("version/version.json", "{\"codeURL\": \"https://files.game.example/code/game_2.zip\"}".getBytes());
        assertTrue(new File(preload, "https/files.game.example/code").mkdirs());
        LaunchActivity launcher = launch();
        launcher.onRequestPermissionsResult(1, PERMISSIONS, new int[2]);
        assertGame(Start.awaitStart(launcher, 20000));
        // With the marker folder already present, nothing is unpacked under the cdn host.
        assertFalse(new File(preload, "https/cdn.game.example").exists());
    }
}
