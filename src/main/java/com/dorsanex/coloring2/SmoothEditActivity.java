/*
 * Hosts a PaintingView for one book page and links it to an undo button and the bottom-bar colour
 * panels. The activity is the view's ColoringListener, so load and change callbacks refresh the
 * undo button. Colour choices from the panels and from the eyedropper end in onColorSelected,
 * which keeps the activity's colour and the view's brush the same. The up button and back both go
 * through leave, which saves before finishing.
 */
package com.dorsanex.coloring2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.home.ColorSelectionListener;
import com.dorsanex.coloring.home.EditActivity;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.coloring.palette.ColorPaletteFragment;
import com.dorsanex.coloring.palette.PaintColorFragment;
import com.dorsanex.util.ColoringTemplate;

import me.bestapp.opt.BaseActivity;

/**
 * Editor for the smooth engine: a PaintingView for the page, undo, and the colour panels in the
 * bottom bar. Leaving saves the history, the picture and its snapshot.
 */
public class SmoothEditActivity extends BaseActivity implements ColorSelectionListener, ColoringListener {
    private ColoringTemplate page;
    private WorkItem workItem;
    private PaintingView paintingView;
    private View undoButton;
    /**
     * Opaque red in ARGB, the brush colour before the user picks one.
     */
    private int selectedColor = 0xffff0000;
    /**
     * Eyedropper flag; it is only set here and only read through isPickingColor.
     */
    private boolean pickingColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smooth_edit);
        // Initialised first, because leave later calls SnapshotManager.getInstance.
        SnapshotManager.init(this);

        page = (ColoringTemplate) getIntent().getSerializableExtra(BookLibrary.EXTRA_PAGE);
        // A fresh page gets its tag now: the history file and the picture are named after it.
        if (TextUtils.isEmpty(page.versionTag)) {
            page.versionTag = "v2" + System.currentTimeMillis();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created only after the tag above is set, since the work takes its names from the page.
        workItem = page.createTask(this);
        // Passing this as the listener is what routes onLoaded and onChanged back here.
        paintingView = new PaintingView(this, workItem, this);
        paintingView.setSelectedColor(selectedColor);
        ((ViewGroup) findViewById(R.id.paintingContainer)).addView(paintingView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        undoButton = findViewById(R.id.undoBtn);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click, so a tap that arrives before the button state is
                // refreshed does nothing.
                if (paintingView.canUndo()) {
                    paintingView.undo();
                }
            }
        });
        // Sets the starting state; onLoaded and onChanged update it afterwards.
        updateUndo();

        // The pen tab gives the ColorPaletteFragment at start-up.
        switchColorPanel(EditActivity.TAB_PEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paintingView.onResume();
    }

    @Override
    protected void onPause() {
        // The view is paused before the activity's own pause, the reverse of the order in
        // onResume.
        paintingView.onPause();
        super.onPause();
    }

    private void updateUndo() {
        undoButton.setEnabled(paintingView.canUndo());
    }

    @Override
    public void onLoaded(boolean success) {
        updateUndo();
    }

    @Override
    public void onChanged() {
        updateUndo();
    }

    @Override
    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    public void onColorSelected(int color) {
        selectedColor = color;
        paintingView.setSelectedColor(color);
    }

    @Override
    public void switchColorPanel(int panel) {
        // Any panel switch ends eyedropper mode, even one that ends up showing no new panel.
        setEyedropperEnabled(false);
        // The colour groups act only for EditActivity, so More (panel 2) opens the custom palette here.
        Fragment fragment = panel == EditActivity.TAB_COLOR ? new PaintColorFragment()
                : panel == EditActivity.TAB_TEXTURE || panel == EditActivity.TAB_PEN
                ? new ColorPaletteFragment() : null;
        // Any other panel number leaves the fragment that is showing now in place.
        if (fragment == null) {
            return;
        }
        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation)
                .replace(R.id.bottomToolbar, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void setEyedropperEnabled(boolean enabled) {
        pickingColor = enabled;
    }

    public boolean isPickingColor() {
        return pickingColor;
    }

    /**
     * The picked colour goes to the brush and to the palette's selected ball.
     */
    public void onColorPicked(int color) {
        onColorSelected(color);
        // The ball and the sliders are updated only while the custom palette is the panel on show;
        // the colour panel is left as it is.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.bottomToolbar);
        if (fragment instanceof ColorPaletteFragment) {
            ((ColorPaletteFragment) fragment).applyColor(color);
            ((ColorPaletteFragment) fragment).syncSlidersToSelected();
        }
    }

    public void endColorPicking() {
        setEyedropperEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            leave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        // A null picture skips the snapshot, but the activity still finishes.
        Bitmap picture = PaintingView.getRenderer(paintingView).save();
        if (picture != null) {
            SnapshotManager.getInstance().saveDefault(workItem.getName(), picture);
        }
        finish();
    }
}
