/*
 * Hosts the main screen: a drawer list of top-level categories and one content container, whose
 * fragment is always replaced under the tag "Frgmt". On a fresh start, onCreate loads the channel,
 * then either opens the category passed in the intent or fills the drawer through setupHome.
 * Selecting a drawer item calls startFragments, which picks a settings, search, favorites or
 * category fragment by category type and records that type in currCategoryType. Remote keys go
 * through keyEventHandler, which handles Back and Search itself and passes d-pad and play keys to
 * the content. Search asks for the record-audio permission when App.isGoogleTV is true, and opens
 * voice search only if it is granted.
 */
package com.evtato.lucasoiltv.android.legacy.category;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.subscription.FragmentSubscription;
import com.evtato.lucasoiltv.android.legacy.subscription.InAppSkuCache;
import com.welrino.template.ui.vlist.VerticalList;

/**
 * The primary activity for all content views, settings and the menu drawer.
 */
public class CategoryActivity extends AbstractLegacyActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Extra key for the Category parcelable, used both in the activity's intent and in
     * FragmentCategoryTV's arguments.
     */
    public static final String BUNDLE_ID = "category";
    /**
     * Lets onRequestPermissionsResult tell the record-audio result apart from other requests.
     */
    private static final int REQUEST_RECORDAUDIO = 1;
    /**
     * Set by startFragments and loadSubscriptionFragment. keyEventHandler reads it to decide
     * whether search is already on screen.
     */
    private int currCategoryType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup only runs on a fresh start. When restored from saved state, the channel is not
        // reloaded here and setupHome is not called.
        if (null == savedInstanceState) {
            // The SKU cache is only initialised when the add_app_billing option is non-zero
            // (default 0), but onDestroy releases it in every case.
            if (Channel.getInstance().getOptionInt("add_app_billing", 0) != 0) {
                InAppSkuCache.getInstance().init(this);
            }
            unlockDrawer(true);
            initOpenDrawer();
            showProgress("", getString(R.string.retrieving));
            Channel.getInstance().load(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    dismissProgress();
                    // When suicideIfError returns false, an intent carrying a category opens that
                    // category directly and the drawer is never filled by setupHome.
                    if (!AbstractLegacyActivity.suicideIfError(CategoryActivity.this, obj, fatal)) {
                        Intent intent = getIntent();
                        if (intent.hasExtra(BUNDLE_ID)) {
                            Category category = intent.getExtras().getParcelable(BUNDLE_ID);
                            startNonSysCategory(category);
                        } else {
                            setupHome();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InAppSkuCache.getInstance().onDestroy();
    }

    @Override
    protected boolean keyEventHandler(KeyEvent event) {
        boolean retVal = false;
        if (!isDrawerOpen()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back hides the detail view of a FragmentCategoryTV in the container and
                    // clears the current view. An activity started with a category then finishes;
                    // otherwise Back opens the drawer and is consumed.
                    AbstractLegacyFragment frg = (AbstractLegacyFragment) getFragmentManager()
                            .findFragmentByTag("Frgmt");
                    if (frg instanceof FragmentCategoryTV) {
                        ((FragmentCategoryTV) frg).mCardGallery.getDetailedView().setVisibility(View.INVISIBLE);
                    }
                    AbstractLegacyFragment.setCurrSysView(null);
                    if (getIntent().hasExtra(BUNDLE_ID)) {
                        finish();
                    } else if (!isDrawerOpen()) {
                        doDrawer(true);
                        retVal = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    // These keys go straight to the content, and that result is returned without
                    // reaching the base handler.
                    return contentKeyEventHandler(event);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // 2 is the search system category
            if (currCategoryType == 2) {
                // With search already showing, Search closes the drawer and forwards the key.
                // Otherwise the drawer item whose label matches the search system category,
                // ignoring case, is selected. Nothing happens if the channel has no search
                // category.
                doDrawer(false);
                return contentKeyEventHandler(event);
            } else {
                Category category = Channel.getInstance().getSystemCategory(Category.SYSCAT_SEARCH);
                if (category != null) {
                    BaseAdapter adapter = (BaseAdapter) mDrawerList.getAdapter();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Category topcat = (Category) adapter.getItem(i);
                        if (topcat.getLabel().equalsIgnoreCase(category.getLabel())) {
                            mDrawerList.selectItem(i);
                            break;
                        }
                    }
                }
            }
        }
        if (!retVal) {
            retVal = super.keyEventHandler(event);
        }
        return retVal;
    }

    public int getCurrCategoryType() {
        return currCategoryType;
    }

    void startFragments(Category category) {
        // The type is recorded first, so a system type with no case below still updates
        // currCategoryType. System branches clear the drawer's busy flag here; the non-system path
        // leaves that to startNonSysCategory.
        currCategoryType = category.getCategoryType();
        if (category.isSystemCategory()) {
            mDrawerList.setBusy(false);
            switch (category.getCategoryType()) {
                // settings-like system categories
                case Category.SYSCAT_ACCOUNT:
                case Category.SYSCAT_HELP:
                case Category.SYSCAT_SUPPORT:
                case Category.SYSCAT_TERM_OF_SERVICE:
                    // All four settings-like types share one FragmentSettingsTV built from the
                    // category.
                    FragmentSettingsTV fst = FragmentSettingsTV.create(category);
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.animator.fade_in,
                                    android.R.animator.fade_out)
                            .replace(R.id.container, fst, "Frgmt")
                            .commit();
                    break;
                // search
                case Category.SYSCAT_SEARCH:
                    if (App.isGoogleTV(this)) {
                        requestRecordAudioPermission();
                    } else {
                        startSearchCategory(false);
                    }
                    break;
                // favorites
                case Category.SYSCAT_FAVORITES:
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.animator.fade_in,
                                    android.R.animator.fade_out)
                            .replace(R.id.container, new FragmentFavoriteTV(), "Frgmt").commit();
                    break;
            }
        } else {
            // For this channel code, the chosen category is replaced by the first item of
            // getCategorySet(false), so every non-system drawer item opens that same category.
            if ("5DJZN6FN".equalsIgnoreCase(AppConsts.CHANNEL_CODE)) {
                ContentSet homeSet = Channel.getInstance().getCategorySet(false);
                category = (Category) homeSet.item(0);
            }
            startNonSysCategory(category);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AbstractLegacyFragment.setCurrSysView(null);
    }

    void startNonSysCategory(Category category) {
        mDrawerList.setBusy(false);
        // A null category only clears the busy flag and leaves the container unchanged.
        // commitAllowingStateLoss lets the replacement run even after the activity state has been
        // saved, for example from the load callback.
        if (category != null) {
            AbstractLegacyFragment fragment = new FragmentCategoryTV();
            Bundle extras = new Bundle();
            extras.putParcelable(BUNDLE_ID, category);
            fragment.setArguments(extras);
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out)
                    .replace(R.id.container, fragment, "Frgmt").commitAllowingStateLoss();
        }
    }

    void startSearchCategory(boolean speechEnabled) {
        // FragmentSearchLeanbackTV is used only when App.isGoogleTV is true and speech was
        // allowed. Every other case gets FragmentSearchTV.
        if (App.isGoogleTV(this) && speechEnabled) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out)
                    .replace(R.id.container, new FragmentSearchLeanbackTV(), "Frgmt").commit();
        } else {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out)
                    .replace(R.id.container, new FragmentSearchTV(), "Frgmt")
                    .setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out)
                    .commit();
        }
    }

    /**
     * Opens voice search at once if record-audio is already granted. Otherwise it requests the
     * permission; when the platform says a rationale is due, a dialog is shown first and its OK
     * button makes the request. The search fragment then opens from onRequestPermissionsResult.
     */
    private void requestRecordAudioPermission() {
        // Check if the Record audio permission is already available.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.permission))
                        .setMessage(getResources().getString(R.string.permission_record_audio_rationale))
                        .setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Permission has not been granted and must be requested.
                                ActivityCompat.requestPermissions(CategoryActivity.this,
                                        new String[]{
                                                Manifest.permission.RECORD_AUDIO},
                                        REQUEST_RECORDAUDIO);
                            }
                        })
                        .show();
            } else {
                // Permission has not been granted and must be requested.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_RECORDAUDIO);
            }
        } else {
            // Audio permission has been granted, voice search can be used
            startSearchCategory(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only a single granted result opens voice search. A denial, or an empty result when the
        // request is cancelled, still opens the plain search fragment, so Search leads to a search
        // screen either way.
        if (requestCode == REQUEST_RECORDAUDIO) {
            // Received permission result for the record audio permission.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Start search with speech enabled.
                Toast.makeText(this, R.string.permision_available_audio, Toast.LENGTH_LONG).show();
                startSearchCategory(true);
            } else {
                startSearchCategory(false);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void setupHome() {
        // Fills the drawer from the set returned by getCategorySet(true), which the adapter holds.
        // Selecting an item starts its content; clicking an item only closes the drawer.
        mDrawerList.setAdapter(new BaseAdapter() {
            ContentSet mSet = Channel.getInstance().getCategorySet(true);

            @Override
            public int getCount() {
                return mSet.count();
            }

            @Override
            public Object getItem(int arg0) {
                return mSet.item(arg0);
            }

            @Override
            public long getItemId(int arg0) {
                // Every row reports id 0, and items are looked up by position instead.
                return 0;
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int arg0, View arg1, ViewGroup arg2) {
                if (arg1 == null) {
                    // Rows are inflated without a parent and reused when the list passes one back.
                    // Each call resets the label and its unfocused navigation colour.
                    arg1 = ((LayoutInflater)CategoryActivity.this.getSystemService("layout_inflater")).inflate(R.layout.category_tv_menu_item, null);
                }
                Category cat = (Category) mSet.item(arg0);
                TextView tv = (TextView) arg1.findViewById(R.id.textView1);
                tv.setText(cat.getLabel());
                CustomColorUtils.setTvNavigationColor(tv,false);
                return arg1;
            }

        });
        mDrawerList.setOnItemSelectedListener(new VerticalList.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, View view,
                                       View deselectedView, Object data) {
                // While a current system view is set, a selection changes nothing, not even the
                // text-size animation.
                if (FragmentBase.getCurrSysView() != null) {
                    return;
                }
                mTxtSizeAnim.set(view, deselectedView);
                // A negative position only animates the views. Otherwise the drawer is marked busy
                // before startFragments, which clears the flag on every path, and the selected
                // view is stored with setSelectedMenuItem.
                if (position >= 0) {
                    mDrawerList.setBusy(true);
                    BaseAdapter adapter = (BaseAdapter) mDrawerList.getAdapter();
                    Category category = (Category) adapter.getItem(position);
                    startFragments(category);
                    FragmentBase.setSelectedMenuItem(view);
                }
            }

            @Override
            public void onOverScrolled(int direction) {
            }

            @Override
            public void onItemClicked(int position, View view, Object data) {
                doDrawer(false);
            }


        });

        if (mDrawerList.getAdapter().getCount() > 0) {
            mDrawerList.selectItem(0);
        }
    }

    public void loadSubscriptionFragment()
    {
        // The type is set by hand here because the subscription screen does not go through
        // startFragments.
        currCategoryType = 14;
        getFragmentManager().beginTransaction().replace(R.id.container, new FragmentSubscription(), "Frgmt").commit();
    }

}
