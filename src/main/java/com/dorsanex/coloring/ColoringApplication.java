/*
 * Application subclass that, on start, picks storage directories for saved work and exported
 * pictures, hands them to ColoringWork, and only in the main process initializes the book library
 * and binds PublishService. It also owns a Picasso image loader running on a three-thread pool and
 * a shared preferences file named after the package, wrapped by typed get and put helpers and a
 * few named flags. Other code reaches it through the static instance set in onCreate, so these
 * getters work only after onCreate has run.
 */
package com.dorsanex.coloring;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;

import com.dorsanex.coloring.library.BookLibrary;
import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.util.IdeaImgItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.bestapp.opt.api.AppState;

public class ColoringApplication extends Application implements ServiceConnection {
    public static String rootDir;
    public static String picsDir;
    private PublishService publishService;

    /**
     * Scans the running app processes for the given pid and returns its name, or null when the
     * list is null or no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;

    }
    
    private static ColoringApplication instance;
    /**
     * Fixed pool of three threads that the Picasso loader built in onCreate uses as its executor.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private Picasso imageLoader;
    private SharedPreferences prefs = null;
    private List<IdeaImgItem> ideaImages;

    public static ColoringApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Tries a folder under external storage first; if mkdirs does not leave a directory there, for
     * example when external storage cannot be written, the same folder name is used under the
     * app's internal files dir.
     */
    private void initRootDir() {
        rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "colorfeel";
        File rootDirFile = new File(rootDir);
        rootDirFile.mkdirs();
        if (rootDirFile.isDirectory() == false) {
            // external storage is not usable, fall back to the internal files dir
            rootDir = getFilesDir().getPath() + File.separator + "colorfeel";
            new File(rootDir).mkdirs();
        }
        rootDirFile = new File(rootDir);
        rootDirFile.mkdirs();
    }

    /**
     * Puts pics inside whichever root was chosen, with the same fallback to the internal files dir
     * when the directory cannot be made.
     */
    private void initPicsDir() {
        picsDir = rootDir + File.separator + "pics";
        File picsDirFile = new File(picsDir);
        picsDirFile.mkdirs();
        if (picsDirFile.isDirectory() == false) {
            picsDir = getFilesDir().getPath() + File.separator + "colorfeel" + File.separator + "pics";
            new File(picsDir).mkdirs();
        }
    }

    @Override
    public void onCreate() {
        // Set before anything else so getInstance and getAppContext work for code run during the
        // rest of startup.
        instance = this;
        super.onCreate();

        initRootDir();
        initPicsDir();

        // Must follow both init calls, since ColoringWork receives the directories they settled
        // on.
        ColoringWork.WORK_SAVE_DIR = rootDir;
        ColoringWork.SAVE_PNG_DIR = picsDir;

        // Other processes of the app also create this Application; they skip library setup and
        // never bind, so getPublishService stays null there.
        if (isMainProcess()) {
            // Library is initialized only from main process
            BookLibrary.init(this);

            // PublishService is also created from main process
            bindService(new Intent(this, PublishService.class), this, Context.BIND_AUTO_CREATE);
        }

        imageLoader = new Picasso.Builder(this).executor(executor).build();

        // MODE_MULTI_PROCESS lets the app's processes share this one preferences file.
        prefs = getSharedPreferences(getPackageName(), MODE_MULTI_PROCESS);

        AppState.getInstance().init(this);
    }

    public Picasso getImageLoader() {
        return imageLoader;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public String getOptionalString(String key) {
        return prefs.getString(key, null);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public int getIntOrZero(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public boolean getBooleanOrFalse(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * commit blocks until the value is written, so a read right after this call sees it.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean isMainProcess() {
        String procName = getProcessName(this, android.os.Process.myPid());
        // A process counts as main when its name equals the package name; an unknown name counts
        // as not main.
        return procName != null ? procName.equals(getPackageName()) : false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because PublishService.onBind returns a LocalBinder; until this callback
        // runs, getPublishService returns null.
        publishService = ((PublishService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public PublishService getPublishService() {
        return publishService;
    }

    public void setAccessToken(String accessToken) {
        putString("access_token", accessToken);
    }

    public String getAccessToken() {
        return getOptionalString("access_token");
    }

    public boolean isShowComment() {
        return getBoolean("show_comment", false);
    }

    public void setIdeaImages(List<IdeaImgItem> ideaImages) {
        this.ideaImages = ideaImages;
    }

    public List<IdeaImgItem> getIdeaImages() {
        return ideaImages;
    }

    public void setShowComment(boolean showComment) {
        putBoolean("show_comment", showComment);
    }

    public boolean isShowLikeOnFb() {
        return getBoolean("show_like_on_fb", false);
    }

    public void setShowLikeOnFb(boolean showLikeOnFb) {
        putBoolean("show_like_on_fb", showLikeOnFb);
    }

    /**
     * Defaults to true, unlike the other flags, so the tip is shown until it is explicitly turned
     * off.
     */
    public boolean isShowColorTipView() {
        return getBoolean("show_color_tip_view", true);
    }

    public void setShowColorTipView(boolean showColorTipView) {
        putBoolean("show_color_tip_view", showColorTipView);
    }
}
