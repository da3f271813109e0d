/*
 * Represents one coloring book: its pages, folder, flags for how its files are found, and an id
 * that alone defines equality. Page methods tolerate a null list, creating it only when adding or
 * promoting; lookups and removal otherwise rely on ColoringTemplate's equality.
 */
package com.dorsanex.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LibraryItem implements Serializable
{
	public List<ColoringTemplate> pages;
    public String id;
    public String folder;
    public String name;
    public boolean pro;
    public int index = 0;
    public boolean usePages;
    public boolean useCustomFile;
    public String filePath;

    public int getPageCount() {
        return (pages == null) ? 0 : pages.size();
    }

    public ColoringTemplate getPage(int index) {
        // Out-of-range or negative indexes return null instead of throwing.
        return (pages == null || pages.size() <= index || index < 0) ? null : pages.get(index);
    }

    public ColoringTemplate findPage(String libraryName, String id) {
        if (pages != null) {
            for (ColoringTemplate page : pages) {
                if (page.templateId.equals(id) && page.libraryName.equals(libraryName)) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Only books that use pages allow removal; the match is by id, library and version tag.
     */
    public void removePage(ColoringTemplate info) {
        if (!usePages || pages == null) {
            return;
        }
        pages.remove(info);
    }

    public void addPage(ColoringTemplate info) {
        if (pages == null) {
            pages = new ArrayList<ColoringTemplate>();
        }
        pages.add(info);
    }

    public boolean isEmpty() {
        return pages == null || pages.isEmpty();
    }

    /**
     * Picks the cover by book kind: the first page's display URL, the custom file, or default.png
     * in the asset folder; null when pages are empty or filePath is unset.
     */
    public String getCoverUrl() {
        String uri = null;
        if (usePages) {
            if (pages != null && !pages.isEmpty()) {
                uri = pages.get(0).getDisplayUrl();
            }
        } else if (useCustomFile) {
            if (filePath != null) {
                uri = "file://" + filePath;
            }
        } else {
            uri = "file:///android_asset/library/" + folder + "/default.png";
        }
        return uri;
    }

    public void promotePage(ColoringTemplate info) {
        if (pages == null) {
            pages = new ArrayList<ColoringTemplate>();
        }

        // An equal entry, possibly with stale fields, is replaced by info at the front; promoting
        // b in [a, b, c] gives [b, a, c].
        if (pages.contains(info)) {
            pages.remove(info);
            pages.add(0, info);
        } else {
            pages.add(0, info);
        }
    }

    public void updatePage(ColoringTemplate info) {
        if (pages == null || info == null) {
            return;
        }
        for (ColoringTemplate page : pages) {
            // Matches on templateId only, so the first page with that id is updated regardless of
            // its library name.
            if (page.templateId.equals(info.templateId)) {
                page.copyFrom(info);
                break;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LibraryItem that = (LibraryItem) o;

        if (!id.equals(that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
