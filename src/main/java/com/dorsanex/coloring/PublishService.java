/*
 * Bound service that posts a notification reporting whether a share succeeded, whose tap opens the
 * app's community page on Facebook. buildFacebookIntent picks between two app URI forms or a web
 * URL, depending on whether the Facebook app is installed and on its version; the local binder
 * hands callers the service instance directly.
 */
package com.dorsanex.coloring;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class PublishService extends Service {
    public static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";

    public Intent buildFacebookIntent(Context context) {
        Intent facebookIntent;
        try {
            // getPackageInfo throws when the Facebook app is not installed, which lands in the
            // catch and yields the plain web URL.
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                String uriString = "fb://facewebmodal/f?href=" + "https://www.facebook.com/Example-Community-" + FACEBOOK_PAGE_ID;
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            } else {
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + FACEBOOK_PAGE_ID));
            }
        } catch (Exception e) {
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/Example-Community-" + FACEBOOK_PAGE_ID));
        }
        return facebookIntent;
    }

    public void showShareNotification(boolean success) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        String title = success ? getString(R.string.share_success) : getString(R.string.share_fail);
        String text = success ? getString(R.string.shared_to_colorfeel) : getString(R.string.share_to_colorfeel_fail);

        mBuilder.setContentTitle(title)
                .setContentText(text);

        mBuilder.setSmallIcon(R.drawable.ic_launcher);

        Intent facebookIntent = buildFacebookIntent(ColoringApplication.getInstance());
        // The activity is started from outside any activity, so it needs its own task.
        facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(ColoringApplication.getInstance(), 0, facebookIntent, 0);
        mBuilder.setContentIntent(contentIntent);
        // Tapping the notification opens the page and dismisses the notification.
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        // Fixed id 0, so each new share notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, mBuilder.build());
    }

    public class LocalBinder extends Binder {
        public PublishService getService() {
            return PublishService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
