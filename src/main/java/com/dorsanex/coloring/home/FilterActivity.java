/*
 * Lets the user restyle a finished page before it is shared. A square preview shows the page with
 * one of three line styles, an optional vignette and a filter picked from a horizontal list built
 * from two resource arrays. Every control change goes through applyFilter, which reads all the
 * current settings and re-renders the preview together. Saving hands the preview bitmap to a
 * background PNG write at the page's preview path and sends a refresh broadcast when the write
 * reports back. The activity sets RESULT_OK and finishes at once, without waiting for the save.
 */
package com.dorsanex.coloring.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.coloring.ColoringEffects;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.coloring.FilterAdapter;
import com.dorsanex.coloring.coloring.FilterPreviewView;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.ui.FilterRadioButton;
import com.dorsanex.util.ColoringTemplate;
import com.dorsanex.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import me.bestapp.opt.MenuActivity;
import me.bestapp.opt.api.AppState;

public class FilterActivity extends MenuActivity {
    private Toolbar toolbar;
    private FilterPreviewView previewView;
    private FilterAdapter filterAdapter;
    private RecyclerView filterList;
    private ColoringTemplate page;
    private RadioGroup lineStyleGroup;
    private FilterRadioButton blackLineButton;
    private FilterRadioButton whiteLineButton;
    private FilterRadioButton normalLineButton;
    private View vignetteButton;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.filter_title_toolbar);

        Intent intent = getIntent();
        // The intent must carry EXTRA_PAGE. The page is used at once by loadImages and later for
        // the save path.
        page = (ColoringTemplate) intent.getSerializableExtra(BookLibrary.EXTRA_PAGE);

        previewView = (FilterPreviewView) findViewById(R.id.preview);

        View previewLayout = findViewById(R.id.previewLayout);
        // The square preview side is two thirds of the screen width, capped at half the height:
        // 1080 x 1920 gives min(720, 960) = 720 pixels.
        int size = Math.min(DensityUtil.getScreenWidth(this) * 2 / 3, DensityUtil.getScreenHeight(this) / 2);
        ViewGroup.LayoutParams layoutParams = previewLayout.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        previewLayout.setLayoutParams(layoutParams);
        previewView.loadImages(page);

        lineStyleGroup = (RadioGroup) findViewById(R.id.lineStyleRadioGroup);
        blackLineButton = (FilterRadioButton) findViewById(R.id.blackLineRadioButton);
        whiteLineButton = (FilterRadioButton) findViewById(R.id.whiteLineRadioButton);
        normalLineButton = (FilterRadioButton) findViewById(R.id.normalLineRadioButton);
        vignetteButton = findViewById(R.id.vignetteBtn);

        // Black lines are checked before the listener is attached, so this initial check does not
        // run applyFilter.
        lineStyleGroup.check(R.id.blackLineRadioButton);
        lineStyleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                applyFilter();
            }
        });

        vignetteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is itself the vignette toggle, and applyFilter reads
                // it back.
                vignetteButton.setSelected(!vignetteButton.isSelected());
                applyFilter();
            }
        });

        filterList = (RecyclerView) findViewById(R.id.filterList);
        List<ColoringEffects> filterItems = buildFilterList();
        filterAdapter = new FilterAdapter(this, filterItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        filterList.setHasFixedSize(true);
        filterList.setAdapter(filterAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        initViews();
        AppState.getInstance().register(this);
        AppState.getInstance().attach(this, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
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
                finish();
                break;
            case R.id.saveButton:
                // The bitmap is taken from the view and the view's reference is cleared. The
                // bitmap is then written as a PNG to the page's preview path in the background.
                final Bitmap previewBmp = previewView.getPreviewBmp();
                previewView.setPreviewBmp(null);
                ColoringWork.saveBitmapAsync(previewBmp, page.getPreviewPath(), Bitmap.CompressFormat.PNG, true, new ColoringWork.ResultCallback() {
                    @Override
                    public void onResult(boolean ok) {
                        // The broadcast goes out when the save reports back, whether or not it
                        // succeeded. Its action ends with page.versionTag.
                        sendBroadcast(new Intent("com.picsmoon.coloring.REFRESH_SHARE_PNG_ACTION_" + page.versionTag));
                    }
                });
                // The result is set and the screen finishes at once, without waiting for the save.
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public List<ColoringEffects> buildFilterList() {
        List<ColoringEffects> filterItems = new LinkedList<>();
        // The name and texture arrays are read in parallel by index, so the texture array must be
        // at least as long as the name array.
        String[] filterNameArray = getResources().getStringArray(R.array.filterNameList);
        String[] filterTextureArray = getResources().getStringArray(R.array.filterTextureList);
        int index = 0;
        for (String filterName : filterNameArray) {
            ColoringEffects effect = new ColoringEffects();
            effect.materialName = filterName;
            // An empty texture entry gives an item with no texture URL. That item gets a minimum
            // width of 80 dp, converted to pixels, instead.
            if (!TextUtils.isEmpty(filterTextureArray[index])) {
                effect.textureUrl = "file:///android_asset/filter/" + filterTextureArray[index];
            } else {
                effect.minWidth = DensityUtil.dpToPx(this, 80.0F);
            }
            effect.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every item re-renders through applyFilter, which takes the current selection
                    // from the adapter.
                    applyFilter();
                }
            };
            filterItems.add(effect);
            index++;
        }
        return filterItems;
    }

    public void applyFilter() {
        // Black is the default, and a checked white or normal button replaces it. The radio group
        // keeps only one button checked at a time.
        int borderStyle = FilterPreviewView.BORDER_BLACK;
        if (whiteLineButton.isChecked()) {
            borderStyle = FilterPreviewView.BORDER_WHITE;
        }
        if (normalLineButton.isChecked()) {
            borderStyle = FilterPreviewView.BORDER_NONE;
        }

        ColoringEffects selectedItem = filterAdapter.getSelectedItem();
        previewView.setBorderStyle(borderStyle);
        previewView.setFilterItem(selectedItem);
        previewView.setVignette(vignetteButton.isSelected());

        // The border, filter and vignette are all set on the view before this call renders them
        // together.
        previewView.applyFilter();
    }

}
