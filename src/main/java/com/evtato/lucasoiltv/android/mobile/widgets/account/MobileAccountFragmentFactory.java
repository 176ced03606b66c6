/*
 * Static helpers that build the account-area fragments. create returns the login fragment for the
 * account system category and a details fragment for any other category. The createAccountDetails
 * overloads configure a details fragment with a mode and either a clip or a SKU.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.account;

import android.content.Context;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.evtato.lucasoiltv.android.AbstractMobileFragment;

public class MobileAccountFragmentFactory
{
    public static AbstractMobileFragment create (Category category, MovieClip launchAfterLogin, Context context)
    {
        AbstractMobileFragment frag;

        // category must be non-null, and its type alone picks which fragment is built.
        if (category.getCategoryType() == Category.SYSCAT_ACCOUNT)
        {
            frag = createLoginFragment(launchAfterLogin, context);
        }
        else
        {
            MobileAccountDetailsFragment systemCat = new MobileAccountDetailsFragment();
            systemCat.setSystemCategory(category);
            frag = systemCat;
        }
        return frag;
    }

    public static MobileAccountDetailsFragment createAccountDetails(Category category, MobileAccountDetailsFragment.MODE mode, MovieClip movieClip)
    {
        MobileAccountDetailsFragment fragment = new MobileAccountDetailsFragment();
        // Mode and target are set before the category; setSystemCategory's update only stores the
        // category because the fragment has no view yet.
        fragment.setMode(mode, movieClip);
        fragment.setSystemCategory(category);
        return fragment;
    }

    public static MobileAccountDetailsFragment createAccountDetails(Category category, MobileAccountDetailsFragment.MODE mode, SkuGeneric sku)
    {
        MobileAccountDetailsFragment fragment = new MobileAccountDetailsFragment();
        fragment.setMode(mode, sku);
        fragment.setSystemCategory(category);
        return fragment;
    }

    private static AbstractMobileFragment createLoginFragment(MovieClip launchAfterLogin, Context context)
    {
        MobileAccountFragment frag = new MobileAccountFragment();
        frag.setLaunchContent(launchAfterLogin);
        // setSystemCategories filters Channel's category set down to the terms, support and help
        // entries before the fragment is shown.
        frag.setSystemCategories( Channel.getInstance().getCategorySet(true));
        return frag;
    }
}
