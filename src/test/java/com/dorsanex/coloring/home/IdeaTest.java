/*
 * Robolectric tests for the idea screens: a bundled idea grid, a grid loaded from a JSON list over
 * HTTP, and the detail screen that each one opens. Before each test, a local HTTP server on a free
 * loopback port answers three paths with a one-entry JSON list, an empty list or a solid blue
 * 640x640 PNG, and answers any other path with status 500 and no body. Each requested path is
 * recorded in asked, so tests can check which requests reached the server. Tests tap a cell, take
 * the started intent from HomeTest.next, and then start the detail activity with that intent
 * through AppHost.
 */
package com.dorsanex.coloring.home;

import static com.dorsanex.coloring.home.HomeTest.next;
import static com.dorsanex.coloring.home.HomeTest.tap;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IdeaTest {
    private HttpServer server;
    private String base;
    /**
     * The handler adds to this list on the server's dispatcher thread while the test thread reads
     * it, so a copy-on-write list is used.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void serve() throws Exception {
        Bitmap blue = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);

        // Port 0 lets the system pick a free port, and base is then built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            // The second test expects the app to ask for a.png under /ideas/, which is the JSON's
            // path without its extension, so that image is served from there.
            byte[] body = path.equals("/ideas.json") ? "[{\"idea_image\":\"a.png\"}]".getBytes()
                    : path.equals("/empty.json") ? "[]".getBytes()
                    : path.equals("/ideas/a.png") ? png.toByteArray() : new byte[0];
            // Any unknown path gets an empty body, which is answered as 500 with length -1,
            // meaning no body; /missing.json depends on this.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Calls AppHost.run(50) first, then fires the toolbar item by its id as a tap on it would.
     */
    static void menu(Activity activity, int id) {
        AppHost.run(50);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Images load after the view is shown, so this waits until the view holds a BitmapDrawable
     * before returning its bitmap.
     */
    static Bitmap shown(ImageView view) throws InterruptedException {
        AppHost.await(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void bundledIdeasOpenDetailWithGiftAndRate() throws Exception {
        IdeaActivity ideas = AppHost.start(IdeaActivity.class, null);
        RecyclerView grid = ideas.findViewById(R.id.recyclerView);
        // The bundled list has three ideas, and the cell at index 1 maps to idea2.png in assets.
        assertEquals(3, grid.getAdapter().getItemCount());
        menu(ideas, R.id.rateButton);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.cancelButton).performClick();
        // Cancel on the rate dialog must close only the dialog and must not finish the activity.
        assertFalse(rate.isShowing() || ideas.isFinishing());

        tap(grid, 1);
        Intent open = next();
        assertEquals("file:///android_asset/idea/idea2.png", open.getStringExtra(IdeaDetailActivity.EXTRA_IDEA_DATA));
        IdeaDetailActivity detail = AppHost.start(IdeaDetailActivity.class, open);
        // A bundled idea is expected 64 px wide, unlike the downloaded one below, which is shown
        // at 320.
        assertEquals(64, shown(detail.findViewById(R.id.ideaImageView)).getWidth());
        // The ad stand-in has no gift: the listener is told and the toast shows.
        menu(detail, R.id.giftButton);
        assertEquals(detail.getString(R.string.no_gift), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ideasFromUrlListImagesBesideTheJson() throws Exception {
        Intent intent = new Intent().putExtra(IdeaPictureActivity.ideaUriKey, base + "/ideas.json");
        IdeaPictureActivity ideas = AppHost.start(IdeaPictureActivity.class, intent);
        RecyclerView grid = ideas.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so the test waits for the single entry before checking
        // that the progress bar and the empty view are both hidden.
        AppHost.await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, ideas.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, ideas.findViewById(R.id.empty_view).getVisibility());
        AppHost.run(100);
        Bitmap cell = shown((ImageView) grid.findViewHolderForAdapterPosition(0).itemView);
        // OR-ing in full alpha makes the check compare only the colour channels of the decoded
        // cell.
        assertEquals(Color.BLUE, cell.getPixel(10, 10) | 0xFF000000);
        // Proves that the cell image was fetched from the server path beside the JSON.
        assertTrue(asked.contains("/ideas/a.png"));

        tap(grid, 0);
        Intent open = next();
        assertEquals(base + "/ideas/a.png", open.getStringExtra(IdeaDetailActivity.EXTRA_IDEA_DATA));
        // The detail shows the image at the screen's width.
        IdeaDetailActivity detail = AppHost.start(IdeaDetailActivity.class, open);
        assertEquals(320, shown(detail.findViewById(R.id.ideaImageView)).getWidth());
    }

    @Test
    public void errorOrFailureShowsEmptyView() throws Exception {
        // an empty list, then an HTTP 500, then no server at all
        String[] paths = {"/empty.json", "/missing.json", "/missing.json"};
        // Each round starts a new activity; the server stops after round 1, so round 2 fails to
        // connect instead of getting a response.
        for (int i = 0; i < paths.length; i++) {
            Intent intent = new Intent().putExtra(IdeaPictureActivity.ideaUriKey, base + paths[i]);
            IdeaPictureActivity ideas = AppHost.start(IdeaPictureActivity.class, intent);
            View empty = ideas.findViewById(R.id.empty_view);
            AppHost.await(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, ideas.findViewById(R.id.progress_bar).getVisibility());
            if (i == 1) {
                server.stop(0);
            }
        }
        // The third round never reaches the server, so exactly two paths are recorded.
        assertEquals(2, asked.size());
    }
}
