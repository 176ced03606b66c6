package com.evtato.lucasoiltv.android;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.legacy.account.UserAccountActivity;
import com.evtato.lucasoiltv.android.legacy.player.InAppUI;
import com.welrino.template.ui.misc.TextSizeAnimator;
import com.welrino.template.ui.vlist.VerticalList;

/**
 * Base of the legacy screens: the content fragment (tagged "Frgmt") sits in R.id.container beside a
 * drawer holding the category menu. Key presses go to keyEventHandler, then to the content fragment.
 */
public abstract class AbstractLegacyActivity extends AbstractInfiniteVideoActivity {

    protected DrawerLayout mDrawerLayout;
    protected View mDrawer;
    protected VerticalList mDrawerList;
    protected TextSizeAnimator mTxtSizeAnim;
    private InAppUI mInAppUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abstract_legacy_activity);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.legacy_drawer_layout);
        mDrawer = findViewById(R.id.legacy_drawer);
        mDrawerList = (VerticalList) findViewById(R.id.legacy_drawer_list);
        mTxtSizeAnim = new TextSizeAnimator(getResources());
        // the open drawer sits beside the content (see initOpenDrawer): it does not shade it
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);

        // The content fragment is told the drawer's state both when the drawer opens and when it
        // closes, so it always knows whether the menu covers its left side.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                AbstractLegacyFragment fragment = getContentFragment();
                if (fragment != null) {
                    fragment.onDrawerOpened(true);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                AbstractLegacyFragment fragment = getContentFragment();
                if (fragment != null) {
                    fragment.onDrawerOpened(false);
                }
            }
        });
    }

    /**
     * The content fragment is the one tagged "Frgmt". This returns null when there is no such
     * fragment or when it is not an AbstractLegacyFragment, and every caller then skips the
     * fragment.
     */
    private AbstractLegacyFragment getContentFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("Frgmt");
        return (fragment instanceof AbstractLegacyFragment) ? (AbstractLegacyFragment) fragment : null;
    }

    /**
     * @param noDrawer true hides the drawer of the screen
     */
    public void noDrawer(boolean noDrawer) {
        mDrawerLayout.setDrawerLockMode(noDrawer ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawer.setVisibility(noDrawer ? View.GONE : View.VISIBLE);
        mDrawerLayout.findViewById(R.id.drawerHint).setVisibility(noDrawer ? View.GONE : View.VISIBLE);
    }

    /**
     * @param unlock false keeps the drawer closed
     */
    public void unlockDrawer(boolean unlock) {
        mDrawerLayout.setDrawerLockMode(unlock ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Opens the drawer and places the content beside it.
     */
    public void initOpenDrawer() {
        mDrawerLayout.openDrawer(mDrawer);
        mDrawerLayout.findViewById(R.id.drawerHint).setVisibility(View.INVISIBLE);
        View view = mDrawerLayout.findViewById(R.id.container);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The content starts where the menu ends, less a reserve it may overlap. For example, a
        // 300 px menu with a 40 px reserve gives a 260 px left margin.
        lp.leftMargin = (int) (getResources().getDimension(R.dimen.category_menu_width) - getResources().getDimension(R.dimen.category_left_reserve));
    }

    /**
     * When a content fragment exists, it decides how the drawer opens or closes. Only without one
     * is the drawer moved directly.
     */
    public void doDrawer(boolean open) {
        AbstractLegacyFragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.doDrawer(open);
        } else if (open) {
            mDrawerLayout.openDrawer(mDrawer);
        } else {
            mDrawerLayout.closeDrawer(mDrawer);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mDrawer);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events go to keyEventHandler. Key-up events, and key-down events it did
        // not handle, go on to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyEventHandler(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The open drawer's menu takes the D-pad unless a page of a system category has the focus; right closes
     * it (or moves the focus into a system category's page) and goes on to the content fragment, as other
     * keys do.
     *
     * @return true when the key press was handled
     */
    protected boolean keyEventHandler(KeyEvent event) {
        // A non-null current system view means a page of a system category has the focus, so the
        // D-pad goes to that page and not to the menu.
        if (isDrawerOpen() && AbstractLegacyFragment.getCurrSysView() == null) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // The menu list's own result decides whether these keys count as handled.
                    return mDrawerList.onKeyDown(event.getKeyCode(), event);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right is not consumed here. After the drawer closes, the same key press
                    // still goes to the content fragment.
                    doDrawer(false);
                    break;
            }
        }
        return contentKeyEventHandler(event);
    }

    /**
     * Passes a key press to the content fragment.
     */
    public boolean contentKeyEventHandler(KeyEvent event) {
        AbstractLegacyFragment fragment = getContentFragment();
        return fragment != null && fragment.contentKeyEventHandler(event);
    }

    /**
     * Created on first use, then reused for the life of this activity.
     */
    public InAppUI getInAppUI() {
        if (mInAppUI == null) {
            mInAppUI = new InAppUI();
        }
        return mInAppUI;
    }

    /**
     * Shows a fatal error, which ends the application, when a request failed.
     *
     * @return true when the request failed
     */
    public static boolean suicideIfError(Activity activity, OmsObj obj, Exception fatal) {
        if (OmsObj.isApiSuccess(obj)) {
            return false;
        }
        // The given exception is preferred. Otherwise the message is the "data" string of the
        // response, or null when there is no response at all.
        ErrorUtils.fatalError(activity, fatal != null ? fatal : new Exception(obj != null ? obj.getString("data") : null));
        return true;
    }

    @Override
    public void focusOnUserAccount(OmsObj movieClip) {
        // Any object that is not a MovieClip opens the account screen with no clip.
        startActivity(UserAccountActivity.createLaunchIntent(this, movieClip instanceof MovieClip ? (MovieClip) movieClip : null));
    }
}
