// Stand-in for androidx.recommendation.app.ContentRecommendation (androidx.recommendation, not served by the
// registries here): a thin builder that turns a TV home-screen recommendation into an android.app.Notification.
package androidx.recommendation.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public final class ContentRecommendation {

    public static final int INTENT_TYPE_ACTIVITY = 1;

    private final String mTitle;
    private final String mText;
    private final int mBadgeIconId;
    private final Bitmap mContentImage;
    private final Intent mContentIntent;
    private final int mContentIntentRequestCode;
    private final Bundle mContentIntentOptions;

    private ContentRecommendation(Builder builder) {
        mTitle = builder.mTitle;
        mText = builder.mText;
        mBadgeIconId = builder.mBadgeIconId;
        mContentImage = builder.mContentImage;
        mContentIntent = builder.mContentIntent;
        mContentIntentRequestCode = builder.mContentIntentRequestCode;
        mContentIntentOptions = builder.mContentIntentOptions;
    }

    @SuppressWarnings("deprecation")
    public Notification getNotificationObject(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(mTitle)
                .setContentText(mText)
                .setSmallIcon(mBadgeIconId)
                .setLargeIcon(mContentImage)
                .setLocalOnly(true)
                .setOngoing(true);
        if (mContentIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, mContentIntentRequestCode, mContentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, mContentIntentOptions));
        }
        return builder.build();
    }

    public static final class Builder {
        private String mIdTag; // identifies the recommendation to the app; the notification does not carry it
        private String mTitle;
        private String mText;
        private int mBadgeIconId;
        private Bitmap mContentImage;
        private Intent mContentIntent;
        private int mContentIntentRequestCode;
        private Bundle mContentIntentOptions;

        public Builder setIdTag(String idTag) {
            mIdTag = idTag;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setBadgeIcon(int iconResourceId) {
            mBadgeIconId = iconResourceId;
            return this;
        }

        public Builder setContentImage(Bitmap image) {
            mContentImage = image;
            return this;
        }

        /** Only activity intents ({@link #INTENT_TYPE_ACTIVITY}) are supported. */
        public Builder setContentIntentData(int intentType, Intent intent, int requestCode, Bundle options) {
            // Broadcast and service intent types throw here, unlike the androidx class, which also
            // accepts them and wraps them with PendingIntent.getBroadcast or
            // PendingIntent.getService.
            if (intentType != INTENT_TYPE_ACTIVITY) {
                throw new IllegalArgumentException("Unsupported intent type: " + intentType);
            }
            mContentIntent = intent;
            mContentIntentRequestCode = requestCode;
            mContentIntentOptions = options;
            return this;
        }

        public ContentRecommendation build() {
            return new ContentRecommendation(this);
        }
    }
}
