/*
 * Robolectric tests of the remote gallery screen, run against a local HTTP server that the JVM
 * reaches through proxy properties. They cover three things: picking an album image from the main
 * screen and seeing it on the paste screen, how albums are formed from the list JSON, and the
 * screen closing when nothing can be listed. The static helpers are shared with the stickers
 * tests. tearDown resets the proxy properties, the image loader and the shared bitmap after every
 * test.
 */
package com.example.remotegallery;

import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.contentserver.ContentServer;
import com.galtedor.photocutpasteplus.MainActivity;
import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.paste.StickerPasteScreen;
import com.galtedor.photocutpasteplus.view.PasteScreenView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteGalleryTest {

    /**
     * Folder of the served image files, read directly to get the pixels expected after loading.
     */
    static final String IMAGES = "stubs/server/data/uploads/remote_gallery/images/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by each test so tearDown can stop it; null when the test has already stopped it itself.
     */
    private HttpServer server;

    /** Starts the content server stand-in over dataDir and routes the app's fixed URLs to it. */
    static HttpServer serve(File dataDir) throws IOException {
        HttpServer server = ContentServer.start(0, dataDir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is read from the started server, so it is only known after start returns.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** A data folder holding only the given JSON at the app's path. */
    static File dataWith(TemporaryFolder tmp, String path, String json) throws IOException {
        File dir = tmp.newFolder();
        File file = new File(dir, path);
        // mkdirs creates every folder the path names; the returned root, not the file's parent, is
        // what gets served.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        return dir;
    }

    /**
     * With no active network info, the app's connectivity check finds no connection for the rest
     * of the test.
     */
    static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so a set proxy or a held bitmap does not carry over
        // into the next test.
        stop(server);
    }

    /** Stops the content server and clears what a test of the remote screens set up. */
    static void stop(HttpServer server) {
        // server is null when a test stopped its last server itself before clearing the field.
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Destroying the loader's singleton lets the next test initialise it again.
        ImageLoader.getInstance().destroy();
        // Cleared because the paste flow leaves the loaded image in this shared static.
        BitmapHolder.bitmap = null;
    }

    /** Server button -> albums -> tap a City image -> its url returns, loads, paste screen opens on it. */
    @Test
    public void tappedServerImageOpensPasteScreenOnIt() throws Exception {
        server = serve(new File("stubs/server/data"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_paste_from_server).performClick();
        // The button must start the gallery for a result, and the request is kept so main can
        // later be answered with its own intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RemoteGallery.class.getName(), request.intent.getComponent().getClassName());

        RemoteGallery gallery = Robolectric.buildActivity(RemoteGallery.class, request.intent).setup().get();
        LinearLayout albums = gallery.findViewById(R.id.album_container);
        // Albums appear asynchronously, so the test polls until both album rows exist.
        waitFor(() -> albums.getChildCount() == 2);
        assertEquals("City", ((TextView) albums.getChildAt(1).findViewById(R.id.textview_album_name)).getText().toString());
        // Tapping the second album's photo should fill the grid with City's three images.
        albums.getChildAt(1).findViewById(R.id.selected_photo).performClick();
        GridView grid = gallery.findViewById(R.id.gridview_remote_gallery);
        assertEquals(3, grid.getAdapter().getCount());
        // getView builds a fresh row for position 1; clicking its image should return the second
        // City image.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageview_remote_gallery_item).performClick();
        // The screen finishing is the sign that the url was returned.
        waitFor(gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals("http://content.example/uploads/remote_gallery/images/city_2.png", result.getStringExtra("imgpath"));

        // Handing the gallery's result back to main should make main load that url and then open
        // the paste screen.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent paste = shadowOf(main).getNextStartedActivity();
        assertEquals(StickerPasteScreen.class.getName(), paste.getComponent().getClassName());
        // The expected image is decoded from the served file itself, so pixels are compared rather
        // than file bytes.
        Bitmap expected = BitmapFactory.decodeFile(IMAGES + "city_2.png");
        Bitmap loaded = BitmapHolder.bitmap;
        assertEquals(expected.getWidth(), loaded.getWidth());
        assertEquals(expected.getPixel(80, 60), loaded.getPixel(80, 60));
        // The copy is made in the expected config because sameAs compares config as well as size
        // and pixels.
        assertTrue(expected.sameAs(loaded.copy(expected.getConfig(), false)));
        StickerPasteScreen screen = Robolectric.buildActivity(StickerPasteScreen.class, paste).setup().get();
        // Running the posted main-thread work lets the view take its bitmap before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame requires the very bitmap object in BitmapHolder, not an equal copy.
        assertSame(loaded, ((PasteScreenView) screen.findViewById(R.id.stickerview)).getBitmap());
    }

    /** Parsing stops at an entry without a key, albums are runs of one type, a failed image load keeps the screen. */
    @Test
    public void albumsAreRunsOfOneTypeUpToABrokenEntry() throws Exception {
        // The url points where nothing is served, so loading any of these images fails.
        String entry = "{\"url\":\"http://content.example/missing/%s.png\",\"thumbnail\":\"t\",\"image_type\":\"%s\"},";
        // Types run A, A, B, A, then an entry missing its thumbnail, then D; the test expects
        // parsing to stop at the incomplete entry, so D is never listed.
        server = serve(dataWith(tmp, "uploads/remote_gallery/remote_gallery.json", "{\"remote_gallery\":["
                + String.format(entry, "a1", "A") + String.format(entry, "a2", "A") + String.format(entry, "b1", "B")
                + String.format(entry, "a3", "A") + "{\"url\":\"u\",\"image_type\":\"C\"},"
                + String.format(entry, "d1", "D") + "]}"));
        RemoteGallery gallery = Robolectric.buildActivity(RemoteGallery.class).setup().get();
        LinearLayout albums = gallery.findViewById(R.id.album_container);
        waitFor(() -> albums.getChildCount() > 0);
        // Three albums, not two: the A after B starts a new album instead of joining the first
        // one.
        assertEquals(3, albums.getChildCount());
        String[] titles = {"A", "B", "A"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) albums.getChildAt(i).findViewById(R.id.textview_album_name)).getText().toString());
        }
        GridView grid = gallery.findViewById(R.id.gridview_remote_gallery);
        // Without any tap, the grid is expected to show the first album, a1 and a2.
        assertEquals(2, grid.getAdapter().getCount());

        // The image is not on the server: the progress closes and the screen stays without a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview_remote_gallery_item).performClick();
        // Captured right after the tap, so the wait watches the progress shown for that load.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(gallery.isFinishing());

        // Going offline after the list has loaded tests the network check made on tapping an
        // image.
        offline();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview_remote_gallery_item).performClick();
        // This tap message differs from the one shown when the list itself can't be fetched
        // offline.
        assertEquals("Please check network connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
        // Neither the failed load nor the offline tap set any result.
        assertNull(shadowOf(gallery).getResultIntent());
    }

    /** Bad JSON, a list without "remote_gallery", a server down: the screen closes; offline it says so first. */
    @Test
    public void galleryClosesWhenNothingCanBeListed() throws Exception {
        // One JSON cut off inside the array and one valid object without the expected key; each
        // should make the screen finish.
        for (String json : new String[]{"{\"remote_gallery\":[", "{\"images\":[]}"}) {
            server = serve(dataWith(tmp, "uploads/remote_gallery/remote_gallery.json", json));
            RemoteGallery gallery = Robolectric.buildActivity(RemoteGallery.class).setup().get();
            waitFor(gallery::isFinishing);
            // Stopped inside the loop because each pass starts a new server and overwrites the
            // field.
            server.stop(0);
        }
        // The proxy properties still point at the stopped server's port, so the next fetch cannot
        // connect, and tearDown skips stopping.
        server = null;
        RemoteGallery down = Robolectric.buildActivity(RemoteGallery.class).setup().get();
        waitFor(down::isFinishing);
        // A server that can't be reached closes the screen without any toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        offline();
        RemoteGallery gallery = Robolectric.buildActivity(RemoteGallery.class).setup().get();
        // Offline, the screen is already finishing when setup returns, with no waiting.
        assertTrue(gallery.isFinishing());
        assertEquals("Check network connection!", ShadowToast.getTextOfLatestToast());
    }
}
