/*
 * Holds the page, its card's adapter position and the adapter that shows it, all fixed at
 * construction. Each button dismisses the popup first and then acts. Continue starts the editor
 * chosen by page.isSupported, share starts ShareActivity with the page, and delete removes the
 * page from BookLibrary and tells the adapter which position went away.
 */
package com.dorsanex.coloring.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.coloring2.SmoothEditActivity;
import com.dorsanex.util.ColoringTemplate;

/**
 * Shown over the whole window of My Creation for a saved work: continue editing it, share it or
 * delete it. A choice, or a tap beside the choices, dismisses it.
 */
public class EditHintPopup extends PopupWindow {
    private final Activity activity;
    private final ColoringTemplate page;
    /**
     * This is the adapter position of the page's card, passed to notifyItemRemoved on delete; it
     * must still match that card when the delete happens.
     */
    private final int index;
    /**
     * Tells whether the adapter's rows come from library pages. When it is false, delete leaves
     * both the library and the list as they are.
     */
    private final boolean usePages;
    private final RecyclerView.Adapter adapter;

    public EditHintPopup(Activity activity, ColoringTemplate page, int index, boolean usePages,
                         RecyclerView.Adapter adapter) {
        super(View.inflate(activity, R.layout.popup_edit_hint, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        this.page = page;
        this.index = index;
        this.usePages = usePages;
        this.adapter = adapter;

        View content = getContentView();
        content.findViewById(R.id.editHintLayer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.findViewById(R.id.continueEditBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the next screen starts, so it is gone when the
                // user returns.
                dismiss();
                continueEditing();
            }
        });
        content.findViewById(R.id.shareWorkBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra(BookLibrary.EXTRA_PAGE, page);
                activity.startActivity(intent);
            }
        });
        content.findViewById(R.id.deleteWorkBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                deleteWork();
            }
        });
    }

    /** Opens the page in the editor that suits it. */
    private void continueEditing() {
        Class<?> editor = page.isSupported(activity) ? SmoothEditActivity.class : EditActivity.class;
        Intent intent = new Intent(activity, editor);
        intent.putExtra(BookLibrary.EXTRA_PAGE, page);
        activity.startActivity(intent);
    }

    /** Deletes the work where the list is backed by its pages, and drops its card. */
    private void deleteWork() {
        if (usePages) {
            BookLibrary.getInstance().deletePage(page);
            // Only this one card is removed, so the cards after it move up by one. For example,
            // deleting index 2 of 5 cards leaves 4, and the card that was at 3 is now at 2.
            adapter.notifyItemRemoved(index);
        }
    }
}
