/*
 * Runs the coloring editor for one template page. It loads the line art and any saved work into a
 * zoomable ColoringImageView, where each tap either fills a region or, in eyedropper mode, picks a
 * color for the palette fragment. Palette fragments in the bottom toolbar report their choices
 * through ColorSelectionListener, which stores selectedColor and pickMode here. switchColorPanel
 * swaps those fragments, and onBackPressed walks back through their named back-stack entries.
 * Leaving or sharing saves the work first behind a loading overlay, then finishes or opens
 * ShareActivity 500 ms after the save callback. The page and the work in progress survive
 * recreation through onSaveInstanceState and are read back in initViews.
 */
package com.dorsanex.coloring.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.pageindicator.indicator.FlycoPageIndicaor;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.coloring.coloring.ColoringImageView;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.home.view.ColorGridView;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.coloring.palette.ColorGroupFragment;
import com.dorsanex.coloring.palette.ColorListFragment;
import com.dorsanex.coloring.palette.ColorPaletteFragment;
import com.dorsanex.coloring.palette.PaintColorFragment;
import com.dorsanex.util.ColoringTemplate;
import com.dorsanex.util.DensityUtil;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.bestapp.opt.MenuActivity;
import me.bestapp.opt.api.AppState;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Editor screen for one coloring page. A tap on coloringView either fills at the tapped point with
 * selectedColor or, when pickMode is true, picks the color there. The bottom toolbar holds one
 * palette fragment chosen by switchColorPanel.
 */
public class EditActivity extends MenuActivity implements ColorSelectionListener {
    /**
     * Panel ids for switchColorPanel: TAB_PEN shows ColorPaletteFragment, TAB_COLOR shows
     * PaintColorFragment and TAB_TEXTURE shows ColorGroupFragment. Appended to FRAGMENT_TAG, each
     * id also names the back-stack entry it creates, e.g. TAB_TEXTURE gives "COLOR_FRAGMENT2".
     */
    public static final int TAB_COLOR = 1;
    public static final int TAB_TEXTURE = 2;
    public static final int TAB_PEN = 3;
    public static final String FRAGMENT_TAG = "COLOR_FRAGMENT";
    private Toolbar toolbar;
    private ColoringImageView coloringView;
    private ViewPager viewPager;
    private View undoButton;
    private FlycoPageIndicaor pageIndicator;
    private DrawerLayout drawer;
    private ColoringTemplate page;
    private View loadingLayout;
    /**
     * Computed in onCreate from the page in the intent. When it is non-null, initViews calls
     * applyUri after both image loads have started.
     */
    private Uri templateJsonUri;
    /**
     * Set by showPopup so that onBackPressed can dismiss it before anything else.
     */
    private ColorTipPopup colorPopup;
    /**
     * Built once by initIdeDialog in onCreate. loadPreview shows it, and a back press or a tap on
     * its content dismisses it.
     */
    private MaterialDialog loadingDialog;
    private ColoringWork work;
    /**
     * True while the next tap on coloringView should pick a color instead of filling. It is set
     * through setEyedropperEnabled and cleared by a pick or by any panel switch.
     */
    private boolean pickMode;

