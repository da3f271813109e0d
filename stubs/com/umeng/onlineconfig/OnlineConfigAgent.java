// Stand-in for Umeng's online parameters (com.umeng.onlineconfig, not served by any registry):
// answers the parameters kept on the device, which the online service would fill.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final String PREFS_NAME = "umeng_online_config";
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** The stored value of the parameter, or null when there is none. */
    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
