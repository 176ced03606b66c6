/*
 * A horizontal top menu bar for the TV content screen, built from a filtered list of top-level
 * categories shown in a RecyclerView. init rebuilds the layout and adapter only when the filtered
 * list changes. Focus hooks on the widget and on its layout manager steer focus to the entry
 * holding the activity's selected category. A button that gains focus while the menu is visible
 * reports that category through TvIntent. Showing and hiding animate alpha and vertical
 * translation and report the menu state. A delayed runnable, restarted on each button focus, hides
 * the menu after five idle seconds. The hosting context must be a TVContentActivity, since several
 * methods cast to it.
 */
package com.evtato.lucasoiltv.android.tv;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class TVMenuWidget extends RelativeLayout {

    private static final String TAG = TVMenuWidget.class.getSimpleName();

    /**
     * Milliseconds for the scale animation of a button gaining or losing focus.
     */
    private static final long ANIMATION_DURATION = 150;
    /**
     * Milliseconds an open menu may sit without a button gaining focus before it dismisses itself.
     */
    private static final long DEFAULT_DISMISS_TIMEOUT = 5000;
    private static final int VIEW_TYPE_TEXT = 0;
    private static final int VIEW_TYPE_ICON = 1;

    private RecyclerView list;

    private List<Category> mCategories;

    /**
     * The currently pending timeout. It is replaced rather than reused, because a posted runnable
     * is only ever neutralised by setting its flag, never removed from the handler.
     */
    private DismissMenuTimeout dismissMenuTimeout = new DismissMenuTimeout();

    public TVMenuWidget(Context context) {
        super(context);
    }

    public TVMenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVMenuWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Compares the new filtered list with the current one using List.equals. Calling init again
     * with the same categories keeps the existing views, adapter and focus state, and requestFocus
     * then has no effect.
     */
    public void init(ContentSet categories, boolean requestFocus) {
        List<Category> filteredCategories = filterCategories(categories);
        if (!filteredCategories.equals(mCategories)) {
            removeAllViews();

            mCategories = filteredCategories;

            LayoutInflater.from(getContext()).inflate(R.layout.tv_menu_widget, this);
            list = (RecyclerView) findViewById(R.id.tv_menu_widget_list);

            setBackgroundColor(AppConsts.getTopNavBarBackgroundColor());

            // A maximum of zero keeps text entries out of the recycled pool, so every text button
            // is inflated fresh for its position.
            list.getRecycledViewPool().setMaxRecycledViews(VIEW_TYPE_TEXT, 0);
            list.setLayoutManager(new LayoutManager(getContext()));
            list.setAdapter(new Adapter(requestFocus));

            // Reserves an end margin of the tv_logo_gradient_width dimension only when both
            // account checks hold; otherwise the list keeps its layout margin.
            if (AdobePassClientless.isAdobePassAuth() && AppConsts.isLinked()) {
                ViewGroup.MarginLayoutParams mp = (MarginLayoutParams) list.getLayoutParams();
                mp.setMarginEnd((int) getContext().getResources().getDimension(R.dimen.tv_logo_gradient_width));
            }

            // When the widget itself gains focus it shows the bar and passes focus to the first
            // entry whose category is, or contains, the selected one. If that entry is not laid
            // out yet, no focus request is made.
            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showMenu();
                        Category selectedCategory = ((TVContentActivity) getContext()).getSelectedCategory();
                        for (int i = 0; i < mCategories.size(); i++) {
                            if (containsSubCategory(mCategories.get(i), selectedCategory)) {
                                Log.d(TAG, "menu gained focus: redirecting focus to selected category: " + selectedCategory.getLabel());
                                RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(i);
                                if (vh != null) {
                                    vh.itemView.requestFocus();
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The first filtered entry, or null before init or when no category passed the filter.
     */
    public Category getHomeCategory() {
        Category category = null;
        if (mCategories != null && !mCategories.isEmpty()) {
            category = mCategories.get(0);
        }
        return category;
    }

    /**
     * Keeps category, account, full EPG and search entries in their original order. Favourites are
     * kept only when the channel also has an account system category, and every other type is
     * dropped.
     */
    private List<Category> filterCategories(ContentSet categories) {
        ArrayList<Category> results = new ArrayList<>();
        for (int i = 0; i < categories.count(); i++) {
            Category cat = (Category) categories.item(i);
            if (cat.getCategoryType() == Category.SYSCAT_CATEGORY
                    || cat.getCategoryType() == Category.SYSCAT_ACCOUNT
                    || cat.getCategoryType() == Category.SYSCAT_FULL_EPG
                    || cat.getCategoryType() == Category.SYSCAT_SEARCH) {
                results.add(cat);
            } else if (cat.getCategoryType() == Category.SYSCAT_FAVORITES && Channel.getInstance().hasSystemCategory(Category.SYSCAT_ACCOUNT)) {
                results.add(cat);
            }
        }
        return results;
    }

    /**
     * Translation snaps back at once while alpha animates in, so the bar fades in at its home
     * position instead of sliding down.
     */
    public void showMenu() {
        setTranslationY(0);
        animate().alpha(1.f);
        TvIntent.sendMenuStatusChanged(getContext(), true);
    }

    /**
     * Slides up by its own height and fades out. It then cancels the pending timeout and scrolls
     * the list so the selected category's entry is in view the next time the bar opens.
     */
    public void hideMenu() {
        animate().translationY(-getHeight());
        animate().alpha(0f);
        dismissMenuTimeout.isCancelled = true;

        Category selectedCategory = ((TVContentActivity) getContext()).getSelectedCategory();
        for (int i = 0; i < mCategories.size(); i++) {
            if (containsSubCategory(mCategories.get(i), selectedCategory)) {
                list.scrollToPosition(i);
                break;
            }
        }

        TvIntent.sendMenuStatusChanged(getContext(), false);
    }

    /**
     * Depth-first search that is true if category equals toFind or any subcategory at any depth
     * does. For example, with Home containing Movies and Movies containing Action, searching for
     * Action from Home succeeds after two recursive calls.
     */
    private boolean containsSubCategory(Category category, Category toFind) {
        boolean result = true;
        if (category.equals(toFind)) {
            return result;
        }

        ContentSet contentSet = category.getCategorySet(true);
        if (contentSet != null) {
            for (int i = 0; i != contentSet.count(); ++i) {
                Category subcategory = (Category) contentSet.item(i);
                if (containsSubCategory(subcategory, toFind)) {
                    return result;
                }
            }
        }
        result = false;
        return result;
    }

    /**
     * Alpha doubles as the open flag, so any alpha above zero, including part way through a fade,
     * counts as open.
     */
    private boolean isOpen() {
        return getAlpha() > 0.f;
    }

    /**
     * Hides only when a focusable view exists below the bar. Otherwise the menu stays open and
     * focus stays where it is.
     */
    private void dismissAndRestoreFocus() {
        View nextFocus = focusSearch(FOCUS_DOWN);
        if (nextFocus != null) {
            hideMenu();
            nextFocus.requestFocus();
        }
    }

    /**
     * A menu key-down while focus is inside the widget closes it and moves focus below. Every
     * other key, and the key-up, goes through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if (hasFocus()) {
                    dismissAndRestoreFocus();
                    handled = true;
                }
            }
        }

        if (!handled) {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /**
     * The flag is checked when the runnable runs because instances are posted to the handler and
     * never removed. A superseded instance that fires later does nothing.
     */
    private class DismissMenuTimeout implements Runnable {
        private boolean isCancelled = false;

        @Override
        public void run() {
            // Also does nothing if the bar has already faded out another way.
            if (!isCancelled && isOpen()) {
                dismissAndRestoreFocus();
            }
        }
    }

    /**
     * A horizontal list whose focus search stops at both ends and treats moving down as leaving
     * the menu.
     */
    private class LayoutManager extends LinearLayoutManager {

        public LayoutManager(Context context) {
            super(context, LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public View onInterceptFocusSearch(View focused, int direction) {
            View nextFocus;

            // The position is taken from the focused view's parent, so the focused button must be
            // a direct child of an item's root view.
            int focusedPosition = list.getChildAdapterPosition((View) focused.getParent());
            int lastPosition = list.getAdapter().getItemCount() - 1;

            // Returning the focused view itself traps focus: left on the first entry or right on
            // the last entry goes nowhere.
            if (direction == FOCUS_LEFT && focusedPosition == 0
                    || direction == FOCUS_RIGHT && focusedPosition == lastPosition) {
                nextFocus = focused;
            } else if (direction == FOCUS_DOWN) {
                // Hiding before the search makes the widget look below itself for the next focus
                // target.
                hideMenu();
                nextFocus = focusSearch(direction);
            } else {
                nextFocus = super.onInterceptFocusSearch(focused, direction);
            }
            return nextFocus;
        }

        @Override
        public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
            Category selectedCategory = ((TVContentActivity) getContext()).getSelectedCategory();
            if (!hasFocus()) {
                showMenu();
                for (int i = 0; i < mCategories.size(); i++) {
                    if (containsSubCategory(mCategories.get(i), selectedCategory)) {
                        Log.d(TAG, "button gained focus: redirecting focus to selected category: " + selectedCategory.getLabel());
                        final RecyclerView.ViewHolder viewHolder = list.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null) {
                            final View childView = viewHolder.itemView;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    childView.requestFocus();
                                }
                            });
                        }
                        break;
                    }
                }
            }

            return super.onRequestChildFocus(parent, state, child, focused);

        }
    }


    /**
     * requestFocus is fixed at construction, and only the entry bound at position 0 acts on it.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private boolean requestFocus = false;

        public Adapter(boolean requestFocus) {
            this.requestFocus = requestFocus;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            if (viewType == VIEW_TYPE_TEXT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_menu_widget_button, parent, false);
                holder = new ViewHolder(view);
            } else {
                // viewType == VIEW_TYPE_ICON
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_menu_widget_image_button, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Category category = mCategories.get(position);
            holder.category = category;

            holder.button.setContentDescription(category.getLabel());
            holder.button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TvIntent.sendCategorySelected(getContext(), category);
                }
            });

            // Icon entries load their image with Picasso and recolour it to the top bar text
            // colour. Types without a case below load nothing.
            if (getItemViewType(position) == VIEW_TYPE_TEXT) {
                ((Button) holder.button).setText(category.getLabel());
            } else {
                switch (category.getCategoryType()) {
                    case Category.SYSCAT_ACCOUNT: // account
                        Picasso.with(getContext())
                                .load(AppConsts.getAccountIconUrl())
                                .transform(new FgColorTransformation(AppConsts.getTopNavBarTextColor()))
                                .into((ImageView) holder.button);
                        break;
                    case Category.SYSCAT_SEARCH: // search
                        Picasso.with(getContext())
                                .load(AppConsts.getSearchIconUrl())
                                .transform(new FgColorTransformation(AppConsts.getTopNavBarTextColor()))
                                .into((ImageView) holder.button);
                        break;
                    case Category.SYSCAT_FAVORITES: // favorites
                        Picasso.with(getContext())
                                .load(AppConsts.getFavoritesIconUrl())
                                .transform(new FgColorTransformation(AppConsts.getTopNavBarTextColor()))
                                .into((ImageView) holder.button);
                        break;
                    default:
                        break;
                }
            }

            // Position 0 with requestFocus takes focus and starts at full size. Every other entry
            // starts at 0.9, the same unfocused size the focus listener animates back to.
            if (position == 0 && requestFocus) {
                holder.button.requestFocus();
                holder.itemView.setScaleX(1.f);
                holder.itemView.setScaleY(1.f);
            } else {
                holder.itemView.setScaleX(0.9f);
                holder.itemView.setScaleY(0.9f);
            }
        }

        @Override
        public int getItemCount() {
            return mCategories.size();
        }

        /**
         * An entry becomes an icon only when its type matches one of the three checks and the
         * matching icon URL is non-empty. Otherwise it falls back to a text button.
         */
        @Override
        public int getItemViewType(int position) {
            Category category = mCategories.get(position);
            int type = category.getCategoryType();
            // If we have a url for the category, we want an icon, if not fall back to text
            return ((type == 1 && !AppConsts.getAccountIconUrl().isEmpty()) ? VIEW_TYPE_ICON :
                    (type == 2 && !AppConsts.getSearchIconUrl().isEmpty()) ? VIEW_TYPE_ICON :
                            (type == 3 && !AppConsts.getFavoritesIconUrl().isEmpty()) ? VIEW_TYPE_ICON : VIEW_TYPE_TEXT);
        }
    }

    /**
     * The item root holds either a text button or an image button. The text id is tried first, and
     * either layout must contain the underline view.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private View button;
        private View underline;
        private Category category;

        public ViewHolder(View itemView) {
            super(itemView);

            button = itemView.findViewById(R.id.tv_menu_item_button);
            if (button == null) {
                button = itemView.findViewById(R.id.tv_menu_item_image_button);
            }
            underline = itemView.findViewById(R.id.tv_menu_item_underline);

            underline.setBackgroundColor(AppConsts.getTopNavBarTextColor());
            underline.setVisibility(View.GONE);

            if (button instanceof Button) {
                ((Button) button).setTextColor(AppConsts.getTopNavBarTextColor());
            }

            // Gaining focus while the bar is open reports this holder's category, shows the
            // underline and scales up. It also restarts the timeout by cancelling the old runnable
            // and posting a new one. Focus arriving while alpha is zero skips the report. Losing
            // focus hides the underline and scales back to 0.9.
            button.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (isOpen()) {
                            TvIntent.sendCategorySelected(getContext(), category);
                        }
                        underline.setVisibility(View.VISIBLE);
                        v.animate().setDuration(ANIMATION_DURATION).scaleX(1.f);
                        v.animate().setDuration(ANIMATION_DURATION).scaleY(1.f);
                        if (getHandler() != null) {
                            dismissMenuTimeout.isCancelled = true;
                            dismissMenuTimeout = new DismissMenuTimeout();
                            getHandler().postDelayed(dismissMenuTimeout, DEFAULT_DISMISS_TIMEOUT);
                        }
                    } else {
                        underline.setVisibility(View.GONE);
                        v.animate().setDuration(ANIMATION_DURATION).scaleX(0.9f);
                        v.animate().setDuration(ANIMATION_DURATION).scaleY(0.9f);
                    }
                }
            });
        }
    }

    /**
     * Paints every pixel whose ARGB value is not 0 in fgColor, giving a flat silhouette of the
     * icon. Semi-transparent pixels therefore become fully fgColor too.
     */
    private static class FgColorTransformation implements Transformation {

        private final int fgColor;

        public FgColorTransformation(int fgColor) {
            this.fgColor = fgColor;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Copies into a mutable ARGB_8888 bitmap because pixels are written in place. The
            // source is recycled afterwards, since Picasso expects a transformation that returns a
            // new bitmap to recycle its input.
            Bitmap rv = source.copy(Bitmap.Config.ARGB_8888, true);

            for (int i = 0; i < rv.getWidth(); i++) {
                for (int j = 0; j < rv.getHeight(); j++) {
                    if (rv.getPixel(i, j) != 0) {
                        rv.setPixel(i, j, fgColor);
                    }
                }
            }

            source.recycle();

            return rv;
        }

        @Override
        public String key() {
            return "FgColorTransformation()";
        }
    }

}
