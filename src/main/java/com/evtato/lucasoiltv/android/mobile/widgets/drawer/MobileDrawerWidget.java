/*
 * Builds the side navigation drawer: a themed list of categories under a fixed header, tracking
 * the selected category and reporting taps to a CategoryClipClickHandler. setCategories reads the
 * first item of a ContentSet as the root category. It then filters the set through CategoryAdaptor
 * and attaches the adapter to the list. Each row is a MobileDrawerCategoryElement that reports
 * taps to the inner CategoryMonitor, which updates the shared selectedCategory, refreshes the
 * visible rows and forwards the event. Public static helpers derive the header, body, text and
 * arrow colours from the navigation colour and theme held by UIUtils.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.drawer;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import androidx.appcompat.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;

import java.util.ArrayList;
import java.util.List;

public class MobileDrawerWidget extends LinearLayout {
    private static final String THEME_LIGHT = "light";

    private CategoryClipClickHandler listener;
    /**
     * One listener is shared by every row view; getView hands it to each
     * MobileDrawerCategoryElement so row taps come back to this widget.
     */
    private CategoryMonitor listenerDelegator = new CategoryMonitor();

    private ListView listView;
    private CategoryAdaptor listAdapter;
    private ContentSet categories;
    private Category selectedCategory;
    private Category rootCategory;

    public MobileDrawerWidget(Context context) {
        super(context);
        init();
    }

    public MobileDrawerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MobileDrawerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater;
        // The inflater is wrapped in the light or dark full-screen style chosen by isLightTheme,
        // so the drawer and header take their theme attributes from that style instead of the host
        // context.
        if (isLightTheme()) {
            inflater = LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.AppFullScreenThemeLight));
        } else {
            inflater = LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.AppFullScreenTheme));
        }
        inflater.inflate(R.layout.mobile_drawer_menu_widget, this, true);

        listView = (ListView) findViewById(R.id.mobileDrawerMenuList);

        // Inflating with the list as parent but without attaching gives the header layout params,
        // which the height change below relies on.
        View header = inflater.inflate(R.layout.mobile_drawer_menu_header, listView, false);
        header.setBackgroundColor(getHeaderColor());

        // From API 21 the header is made taller by the status bar height, on top of the height
        // from its layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            header.getLayoutParams().height += UIUtils.getStatusBarHeight();
        }

        // Added with isSelectable false, so the header takes no clicks; it sits at list position
        // 0, ahead of the adapter rows.
        listView.addHeaderView(header, null, false);

        setBackgroundColor(getBodyColor(false, 0));

        // Both fields are still null here, so the identity check in setCategories sees no change
        // and builds nothing; the list stays empty until a caller supplies a set.
        setCategories(this.categories, this.selectedCategory);
    }

    public void setListener(CategoryClipClickHandler listener) {
        this.listener = listener;
    }

    public Category getSelectedCategory() {
        return selectedCategory;
    }

    /**
     * Rebuilds only when a different ContentSet instance is passed; passing the same set again
     * keeps the current adapter and selection and ignores the selectedCategory argument. A new set
     * must be non-empty, since its first item is read as the root.
     */
    public void setCategories(ContentSet categories, Category selectedCategory) {
        if (this.categories != categories) {
            this.categories = categories;
            listAdapter = new CategoryAdaptor(this.categories);

            rootCategory = (Category) categories.item(0);

            // With no requested selection the root is used; for example passing null selects item
            // 0, and the check below may then move the selection to the first sub-category of item
            // 0.
            this.selectedCategory = (selectedCategory == null) ? rootCategory : selectedCategory;

            if (this.selectedCategory.hasSubCategories(true, false) && !this.selectedCategory.isGridLayout()) {
                // If selected Category has sub-Categories, automatically choose the
                // 1st Category
                this.selectedCategory = (Category) this.selectedCategory.getCategorySet(true).item(0);
            }
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Changes the selection without rebuilding: notifyDataSetChanged makes the list call getView
     * again, which passes the new selection to each row. An earlier setCategories call must have
     * created the adapter.
     */
    public void selectCategory(Category category) {
        this.selectedCategory = category;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the same rule as setCategories: a root that has sub-categories and is not a grid
     * layout yields its first sub-category. Otherwise the root itself is returned, or null before
     * any set is given.
     */
    public Category getRootCategory() {
        if (rootCategory != null && rootCategory.hasSubCategories(true, false) && !rootCategory.isGridLayout()) {
            return (Category) this.rootCategory.getCategorySet(true).item(0);
        } else {
            return rootCategory;
        }
    }

    /**
     * White is replaced by gray, so shades derived from it start from gray instead of white; any
     * other colour passes through unchanged.
     */
    public static int getNavColor() {
        return (UIUtils.getNavColor() == Color.WHITE) ? Color.GRAY : UIUtils.getNavColor();
    }

    /**
     * A white navigation colour always counts as light; otherwise the nav theme string is compared
     * with "light" ignoring case, so "Light" also matches.
     */
    public static boolean isLightTheme() {
        return (UIUtils.getNavColor() == Color.WHITE) ? true : UIUtils.getNavTheme().equalsIgnoreCase(THEME_LIGHT);
    }

    /**
     * A black navigation colour is lightened by 0.15. Otherwise the light theme uses the
     * navigation colour as is and the dark theme darkens it by 0.75. Example: a white setting
     * becomes gray through getNavColor, which is not black, and as a light theme the header is
     * that gray.
     */
    public static int getHeaderColor() {
        return (getNavColor() == Color.BLACK) ?
                CustomColorUtils
                        .getLighterShade(getNavColor(), 0.15f) :
                isLightTheme() ? getNavColor() : CustomColorUtils
                        .getDarkerShade(getNavColor(), 0.75f);
    }

    /**
     * A highlighted row gets a lighter shade of the navigation colour, with a ratio set by theme
     * and depth: in the light theme 0.85 for levels 0 and 1 and 0.75 from level 2 on, in the dark
     * theme 0.25 and 0.15. Unhighlighted rows ignore level: white in the light theme, the
     * navigation colour otherwise.
     */
    public static int getBodyColor(boolean highlighted, int level) {
        int color;
        if (highlighted) {
            float ratio;
            if (isLightTheme()) {
                ratio = (level < 2) ? 0.85f : 0.75f;
            } else {
                ratio = (level < 2) ? 0.25f : 0.15f;
            }
            color = CustomColorUtils.getLighterShade(getNavColor(), ratio);
        } else {
            color = isLightTheme() ? Color.WHITE : getNavColor();
        }
        return color;
    }

    public static int getBodyTextColor() {
        return (isLightTheme()) ? Color.BLACK : Color.WHITE;
    }

    public static int getSubHeaderTextColor() {
        return (isLightTheme()) ? getNavColor() : CustomColorUtils.getLighterShade(getNavColor(), 0.5f);
    }

    public static int getArrowColor() {
        return (isLightTheme()) ? Color.BLACK : Color.WHITE;
    }

    /**
     * Receives taps from every row view, so the selection state lives in the widget instead of in
     * any single row.
     */
    private class CategoryMonitor implements MobileDrawerCategoryElement.MobileDrawerCategoryElementListener {
        @Override
        public void categorySelected(Category category, boolean thereAreSubCategories, MobileDrawerCategoryElement view) {
            selectedCategory = category;

            // Only rows currently attached to the list are children, so only they are updated
            // here; rows scrolled off screen pick up the selection when getView binds them again.
            // The instanceof check skips any other child.
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                if (child instanceof MobileDrawerCategoryElement) {
                    ((MobileDrawerCategoryElement) child).setSelectedCategory(selectedCategory);
                }
            }

            // The outside listener is optional; the widget's own selection is updated even when
            // none is set.
            if (listener != null) {
                listener.categorySelected(category, thereAreSubCategories);
            }
        }
    }

    /**
     * Holds a filtered list of the categories, copied once at construction; a new copy is made
     * only when setCategories receives a different set.
     */
    private class CategoryAdaptor extends BaseAdapter {
        private final List<Category> categories = new ArrayList<Category>();

        private CategoryAdaptor(ContentSet contentSet) {
            // Add all categories in contentSet to the list
            // except System Category we don't support
            for (int i = 0; i != contentSet.count(); i++) {
                // Regular, account and full EPG categories are always kept, favorites only under
                // the condition below, and any other type is logged and dropped. The root at index
                // 0 is listed as well when its type matches.
                Category category = (Category) contentSet.item(i);
                if (category.getCategoryType() == Category.SYSCAT_CATEGORY
                        || category.getCategoryType() == Category.SYSCAT_ACCOUNT
                        || category.getCategoryType() == Category.SYSCAT_FULL_EPG) {
                    categories.add(category);
                } else if (category.getCategoryType() == Category.SYSCAT_FAVORITES && Channel.getInstance().hasSystemCategory(Category.SYSCAT_ACCOUNT)) {
                    // Bookmarks are only listed when bookmarks are enabled
                    categories.add(category);
                } else {
                    Log.w(MobileDrawerWidget.class.getName(), "Unsupported catergory filtered from menu:" + category.getCategoryType());
                }
            }
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the list offers one, which assumes each row view is a
         * MobileDrawerCategoryElement. The listener and category are set on every call so a
         * recycled view shows its current row and the current selection.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MobileDrawerCategoryElement view = (MobileDrawerCategoryElement) convertView;
            if (view == null) {
                view = new MobileDrawerCategoryElement(parent.getContext());
            }
            view.setListener(listenerDelegator);
            view.setCategory((Category) getItem(position), selectedCategory);

            return view;
        }
    }
}
