package com.evtato.lucasoiltv.android.mobile;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.AbstractMobileActivity;
import com.evtato.lucasoiltv.android.AbstractMobileFragment;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.ContentChangeEvent;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.content.AbstractContentFragment;
import com.evtato.lucasoiltv.android.mobile.widgets.details.AbstractMobileDetailsFragment;
import com.evtato.lucasoiltv.android.mobile.widgets.drawer.MobileDrawerWidget;
import com.evtato.lucasoiltv.android.mobile.widgets.search.SearchFragment;
import com.evtato.lucasoiltv.android.mobile.widgets.search.SearchInputFocusController;
import com.evtato.lucasoiltv.android.mobile.widgets.search.SearchInputFocusMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Home of the phone app: the drawer of the channel's categories, the toolbar with search and the cast
 * button, and the content (categories, details, search results) with the account screens on top.
 * Opened on a video's details by App.startDetail (MovieClip extra or details deep link).
 */
public class MobileContentActivity extends AbstractMobileActivity implements CategoryClipClickHandler, SearchInputFocusController,
        FragmentManager.OnBackStackChangedListener {

    private static final String TAG = MobileContentActivity.class.getName();

    private static final String MOVIE_CLIP_EXTRA = "com.evtato.lucasoiltv.android.MovieClip";
    private static final String DETAILS_URI = "content://com.evtato.lucasoiltv.android/details/video_id/";
    private static final String SEARCH_TAG = "search";

    private DrawerLayout mDrawerLayout;
    private MobileDrawerWidget mDrawer;
    private MenuItem mSearchItem;
    private SearchView mSearchView;
    private String mQuery;
    private Category mCategory;
    private final List<SearchInputFocusMonitor> mSearchMonitors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Channel.getInstance() == null) {
            // the app restarts from the splash screen
            finish();
            return;
        }
        setContentView(R.layout.mobile_content_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.mobile_content_toolbar);
        toolbar.setBackgroundColor(UIUtils.getToolbarColor());
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.mobile_content_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.mobile_drawer_open, R.string.mobile_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mDrawer = (MobileDrawerWidget) findViewById(R.id.mobile_content_drawer);
        mDrawer.setCategories(Channel.getInstance().getCategorySet(true), null);
        mDrawer.setListener(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if (savedInstanceState == null) {
            showCategory(Channel.getInstance(), true);
            showDeepLinkedDetails(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showDeepLinkedDetails(intent);
    }

    /**
     * Opens the details of the MovieClip extra, or of the video of a details deep link
     */
    private void showDeepLinkedDetails(Intent intent) {
        String uri = intent.getDataString();
        if (intent.hasExtra(MOVIE_CLIP_EXTRA)) {
            showDetails((MovieClip) intent.getParcelableExtra(MOVIE_CLIP_EXTRA));
        } else if (uri != null && uri.startsWith(DETAILS_URI)) {
            try {
                Channel.getInstance().findMovie(Integer.parseInt(uri.substring(DETAILS_URI.length())), new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj obj, Exception fatal) {
                        if (OmsObj.isApiSuccess(obj) && !isActivityDestroyed()) {
                            showDetails((MovieClip) obj);
                        }
                    }
                });
            } catch (NumberFormatException e) {
                Log.w(TAG, "showDeepLinkedDetails(): no video id in " + uri);
            }
        }
    }

    /**
     * Shows a category: its content, or the account screen of a system category
     *
     * @param fromMenu true when picked in the drawer: the screens opened before are closed
     */
    public void showCategory(Category category, boolean fromMenu) {
        if (category.isSystemCategory() && category.getCategoryType() != Category.SYSCAT_FAVORITES) {
            showCategory(category);
            return;
        }
        removeAccountFragments(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fromMenu) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ContentSet menuCategories = Channel.getInstance().getCategorySet(true);
        int index = menuCategories.contains(category);
        Category original = index >= 0 ? (Category) menuCategories.item(index) : category;
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout)
                .replace(R.id.mobile_content_holder, AbstractContentFragment.newInstance(category, original));
        if (!fromMenu) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * The content fragment of a category is shown
     */
    public void onShowCategory(Category category) {
        mCategory = category;
        mDrawer.selectCategory(category);
        setTitle(category.getLabel());
    }

    @Override
    protected boolean showDetails(MovieClip clip) {
        removeAccountFragments(false);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout)
                .replace(R.id.mobile_content_holder, AbstractMobileDetailsFragment.newInstance(clip))
                .addToBackStack(null)
                .commit();
        getSupportFragmentManager().executePendingTransactions();
        // the search results stay behind the details
        collapseSearchView();
        setTitle(clip.getTitle());
        return true;
    }

    @Override
    public void categorySelected(Category category, boolean hasChildren) {
        mDrawerLayout.closeDrawers();
        collapseSearchView();
        showCategory(category, true);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !(mCategory instanceof Channel)) {
            // back to the home screen before leaving
            showCategory(Channel.getInstance(), true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onContentChangeEvent(ContentChangeEvent event) {
        super.onContentChangeEvent(event);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AbstractMobileFragment) {
                ((AbstractMobileFragment) fragment).onContentChangeEvent(event);
            }
        }
    }

    // search

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mobile_content_menu, menu);
        CastOptionsProvider.setUpCastButton(this, menu);

        mSearchItem = menu.findItem(R.id.mobile_menu_search);
        mSearchView = (SearchView) mSearchItem.getActionView();
        mSearchView.setQueryHint(getString(R.string.search_hint));
        mSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (!(getSupportFragmentManager().findFragmentById(R.id.mobile_content_holder) instanceof SearchFragment)) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mobile_content_holder, new SearchFragment(), SEARCH_TAG)
                            .addToBackStack(SEARCH_TAG)
                            .commit();
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (getSupportFragmentManager().findFragmentById(R.id.mobile_content_holder) instanceof SearchFragment) {
                    getSupportFragmentManager().popBackStack(SEARCH_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                return true;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                releaseSearchViewFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mobile_content_holder);
                if (fragment instanceof SearchFragment) {
                    mQuery = query;
                    ((SearchFragment) fragment).search(query);
                }
                return true;
            }
        });
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                for (SearchInputFocusMonitor monitor : new ArrayList<>(mSearchMonitors)) {
                    monitor.onSearchFocusChange(hasFocus);
                }
            }
        });

        onBackStackChanged();
        return true;
    }

    /**
     * Back on the search results (from a result's details, or after the activity was recreated): the search
     * field shows their query again
     */
    @Override
    public void onBackStackChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mobile_content_holder);
        if (fragment instanceof SearchFragment && mSearchItem != null && !mSearchItem.isActionViewExpanded()) {
            // the results' view was made again without the query, which it only keeps across a recreation
            String query = mQuery != null ? mQuery : ((SearchFragment) fragment).getQuery();
            mSearchItem.expandActionView();
            mSearchView.setQuery(query, false);
            releaseSearchViewFocus();
        }
    }


    @Override
    public void addSearchInputMonitor(SearchInputFocusMonitor monitor) {
        mSearchMonitors.add(monitor);
    }

    @Override
    public void removeSearchInputMonitor(SearchInputFocusMonitor monitor) {
        mSearchMonitors.remove(monitor);
    }

    @Override
    public void releaseSearchViewFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    @Override
    public void collapseSearchView() {
        if (mSearchItem != null) {
            mSearchItem.collapseActionView();
        }
    }
}
