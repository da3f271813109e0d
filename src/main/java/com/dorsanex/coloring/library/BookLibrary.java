/*
 * Keeps the app's list of coloring books as a process-wide singleton created once by init. Its
 * constructor starts a background thread that builds the bundled books from the assets "library"
 * folder and adds custom books found under the templates folder of the work save directory. It
 * then records saved works into a separate "my works" item, which is not part of the books list.
 * The books list is replaced by a new copy-on-write list when loaded and ends with a "more" entry;
 * custom books are inserted just before it. Static helpers build remote json and page uris from a
 * template's book name and template id.
 */
package com.dorsanex.coloring.library;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.util.ColoringTemplate;
import com.dorsanex.util.LibraryItem;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BookLibrary
{
    public static String EXTRA_BOOK_NAME = "BOOK_NAME";
    public static String EXTRA_PAGE_INDEX = "PAGE_INDEX";

    public static String EXTRA_BOOK = "BOOK";
    public static String EXTRA_PAGE = "PAGE";


    /**
     * Set by recordPage and deletePage whenever my works or a book's pages change.
     */
    public boolean booksChanged;
    /**
     * Set by loadTemplate after it tries to add a custom folder.
     */
    public boolean templatesChanged;
    public boolean flagged;

    /**
     * Looks up the template's book by id and builds a url whose path ends with the book's display
     * name in lower case and the template id plus ".json". For book "Animals" and template "cat",
     * the last segments are animals/cat.json. Returns null when no matching book is loaded yet;
     * init must have run.
     */
    public static Uri getTemplateJsonUri(ColoringTemplate template, Context context)
    {
        LibraryItem item = instance.findBookById(template.libraryName);

        if (item == null)
        {
            return null;
        }

        return Uri.parse("http://cdn.coloring.example/wp/coloring/" + item.name.toLowerCase()
                + "/" + template.templateId + ".json");
    }

    /**
     * Same lookup as getTemplateJsonUri, with the suffix placed under a folder named by the
     * template id, as in animals/cat/ followed by the suffix.
     */
    public static Uri getTemplatePageUri(ColoringTemplate template, String suffix, Context context)
    {
        LibraryItem item = instance.findBookById(template.libraryName);
        if (item == null)
        {
            return null;
        }

        return Uri.parse("http://cdn.coloring.example/wp/coloring/" + item.name.toLowerCase()
                + "/" + template.templateId + "/" + suffix);
    }

    /**
     * Created lazily by createMyWorks, so it is null until a saved work is recorded or a page is
     * deleted.
     */
    private LibraryItem myWorks;

    /**
     * Volatile, so the list that loadBooks assigns on the loader thread is seen by other threads.
     */
    private volatile List<LibraryItem> books = new CopyOnWriteArrayList<LibraryItem>();

    /**
     * Set once by init; getInstance returns null before that.
     */
    private static BookLibrary instance = null;
    private Context context;


    private int paintColor = Color.BLUE;

    /**
     * Keeps the context for asset and resource access by the loader thread.
     */
    private BookLibrary(final Context context)
    {
        this.context = context;
        // Books and saved works load off the main thread; until the books are loaded the list is
        // empty, and it is safe to read while custom books are added.
        final Thread t = new Thread()
        {
            @Override
            public void run()
            {
                // Books, then custom books, must load before saved works, since recordPage looks
                // each book up by id.
                loadBooks();
                // Custom folders go through addBook, which needs the list from loadBooks to be in
                // place.
                loadTemplatesFromDisk();
                loadSavedWorks();
            }
        };
        t.start();
    }

    public LibraryItem getMyWorks()
    {
        return myWorks;
    }

    /**
     * Any out-of-range index, including every index before loading, gives null.
     */
    public LibraryItem getBook(int index)
    {
        if (index < 0 || index >= books.size())
        {
            return null;
        }
        return books.get(index);
    }

    public boolean loaded;

    /**
     * A second call throws, so the singleton and its loader thread are created at most once.
     */
    public static void init(Context context)
    {
        if (instance != null)
        {
            throw new RuntimeException("Method can only be called once.");
        }

        instance = new BookLibrary(context);
    }

    public static BookLibrary getInstance()
    {
        return instance;
    }

    public void setPaintColor(int color)
    {
        paintColor = color;
    }

    /**
     * Adds a custom book unless the list holds one entry or fewer, which covers an unloaded list,
     * or a book with the same folder already exists. The insert goes just before the last entry,
     * keeping "more" at the end: [a, b, more] plus c gives [a, b, c, more].
     */
    public void addBook(LibraryItem newBook)
    {
        if (books == null || books.size() <= 1)
        {
            return;
        }


        boolean found = false;
        for (LibraryItem book : books)
        {
            if (newBook.folder.equals(book.folder))
            {
                found = true;
                break;
            }
        }

        if (found)
        {
            return;
        }


        books.add(books.size() - 1, newBook);
    }

    /**
     * Index of the first book with this id that doesn't use pages; returns 0 when none matches,
     * the same value as a match on the first book.
     */
    public int indexOfBook(String bookId)
    {

        for (int i = 0; i < books.size(); i++)
        {
            if (!books.get(i).usePages && books.get(i).id.equals(bookId))
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * Deletes only saved works, which carry a version tag: their image at the local path and their
     * record json are removed, and the page leaves my works. The owning book is then updated with
     * the template, its tag and path cleared, and after that with the page my works still holds
     * for the same library and template id.
     */
    public void deletePage(ColoringTemplate template)
    {
        if (TextUtils.isEmpty(template.versionTag))
        {
            return;
        }
        booksChanged = true;
        File f = new File(template.getLocalPath());
        if (f.exists())
        {
            f.delete();
        }

        File jsonF = new File(ColoringWork.getRecordJsonPath(template));
        if (jsonF.exists())
        {
            jsonF.delete();
        }

        LibraryItem item = createMyWorks();
        item.removePage(template);

        LibraryItem book = findBookById(template.libraryName);
        if (book != null)
        {
            template.versionTag = null;
            template.localPath = null;
            book.updatePage(template);
            book.updatePage(item.findPage(template.libraryName, template.templateId));
        }
    }

    /**
     * Created on first use with id "-1" and usePages set, which keeps it out of findBookById and
     * indexOfBook; its name comes from app resources.
     */
    private LibraryItem createMyWorks()
    {
        if (myWorks == null)
        {
            myWorks = new LibraryItem();
            myWorks.id = "-1";
            myWorks.index = 0;
            myWorks.usePages = true;
            myWorks.name = ColoringApplication.getAppContext().getString(R.string.myworks);
        }
        return myWorks;
    }

    /**
     * Adds or moves the template in my works through promotePage, then passes it to the owning
     * book so that book's page reflects the saved work. A template whose book isn't loaded only
     * lands in my works.
     */
    public synchronized void recordPage(ColoringTemplate template)
    {
        booksChanged = true;
        LibraryItem item = createMyWorks();
        item.promotePage(template);

        LibraryItem book = findBookById(template.libraryName);
        if (book != null)
        {
            book.updatePage(template);
        }
    }

    public int getPaintColor()
    {
        return paintColor;
    }

    /**
     * Read lock held by loadTemplatesFromDisk while it scans.
     */
    ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Each asset folder under "library" becomes a book whose id and folder are the folder name.
     * Its display name capitalizes the first letter ("animals" gives "Animals"), and its index
     * comes from an integer resource of the same name or defaults to 1. Every png except
     * default.png becomes a page, with ".png" cut off for its id ("cat.png" gives "cat"). Asset
     * listing errors are rethrown unchecked.
     */
    public void loadBooks()
    {
        // Built apart and then published whole, so readers never see a half-filled list.
        List<LibraryItem> books = new ArrayList<LibraryItem>();

        String[] files = null;
        AssetManager am = context.getAssets();

        try
        {
            files = am.list("library");
            for (String f : files)
            {
                LibraryItem book = new LibraryItem();
                book.folder = f;
                int indexId = context.getResources().getIdentifier(f, "integer",
                        context.getPackageName());
                book.name = f.substring(0, 1).toUpperCase() + f.substring(1);
                if (indexId == 0)
                {
                    book.index = 1;
                }
                else
                {
                    book.index = context.getResources().getInteger(indexId);
                }
                book.id = f;

                String[] subFiles = am.list("library/" + f);
                for (String sf : subFiles)
                {
                    if (sf.endsWith(".png") && !sf.equals("default.png"))
                    {
                        ColoringTemplate tpl = new ColoringTemplate();
                        tpl.libraryName = book.id;
                        tpl.templateId = sf.substring(0, sf.length() - ".png".length());
                        tpl.fileName = sf;

                        book.addPage(tpl);
                    }
                }

                books.add(book);
            }
            // The last entry: the "More apps" cover, which addBook keeps at the end.
            LibraryItem more = new LibraryItem();
            more.pro = true;
            more.id = "more";
            more.folder = "more";
            more.name = context.getString(R.string.title_more);
            books.add(more);
            // Assigned in one step after the "more" entry is appended.
            this.books = new CopyOnWriteArrayList<LibraryItem>(books);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each subdirectory of the templates folder in the work save directory becomes a custom book
     * built like the asset ones, except that each page's type holds the png's absolute path and a
     * default.png becomes the book's filePath. The folder is created if missing; a subdirectory
     * that can't be listed is not added.
     */
    private void loadTemplatesFromDisk()
    {
        lock.readLock().lock();
        try
        {
            File folder = new File(ColoringWork.WORK_SAVE_DIR + File.separator + "templates");
            folder.mkdirs();
            if (folder.isDirectory())
            {
                File[] files = folder.listFiles();
                if (files == null)
                {
                    return;
                }
                for (File file : files)
                {
                    if (file.isDirectory())
                    {
                        LibraryItem book = new LibraryItem();
                        String f = file.getName();
                        book.folder = f;
                        book.name = f.substring(0, 1).toUpperCase() + f.substring(1);
                        book.id = f;
                        book.useCustomFile = true;

                        if (file.isDirectory())
                        {
                            File[] subFiles = file.listFiles();
                            if (subFiles != null)
                            {
                                for (File sf : subFiles)
                                {
                                    String sfName = sf.getName();
                                    if (sfName.endsWith(".png") && !sfName.equals("default.png"))
                                    {
                                        ColoringTemplate tpl = new ColoringTemplate();
                                        tpl.libraryName = book.id;
                                        tpl.templateId =
                                                sfName.substring(0, sfName.length() - ".png".length());
                                        tpl.fileName = sfName;

                                        tpl.type = sf.getAbsolutePath();

                                        book.addPage(tpl);
                                    }
                                    else if (sfName.endsWith(".png") && sfName.equals("default.png"))
                                    {
                                        book.filePath = sf.getAbsolutePath();
                                    }
                                }
                                // Goes through addBook, so a folder already present, or a list not
                                // yet loaded, leaves this book out.
                                addBook(book);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    /**
     * Loads a single custom folder by name and does nothing if a book with that folder is already
     * listed. Otherwise the folder is created if missing and built as in loadTemplatesFromDisk.
     * templatesChanged is set after the addBook call, whether or not addBook kept the book.
     */
    public void loadTemplate(String templateFolder)
    {
        try
        {
            for (LibraryItem b : books)
            {
                if (templateFolder.equals(b.folder))
                {
                    return;
                }
            }

            File folder = new File(
                    ColoringWork.WORK_SAVE_DIR + File.separator + "templates" + File.separator
                            + templateFolder);

            folder.mkdirs();
            if (folder.isDirectory())
            {
                LibraryItem book = new LibraryItem();
                String f = folder.getName();
                book.folder = f;
                book.name = f.substring(0, 1).toUpperCase() + f.substring(1);
                book.id = f;
                book.useCustomFile = true;

                if (folder.isDirectory())
                {
                    File[] subFiles = folder.listFiles();
                    if (subFiles != null)
                    {
                        for (File sf : subFiles)
                        {
                            String sfName = sf.getName();
                            if (sfName.endsWith(".png") && !sfName.equals("default.png"))
                            {
                                ColoringTemplate tpl = new ColoringTemplate();
                                tpl.libraryName = book.id;
                                tpl.templateId =
                                        sfName.substring(0, sfName.length() - ".png".length());
                                tpl.fileName = sfName;

                                tpl.type = sf.getAbsolutePath();

                                book.addPage(tpl);
                            }
                            else if (sfName.endsWith(".png") && sfName.equals("default.png"))
                            {
                                book.filePath = sf.getAbsolutePath();
                            }
                        }
                        addBook(book);
                        templatesChanged = true;
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Matches the capitalized display name, not the id or folder.
     */
    public LibraryItem findBookByName(String name)
    {
        if (name == null || books == null)
        {
            return null;
        }
        for (LibraryItem item : books)
        {
            if (item.name.equals(name))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Skips items with usePages set; returns null when no book has the id.
     */
    public LibraryItem findBookById(String bookId)
    {
        for (LibraryItem item : books)
        {
            if (!item.usePages && item.id.equals(bookId))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Reads saved works from the save directory and skips any json whose imageTag.png is missing
     * there. It does nothing at all if the directory has no png. Files are sorted newest first and
     * then walked from the end, so the oldest is recorded first and the newest last.
     */
    public void loadSavedWorks()
    {
        File saveFolder = new File(ColoringWork.WORK_SAVE_DIR);
        // saved works are named <bookId>_<imageTag>_<templateId>.json
        final File[] files = saveFolder.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File file, String s)
            {
                int index = s.indexOf("_");
                int index2 = s.indexOf("_", index + 1);
                // Needs a non-empty book id before the first underscore and a second underscore
                // somewhere after it.
                return s.endsWith(".json") && index > 0 && index2 > 0;
            }
        });

        if (files == null || files.length == 0)
        {
            return;
        }

        Collections.sort(Arrays.asList(files), new Comparator()
        {
            public int compareFiles(File f1, File f2)
            {
                // Newest first; files with equal times compare equal.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }

            @Override
            public int compare(Object o, Object o2)
            {
                return compareFiles((File) o, (File) o2);
            }
        });

        String[] imageFiles = saveFolder.list(new FilenameFilter()
        {
            @Override
            public boolean accept(File file, String s)
            {
                return s.endsWith(".png");
            }
        });

        if (imageFiles == null || imageFiles.length == 0)
        {
            return;
        }

        List<String> thumbs = Arrays.asList(imageFiles);

        if (files != null)
        {
            for (int i = files.length - 1; i >= 0; i--)
            {
                File file = files[i];
                String f = file.getName();
                // "animals_v3_cat.json" splits into book id "animals", tag "v3" and template id
                // "cat"; only the first two underscores split, so "a_b_c_d.json" gives template id
                // "c_d".
                int index = f.indexOf("_");
                String bookId = f.substring(0, index);
                f = f.substring(index + 1);
                index = f.indexOf("_");
                String imageTag = f.substring(0, index);
                f = f.substring(index + 1);
                String tplId = f.substring(0, f.length() - ".json".length());

                if (!thumbs.contains(imageTag + ".png"))
                {
                    continue;
                }

                ColoringTemplate tpl = new ColoringTemplate();
                tpl.libraryName = bookId;
                tpl.versionTag = imageTag;
                tpl.fileName = tplId + ".png";
                tpl.templateId = tplId;
                // The work image path comes from the tag: tag "v3" gives v3.png in the save
                // directory.
                tpl.localPath = ColoringWork.WORK_SAVE_DIR + "/" + imageTag + ".png";
                recordPage(tpl);
            }
        }
    }

    public int getBookCount()
    {
        return books.size();
    }

    /**
     * True when the first entry is a regular book or an empty one; the list must hold at least one
     * entry.
     */
    public boolean isFirstBookVisible()
    {
        return !books.get(0).usePages || books.get(0).isEmpty();
    }
}
