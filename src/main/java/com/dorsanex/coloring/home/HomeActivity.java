/*
 * Shows the home screen: a horizontal paged list of book covers from the book library, a title
 * above it that animates to the current book's name, and entries to the user's own works and to
 * the idea gallery. The scroll listener rescales and fades each visible card by its distance from
 * the centre. A layout listener puts the side cards into their shrunken state before any scroll
 * happens. Cover taps open a book's detail screen or, for pro items, MoreActivity. Back presses go
 * through a rating prompt until the user has opened the app page once, and onResume consumes two
 * library flags.
 */
package com.dorsanex.coloring.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.util.DensityUtil;
import com.dorsanex.util.LibraryItem;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import me.bestapp.opt.BaseActivity;
import me.bestapp.opt.api.AppState;

public class HomeActivity extends BaseActivity {

    /**
     * One full-size ImageView per book in library. Pro items open MoreActivity; the others open
     * DetialActivity for that book.
     */
    class CoverAdapter extends BaseBookAdapter {
        /**
         * Wraps a cover view; the constructor casts itemView to ImageView, so onCreateViewHolder
         * must hand it an ImageView.
         */
        class CoverHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public CoverHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView;
            }
        }

        public static final int VIEW_TYPE_COVER = 1002;

        public CoverAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            return library.getBookCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CoverHolder coverHolder = (CoverHolder) holder;
            final LibraryItem item = library.getBook(position);
            // Position is stored as the view's tag, but the listeners below capture item directly,
            // so each one acts on the book bound at this call.
            coverHolder.itemView.setTag(Integer.valueOf(position));
            // Pro entries all share one fixed drawable and lead to MoreActivity, with no book name
            // passed.
            if (item.pro) {
                coverHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        Intent intent = new Intent(HomeActivity.this, MoreActivity.class);
                        startActivity(intent);
                    }
                });

            } else {
                coverHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeActivity.this, DetialActivity.class);
                        // The detail screen receives only the book's name, under the library's
                        // extra key.
                        intent.putExtra(BookLibrary.EXTRA_BOOK_NAME, item.name);
                        startActivity(intent);
                    }
                });
            }
            coverHolder.image.setTag("iv_" + position);
            if (item.pro) {
                // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap
                // memory at the cost of transparency.
                Picasso.with(context).load(R.drawable.ic_book_more).config(Bitmap.Config.RGB_565).into(coverHolder.image);
            } else {
                // Covers are requested as a square the size of the screen width. With centerInside
                // and onlyScaleDown, a larger image shrinks to fit inside it, keeping its aspect
                // ratio, and a smaller one keeps its own size. Example: a 2000x1500 cover on a
                // 1080 px wide screen is decoded at 1080x810.
                int wh = DensityUtil.getScreenWidth(HomeActivity.this);
                Picasso.with(context).load(item.getCoverUrl()).resize(wh, wh).centerInside().onlyScaleDown()
                        .config(Bitmap.Config.RGB_565).into(coverHolder.image);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each card fills the pager's item slot; the scale and alpha set by the scroll and
            // layout listeners are applied to this view.
            ImageView image = new ImageView(HomeActivity.this);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new CoverHolder(image);
        }
    }

    /**
     * Adapter for a Gallery widget over the same library singleton; getItem and getItemId both
     * return the position itself.
     */
    public class GalleryAdapter extends BaseAdapter {

        protected BookLibrary dataSource = BookLibrary.getInstance();

        private Context context;

        public GalleryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return dataSource.getBookCount();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LibraryItem item = dataSource.getBook(position);
            // A new ImageView is built on every call and shrunk to 70% by a view transform, which
            // leaves its layout size unchanged.
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
                    Gallery.LayoutParams.WRAP_CONTENT));
            ViewHelper.setScaleX(imageView, 0.7f);
            ViewHelper.setScaleY(imageView, 0.7f);
            Picasso.with(context).load(item.getCoverUrl()).config(Bitmap.Config.RGB_565).into(imageView);
            return imageView;
        }
    }

    // 动画效果缩放的程度，1f代表原先大小，下面标识放大的倍数
    private final static float BIG_SCALE = 1f;
    /**
     * SMALL_SCALE plus the 0.1 step used in the scroll listener equals BIG_SCALE, so the left and
     * right formulas give the same size where they meet; keep the step in line if either constant
     * changes.
     */
    private final static float SMALL_SCALE = 0.9f;

    private View ideaView;
    private View myCreationView;
    private TextSwitcher titleSwitcher;
    private RecyclerViewPager viewPager;
    private HomeActivity.CoverAdapter cardAdapter;
    private int currentPosition = 0;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Runs on every scroll step and recomputes scale and alpha for every attached child
            // from its left edge alone.
            int childCount = viewPager.getChildCount();
            int width = viewPager.getChildAt(0).getWidth();
            // padding is the left edge a centred card has, with child 0's width standing for every
            // card. Example: pager 1080 px wide, card 800 px, padding 140.
            int padding = (viewPager.getWidth() - width) / 2;

            for (int j = 0; j < childCount; j++) {
                View v = recyclerView.getChildAt(j);
                // 离中心越远，缩放越小、越透明
                float rate = 0;
                // Cards at or left of the centre position shrink as they move left: rate is the
                // fraction of a card width they have travelled, capped at 1.
                if (v.getLeft() <= padding) {
                    // 当前左场景
                    if (v.getLeft() >= padding - v.getWidth()) {
                        // With padding 140 and width 800, left 140 gives rate 0 (scale 1, alpha
                        // 1), left -260 gives 0.5 (scale 0.95, alpha 0.85), and left -660 or less
                        // gives 1 (scale 0.9, alpha 0.7).
                        rate = (padding - v.getLeft()) * 1.0f / v.getWidth();
                    } else {
                        rate = 1.0f;
                    }
                    ViewCompat.setScaleX(v, BIG_SCALE - rate * 0.1f);
                    ViewCompat.setScaleY(v, BIG_SCALE - rate * 0.1f);
                    ViewCompat.setAlpha(v, 1.0f - rate * 0.3f);
                } else {
                    // 当前右场景
                    if (v.getLeft() <= recyclerView.getWidth() - padding) {
                        // Cards right of centre grow as they approach it: rate is their distance
                        // left of the right-hand slot (width minus padding) in card widths. With
                        // width 1080 and padding 140, left 940 gives rate 0 (scale 0.9, alpha
                        // 0.7), left 540 gives 0.5 (0.95, 0.85), and a left edge just past 140
                        // nears 1, matching the left formula. Cards beyond 940 keep rate 0.
                        rate = (recyclerView.getWidth() - padding - v.getLeft()) * 1.0f / v.getWidth();
                    }
                    ViewCompat.setScaleX(v, rate * 0.1f + SMALL_SCALE);
                    ViewCompat.setScaleY(v, rate * 0.1f + SMALL_SCALE);
                    ViewCompat.setAlpha(v, 0.7f + rate * 0.3f);
                }
            }
        }
    };

    /**
     * The prompt is shown while isShowComment is false; once the comment button has set it true,
     * back finishes directly.
     */
    private void exitOrRate() {
        if (!ColoringApplication.getInstance().isShowComment()) {
            showExitDialog();
        } else {
            finish();
        }
    }

    private void showExitDialog() {
        // setCancelable(false) stops back and outside touches from closing the dialog, so one of
        // its two buttons must close it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout goes in after show(), because AlertDialog installs its own content
        // when first shown and would replace it; the button lookups below depend on this layout.
        dialog.getWindow().setContentView(R.layout.exit_app_comment);

        dialog.getWindow().findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel both closes the dialog and leaves the home screen.
                finish();
            }
        });

        dialog.getWindow().findViewById(R.id.commentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                com.dorsanex.util.IntentHelper.openAppPage(HomeActivity.this, HomeActivity.this.getPackageName());
                // After the app's store page opens, the flag is set so later back presses skip the
                // prompt; the activity itself stays open.
                ColoringApplication.getInstance().setShowComment(true);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one from the exit dialog, uses the same fade pair as on
        // entry.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        viewPager = (RecyclerViewPager) findViewById(R.id.list);
        myCreationView = findViewById(R.id.myCreationView);
        ideaView = findViewById(R.id.ideaView);
        titleSwitcher = (TextSwitcher) findViewById(R.id.textSwitcher);
        // Builds the TextViews that the TextSwitcher alternates between; each is a single centred
        // white line.
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(HomeActivity.this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                textView.setLayoutParams(params);
                textView.setSingleLine();
                textView.setTextAppearance(HomeActivity.this, android.R.style.TextAppearance_Medium);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });

        int px = (int) getResources().getDimension(R.dimen.gallery_recycler_padding);
        // Horizontal padding leaves room for neighbouring cards at both sides of the centred one;
        // the scroll listener derives the centre position from this padding through the card
        // width.
        viewPager.setPadding(px, 0, px, 0);
        viewPager.setOnScrollListener(scrollListener);
        viewPager.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

        cardAdapter = new HomeActivity.CoverAdapter(this);
        viewPager.setHasFixedSize(true);
        viewPager.setAdapter(cardAdapter);
        viewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // Direction of travel picks the title animation: going back (for example 3 to 2)
                // slides the new title in from the bottom, and going forward slides it in from the
                // top.
                if (oldPosition > newPosition) {
                    titleSwitcher.setInAnimation(HomeActivity.this, R.anim.slide_in_bottom);
                    titleSwitcher.setOutAnimation(HomeActivity.this, R.anim.slide_out_top);
                } else {
                    titleSwitcher.setInAnimation(HomeActivity.this, R.anim.slide_in_top);
                    titleSwitcher.setOutAnimation(HomeActivity.this, R.anim.slide_out_bottom);
                }

                // The title is looked up by pager position, so adapter positions must match
                // library indexes.
                String title = cardAdapter.library.getBook(newPosition).name;
                titleSwitcher.setText(title);
            }
        });
        // The page-change callback fires only on a change, so the first title is set here; with an
        // empty library the switcher stays blank.
        if (cardAdapter.library != null && cardAdapter.library.getBookCount() > 0) {
            titleSwitcher.setText(cardAdapter.library.getBook(0).name);
        }

        // The overscroll effect is attached only on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(viewPager, me.everything.android.ui.overscroll.OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        }
        
        
        // addOnLayoutChangeListener exists from API 11. After each layout, the side cards get the
        // small state (scale 0.9, alpha 0.7) that onScrolled would give them, since no scroll has
        // happened on first display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(android.view.View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // With fewer than three children the pager is at an end: at position 0 the
                    // only neighbour is child 1 on the right; otherwise child 0 is the left
                    // neighbour.
                    if (viewPager.getChildCount() < 3) {
                        if (viewPager.getChildAt(1) != null) {
                            if (viewPager.getCurrentPosition() == 0) {
                                View v1 = viewPager.getChildAt(1);
                                ViewCompat.setScaleX(v1, SMALL_SCALE);
                                ViewCompat.setScaleY(v1, SMALL_SCALE);
                                ViewCompat.setAlpha(v1, 0.7f);
                            } else {
                                View v0 = viewPager.getChildAt(0);
                                ViewCompat.setScaleX(v0, SMALL_SCALE);
                                ViewCompat.setScaleY(v0, SMALL_SCALE);
                                ViewCompat.setAlpha(v0, 0.7f);
                            }
                        }
                    } else {
                        // With three or more children, child 1 is taken as the centred card and
                        // children 0 and 2 are shrunk.
                        if (viewPager.getChildAt(0) != null) {
                            View v0 = viewPager.getChildAt(0);
                            ViewCompat.setScaleX(v0, SMALL_SCALE);
                            ViewCompat.setScaleY(v0, SMALL_SCALE);
                            ViewCompat.setAlpha(v0, 0.7f);
                        }
                        if (viewPager.getChildAt(2) != null) {
                            View v2 = viewPager.getChildAt(2);
                            ViewCompat.setScaleX(v2, SMALL_SCALE);
                            ViewCompat.setScaleY(v2, SMALL_SCALE);
                            ViewCompat.setAlpha(v2, 0.7f);
                        }
                    }
                }

            });
        }

        myCreationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LibraryItem item = BookLibrary.getInstance().getMyWorks();
                // The works screen opens only when the library has a non-empty works item;
                // otherwise a short toast is shown.
                if (item == null || item.isEmpty()) {
                    Toast.makeText(HomeActivity.this, R.string.work_empty_tip, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(HomeActivity.this, MyCreationActivity.class);
                    startActivity(intent);
                }
            }
        });

        ideaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, IdeaActivity.class);
                startActivity(intent);
            }
        });

        // Paired with the unregister call in onDestroy.
        AppState.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        AppState.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exitOrRate handles back entirely; returning false without calling super keeps the
        // default finish from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOrRate();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Umeng analytics session calls are paired across onPause and onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Each library flag is cleared once acted on, so one resume handles each request. A set
        // flagged jumps the pager to position 1 without animation, and templatesChanged rebinds
        // all covers.
        if (BookLibrary.getInstance().flagged) {
            viewPager.scrollToPosition(1);
            BookLibrary.getInstance().flagged = false;
        }

        if (BookLibrary.getInstance().templatesChanged) {
            cardAdapter.notifyDataSetChanged();
            BookLibrary.getInstance().templatesChanged = false;
        }
    }

}
