/*
 * Reads the page from the launching intent, then asks ColoringWork to export the share image and
 * shows it once the callback reports success. The share button sends that same file's URI to a
 * chooser. The save button exports a PNG and toasts its path or a failure. The filter button
 * starts FilterActivity for a result. A broadcast receiver, registered in onCreate for this page's
 * versionTag and unregistered in onDestroy, reloads the image after the filtered picture has been
 * written.
 */
package com.dorsanex.coloring.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.util.ColoringTemplate;
import com.squareup.picasso.Picasso;

import me.bestapp.opt.BaseActivity;

/**
 * Shows a saved work with its lines, and shares it, saves it to the pictures folder or opens
 * FilterActivity on it.
 */
public class ShareActivity extends BaseActivity {
    /**
     * Request code sent with FilterActivity's launch; any result from that screen comes back with
     * this code.
     */
    public static final int REQUEST_FILTER = 1;

    private ColoringTemplate page;
    private ImageView shareImage;

    /** FilterActivity sends this after writing the filtered picture over the share image. */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast that matches this page's action reloads the image; the intent's extras
            // are not read.
            showShareImage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.share_title);

        // The page has to be read before the receiver is registered, because its versionTag forms
        // the action name.
        page = (ColoringTemplate) getIntent().getSerializableExtra(BookLibrary.EXTRA_PAGE);
        shareImage = (ImageView) findViewById(R.id.shareImage);

        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWork();
            }
        });
        findViewById(R.id.savePngBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePng();
            }
        });
        findViewById(R.id.filterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareActivity.this, FilterActivity.class);
                intent.putExtra(BookLibrary.EXTRA_PAGE, page);
                startActivityForResult(intent, REQUEST_FILTER);
            }
        });

        // The action ends with the page's versionTag, so a broadcast about one page's share image
        // does not reload a screen showing another page.
        registerReceiver(refreshReceiver,
                new IntentFilter("com.picsmoon.coloring.REFRESH_SHARE_PNG_ACTION_" + page.versionTag));

        // The image is shown only after the export succeeds; on failure the view stays as the
        // layout left it.
        ColoringWork.exportShareImage(page, new ColoringWork.ResultCallback() {
            @Override
            public void onResult(boolean succ) {
                if (succ) {
                    showShareImage();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate. Android reports a leaked receiver if an
        // activity is destroyed with one still registered.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks Up as handled, so the superclass does not act on it too.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Loads the share image anew; the file may have been rewritten since it was cached. */
    private void showShareImage() {
        String uri = ColoringWork.getShareImageUri(page);
        // Picasso caches by URI. Invalidating first stops it from showing the cached picture after
        // FilterActivity has rewritten the same file.
        Picasso.with(this).invalidate(uri);
        Picasso.with(this).load(uri).into(shareImage);
    }

    private void shareWork() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // The stream is the share image's URI as ColoringWork gives it, which is the same file
        // shown on screen.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(ColoringWork.getShareImageUri(page)));
        startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
    }

    private void savePng() {
        ColoringWork.exportPngImage(page, new ColoringWork.ResultCallback() {
            @Override
            public void onResult(boolean succ) {
                if (succ) {
                    // The success message puts the path that ColoringWork reports for the PNG into
                    // the string resource as a format argument.
                    Toast.makeText(ShareActivity.this,
                            getString(R.string.save_png_success, ColoringWork.getSavePngPath(page)),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShareActivity.this, R.string.save_png_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
