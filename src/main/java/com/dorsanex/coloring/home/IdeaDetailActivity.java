/*
 * Displays one idea image, scaled to the screen width; its URL arrives as the EXTRA_IDEA_DATA
 * string extra. onCreate reads the extra, and setupToolbar binds the toolbar and image view; only
 * after that does loadImage request the picture. The gift menu button logs an analytics event and
 * asks AppState to show an ad, passing a listener that toasts from onAdRefresh.
 */
package com.dorsanex.coloring.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.util.DensityUtil;
import com.squareup.picasso.MemoryPolicy;
import com.umeng.analytics.MobclickAgent;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.AdListenerAdapter;
import me.bestapp.opt.api.AppState;

public class IdeaDetailActivity extends BaseActivity {
    public static final String EXTRA_IDEA_DATA = "idea_data";
    private final static String PUBLISH_PERMISSION = "publish_actions";

    private Toolbar toolbar;

    private ImageView ideaImageView;

    private String imageUrl;

    private void loadImage() {
        // The square screen-width target with centerInside and onlyScaleDown shrinks large images
        // to fit and leaves small ones as they are. Both memory policies keep this bitmap out of
        // the in-memory cache, both for reading and for writing.
        int screenWidth = DensityUtil.getScreenWidth(this);
        ColoringApplication.getInstance().getImageLoader().load(imageUrl).resize(
                screenWidth, screenWidth).centerInside().onlyScaleDown().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565).placeholder(R.drawable.ic_idea_loading)
                .into(ideaImageView);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.title_inspiration);
        ideaImageView = (ImageView) findViewById(R.id.ideaImageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_idea_detail);
        if(getIntent() != null) {
            imageUrl = getIntent().getStringExtra(EXTRA_IDEA_DATA);
        }
        // setupToolbar also finds ideaImageView, so it must run before loadImage.
        setupToolbar();
        loadImage();
        AppState.getInstance().register(this);
        AppState.getInstance().showAd(this, null);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.gift_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        AppState.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.giftButton:
                MobclickAgent.onEvent(this, "gift_btn");
                AppState.getInstance().showAd(this, new AdListenerAdapter() {
                    @Override
                    public void onAdRefresh() {
                        super.onAdRefresh();
                        // The no-gift toast is shown from this listener's onAdRefresh callback,
                        // which is why it uses the activity's base context.
                        Toast.makeText(IdeaDetailActivity.this.getBaseContext(), R.string.no_gift, Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            default:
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
}
