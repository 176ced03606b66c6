/*
 * Shows one settings page for a Category passed through create. onCreateView reads the category
 * back from the arguments, and displayPage uses its type to pick a page. Type 1 gets account
 * controls, and types 6, 11 and 13 get a text page filled from the category's data. The account
 * controls open a subscription fragment through the host activity, show a logout button, or embed
 * a login fragment that onDestroyView removes again. Keys are handled here only when sysCategoryId
 * is 1.
 */
package com.evtato.lucasoiltv.android.legacy.category;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.account.UserAccountActivity;

public class FragmentSettingsTV extends com.evtato.lucasoiltv.android.legacy.settings.FragmentBase {

    /**
     * Prefixing the key with the class's simple name gives
     * "FragmentSettingsTV_ARGUMENT_KEY_CATEGORY".
     */
    private static final String ARGUMENT_KEY_CATEGORY = FragmentSettingsTV.class.getSimpleName()
            + "_ARGUMENT_KEY_CATEGORY";

    /**
     * onCreateView reads the category from the arguments, so instances must be built through this
     * method rather than the bare constructor.
     */
    public static FragmentSettingsTV create(Category category) {
        FragmentSettingsTV f = new FragmentSettingsTV();
        f.setArguments(new Bundle());
        f.getArguments().putParcelable(ARGUMENT_KEY_CATEGORY, category);
        return f;
    }


    /**
     * Keeps a reference to the embedded login fragment so that onDestroyView can remove it.
     */
    private Fragment loginFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.settings_tv_main, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Category category = getArguments().getParcelable(ARGUMENT_KEY_CATEGORY);
        displayPage(category);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        // Removal is skipped when there is no activity or the activity is finishing.
        if (loginFragment != null && getActivity() != null && !getActivity().isFinishing()) {
            getFragmentManager().beginTransaction().remove(loginFragment).commit();
        }
        super.onDestroyView();
    }

    @SuppressLint("CutPasteId")
    private void displayPage(Category category) {
        // Works in two passes. The first hides both group containers and shows the group for the
        // type. The second hides the three text pages and shows and fills the one for the type.
        // For example, type 11 makes textInfoGroup and contactPage visible with getCategoryData()
        // as text, while helpPage, termPage and signOutGroup stay GONE. Types other than 1, 6, 11
        // and 13 leave everything hidden.
        View section = null;
        section = mRoot.findViewById(R.id.textInfoGroup);
        section.setVisibility(View.GONE);
        section =mRoot.findViewById(R.id.signOutGroup);
        section.setVisibility(View.GONE);

        switch(category.getCategoryType()) {
            case 1: // sign out
                section = mRoot.findViewById(R.id.signOutGroup);
                break;
            case 6: // help
            case 11: // contact
            case 13: // terms
                section = mRoot.findViewById(R.id.textInfoGroup);
                break;
            default:
                section = null;
                break;
        }
        if (section != null) {
            section.setVisibility(View.VISIBLE);
        }

        section = mRoot.findViewById(R.id.helpPage);
        section.setVisibility(View.GONE);
        section = mRoot.findViewById(R.id.contactPage);
        section.setVisibility(View.GONE);
        section = mRoot.findViewById(R.id.termPage);
        section.setVisibility(View.GONE);

        switch(category.getCategoryType()) {
            case 1:
                section = mRoot.findViewById(R.id.signOutGroup);
                displayAccountControls(section);
                break;
            case 6:
                section = mRoot.findViewById(R.id.helpPage);
                displayHelpTerm(section, category);
                break;
            case 11:
                section = mRoot.findViewById(R.id.contactPage);
                displayHelpTerm(section, category);
                break;
            case 13:
                section = mRoot.findViewById(R.id.termPage);
                displayHelpTerm(section, category);
                break;
            default:
                section = null;
                break;
        }
        if (section != null) {
            section.setVisibility(View.VISIBLE);
        }
    }

    private void displayHelpTerm(View subroot, Category category) {
        // The lookup is scoped to subroot, so each page fills its own HelpAndTermTextView.
        TextView data = (TextView) subroot.findViewById(R.id.HelpAndTermTextView);
        String text = category.getCategoryData();
        data.setText(text);
    }

    private void doLogout(Button btn) {
        btn.setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.login_container).setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });

        btn.setText(getActivity().getResources().getString(R.string.logout));
        // The base class's focus listener is reused, and requesting focus puts the D-pad straight
        // on the logout button.
        btn.setOnFocusChangeListener(FragmentSettingsTV.this.mFocusChanged);
        CustomColorUtils.setTvButtonColor(btn, false);
        btn.requestFocus();
    }

    private void displayAccountControls(View parent) {
        // Only one of three outcomes runs each time. The subscription fragment opens when
        // "show_subscriptions" (default 1) and "add_app_billing" (default 0) are both 1, at least
        // one SKU list is non-empty, and login is either not forced or already done. Otherwise a
        // logged-in user gets the logout button, and anyone else gets the embedded login form. The
        // cast requires the host to be a CategoryActivity.
        final Button btn = (Button)parent.findViewById(R.id.sign_out);
        boolean isSubsriptionAvailable = !Channel.getInstance().getApplicationSkus(true, false, true).isEmpty();
        boolean purchased = !Channel.getInstance().getApplicationSkus(true, true, false).isEmpty();

        if (Channel.getInstance().getOptionInt("show_subscriptions", 1) == 1 &&
            Channel.getInstance().getOptionInt("add_app_billing", 0) == 1 &&
            (purchased || isSubsriptionAvailable) &&
            (!AppConsts.forceInAppLogin() || Channel.getInstance().hasLoggedIn())) {
            ((CategoryActivity)getActivity()).loadSubscriptionFragment();
        } else if (Channel.getInstance().hasLoggedIn()) {
            doLogout(btn);
        } else {
            btn.setVisibility(View.GONE);
            mRoot.findViewById(R.id.login_container).setVisibility(View.VISIBLE);
            loginFragment = UserAccountActivity.createLoginFragment();
            getFragmentManager().beginTransaction().replace(R.id.login_container, loginFragment).commit();
        }
    }




    @Override
    public boolean contentKeyEventHandler(KeyEvent event) {
        boolean result = false;
        // Only the sign out page handles keys here
        if (sysCategoryId == 1) {
            // LEFT opens the drawer. Select and RIGHT rerun displayAccountControls when
            // canUserLogin() allows it, but leave the key unconsumed.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    doDrawer(true);
                    result = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (canUserLogin()) {
                        displayAccountControls(mRoot);
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // The open or close choice comes from the current drawer state. The result is
                    // then overwritten with true, so MENU is always consumed.
                    result = !isDrawerOpen();
                    doDrawer(result);
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

}
