/*
 * Shows a system category's label and body text and, unless in display-only mode, an accept
 * button. Pressing accept records terms acceptance in PrefStore. Then, depending on mode, it
 * either focuses the user account or starts a purchase for the stored clip or SKU. Mode, target
 * and category can be set before the view exists; update fills the text only once both view and
 * category are present, so onCreateView calls it again. Category, mode, clip and SKU are kept
 * across recreation through the saved-instance bundle.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.account;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.internal.PrefStore;
import com.evtato.lucasoiltv.android.AbstractMobileFragment;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

public class MobileAccountDetailsFragment extends AbstractMobileFragment implements View.OnClickListener
{
    /**
     * Decides what accept does; in DISPLAY_ONLY the button never gets a listener and is never made
     * visible here.
     */
    public static enum MODE
    {
        ACCEPT_THEN_ACCOUNT,
        ACCEPT_THEN_PURCHASE,
        DISPLAY_ONLY;
    }

    private Button acceptButton;
    private TextView title;
    private TextView contents;

    private View view;

    private Category systemCategory;
    private MovieClip movieClip;

    private SkuGeneric sku;

    private MODE mode = MODE.DISPLAY_ONLY;

    private static final String STATE_TAG_CATEGORY = "MobileSystemCategoryFragment_CATEGORY";
    private static final String STATE_TAG_MODE = "MobileSystemCategoryFragment_MODE";
    private static final String STATE_TAG_MOVIE_CLIP = "MobileSystemCategoryFragment_CLIP";
    private static final String STATE_TAG_MOVIE_SKU = "MobileSystemCategoryFragment_SKU";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode is restored only together with the category, so a bundle without a category keeps
        // the DISPLAY_ONLY default.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAG_CATEGORY))
        {
            systemCategory = savedInstanceState.getParcelable(STATE_TAG_CATEGORY);
            mode = (MODE) savedInstanceState.getSerializable(STATE_TAG_MODE);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAG_MOVIE_CLIP))
        {
            movieClip = (MovieClip) savedInstanceState.getSerializable(STATE_TAG_MOVIE_CLIP);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAG_MOVIE_SKU))
        {
            sku = (SkuGeneric) savedInstanceState.getSerializable(STATE_TAG_MOVIE_SKU);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mobile_account_details_fragment, container, false);
        UIUtils.updateBackground(view, getActivity());
        title = (TextView) view.findViewById(R.id.mobile_system_cat_title);
        contents = (TextView) view.findViewById(R.id.mobile_system_cat_description);
        acceptButton = (Button) view.findViewById(R.id.mobile_account_accept_btn);

        // Reads the category again here so the text can be filled on recreation before update
        // runs.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAG_CATEGORY))
        {
            systemCategory = savedInstanceState.getParcelable(STATE_TAG_CATEGORY);
        }
        update();

        if (mode != MODE.DISPLAY_ONLY)
        {
            acceptButton.setOnClickListener(this);
            acceptButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports an account screen view on every resume, whichever category is displayed.
        Channel.getInstance().postScreenTrack(Channel.getInstance().getSystemCategory(Category.SYSCAT_ACCOUNT));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (systemCategory != null)
        {
            outState.putParcelable(STATE_TAG_CATEGORY, systemCategory);
        }
        if (movieClip != null)
        {
            outState.putParcelable(STATE_TAG_MOVIE_CLIP, movieClip);
        }
        if (sku != null)
        {
            outState.putParcelable(STATE_TAG_MOVIE_SKU, sku);
        }
        // Mode is always written, but onCreate reads it back only when the category key is also
        // present.
        outState.putSerializable(STATE_TAG_MODE, mode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void setSystemCategory(Category category)
    {
        systemCategory = category;
        update();
    }

    /**
     * Anything that is not a MovieClip is cast to SkuGeneric, so any other type throws
     * ClassCastException. A null fails instanceof and is stored as a null sku. Setting one target
     * does not clear the other.
     */
    public <T> void setMode(MODE mode, T mangagedObject)
    {
        this.mode = mode;
        if (mangagedObject instanceof MovieClip)
        {
            movieClip = (MovieClip) mangagedObject;
        }
        else
        {
            sku = (SkuGeneric) mangagedObject;
        }
    }

    private void update()
    {
        // Before onCreateView the view is null, so calls made while building the fragment only
        // store the category.
        if (view != null && systemCategory != null)
        {
            title.setText(systemCategory.getLabel());
            contents.setText(systemCategory.getCategoryData());
        }
    }

    @Override
    public void onClick(View v) {
        if (acceptButton != null && acceptButton.getId() == v.getId())
        {
            // Acceptance is recorded before the mode check, so it is saved whichever branch
            // follows.
            PrefStore.setTOSAccepted(true, getContext());
            if (mode == MODE.ACCEPT_THEN_ACCOUNT)
            {
                focusOnuserAccount(movieClip);
            }
            else if (mode == MODE.ACCEPT_THEN_PURCHASE)
            {
                // A stored clip takes priority; the SKU is used only when no clip was set.
                if (movieClip != null)
                {
                    purchase(movieClip);
                }
                else
                {
                    purchase(sku);
                }
            }
        }
    }
}
