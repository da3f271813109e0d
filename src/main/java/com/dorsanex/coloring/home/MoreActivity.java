/*
 * Lists recommended apps in a vertical list, read from the Umeng online parameter "recommend_app".
 * When that parameter is empty, it falls back to a built-in JSON list with two entries.
 * loadRecommendApps parses the JSON with Gson into Patch items, hands them to PatchAdapter on the
 * UI thread, then hides the progress and empty views. Each row shows an icon, a name and a
 * description, plus either an open label or a download button. A tap launches the app if it is
 * installed and opens its store page otherwise.
 */
package com.dorsanex.coloring.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.util.DensityUtil;
import com.dorsanex.util.Patch;
import com.dorsanex.util.TopSpacingDecoration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.AppState;

public class MoreActivity extends BaseActivity {
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private PatchAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initViews();

        // Loading is synchronous, so the progress bar is shown and hidden within this one onCreate
        // call.
        showProgress(true);
        loadRecommendApps();

        AppState.getInstance().attach(this);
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
        // Only the home item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_more);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The top spacing is the activity_vertical_margin dimension, converted to whole pixels.
        int space = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        recyclerView.addItemDecoration(new TopSpacingDecoration(space));
        adapter = new PatchAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示空视图
     */
    public void showEmptyView(boolean empty) {
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示Loading状态
     */
    public void showProgress(boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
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

    public void loadRecommendApps() {
        //open umeng online param
        String value = OnlineConfigAgent.getInstance().getConfigParams(this, "recommend_app");
        String json="";
        if (!TextUtils.isEmpty(value)) {
            json = value;
        }else{

            // Each of the two entries has the name, imageUrl, packageName and descript fields that
            // Gson maps onto Patch; their icons load from the app's assets folder.
            json = "[{\"name\":\"Mandalas Coloring\",\"imageUrl\":\"file:///android_asset/icon/cf3.png\",\"packageName\":\"com.example.mandalas.coloring\",\"descript\":\"Including 100+ mandalas illustrations.\"}," +
                    "\n{\"name\":\"Coloring Book\",\"imageUrl\":\"file:///android_asset/icon/icon_cf2.png\",\"packageName\":\"com.example.coloring\",\"descript\":\"100+ beautiful illustrations and it is ALL FREE!\"}\n]";
        }
        // The TypeToken keeps the generic element type, so Gson builds Patch objects.
        List<Patch> patches = new Gson().fromJson(json, new TypeToken<List<Patch>>() {
        }.getType());
        adapter.setItems(patches);
        showProgress(false);
        // The empty view is hidden here in every case.
        showEmptyView(false);
    }

    /**
     * ItemViewHolder
     */
    class PatchViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView nameText;
        public TextView openLabel;
        public TextView descText;
        public ImageView downloadButton;

        /**
         * Looks up the row's child views once, so binding only sets their contents.
         */
        public PatchViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.patchImageView);
            nameText = (TextView) itemView.findViewById(R.id.patchTextView);
            descText = (TextView) itemView.findViewById(R.id.patchDescView);
            downloadButton = (ImageView) itemView.findViewById(R.id.patchDownloadBtn);
            openLabel = (TextView) itemView.findViewById(R.id.openView);

        }
    }

    /**
     * ItemAdapter
     */
    class PatchAdapter extends RecyclerView.Adapter<PatchViewHolder> {
        List<Patch> items = new ArrayList<Patch>();

        @Override
        public PatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPatchHolder(parent, viewType);
        }

        PatchViewHolder createPatchHolder(ViewGroup parent, int viewType) {

            // Inflating with the parent and attachToRoot false gives the row RecyclerView layout
            // params without adding it; the RecyclerView adds the row itself.
            View inflate = LayoutInflater.from(MoreActivity.this).inflate(R.layout.item_more, parent, false);
            return new PatchViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(PatchViewHolder holder, int position) {
            bindPatch(holder, position);
        }

        /**
         * 绑定ViewHolder
         */
        public void bindPatch(PatchViewHolder holder, int position) {
            final Patch patch = items.get(position);
            // Icons are decoded as 80 dp squares and centre-cropped, with the placeholder shown
            // until loading ends.
            final int iconWidth = DensityUtil.dpToPx(MoreActivity.this, 80.0F);
            ColoringApplication.getInstance().getImageLoader().load(patch.imageUrl)
                    .resize(iconWidth, iconWidth)
                    .centerCrop()
                    .placeholder(R.drawable.ic_idea_loading)
                    .into(holder.image);
            holder.nameText.setText(patch.name);
            holder.descText.setText(patch.descript);

            // Installed apps show the open label and others show the download button; both
            // branches set both views, because a recycled row may still show the state of its
            // previous app.
            if (DensityUtil.isAppInstalled(MoreActivity.this, patch.packageName)) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.openLabel.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.openLabel.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Install state is checked again at click time, so an app installed or removed
                    // since binding gets the right action.
                    try {
                        if (DensityUtil.isAppInstalled(MoreActivity.this, patch.packageName)) {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(patch.packageName);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(launchIntent);
                        } else {
                            // The market scheme opens the package's store page; when no app can
                            // handle it, ActivityNotFoundException is caught and the tap does
                            // nothing.
                            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + patch.packageName));
                            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(marketIntent);
                        }
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Replaces the list with a copy of the given entries and redraws every row.
         */
        public void setItems(List<Patch> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
}
