// Stand-in for the me.bestapp.opt ad SDK's entry point (not served by any registry): it keeps
// the registered and attached screens and never has an ad to show.
package me.bestapp.opt.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppState {

    private static final AppState INSTANCE = new AppState();

    private Context context;
    private final List<Activity> registered = new ArrayList<>();
    private final List<Activity> attached = new ArrayList<>();

    public static AppState getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register(Activity activity) {
        if (!registered.contains(activity)) {
            registered.add(activity);
        }
    }

    public void unregister(Activity activity) {
        registered.remove(activity);
    }

    public void attach(Activity activity) {
        attach(activity, null);
    }

    public void attach(Activity activity, AdListenerAdapter listener) {
        if (!attached.contains(activity)) {
            attached.add(activity);
        }
        noAd(listener);
    }

    public void detach(Activity activity) {
        attached.remove(activity);
    }

    public void showAd(Activity activity, AdListenerAdapter listener) {
        noAd(listener);
    }

    public void showGift(Activity activity, AdListenerAdapter listener) {
        noAd(listener);
    }

    // There is no ad service: a given listener learns that nothing came.
    private void noAd(AdListenerAdapter listener) {
        if (listener != null) {
            listener.onAdRefresh();
        }
    }
}
