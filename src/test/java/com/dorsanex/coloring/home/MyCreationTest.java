/*
 * Tests the saved-works screen and its EditHintPopup after two works are saved in the animals
 * book. Cards are listed newest first. Tapping a card shows the popup held in the activity's popup
 * field, which is read by reflection, and the popup's buttons continue editing, share or delete.
 * Deleting removes the work's PNG and JSON files and clears the book page's versionTag, so the
 * page shows its bundled asset again.
 */
package com.dorsanex.coloring.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.util.ColoringTemplate;
import com.dorsanex.util.LibraryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** My creations and EditHintPopup. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    private final ColoringApplication app = ColoringApplication.getInstance();

    private static EditHintPopup tapCard(MyCreationActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        AppHost.run(100);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        // The activity keeps one popup in a private field named popup; reflection lets the test
        // read whether it is showing.
        return ReflectionHelpers.getField(a, "popup");
    }

    /**
     * Robolectric queues each started intent; this pops the oldest one not yet read, or returns
     * null.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void myCreations() throws Exception {
        BookLibrary lib = AppHost.library();
        LibraryItem book = lib.findBookById("animals");
        // two saved works, page2's the newer
        for (int i = 0; i < 2; i++) {
            ColoringWork work = new ColoringWork();
            work.bookId = "animals";
            work.tplName = "page" + (i + 1);
            // Adding i keeps the two works' ids distinct.
            work.workId += i;
            work.addWorkItem(128, 128, 0xff0000ff, 0xffffffff);
            assertTrue(work.saveWork(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888),
                    EditorTest.copy(book.getPage(i))));
        }
        // page2 was saved second yet sits at index 0, so getMyWorks lists the newest work first.
        ColoringTemplate newest = lib.getMyWorks().getPage(0), older = lib.getMyWorks().getPage(1);
        assertEquals("page2", newest.templateId);

        MyCreationActivity a = AppHost.start(MyCreationActivity.class, new Intent(app, MyCreationActivity.class));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        AppHost.run(100);
        assertEquals(2, list.getChildCount());

        // a tap shows the popup; Back closes it first
        EditHintPopup popup = tapCard(a, 0);
        assertTrue(popup.isShowing());
        // Back with the popup open only dismisses the popup; the activity stays open.
        a.onBackPressed();
        assertFalse(popup.isShowing());
        assertFalse(a.isFinishing());
        // Tapping the editHintLayer also dismisses the popup.
        tapCard(a, 0).getContentView().findViewById(R.id.editHintLayer).performClick();
        assertFalse(popup.isShowing());

        // continue editing opens the newest work in the editor; share opens ShareActivity
        popup = tapCard(a, 0);
        popup.getContentView().findViewById(R.id.continueEditBtn).performClick();
        assertFalse(popup.isShowing());
        Intent edit = next();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Card 0 is page2, so the editor receives the newest template as EXTRA_PAGE.
        assertEquals(newest, edit.getSerializableExtra(BookLibrary.EXTRA_PAGE));
        tapCard(a, 1).getContentView().findViewById(R.id.shareWorkBtn).performClick();
        assertEquals(older, next().getSerializableExtra(BookLibrary.EXTRA_PAGE));

        // delete: the card, the files and the book's colours go
        String png = older.localPath;
        // The JSON name joins the book id, version tag and template name, for example
        // animals_<tag>_page1.json for the older work.
        File json = new File(ColoringWork.WORK_SAVE_DIR, "animals_" + older.versionTag + "_page1.json");
        assertTrue(json.isFile());
        tapCard(a, 1).getContentView().findViewById(R.id.deleteWorkBtn).performClick();
        AppHost.run(500);
        assertEquals(1, list.getChildCount());
        assertFalse(new File(png).exists());
        assertFalse(json.exists());
        // With versionTag cleared, the page's display URL falls back to the bundled asset path.
        assertNull(book.getPage(0).versionTag);
        assertEquals("file:///android_asset/library/animals/page1.png", book.getPage(0).getDisplayUrl());
        // Deleting page1's work leaves page2's saved image in place.
        assertEquals(newest.localPath, book.getPage(1).localPath);

        // an untagged page opens the editor on a fresh, tagged copy
        lib.getMyWorks().promotePage(EditorTest.copy(book.getPage(0)));
        tapCard(AppHost.start(MyCreationActivity.class, new Intent(app, MyCreationActivity.class)), 0);
        // The editor gets a copy with a new, non-empty tag, while the listed page keeps a null
        // tag.
        ColoringTemplate fresh = (ColoringTemplate) next().getSerializableExtra(BookLibrary.EXTRA_PAGE);
        assertEquals("page1", fresh.templateId);
        assertFalse(fresh.versionTag.isEmpty());
        assertNull(lib.getMyWorks().getPage(0).versionTag);
    }
}