    /**
     * Kept in fields because Picasso holds only a weak reference to a Target; a Target held
     * nowhere else could be collected before its load finishes.
     */
    private Target tplTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Hands the line-art bitmap to the view. workTarget does the same for the work bitmap,
            // and the two may arrive in either order.
            coloringView.setTplBmp(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
    private Target workTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            coloringView.setWorkBmp(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    private int[] palette;
    /**
     * Colors shown on the drawer pages. buildPages and getPageColors index into it, so it must be
     * set before either is called.
     */
    private int[] colors;
    /**
     * Decides whether onCreateOptionsMenu shows the idea button.
     */
    private boolean ideVisible = true;
    /**
     * Fill color used by taps until a palette fragment calls onColorSelected. The default is
     * opaque red in ARGB.
     */
    private int selectedColor = 0xffff0000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        Intent intent = getIntent();
        if (intent != null) {
            page = (ColoringTemplate) intent.getSerializableExtra(BookLibrary.EXTRA_PAGE);
        }

        // page may still be null here if the intent had no extra. It must be set, from the intent
        // or from saved state, before initViews calls page.getFileUrl().
        templateJsonUri = BookLibrary.getTemplateJsonUri(page, this);

        initViews(savedInstanceState);

        initIdeDialog();

        // Opens the ColorPaletteFragment first. This also clears pickMode. A recreated screen
        // keeps its restored panels and back stack.
        if (savedInstanceState == null) {
            switchColorPanel(TAB_PEN);
        }

        // The colour tip shows once, on the editor's first opening, after the window is attached.
        if (ColoringApplication.getInstance().isShowColorTipView()) {
            ColoringApplication.getInstance().setShowColorTipView(false);
            findViewById(R.id.main).post(new Runnable() {
                @Override
                public void run() {
                    showPopup(new ColorTipPopup(EditActivity.this));
                }
            });
        }

        // This registration is paired with the unregister call in onDestroy.
        AppState.getInstance().register(this);
        AppState.getInstance().attach(this, null);

    }

    private void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        undoButton = findViewById(R.id.undoBtn);
        loadingLayout = findViewById(R.id.loadingLayout);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo is handled entirely by the view; this activity keeps no history of its own.
                coloringView.undo();
            }
        });


        coloringView = (ColoringImageView) findViewById(R.id.coloringView);
        coloringView.setMaximumScale(30);
        // When pickMode is false, a tap fills with the selected color. When it is true, the tap
        // reads the color at that point and sends it to the palette fragment, if one is showing.
        // pickMode is reset, so only one tap picks.
        coloringView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                try {
                    if (!pickMode) {
                        // Any exception from filling or picking is caught and dropped below, so it
                        // never reaches the tap dispatcher.
                        coloringView.fillAtPoint(getSelectedColor(), x, y);
                    } else {
                        int color = coloringView.pickColor(x, y);

                        Fragment editFragment = getSupportFragmentManager().findFragmentById(R.id.bottomToolbar);
                        // Pick mode ends before the color is applied, even when the bottom toolbar
                        // holds some other fragment, so only one tap ever picks.
                        setEyedropperEnabled(false);
                        if (editFragment instanceof ColorPaletteFragment) {
                            ((ColorPaletteFragment) editFragment).applyColor(color);
                            ((ColorPaletteFragment) editFragment).syncSlidersToSelected();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        // Saved state overrides the page taken from the intent and brings back the work in
        // progress. On a fresh start, work stays null.
        if (savedInstanceState != null) {
            page = (ColoringTemplate) savedInstanceState.getSerializable("page");
            work = (ColoringWork) savedInstanceState.getSerializable("work");
            initRecoloring();
        }

        // The template is set before either bitmap arrives. The targets fill in the bitmaps later,
        // in whatever order they finish. The second request loads the saved work, or the line art
        // again for a page that has none (getDisplayUrl).
        coloringView.setTemplate(page, work);

        // Both requests use MemoryPolicy.NO_CACHE and NO_STORE and are sized to a square of the
        // screen width, e.g. 1080 x 1080 on a 1080-pixel-wide screen.
        Picasso.with(this).load(page.getFileUrl())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(DensityUtil.getScreenWidth(this), DensityUtil.getScreenWidth(this))
                .centerInside()
                .onlyScaleDown()
                .into(tplTarget);

        Picasso.with(this).load(page.getDisplayUrl())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(DensityUtil.getScreenWidth(this), DensityUtil.getScreenWidth(this))
                .centerInside()
                .onlyScaleDown()
                .into(workTarget);
        if (templateJsonUri != null) {
            applyUri();
        }
    }

    @Override
    public int getSelectedColor() {
        // Read by the tap listener on every fill, so a color chosen in a fragment applies from the
        // next tap onward.
        return selectedColor;
    }

    @Override
    public void onColorSelected(int color) {
        // Called by palette fragments. It only stores the color; nothing is redrawn.
        this.selectedColor = color;
    }

    /**
     * Does nothing unless initIdeDialog has created loadingDialog. loadIv's drawable must be an
     * AnimationDrawable or the cast throws. The loading image is swapped for coreImage only in
     * onSuccess().
     */
    public void loadPreview(Uri uri) {
        if (loadingDialog != null) {
            loadingDialog.show();
            final ImageView coreImage = (ImageView) loadingDialog.getCustomView().findViewById(R.id.coreIv);
            final ImageView loadImage = (ImageView) loadingDialog.getCustomView().findViewById(R.id.loadIv);
            if (coreImage != null && loadImage != null) {
                coreImage.setVisibility(View.GONE);
                loadImage.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loadImage.getDrawable()).start();
                Picasso.with(this).load(uri).into(coreImage, new com.squareup.picasso.Callback() {
                    @Override public void onError() {
                    }

                    @Override public void onSuccess() {
                        coreImage.setVisibility(View.VISIBLE);
                        loadImage.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public void showPopup(PopupWindow popupWindow) {
        // Only a ColorTipPopup may be passed; the cast throws for any other PopupWindow.
        this.colorPopup = (ColorTipPopup) popupWindow;
        // Shown at the top-left of the main view's window with no gravity. The main view must
        // already be attached, which is why onCreate posts this call.
        popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void setEyedropperEnabled(boolean enabled) {
        // Also called with false by switchColorPanel and after each pick.
        this.pickMode = enabled;
    }

    /**
     * Each call replaces the bottom toolbar fragment and records a back-stack entry named
     * FRAGMENT_TAG + panel. Values other than the three tabs start a transaction but do not use
     * it.
     */
    @Override
    public void switchColorPanel(int panel) {
        try {

            // Every panel switch drops pick mode, so an eyedropper started in one panel is not
            // completed by a tap after switching.
            setEyedropperEnabled(false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // This entry name is the target onBackPressed pops back to.
            transaction.addToBackStack(FRAGMENT_TAG + panel);
            transaction.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
            switch (panel) {
                case TAB_PEN:
                    transaction.replace(R.id.bottomToolbar, new ColorPaletteFragment());
                    // commitAllowingStateLoss lets the switch run even after state has been saved,
                    // with the cost that such a change may be lost on restore.
                    transaction.commitAllowingStateLoss();
                    break;
                case TAB_COLOR:
                    transaction.replace(R.id.bottomToolbar, new PaintColorFragment());
                    transaction.commitAllowingStateLoss();
                    break;
                case TAB_TEXTURE:
                    transaction.replace(R.id.bottomToolbar, new ColorGroupFragment());
                    transaction.commitAllowingStateLoss();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the color tip, then the dialog. While the loading overlay is
        // visible it does nothing, which blocks leaving during a save.
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } else if (loadingLayout.getVisibility() != View.VISIBLE) {
            // With only the first panel's entry on the stack (count 1), back leaves the editor.
            // With more entries, it steps back according to which panel is showing.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment editFragment = fragmentManager.findFragmentById(R.id.bottomToolbar);
                    if (editFragment instanceof ColorListFragment
                            || editFragment instanceof ColorPaletteFragment) {
                        // popBackStack with a name and flag 0 pops every entry above the most
                        // recent one with that name and keeps that entry. Here it returns to
                        // "COLOR_FRAGMENT2".
                        fragmentManager.popBackStack(FRAGMENT_TAG + TAB_TEXTURE, 0);
                    } else if (editFragment instanceof ColorGroupFragment) {
                        // A ColorGroupFragment goes back to the "COLOR_FRAGMENT1" entry.
                        fragmentManager.popBackStack(FRAGMENT_TAG + TAB_COLOR, 0);
                    } else {
                        // Any other fragment, including PaintColorFragment, leaves the editor.
                        exitEditor();
                    }
                } catch (Exception e) {
                }
            } else {
                exitEditor();
            }
        }
    }

    public int[] getPageColors(int position) {
        // Returns one drawer page's slice of colors. With pageSize 28 and 60 colors, page 2 gives
        // start 56 and end 84, clamped to 60, so 4 colors; page 0 gives indices 0 to 27. position
        // must be below countPages(); a later position makes end - start negative and the array
        // allocation throws.
        int start = pageSize * position;
        int end = pageSize * (position + 1);
        if (end >= colors.length) {
            end = colors.length;
        }
        int[] result = new int[end - start];
        int index = 0;
        for (int i = start; i < end; i++) {
            result[index++] = colors[i];
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Session tracking is paired between onPause and onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // Hides the overlay left visible by showLoading, e.g. on returning from ShareActivity;
        // hideLoading itself only stops the animation.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The work is taken from the view, so edits made since the last save are kept across
        // recreation. initViews reads both keys back.
        outState.putSerializable("work", coloringView.getWork());
        outState.putSerializable("page", page);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        menu.findItem(R.id.ideButton).setVisible(ideVisible);
        return true;
    }

    @Override
    public void onDestroy() {
        AppState.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button goes through exitEditor, so changed work is saved before the
                // screen finishes.
                exitEditor();
                break;
            case R.id.shareButton:
                MobclickAgent.onEvent(this, "share_btn");
                shareWork();
                break;
            case R.id.ideButton:
                MobclickAgent.onEvent(this, "ide_btn");
                startActivity(new Intent(this, IdeaActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void applyUri() {
    }

    public void initIdeDialog() {
        // The content is inflated without a parent and then given fixed, centered layout params of
        // 1000 by 1000 pixels. The transparent window background leaves only that view visible.
        View ideContent = LayoutInflater.from(this).inflate(R.layout.ide_dialoglayout, null);
        loadingDialog = new MaterialDialog.Builder(this)
                .customView(ideContent, false)
                .build();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.width = 1000;
        params.height = 1000;
        params.gravity = Gravity.CENTER;
        loadingDialog.getCustomView().setLayoutParams(params);
        // A tap anywhere on the content closes the dialog.
        loadingDialog.getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        });
    }

    public void initRecoloring() {
        // Registers a recoloring callback whose onComplete does nothing. It is called only when
        // state is restored.
        coloringView.setReColoringCallback(new ColoringWork.ActionCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    public void shareWork() {
        // The overlay stays up during the save. ShareActivity opens 500 ms after the callback
        // whether or not the save succeeded, with the page passed as the extra.
        showLoading();
        coloringView.saveWork(new ColoringWork.ResultCallback() {
            @Override
            public void onResult(boolean ok) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Intent intent = new Intent(EditActivity.this, ShareActivity.class);
                        intent.putExtra(BookLibrary.EXTRA_PAGE, page);
                        startActivity(intent);
                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    }
                }, 500);

            }
        });
    }

    /**
     * An unmodified work finishes at once. Otherwise the save runs first, and finish happens 500
     * ms after its callback; a failed save keeps the editor open and says so.
     */
    public void exitEditor() {
        if (!coloringView.isChanged()) {
            finish();
        } else {
            showLoading();
            coloringView.saveWork(new ColoringWork.ResultCallback() {
                @Override
                public void onResult(boolean ok) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (ok) {
                                finish();
                            } else {
                                Toast.makeText(EditActivity.this, R.string.save_png_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Pager over a fixed list of ready-made views. Each view is its own key object: it is added to
     * the container when shown and removed when destroyed, and isViewFromObject compares by
     * identity.
     */
    class PageAdapter extends android.support.v4.view.PagerAdapter {
        private List<View> pages;

        PageAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // The item position is no longer known, so pages are rebuilt.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Each drawer page holds up to 28 colors. buildPages sets pageCount and colorCount.
     */
    int pageSize = 28;
    int pageCount = 0;
    int colorCount = 0;

    public void buildPages() {
        // colorCount must be set before countPages, which reads it.
        colorCount = colors.length;
        pageCount = countPages();
        List<View> pageViews = new ArrayList<>();

        for (int i = 0; i < pageCount; i++) {
            ColorGridView colorGrid = new ColorGridView(this);
            int[] colorArray = getPageColors(i);
            colorGrid.setColors(colorArray);
            colorGrid.setOnColorClickListener(new ColorGridView.OnColorClickListener() {
                @Override
                public void onColorClick(View view, int color) {
                    // Clicking any color only closes the right-hand drawer; the clicked color is
                    // not used here.
                    drawer.closeDrawer(Gravity.RIGHT);
                }
            });
            pageViews.add(colorGrid);
        }

        PageAdapter pageAdapter = new PageAdapter(pageViews);
        // The indicator is bound only after the pager has its adapter.
        viewPager.setAdapter(pageAdapter);
        pageIndicator.setViewPager(viewPager);
    }

    public int countPages() {
        // Ceiling division: 60 colors give 60 / 28 = 2 with remainder 4, so 3 pages, while 56
        // colors give exactly 2. Zero colors give 0.
        int maxPage = colorCount / pageSize;
        if (colorCount % pageSize != 0) {
            maxPage += 1;
        }
        return colorCount == 0 ? 0 : maxPage;
    }

    public void showLoading() {
        // The spinner starts only when the overlay contains a loadingView image. Its drawable must
        // implement Animatable, or the cast throws.
        loadingLayout.setVisibility(View.VISIBLE);
        if (loadingLayout.findViewById(R.id.loadingView) != null)
            ((Animatable) ((ImageView) loadingLayout.findViewById(R.id.loadingView)).getDrawable()).start();
    }

    public void hideLoading() {
        if (loadingLayout.findViewById(R.id.loadingView) != null)
            ((Animatable) ((ImageView) loadingLayout.findViewById(R.id.loadingView)).getDrawable()).stop();
    }
}
