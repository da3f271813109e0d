/*
 * Covers the home screen, a book's page grid and the rate prompt under Robolectric. The library
 * from AppHost holds Animals and Garden, and the home pager adds a More apps cover after them. A
 * folder of images under the save directory adds a custom book, which is found when the
 * application's onCreate runs again and clears BookLibrary's singleton. Started activities are
 * mostly read back as Intents from the shadow application instead of being launched.
 */
package com.dorsanex.coloring.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.coloring.FileUtil;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.coloring2.SmoothEditActivity;
import com.dorsanex.util.ColoringTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The store's web page for this app, which opens when no store app handles the market link.
     */
    static final String WEB = "https://play.google.com/store/apps/details?id=com.dorsanex.coloring";

    static void tap(RecyclerView list, int position) {
        // Lets 100 ms pass so the view holder at the position exists before it is clicked.
        AppHost.run(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Intent next() {
        // Takes the next started Intent off the shadow application's list, or null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String title(Activity home) {
        // The title is the TextSwitcher's current child, which follows the pager's position.
        return ((TextView) ((TextSwitcher) home.findViewById(R.id.textSwitcher)).getCurrentView()).getText().toString();
    }

    static void back(Activity activity) {
        // Back is sent through onKeyDown, which brings up the rate prompt.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void homeOpensBooksWorksAndIdeas() throws Exception {
        BookLibrary library = AppHost.library();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        RecyclerView pager = home.findViewById(R.id.list);
        // Two books plus the More apps cover.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals("Animals", title(home));
        tap(pager, 0);
        assertEquals("Animals", next().getStringExtra(BookLibrary.EXTRA_BOOK_NAME));

        home.findViewById(R.id.myCreationView).performClick();
        // With no saved work, My Creation only shows a toast and starts nothing.
        assertEquals(home.getString(R.string.work_empty_tip), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // Once a page is recorded, the same click opens MyCreationActivity.
        library.recordPage(library.getBook(0).getPage(0));
        home.findViewById(R.id.myCreationView).performClick();
        assertEquals(MyCreationActivity.class.getName(), next().getComponent().getClassName());
        home.findViewById(R.id.ideaView).performClick();
        assertEquals(IdeaActivity.class.getName(), next().getComponent().getClassName());

        // On resume: flagged shows the second book, templatesChanged rebinds.
        library.flagged = library.templatesChanged = true;
        // Resume clears both flags; flagged moves the pager to the second book, Garden.
        c.pause().resume();
        assertFalse(library.flagged || library.templatesChanged);
        assertEquals("Garden", title(home));
        // the last cover is More apps, and opens MoreActivity
        pager.scrollToPosition(2);
        assertEquals("More apps", title(home));
        // The last position opens MoreActivity.
        tap(pager, 2);
        assertEquals(MoreActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void customBookFoundAtStart() throws Exception {
        AppHost.library();
        // The book's folder is templates/zoo under the save directory; of its three images the
        // grid below shows two as pages.
        File dir = new File(ColoringWork.WORK_SAVE_DIR, "templates/zoo");
        assertTrue(dir.mkdirs());
        Bitmap blank = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (String name : new String[]{"default.png", "cat.png", "dog.png"}) {
            assertTrue(FileUtil.saveBitmap(blank, new File(dir, name).getPath(), Bitmap.CompressFormat.PNG));
        }
        // the start, with the folder in place: its cover comes before More apps
        RuntimeEnvironment.getApplication().onCreate();
        // Calling onCreate again acts as a restart: TestColoringApplication clears BookLibrary's
        // singleton, so the library is built again and finds the folder.
        Activity home = AppHost.launch();
        RecyclerView pager = home.findViewById(R.id.list);
        // The custom book sits at index 2, before More apps, making four covers; the folder name
        // zoo shows as "Zoo".
        assertEquals(4, pager.getAdapter().getItemCount());
        pager.scrollToPosition(2);
        assertEquals("Zoo", title(home));
        tap(pager, 2);
        Activity book = AppHost.startNext();
        assertTrue(book instanceof DetialActivity);
        assertEquals(2, ((RecyclerView) book.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // a work saved on one of its pages is listed again after a restart
        ColoringTemplate page = AppHost.library().findBookById("zoo").getPage(0);
        ColoringWork work = new ColoringWork();
        work.bookId = page.libraryName;
        work.tplName = page.templateId;
        // bookId is taken from the page's libraryName, zoo, so the saved files name this book.
        assertTrue(work.saveWork(blank, page));
        RuntimeEnvironment.getApplication().onCreate();
        BookLibrary library = AppHost.library();
        // After another restart, the zoo book's page carries the same versionTag, and My Works
        // lists it first.
        assertEquals(page.versionTag, library.findBookById("zoo").findPage("zoo", page.templateId).versionTag);
        assertEquals("zoo", library.getMyWorks().getPage(0).libraryName);
    }

    @Test
    public void backAsksToRateOnceThenFinishes() {
        HomeActivity home = AppHost.start(HomeActivity.class, null);
        // The first Back shows the rate dialog, and Cancel finishes the activity.
        back(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancelButton).performClick();
        assertTrue(home.isFinishing());

        home = AppHost.start(HomeActivity.class, null);
        back(home);
        // Rate opens the market link and keeps home open; isShowComment is then true, and the next
        // Back finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.commentButton).performClick();
        assertEquals("market://details?id=com.dorsanex.coloring", next().getDataString());
        assertFalse(home.isFinishing());
        assertTrue(ColoringApplication.getInstance().isShowComment());
        back(home);
        assertTrue(home.isFinishing());

        // no store app: the web page opens in the browser
        ColoringApplication.getInstance().setShowComment(false);
        // Clearing the flag brings the dialog back for a third home screen.
        home = AppHost.start(HomeActivity.class, null);
        back(home);
        // With checkActivities on, a start throws when no activity resolves; only the web Intent
        // is given a match, so the market link cannot open and the web page starts instead.
        shadowOf(home.getApplication()).checkActivities(true);
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(WEB)), ShadowResolveInfo.newResolveInfo("web", "browser", "Browser"));
        ShadowDialog.getLatestDialog().findViewById(R.id.commentButton).performClick();
        assertEquals(WEB, next().getDataString());
    }

    @Test
    public void bookPagesShowSavedWorksAndOpenEditor() throws Exception {
        BookLibrary library = AppHost.library();
        Intent intent = new Intent().putExtra(BookLibrary.EXTRA_BOOK_NAME, "Animals");
        ActivityController<DetialActivity> c = Robolectric.buildActivity(DetialActivity.class, intent).setup();
        RecyclerView grid = c.get().findViewById(R.id.recyclerView);
        // Animals has two pages.
        assertEquals(2, grid.getAdapter().getItemCount());
        tap(grid, 1);
        Intent edit = next();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives a page equal to the tapped one.
        assertEquals(library.getBook(0).getPage(1), edit.getSerializableExtra(BookLibrary.EXTRA_PAGE));

        // A work saved while the grid is open shows on resume.
        ColoringTemplate page = library.getBook(0).getPage(0);
        // Sets up a saved work by hand: a versionTag, a red PNG at WORK_SAVE_DIR/w1.png, and
        // recordPage.
        page.versionTag = "w1";
        page.localPath = ColoringWork.WORK_SAVE_DIR + "/w1.png";
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(page.localPath)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        library.recordPage(page);
        // Pausing and resuming the grid rebinds it; cell 0 should come to show the red PNG, tested
        // at pixel (4, 4).
        c.pause().resume();
        AppHost.run(100);
        ImageView cell = (ImageView) grid.findViewHolderForAdapterPosition(0).itemView;
        AppHost.await(() -> cell.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(4, 4) == Color.RED);
    }

    /**
     * The qualifiers give a screen 480 dp wide.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void wideScreenOpensSmoothEditorForNewPages() throws Exception {
        BookLibrary library = AppHost.library();
        // Giving Garden's second page a versionTag makes it a page with a saved work.
        library.getBook(1).getPage(1).versionTag = "v1";
        Intent intent = new Intent().putExtra(BookLibrary.EXTRA_BOOK_NAME, "Garden");
        RecyclerView grid = AppHost.start(DetialActivity.class, intent).findViewById(R.id.recyclerView);
        tap(grid, 0);
        // At this width a page without a versionTag opens SmoothEditActivity, while the marked
        // page opens EditActivity.
        assertEquals(SmoothEditActivity.class.getName(), next().getComponent().getClassName());
        tap(grid, 1);
        assertEquals(EditActivity.class.getName(), next().getComponent().getClassName());
    }
}
