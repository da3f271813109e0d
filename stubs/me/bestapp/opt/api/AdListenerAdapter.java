// Stand-in for the me.bestapp.opt ad SDK's ad listener (not served by any registry).
package me.bestapp.opt.api;

public class AdListenerAdapter {

    /** Called when an ad request ends without an ad to show. */
    public void onAdRefresh() {
    }
}
