/*
 * Publishes now-playing information through a MediaSession, created only when App.isGoogleTV
 * reports that device type. On other devices every method does nothing. The session's activity
 * opens TVContentActivity or PlayerActivity, depending on App.useNewTvLayout. Callers activate the
 * session with onCreate, push clip details through setMetadata and play or pause status through
 * setPlaybackState, then release it with onStop. Artwork is loaded asynchronously with Picasso and
 * published in a second metadata update built from the same builder.
 */
package com.evtato.lucasoiltv.android.gtv;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.player.PlayerActivity;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

@SuppressLint({"InlinedApi", "NewApi"})
public class NowPlayManager {

    // Null on devices that are not Google TV; every public method checks it before use.
    private MediaSession mSession = null;
    private Context mCtx = null;

    public NowPlayManager(Context ctx) {
        mCtx = ctx;
        if (App.isGoogleTV(ctx)) {
            mSession = new MediaSession(ctx, "oms-nowplay");
            // The empty callback inherits the default handlers, so media buttons and transport
            // controls reach the session without any action of their own.
            mSession.setCallback(new MediaSession.Callback() {
                // no callback
            });
            mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

            PendingIntent pendingIntent;
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent is reused
            // with its extras refreshed rather than duplicated.
            if (App.useNewTvLayout(ctx))
                pendingIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, TVContentActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, PlayerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            mSession.setSessionActivity(pendingIntent);
        }
    }

    public void onCreate() {
        if (mSession != null) {
            mSession.setActive(true);
        }
    }

    public void onStop() {
        if (mSession != null) {
            mSession.release();
        }
    }

    public void setMetadata(MovieClip video) {
        if (mSession != null) {
            final MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
            // To provide most control over how an item is displayed set the
            // display fields in the metadata
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, video.getTitle());
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, video.getDescription());
            // The icon URI may be null; the bitmap load below is only attempted when the thumbnail
            // URL is present.
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, video.getThumbnailUrl());
            // And at minimum the title and artist for legacy support
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, video.getTitle());
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, mCtx.getResources().getString(R.string.app_name));
            if (video.getThumbnailUrl() != null) {
                // Text metadata is published at once so the title appears before the artwork
                // finishes loading.
                mSession.setMetadata(metadataBuilder.build());
                Picasso.with(mCtx).load(video.getThumbnailUrl()).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Adds the art to the already-filled builder, so the second update repeats
                        // all the text fields plus the bitmap.
                        metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
                        mSession.setMetadata(metadataBuilder.build());
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

            } else {
                mSession.setMetadata(metadataBuilder.build());
            }
        }
    }

    public void setPlaybackState(int position, boolean play) {
        if (mSession != null) {
            // Play and both play-from actions are always offered; pause is offered only when play
            // is false, so a playing session advertises PLAY, PLAY_FROM_MEDIA_ID and
            // PLAY_FROM_SEARCH.
            long act = (PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY_FROM_SEARCH);
            if (!play)
                act |= PlaybackState.ACTION_PAUSE;

            final PlaybackState.Builder stateBuilder = new PlaybackState.Builder().setActions(act);
            // The reported position is always 0 at normal speed 1.0, whatever the position
            // argument holds.
            stateBuilder.setState(play ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, (long) 0, (float) 1.0);
            mSession.setPlaybackState(stateBuilder.build());
        }
    }
}
