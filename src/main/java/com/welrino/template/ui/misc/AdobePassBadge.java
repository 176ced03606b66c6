/*
 * Shows or hides the provider badge image in a given view tree, acting only when Adobe Pass
 * authentication is in use and AppConsts reports the app as linked; otherwise the badge's
 * visibility is left as it was.
 */
package com.welrino.template.ui.misc;

import android.content.Context;
import android.view.View;

import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.evtato.lucasoiltv.android.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AdobePassBadge {
    public static void showAdobePassBadge(View root, Context ctx, boolean showBadge) {
        if (AdobePassClientless.isAdobePassAuth() && AppConsts.isLinked()) {
            String mvpd = PrefStore.getAdobePassProvider(ctx);
            final AsyncImageView iv = (AsyncImageView) root.findViewById(R.id.adobepassBadge);
            // The stored provider string is loaded through Picasso as the image source. The badge
            // turns visible only after the load succeeds and invisible if it fails, while an empty
            // provider or showBadge false hides it at once.
            if (mvpd != null && !mvpd.isEmpty() && showBadge) {
                Picasso.with(ctx).load(mvpd).into(iv, new Callback() {
                    @Override
                    public void onSuccess() {
                        iv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        iv.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
