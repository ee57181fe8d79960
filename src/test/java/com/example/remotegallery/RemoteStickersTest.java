/*
 * Robolectric tests of the remote stickers screen, using the server, data and offline helpers from
 * the gallery tests. They cover three things: choosing stickers from paged groups and seeing them
 * added to the paste screen, how pages are formed from the list JSON, and the screen closing when
 * nothing can be listed. Each page is a fragment holding a grid, taps add stickers to a chosen
 * list, and Done returns that list as urls.
 */
package com.example.remotegallery;

import static com.example.remotegallery.RemoteGalleryTest.dataWith;
import static com.example.remotegallery.RemoteGalleryTest.offline;
import static com.example.remotegallery.RemoteGalleryTest.serve;
import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.paste.StickerPasteScreen;
import com.galtedor.photocutpasteplus.view.ImageItem;
import com.galtedor.photocutpasteplus.view.PasteScreenView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class RemoteStickersTest {

    /**
     * Prefix of the sticker urls, used both for building list entries and for the expected result.
     */
    static final String URL = "http://content.example/uploads/remote_stickers/images/";
    /**
     * Path of the sticker list inside a served data folder.
     */
    static final String JSON = "uploads/remote_stickers/remote_stickers.json";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;

    @After
    public void tearDown() {
        // Uses the gallery tests' cleanup, which also clears the bitmap handed to the paste
        // screen.
        RemoteGalleryTest.stop(server);
    }

    private static ViewPager loadedPager(RemoteStickers stickers) throws InterruptedException {
        ViewPager pager = stickers.findViewById(R.id.pager);
        // The test treats a set adapter as the sign that the list has loaded and pages exist.
        waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    /** Taps the sticker at index on page of the pager, as the user does in its grid. */
    private static void tap(ViewPager pager, int page, int index) throws InterruptedException {
        // The cast assumes the pager is backed by fragments; a fragment's view exists only once it
        // is attached, hence the wait.
        Fragment fragment = (Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        waitFor(() -> fragment.getView() != null);
        GridView grid = fragment.getView().findViewById(R.id.gridview_remote_gallery);
        grid.getAdapter().getView(index, null, grid).findViewById(R.id.imageview_remote_gallery_item).performClick();
    }

    /** Sticker button -> pick two stars and a heart, long press drops one, Done -> both added to the paste screen. */
    @Test
    public void chosenRemoteStickersAreAddedToThePasteScreen() throws Exception {
        server = serve(new File("stubs/server/data"));
        // The paste screen reads its image from the shared holder, so a 200 x 300 bitmap is put
        // there before it starts.
        BitmapHolder.bitmap = TestImages.redBlue(200, 300);
        StickerPasteScreen paste = Robolectric.buildActivity(StickerPasteScreen.class).setup().get();
        // The sticker action must start the stickers screen for a result.
        paste.findViewById(R.id.action_sticker).performClick();
        ShadowActivity.IntentForResult request = shadowOf(paste).getNextStartedActivityForResult();
        assertEquals(RemoteStickers.class.getName(), request.intent.getComponent().getClassName());

        RemoteStickers stickers = Robolectric.buildActivity(RemoteStickers.class, request.intent).setup().get();
        ViewPager pager = loadedPager(stickers);
        PagerAdapter pages = pager.getAdapter();
        // The served data has two groups, and the test expects Hearts before Stars.
        assertEquals(2, pages.getCount());
        assertEquals("Hearts", pages.getPageTitle(0));
        assertEquals("Stars", pages.getPageTitle(1));
        // Picks heart 0, then star 2, then star 0.
        tap(pager, 0, 0);
        tap(pager, 1, 2);
        tap(pager, 1, 0);
        ListView chosen = stickers.findViewById(R.id.listview_selected);
        // Each tap is expected to add one entry, so three taps give three.
        assertEquals(3, chosen.getAdapter().getCount());
        // Newest first: star_yellow, star_cyan, heart_red; long press drops star_cyan.
        View row = chosen.getAdapter().getView(1, null, chosen);
        // performLongClick returns true only when a long-click listener handled it, so this also
        // checks that one is set.
        assertTrue(row.findViewById(R.id.imageview_remote_gallery_item).performLongClick());
        assertEquals(2, chosen.getAdapter().getCount());
        // Called with a null view, so Done must not depend on its argument.
        stickers.onDone(null);

        assertTrue(stickers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        Intent result = shadowOf(stickers).getResultIntent();
        // Order follows the chosen list, newest first, with the dropped star gone.
        assertEquals(Arrays.asList(URL + "star_yellow.png", URL + "heart_red.png"),
                result.getStringArrayListExtra("selected_stickers"));

        shadowOf(paste).receiveResult(request.intent, Activity.RESULT_OK, result);
        PasteScreenView view = paste.findViewById(R.id.stickerview);
        // Sticker bitmaps load asynchronously, so the test polls until both are on the view.
        waitFor(() -> view.getImages().size() == 2);
        HashSet<Integer> expected = new HashSet<>();
        HashSet<Integer> added = new HashSet<>();
        for (String name : new String[]{"star_yellow.png", "heart_red.png"}) {
            // One pixel at (32, 32) tells the stickers apart; comparing sets ignores the order
            // they were added in.
            expected.add(BitmapFactory.decodeFile("stubs/server/data/uploads/remote_stickers/images/" + name).getPixel(32, 32));
        }
        for (Object item : view.getImages()) {
            added.add(((ImageItem) item).getBitmap().getPixel(32, 32));
            // Each sticker should be placed at the view's centre, within one pixel.
            assertEquals(view.getWidth() / 2f, ((ImageItem) item).getCenterX(), 1);
            assertEquals(view.getHeight() / 2f, ((ImageItem) item).getCenterY(), 1);
        }
        assertEquals(expected, added);
    }

    /** Types group case-insensitively in runs, parsing stops at an entry without a key. */
    @Test
    public void stickerPagesAreCaseInsensitiveRunsUpToABrokenEntry() throws Exception {
        // These entries carry only a url and a type, with no thumbnail.
        String entry = "{\"url\":\"" + URL + "%s.png\",\"image_type\":\"%s\"},";
        // Types run a, A, b, then an entry with only a type, then c; a and A should share a page,
        // and parsing should stop before c.
        server = serve(dataWith(tmp, JSON, "{\"remote_stickers\":[" + String.format(entry, "a1", "a")
                + String.format(entry, "a2", "A") + String.format(entry, "b1", "b")
                + "{\"image_type\":\"b\"}," + String.format(entry, "c1", "c") + "]}"));
        RemoteStickers stickers = Robolectric.buildActivity(RemoteStickers.class).setup().get();
        PagerAdapter pages = loadedPager(stickers).getAdapter();
        assertEquals(2, pages.getCount());
        // The title keeps the spelling of the group's first entry, lowercase a.
        assertEquals("a", pages.getPageTitle(0));
        assertEquals("b", pages.getPageTitle(1));
    }

    /** Bad JSON, no "remote_stickers", a server down: the screen closes; offline it says so first. */
    @Test
    public void stickersCloseWhenNothingCanBeListed() throws Exception {
        // Text that is not JSON at all, and JSON without the expected key; each must close the
        // screen.
        for (String json : new String[]{"not json", "{\"stickers\":[]}"}) {
            server = serve(dataWith(tmp, JSON, json));
            RemoteStickers stickers = Robolectric.buildActivity(RemoteStickers.class).setup().get();
            waitFor(stickers::isFinishing);
            server.stop(0);
        }
        // The proxy still points at the stopped port, so the next fetch fails, and tearDown skips
        // stopping.
        server = null;
        RemoteStickers down = Robolectric.buildActivity(RemoteStickers.class).setup().get();
        waitFor(down::isFinishing);

        offline();
        RemoteStickers stickers = Robolectric.buildActivity(RemoteStickers.class).setup().get();
        assertTrue(stickers.isFinishing());
        // The offline message is the same one the gallery shows.
        assertEquals("Check network connection!", ShadowToast.getTextOfLatestToast());
    }
}
