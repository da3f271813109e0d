/*
 * Shows a two-column grid of idea pictures whose list comes from a remote JSON file named by the
 * IDEA_URI_KEY extra. onCreate builds the views, shows the progress bar and calls loadIdeas. The
 * OkHttp callback in loadIdeas runs off the main thread, parses the body with Gson, and posts
 * either the list to IdeaAdapter or the empty view back to the UI thread. IdeaAdapter builds each
 * picture URL from jsonUrl and the item's idea_image, loads it into a square cell, and opens
 * IdeaDetailActivity with that URL on tap. AppState is attached in onCreate and detached in
 * onDestroy.
 */
package com.dorsanex.coloring.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.util.ColoringTemplate;
import com.dorsanex.util.DensityUtil;
import com.dorsanex.util.GridSpacingDecoration;
import com.dorsanex.util.HttpHelper;
import com.dorsanex.util.IdeaImgItem;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.AdListenerAdapter;
import me.bestapp.opt.api.AppState;

public class IdeaPictureActivity extends BaseActivity {

    // URL参数的Key,用于传递在线Json文件地址
    public static String ideaUriKey = "IDEA_URI_KEY";
    /**
     * Address of the idea list; it must end in ".json", because bindItem cuts those five
     * characters off to build each picture URL.
     */
    private String jsonUrl;
    private ColoringTemplate ideaData;

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private RelativeLayout emptyView;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private IdeaAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detial);

        ideaData = (ColoringTemplate) getIntent().getSerializableExtra(BookLibrary.EXTRA_PAGE);
        // Read before loadIdeas runs; both loadIdeas and bindItem dereference it, so the starting
        // intent has to carry this extra.
        jsonUrl = getIntent().getStringExtra(ideaUriKey);

        initViews();

        // The progress bar is shown before the request starts and hidden by whichever of the
        // success or failure paths ends it.
        showProgress(true);
        loadIdeas();

        // The attach here is paired with detach in onDestroy; this automatic showGift call passes
        // no listener, so unlike the gift-button path it shows no toast.
        AppState.getInstance().attach(this);
        AppState.getInstance().showGift(this, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gift_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        AppState.getInstance().detach(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; the gift button logs a "gift_btn" analytics event and asks
        // AppState for a gift, showing the no_gift toast when the listener's onAdRefresh fires.
        // Both cases still fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.giftButton:
                MobclickAgent.onEvent(this, "gift_btn");
                AppState.getInstance().showGift(this, new AdListenerAdapter() {
                    @Override
                    public void onAdRefresh() {
                        super.onAdRefresh();
                        Toast.makeText(getBaseContext(), R.string.no_gift, Toast.LENGTH_SHORT).show();
                    }
                });
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_inspiration);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        emptyText = (TextView) findViewById(R.id.emptyTextView);
        emptyText.setText(R.string.empty_idea_title);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // The decoration and the GridLayoutManager below both use 2 columns, so the two values
        // have to change together.
        int space = DensityUtil.dpToPx(this, 16.0F);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, space, true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new IdeaAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示Loading状态
     */
    public void showProgress(boolean loading) {
        // Does nothing if initViews has not yet found the view.
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示空视图
     */
    public void showEmptyView(boolean empty) {
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    public void loadIdeas() {
        // OkHttp runs both callbacks on a background thread, so every view change below is posted
        // with runOnUiThread.
        HttpHelper.fetch(jsonUrl.toString(), new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {

                // onResponse also calls this directly on every non-success path, so this is the
                // single place where loading ends with the empty view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showProgress(false);
                            showEmptyView(true);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Only HTTP 200 is parsed. Any other status, an empty list or a body that can't
                    // be read hides the progress bar and shows the empty view.
                    if (response.code() == 200) {
                        // string() reads the whole body and closes it, so this path needs no
                        // separate close.
                        final String json = response.body().string();
                        // The anonymous TypeToken subclass keeps the generic List<IdeaImgItem>
                        // type at runtime, so Gson builds IdeaImgItem objects rather than generic
                        // maps.
                        final List<IdeaImgItem> ideas = new Gson().fromJson(json, new TypeToken<List<IdeaImgItem>>() {
                        }.getType());
                        // A null result and an empty array both go to the failure path and show
                        // the empty view.
                        if (ideas != null && ideas.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // setItems has to run on the UI thread because the adapter
                                    // notifies the RecyclerView.
                                    adapter.setItems(ideas);
                                    showProgress(false);
                                    showEmptyView(false);
                                }
                            });

                        } else {
                            onFailure(response.request(), new IOException("no ideas in the list"));
                        }
                    } else {
                        // Closes the unread body to release the connection before the status is
                        // reported as a failure.
                        response.body().close();
                        onFailure(response.request(), new IOException("HTTP " + response.code()));
                    }
                } catch (Exception e) {
                    // Non-IO exceptions, such as a Gson parse error, are wrapped so they can go
                    // through the IOException-typed onFailure.
                    onFailure(response.request(), e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }

    /**
     * ItemAdapter
     */
    class IdeaAdapter extends RecyclerView.Adapter<IdeaImageViewHolder> {
        /**
         * Backing list owned by the adapter; setItems copies entries into it rather than keeping
         * the caller's list.
         */
        List<IdeaImgItem> items = new ArrayList<IdeaImgItem>();

        @Override
        public IdeaImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        IdeaImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
            // Each cell is half the screen width less 24 dp: on a 1080 px screen where 24 dp comes
            // to 72 px, each square cell is 540 - 72 = 468 px.
            int cellSize = DensityUtil.getScreenWidth(IdeaPictureActivity.this) / 2 - DensityUtil.dpToPx(IdeaPictureActivity.this, 24.0F);
            ImageView imageView = new ImageView(IdeaPictureActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(cellSize, cellSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new IdeaImageViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(IdeaImageViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * 绑定ViewHolder
         */
        public void bindItem(IdeaImageViewHolder holder, int position) {
            // The bitmap is decoded at half the screen width, which is larger than the cell, and
            // is then centre-cropped to fill it.
            int imageWidth = DensityUtil.getScreenWidth(IdeaPictureActivity.this) / 2;
            // The picture URL is the list address with ".json" removed, a slash, and the item
            // name: a/ideas/cats.json with idea_image p1.png gives a/ideas/cats/p1.png.
            final IdeaImgItem item = items.get(position);

            //去掉json后缀，再拼接idea配图名称
            final String url = jsonUrl.substring(0, jsonUrl.length() - ".json".length()) + "/" + item.idea_image;

            // RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory; the
            // placeholder shows until the load finishes.
            ColoringApplication.getInstance().getImageLoader().load(url)
                    .placeholder(R.drawable.ic_idea_loading)
                    .config(Bitmap.Config.RGB_565)
                    .resize(imageWidth, imageWidth)
                    .centerCrop()
                    .into(holder.imageView);
            // A new listener is set on every bind, so a recycled cell always opens the URL of the
            // item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(IdeaPictureActivity.this, IdeaDetailActivity.class);
                    // The detail screen gets the full image URL, not the item object.
                    intent.putExtra(IdeaDetailActivity.EXTRA_IDEA_DATA, url);
                    startActivity(intent);

                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Replaces the whole list and redraws every cell; it must be called on the UI thread, as
         * loadIdeas does.
         */
        public void setItems(List<IdeaImgItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * ItemViewHolder
     */
    class IdeaImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The item view is the ImageView built in createImageHolder, so the cast in the
         * constructor holds only for views made there.
         */
        public ImageView imageView;

        public IdeaImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }
}
