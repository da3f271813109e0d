/*
 * Shows a two-column grid of idea images and opens one in IdeaDetailActivity when it is tapped.
 * onCreate builds the toolbar and grid and shows the loading indicator. loadIdeas then takes the
 * list from an application-wide cache, filling that cache from the bundled idealist.json asset on
 * first use, and hands it to IdeaAdapter. IdeaAdapter keeps its own copy of the list and loads
 * each cell through the application's image loader at a size derived from the screen width. A
 * toolbar button opens the rating dialog.
 */
package com.dorsanex.coloring.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.util.DensityUtil;
import com.dorsanex.util.GridSpacingDecoration;
import com.dorsanex.util.IdeaImgItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.AppState;

/**
 * 灵感
 *
 */
public class IdeaActivity extends BaseActivity {
    class IdeaAdapter extends RecyclerView.Adapter {

        /**
         * Null until the first setItems call; getItemCount reports 0 in that state.
         */
        List<IdeaImgItem> items;

        @Override
        public int getItemCount() {
            return items!=null?items.size():0;
        }

        public IdeaHolder createIdeaHolder(ViewGroup parent, int viewType) {
            // create a new view
            int screenWidth = DensityUtil.getScreenWidth(IdeaActivity.this);
            // Each cell is a square half the screen width minus 24 dp. Example: a 1080 px screen
            // at density 3 gives 540 - 72 = 468 px.
            int cellSize = (screenWidth/2) - DensityUtil.dpToPx(IdeaActivity.this,24);
            ImageView v = new ImageView(IdeaActivity.this);
            v.setLayoutParams(new ViewGroup.LayoutParams(cellSize, cellSize)
            );
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new IdeaHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindIdea((IdeaHolder) holder,position);
        }


        /**
         * Loads the cell image at the cell size, centre-cropped, with the loading drawable shown
         * until it arrives, and sets a click listener carrying this position's item.
         */
        public void bindIdea(IdeaHolder holder, final int position) {
            final IdeaImgItem item = items.get(position);

            int screenWidth = DensityUtil.getScreenWidth(IdeaActivity.this);
            // Same formula as createIdeaHolder, so the image request matches the cell size. Change
            // both together.
            int cellSize = (screenWidth/2) - DensityUtil.dpToPx(IdeaActivity.this,24);
            ColoringApplication.getInstance().getImageLoader().load(item.idea_image).placeholder(R.drawable.ic_idea_loading).config(Bitmap.Config.RGB_565).resize(cellSize,cellSize).centerCrop().into(holder.image);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(IdeaActivity.this, IdeaDetailActivity.class);
                    // Only the image URL is passed; the detail screen loads the picture itself.
                    intent.putExtra(IdeaDetailActivity.EXTRA_IDEA_DATA, item.idea_image);
                    startActivity(intent);
                }
            });
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not show until setItems runs again; a null argument throws in addAll.
         */
        public void setItems(List<IdeaImgItem> items) {
            if(this.items == null) {
                this.items = new ArrayList();
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createIdeaHolder(parent, viewType);
        }
    }

    /**
     * Holds the cell view, which createIdeaHolder always makes an ImageView.
     */
    class IdeaHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public IdeaHolder(View v) {
            super(v);
            image = (ImageView) v;
        }
    }

    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private IdeaAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout emptyView;

    /**
     * Uses the same layout as the home exit prompt, but cancel only dismisses it here. The comment
     * button sets the same showComment flag, which also stops the home screen's exit prompt.
     */
    private void showRateDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(R.layout.exit_app_comment);

        dialog.getWindow().findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().findViewById(R.id.commentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                com.dorsanex.util.IntentHelper.openAppPage(IdeaActivity.this, IdeaActivity.this.getPackageName());
                ColoringApplication.getInstance().setShowComment(true);
                dialog.dismiss();
            }
        });
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.title_inspiration);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView.setHasFixedSize(true);
        int px = DensityUtil.dpToPx(this,16);
        // The decoration's column count of 2 matches the GridLayoutManager span below; change them
        // together.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(2, px, true));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new IdeaAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    private void closeScreen() {
        finish();
    }

    public void setLoadingVisible(boolean visible) {
        // Both visibility setters do nothing if called before initViews has found their views.
        if (this.progressBar != null) {
            this.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setEmptyVisible(boolean visible) {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detial);
        initViews();

        // The indicator stays visible until loadIdeas gets through to its end.
        setLoadingVisible(true);
        loadIdeas();

        AppState.getInstance().register(this);
        AppState.getInstance().showAd(this, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rate_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        AppState.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly; returning false skips the default key handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            closeScreen();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeScreen();
                break;

            case R.id.rateButton:
                showRateDialog();
                break;

            default:
                break;
        }
        // After the case above runs, the item is still passed to super and its result returned.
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

    public void loadIdeas() {
        try {
            List<IdeaImgItem> items = ColoringApplication.getInstance().getIdeaImages();
            if(items == null) {
                // The TypeToken carries the generic List<IdeaImgItem> type to Gson, which type
                // erasure would otherwise lose. The parsed list is stored in the application, so
                // later openings of this screen skip the asset read.
                String json = DensityUtil.readString(getAssets().open("idealist.json"));
                items = new Gson().fromJson(json, new TypeToken<List<IdeaImgItem>>() {
                }.getType());
                ColoringApplication.getInstance().setIdeaImages(items);
            }
            // Items are read back from the application cache, so the adapter gets the same list
            // whether it was just parsed or already cached. If reading or parsing throws, the
            // catch returns quietly with the loading indicator still visible and the grid empty.
            adapter.setItems(ColoringApplication.getInstance().getIdeaImages());
            setLoadingVisible(false);
            setEmptyVisible(false);
        } catch (Exception e) {
        }
    }
}
