/*
 * Shows the post-purchase confirmation screen. It loads a success image through Picasso while the
 * host's progress indicator is up, then shows a Continue button once the load finishes or fails.
 * Continue either starts profile sign-up for the clip held by the in-app helper or resumes the
 * helper's post-purchase flow. This depends on the configured order of profile creation and
 * purchase.
 */
package com.evtato.lucasoiltv.android.tv.roadblock;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.AbstractTVFragment;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.inapp.AbstractInAppHelper;
import com.evtato.lucasoiltv.android.tv.TVRoadBlockActivity;
import com.evtato.lucasoiltv.android.tv.inapp.TVInAppHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TVPurchaseSuccessFragment extends AbstractTVFragment implements View.OnClickListener {


    public TVPurchaseSuccessFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tvpurchase_success, null);

        final Button continueButton = (Button) v.findViewById(R.id.tv_purchase_success_continue);

        // Hidden until the success image has finished loading
        continueButton.setVisibility(View.INVISIBLE);
        ImageView image = (ImageView) v.findViewById(R.id.tv_purchase_success_image);

        // Progress stays up until one of the Picasso callbacks runs. Both callbacks hide it and
        // reveal the button, so a failed image load still lets the user continue.
        showProgress(true);
        Picasso
                .with(getActivity())
                .load(AppConsts.getInappSuccessImageUrl())
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        showProgress(false);
                        continueButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        showProgress(false);
                        continueButton.setVisibility(View.VISIBLE);
                    }
                });
        continueButton.setOnClickListener(this);
        continueButton.requestFocus();

        return v;
    }

    @Override

    public void onClick(View v) {

        // Clicks do nothing unless the host is a TVRoadBlockActivity, because the sign-up call
        // below needs that type.
        if (getActivity() instanceof TVRoadBlockActivity) {

            AbstractInAppHelper helper = ((AbstractTVActivity) getActivity()).getInappHelper();

            // Sign-up after the purchase is chosen only when in-app profile creation is requested
            // and not set to happen before the purchase. If the sign-up branch is not taken and
            // the helper is some other type, the click does nothing.
            if (AppConsts.requestUserCreateProfileInapp() && !AppConsts.requestUserCreateProfileBeforeInapp()) {

                ((TVRoadBlockActivity) getActivity()).doSignUpFlow(null, helper.getClip(), false);

            } else if (helper instanceof TVInAppHelper) {

                ((TVInAppHelper) helper).continueAfterPurchase();
            }
        }

    }

}
