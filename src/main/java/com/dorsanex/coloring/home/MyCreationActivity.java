/*
 * Shows the user's saved works from BookLibrary's getMyWorks as a vertical list of large centred
 * squares. Tapping a work with no versionTag opens EditActivity on a new copy, stamped with the
 * current time as its versionTag. Tapping one that already has a tag shows an EditHintPopup over
 * the whole window, which receives the page, its position, the usePages list and the adapter.
 * onResume redraws the list, and Back closes an open popup before it leaves the screen.
 */
package com.dorsanex.coloring.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.util.ColoringTemplate;
import com.dorsanex.util.DensityUtil;
import com.dorsanex.util.LibraryItem;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.AdListenerAdapter;
import me.bestapp.opt.api.AppState;

public class MyCreationActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private CreationAdapter adapter;
    /**
     * Read once in onCreate; the adapter reads its page count and pages on every bind, so changes
     * to it show after notifyDataSetChanged.
     */
    LibraryItem creations;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detial);
        creations = BookLibrary.getInstance().getMyWorks();
        initViews();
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
        getSupportActionBar().setTitle(R.string.title_mycreation);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new CreationAdapter();
        recyclerView.setAdapter(adapter);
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

        // Redraws on every return, so works saved while this screen was hidden appear in the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ItemViewHolder
     */
    class CreationViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public CreationViewHolder(View itemView) {
            super(itemView);

            // Each square is the screen width minus 72 dp on both sides, with half that margin
            // above and below. On a 1080 px screen where 72 dp is 216 px, the square is 1080 - 432
            // = 648 px, with 108 px margins above and below.
            final int margin = DensityUtil.dpToPx(MyCreationActivity.this, 72.0F);
            final int itemSize = DensityUtil.getScreenWidth(MyCreationActivity.this) - margin * 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
            params.setMargins(margin, margin / 2, margin, margin / 2);
            itemView.setLayoutParams(params);

            image = (ImageView) itemView.findViewById(R.id.flowers_file);
        }
    }

    /**
     * ItemAdapter
     */
    class CreationAdapter extends RecyclerView.Adapter<CreationViewHolder> {
        /**
         * Set in createCreationHolder with the same formula as the holder and used by bindCreation
         * to size the bitmap; RecyclerView creates a holder before binding it, so the value is set
         * before use.
         */
        private int itemSize;

        @Override
        public CreationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCreationHolder(parent, viewType);
        }

        CreationViewHolder createCreationHolder(ViewGroup parent, int viewType) {

            final int margin = DensityUtil.dpToPx(MyCreationActivity.this, 72.0F);
            itemSize = DensityUtil.getScreenWidth(MyCreationActivity.this) - margin * 2;

            // Inflated without a parent, so the row's layout params come only from the holder's
            // constructor.
            View view = View.inflate(MyCreationActivity.this, R.layout.item_flowers, null);

            return new CreationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CreationViewHolder holder, int position) {
            bindCreation(holder, position);
        }

        /**
         * 绑定ViewHolder
         */
        public void bindCreation(final CreationViewHolder holder, final int position) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time rather than taken from the bind argument,
                    // so it matches the row's current place in the adapter.
                    int index = holder.getAdapterPosition();
                    final ColoringTemplate page = creations.getPage(index);
                    // An empty versionTag starts a fresh edit; a non-empty one goes through the
                    // popup instead.
                    if (TextUtils.isEmpty(page.versionTag)) {
                        final Intent intent = new Intent(MyCreationActivity.this, EditActivity.class);
                        // Only the file name, template id, library name and type are copied; the
                        // new versionTag is the current time in milliseconds, as text.
                        ColoringTemplate data = new ColoringTemplate();
                        data.fileName = page.fileName;
                        data.templateId = page.templateId;
                        data.libraryName = page.libraryName;
                        data.versionTag = System.currentTimeMillis() + "";
                        data.type = page.type;
                        intent.putExtra(BookLibrary.EXTRA_PAGE, data);
                        startActivity(intent);
                    } else {
                        final EditHintPopup popup = new EditHintPopup(
                                MyCreationActivity.this, page, index, creations.usePages, adapter);
                        showPopup(holder.image, popup);
                    }
                }
            });

            // Each work is decoded as an itemSize square in RGB_565 and scaled to fit inside it
            // without cropping.
            Picasso.with(MyCreationActivity.this)
                    .load(creations.getPage(position).getDisplayUrl())
                    .config(Bitmap.Config.RGB_565)
                    .resize(itemSize, itemSize)
                    .centerInside()
                    .into(holder.image);

        }

        @Override
        public int getItemCount() {
            return creations.getPageCount();
        }
    }

    /**
     * The last popup shown, kept so that onBackPressed can dismiss it.
     */
    private EditHintPopup popup;

    public void showPopup(final View anchor, PopupWindow popup) {
        // The cast expects an EditHintPopup; the popup is shown with no gravity at offset 0,0 over
        // the decor view.
        this.popup = (EditHintPopup) popup;
        popup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onBackPressed() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            super.onBackPressed();
        }

    }
}
