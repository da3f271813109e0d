/*
 * Splash screen that plays the animated loading drawable while a background AsyncTask reads the
 * bundled idealist.json into ColoringApplication's idea list, then opens HomeActivity and
 * finishes. The task pads its run so the splash lasts at least 1.5 seconds. A fade transition is
 * applied on entry, on finish and on destroy, and analytics sessions follow onResume and onPause.
 */
package com.dorsanex.coloring.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorsanex.coloring.ColoringApplication;
import com.dorsanex.coloring.R;
import com.dorsanex.util.DensityUtil;
import com.dorsanex.util.IdeaImgItem;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LauncherActivity extends Activity {


    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the fade replaces the default exit animation when this
        // screen closes.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        final ImageView loadingView = (ImageView) findViewById(R.id.loadingView);
        // The drawable is started from a pre-draw listener, once the view is laid out and about to
        // draw, and returning true lets the frame draw. The listener stays registered, so start()
        // is called on each pre-draw, and the drawable must implement Animatable for the cast.
        loadingView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        ((Animatable) loadingView.getDrawable()).start();
                        return true;
                    }
                });
        startLoading();
    }

    @Override
    public void onDestroy() {
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        super.onDestroy();
    }

    private void startLoading() {
        AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Object... params) {
                // The start time measures the parse, so the sleep below can top the splash up to
                // 1500 ms.
                final long start = System.currentTimeMillis();

                // Any failure to open or parse the asset is dropped; the home screen still opens,
                // and the idea list in ColoringApplication is left unchanged.
                try {
                    final String stringFromStream = DensityUtil
                            .streamToString(
                                    LauncherActivity.this
                                            .getAssets().open(
                                            "idealist.json"));
                    final List<IdeaImgItem> ideaImages = new Gson()
                            .fromJson(
                                    stringFromStream,
                                    new TypeToken<List<IdeaImgItem>>() {
                                    }
                                            .getType());
                    ColoringApplication.getInstance().setIdeaImages(ideaImages);
                } catch (Exception ignored) {
                }
                long end = System.currentTimeMillis();
                // If reading took 400 ms the task sleeps 1100 ms; if it took 1500 ms or more, it
                // does not sleep.
                if (end - start < 1500) {
                    try {
                        Thread.sleep(1500 - (end - start));
                    } catch (InterruptedException e) {
                        startLoading();
                    }
                }

                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                openHome(result);
            }

            // Runs on the UI thread after doInBackground; finishing here removes the splash, so
            // Back from the home screen does not return to it.
            protected void openHome(String result) {
                super.onPostExecute(result);
                final Intent intent = new Intent(LauncherActivity.this,
                        HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };
        // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor;
        // the thread-pool executor lets this task start without waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }
}
