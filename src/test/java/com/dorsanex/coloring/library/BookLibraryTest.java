/*
 * Tests BookLibrary and the items it holds, using the shared library from AppHost. It covers books
 * loaded from assets, custom books read from folders under templates in the work save directory,
 * the My Works list kept by recording and deleting saved pages, and the rebuild of that list from
 * json and png files on disk. The helpers build ColoringTemplate values whose localPath follows
 * the version tag, so a saved picture is WORK_SAVE_DIR/tag.png; saved() also creates that png and
 * the record json. The tests expect three asset books, with More apps last.
 */
package com.dorsanex.coloring.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.util.ColoringTemplate;
import com.dorsanex.util.LibraryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookLibraryTest {
    /**
     * Builds a page without touching disk: a null tag leaves localPath null, as for a page never
     * saved, while tag "200" gives WORK_SAVE_DIR/200.png.
     */
    private static ColoringTemplate page(String book, String id, String tag) {
        ColoringTemplate page = new ColoringTemplate();
        page.libraryName = book;
        page.templateId = id;
        page.fileName = id + ".png";
        page.versionTag = tag;
        page.localPath = tag == null ? null : ColoringWork.WORK_SAVE_DIR + "/" + tag + ".png";
        return page;
    }

    /** A saved work with its png and json on disk. */
    private static ColoringTemplate saved(String book, String id, String tag) throws Exception {
        ColoringTemplate page = page(book, id, tag);
        // createNewFile returns false when the file already exists, so these asserts also check
        // that no saved file of the same name is left over.
        assertTrue(new File(page.localPath).createNewFile());
        assertTrue(new File(ColoringWork.getRecordJsonPath(page)).createNewFile());
        return page;
    }

    @Test
    public void customBookFromTemplatesFolder() throws Exception {
        BookLibrary lib = AppHost.library();
        File dir = new File(ColoringWork.WORK_SAVE_DIR, "templates/zoo");
        assertTrue(dir.mkdirs());
        // Only cat.png is expected to become a page: default.png serves as the cover and notes.txt
        // is not a picture.
        for (String name : new String[]{"cat.png", "default.png", "notes.txt"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        lib.loadTemplate("zoo");
        LibraryItem zoo = lib.findBookById("zoo");
        // The test expects the folder name zoo to be shown as Zoo.
        assertEquals("Zoo", zoo.name);
        assertEquals(2, lib.indexOfBook("zoo")); // new books go before More apps, the last one
        // The cover URL is built from the absolute path, while the page URL below uses getPath.
        assertEquals("file://" + new File(dir, "default.png").getAbsolutePath(), zoo.getCoverUrl());
        assertEquals(1, zoo.getPageCount());
        assertEquals("cat", zoo.getPage(0).templateId);
        assertEquals("file://" + new File(dir, "cat.png").getPath(), zoo.getPage(0).getFileUrl());
        // templatesChanged is expected to be set once a custom book has been added.
        assertTrue(lib.templatesChanged);
        // loaded once; a folder already in the library or a book of its folder is not added again
        lib.loadTemplate("zoo");
        lib.loadTemplate("garden");
        LibraryItem twin = new LibraryItem();
        twin.folder = "animals";
        twin.id = "twin";
        lib.addBook(twin);
        // The three asset books plus zoo. The second zoo load, the garden folder that already
        // names an asset book, and twin, whose folder belongs to animals, all leave the count
        // unchanged.
        assertEquals(4, lib.getBookCount());
    }

    @Test
    public void booksFromAssets() throws Exception {
        BookLibrary lib = AppHost.library();
        // The asset library holds three books at indices 0 to 2; an index past the end gives null
        // rather than throwing.
        assertEquals(3, lib.getBookCount());
        assertNull(lib.getBook(3));
        // the last entry is More apps: a pro book without pages, found by id and name
        LibraryItem more = lib.getBook(2);
        assertTrue(more.pro && more.isEmpty());
        assertSame(more, lib.findBookById("more"));
        assertSame(more, lib.findBookByName("More apps"));
        LibraryItem garden = lib.getBook(1);
        assertEquals("Garden", garden.name);
        assertSame(garden, lib.findBookByName("Garden"));
        assertSame(garden, lib.findBookById("garden"));
        assertEquals(1, lib.indexOfBook("garden"));
        // indexOfBook gives 0, not a negative value, for an unknown id, so a 0 result alone does
        // not show that a book exists; findBookById gives null instead.
        assertEquals(0, lib.indexOfBook("none"));
        assertNull(lib.findBookById("none"));
        assertEquals("file:///android_asset/library/garden/default.png", garden.getCoverUrl());
        assertEquals(2, garden.getPageCount());
        ColoringTemplate page = garden.findPage("garden", "page2");
        assertEquals("file:///android_asset/library/garden/page2.png", page.getDisplayUrl());
        // A page that was never saved has no preview path.
        assertNull(page.getPreviewPath());
        // Remote URIs join a fixed base with the book and the template id: the json is page2.json
        // beside the book, and a named file such as a.png lies in a folder named after the
        // template.
        assertEquals("http://cdn.coloring.example/wp/coloring/garden/page2.json",
                BookLibrary.getTemplateJsonUri(page, null).toString());
        assertEquals("http://cdn.coloring.example/wp/coloring/garden/page2/a.png",
                BookLibrary.getTemplatePageUri(page, "a.png", null).toString());
        // A book the library does not know yields no URI at all.
        assertNull(BookLibrary.getTemplateJsonUri(page("none", "p", null), null));
    }

    @Test
    public void recordAndDeletePages() throws Exception {
        BookLibrary lib = AppHost.library();
        LibraryItem animals = lib.findBookById("animals");
        ColoringTemplate old = saved("animals", "page1", "100");
        ColoringTemplate newer = saved("animals", "page1", "200");
        ColoringTemplate other = saved("animals", "page2", "300");
        // Recording moves a page to the front of My Works. old gives [old], other gives [other,
        // old], newer gives [newer, other, old], and other again moves it back to the front,
        // giving [other, newer, old] without a duplicate. Both versions of page1 stay because
        // their version tags differ.
        for (ColoringTemplate work : asList(old, other, newer, other)) {
            lib.recordPage(work);
        }
        assertEquals(asList(other, newer, old), lib.getMyWorks().pages);
        // The book's page1 shows the most recently recorded version, tag 200, and its preview path
        // is the tag followed by _share.png.
        assertEquals("file://" + newer.localPath, animals.getPage(0).getDisplayUrl());
        assertEquals(ColoringWork.WORK_SAVE_DIR + "/200_share.png", animals.getPage(0).getPreviewPath());

        // deleting the newer version removes its files and shows the older one on the book
        File png = new File(newer.localPath);
        File json = new File(ColoringWork.getRecordJsonPath(newer));
        lib.deletePage(newer);
        assertFalse(png.exists() || json.exists());
        assertEquals(asList(other, old), lib.getMyWorks().pages);
        assertEquals("100", animals.getPage(0).versionTag);
        lib.deletePage(old);
        // With no saved version left, the book's page goes back to having no tag and no local
        // path.
        assertNull(animals.getPage(0).versionTag);
        assertNull(animals.getPage(0).localPath);
        // a page without a saved version has nothing to delete
        lib.deletePage(page("animals", "page2", null));
        assertEquals(asList(other), lib.getMyWorks().pages);
    }

    @Test
    public void savedWorksNewestFirst() throws Exception {
        BookLibrary lib = AppHost.library();
        File dir = new File(ColoringWork.WORK_SAVE_DIR);
        // Json names are book_tag_templateId: garden_200_page_2 keeps page_2 whole as the template
        // id, and x_y has too few parts to be read.
        String[] names = {"animals_100_page1.json", "garden_200_page_2.json", "animals_300_page2.json",
                "x_y.json", "100.png", "200.png"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            assertTrue(f.createNewFile());
            // Times grow with the index, so garden 200 (2,000,000) is newer than animals 100
            // (1,000,000) and comes first.
            f.setLastModified(1000000L * (i + 1));
        }
        lib.loadSavedWorks();
        // 300.png is missing: that work is left out
        assertEquals(asList(page("garden", "page_2", "200"), page("animals", "page1", "100")),
                lib.getMyWorks().pages);
        // The localPath is built from the directory and the tag, not from the json's own name.
        assertEquals(dir + "/200.png", lib.getMyWorks().getPage(0).localPath);
        // Loading also applies the saved version to the matching book page.
        assertEquals("100", lib.findBookById("animals").getPage(0).versionTag);

        // Many works with equal times: the sort keeps its contract and does not throw.
        for (int i = 0; i < 200; i++) {
            File f = new File(dir, "animals_t" + i + "_page3.json");
            assertTrue(f.createNewFile());
            // i % 3 + 1 gives only three distinct times across 200 files, so most comparisons are
            // ties.
            f.setLastModified(1000000L * (i % 3 + 1));
        }
        lib.loadSavedWorks();
        // None of these works has a png, so only the two from before are listed.
        assertEquals(2, lib.getMyWorks().pages.size());
    }

    @Test
    public void itemAndTemplateRules() {
        ColoringTemplate a = page("b", "p", null);
        ColoringTemplate b = page("b", "p", null);
        // Pages are equal when book, template id and version tag all match; a null tag differs
        // from "1" whichever side is compared.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, page("b", "p", "1"));
        assertNotEquals(page("b", "p", "1"), a);
        assertNotEquals(a, page("c", "p", null));
        assertNotEquals(a, page("b", "q", null));

        LibraryItem works = new LibraryItem();
        works.id = "-1";
        works.usePages = true;
        // With usePages set and no pages, the item has no cover, and getPage(0) gives null rather
        // than throwing.
        assertNull(works.getCoverUrl());
        assertNull(works.getPage(0));
        ColoringTemplate v1 = page("b", "p", "1");
        ColoringTemplate v2 = page("b", "p", "2");
        works.promotePage(v1);
        works.promotePage(v2);
        // promotePage moves an equal page to the front instead of adding it: v1 gives [v1], v2
        // gives [v2, v1], and a new page equal to v1 gives [v1, v2].
        works.promotePage(page("b", "p", "1"));
        assertEquals(asList(v1, v2), works.pages);
        // The cover comes from the first page's saved picture.
        assertEquals("file://" + v1.localPath, works.getCoverUrl());
        works.removePage(v1);
        assertEquals(asList(v2), works.pages);
        // findPage takes no tag; here it returns the only page with book b and id p.
        assertSame(v2, works.findPage("b", "p"));
        assertNull(works.findPage("c", "p"));

        // a book keeps its pages on remove; update copies the saved state into its page
        LibraryItem book = new LibraryItem();
        book.id = "-1";
        book.addPage(a);
        book.removePage(a);
        book.updatePage(v2);
        assertEquals("2", a.versionTag);
        assertEquals(v2.localPath, a.localPath);
        // Items with the same id are expected to be equal even though their pages and usePages
        // differ.
        assertEquals(works, book);
        book.useCustomFile = true;
        // With useCustomFile set the item gives no cover, even though its page now has a local
        // path.
        assertNull(book.getCoverUrl());
    }
}
