/*
 * Looks up the book named in the launching intent and lists its pages in a grid of square cells,
 * each loaded by Picasso from the page's display URL. PageAdapter reads the book field that
 * onCreate sets, so onCreate must finish before the grid binds. Tapping a cell hands the page to
 * openPage, which chooses the editor. When the screen comes back, onResume redraws every cell if
 * BookLibrary's shared booksChanged flag is set, then clears the flag.
 */
package com.dorsanex.coloring.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.coloring2.SmoothEditActivity;
import com.dorsanex.util.ColoringTemplate;
import com.dorsanex.util.DensityUtil;
import com.dorsanex.util.GridSpacingDecoration;
import com.dorsanex.util.LibraryItem;
import com.squareup.picasso.Picasso;

import me.bestapp.opt.BaseActivity;

/**
 * The pages of one book, named by EXTRA_BOOK_NAME, in a two-column grid; a tap opens the page in
 * its editor.
 */
public class DetialActivity extends BaseActivity {
    private LibraryItem book;
    private PageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detial);
        // The book found here is the one PageAdapter counts and binds, and its name becomes the
        // toolbar title.
        book = BookLibrary.getInstance().findBookByName(getIntent().getStringExtra(BookLibrary.EXTRA_BOOK_NAME));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(book.name);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // The column count of 2 must match the GridLayoutManager's span count below, so the
        // spacing lines up with the columns.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, DensityUtil.dpToPx(this, 16), true));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new PageAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // recordPage and deletePage set the flag when a page's saved work changes.
        if (BookLibrary.getInstance().booksChanged) {
            adapter.notifyDataSetChanged();
            // The flag lives on the singleton, so clearing it here also hides this change from any
            // other screen that checks the flag later.
            BookLibrary.getInstance().booksChanged = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen, and the item is still passed on to the superclass handler.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openPage(ColoringTemplate page) {
        // page.isSupported chooses between SmoothEditActivity and EditActivity. Either editor gets
        // the page as an extra under EXTRA_PAGE.
        Class<?> editor = page.isSupported(this) ? SmoothEditActivity.class : EditActivity.class;
        Intent intent = new Intent(this, editor);
        intent.putExtra(BookLibrary.EXTRA_PAGE, page);
        startActivity(intent);
    }

    class PageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        PageHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    /**
     * Cells are square, with cellSize as their side. For example, if dpToPx(24) gives 72 px on a
     * 1080 px wide screen, cellSize is 540 − 72 = 468 px.
     */
    class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        // Half the screen width less the spacing, as in the idea grid.
        private final int cellSize = DensityUtil.getScreenWidth(DetialActivity.this) / 2
                - DensityUtil.dpToPx(DetialActivity.this, 24);

        @Override
        public int getItemCount() {
            // The count is read from the book each time, so notifyDataSetChanged in onResume picks
            // up pages that were added or removed.
            return book.getPageCount();
        }

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(DetialActivity.this);
            // The fixed square size makes every cell the same whatever the page image's
            // proportions, and FIT_CENTER fits the image inside the cell.
            image.setLayoutParams(new ViewGroup.LayoutParams(cellSize, cellSize));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new PageHolder(image);
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            final ColoringTemplate page = book.getPage(position);
            // RGB_565 uses half the memory per pixel of ARGB_8888 and keeps no alpha. Resizing to
            // cellSize with centerInside keeps the whole page visible inside the cell.
            Picasso.with(DetialActivity.this).load(page.getDisplayUrl())
                    .config(Bitmap.Config.RGB_565).resize(cellSize, cellSize).centerInside()
                    .into(holder.image);
            // The listener is set again on each bind, so a recycled cell opens the page it now
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(page);
                }
            });
        }
    }
}
