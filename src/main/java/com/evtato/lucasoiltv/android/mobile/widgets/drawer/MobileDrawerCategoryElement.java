/*
 * Renders one top-level category of the navigation drawer with its expandable subcategory rows,
 * and tracks the selected category. setCategory picks the header/label arrangement, inflates
 * subcategory rows recursively while mirroring them in a CategoryNode tree, then applies the
 * selection. setSelectedCategory works on that tree: bestMatch finds the deepest row for the
 * selection, and resetViews clears highlight and collapses everything off its path. The path up to
 * the root is then expanded and highlighted. Taps go to the MobileDrawerCategoryElementListener,
 * which must be set before the first tap reaches either click handler.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.drawer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.R;

import java.util.ArrayList;
import java.util.List;

public class MobileDrawerCategoryElement extends LinearLayout {

    private TextView header;
    private TextView label;
    private LinearLayout subCatContainer;
    private Category category;

    private Category selectedCategory;
    private CategoryNode rootNode;

    private MobileDrawerCategoryElementListener listener;

    public MobileDrawerCategoryElement(Context context) {
        super(context);
        init();
    }

    public MobileDrawerCategoryElement(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MobileDrawerCategoryElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mobile_drawer_item_row, this, true);
        header = (TextView) findViewById(R.id.menu_category_title);
        header.setBackgroundColor(MobileDrawerWidget.getBodyColor(false,0));
        header.setTextColor(MobileDrawerWidget.getBodyTextColor());

        label = (TextView) findViewById(R.id.menu_category_label);
        label.setBackgroundColor(MobileDrawerWidget.getBodyColor(false,0));
        label.setTextColor(MobileDrawerWidget.getSubHeaderTextColor());
        subCatContainer = (LinearLayout) findViewById(R.id.menu_subcats_container);
    }

    public void setListener(MobileDrawerCategoryElementListener listener) {
        this.listener = listener;
    }

    public void setCategory(Category category, Category selectedCategory) {
        this.category = category;

        ContentSet subcats = category.getCategorySet(false);
        boolean isGridLayout = false;
        // Grid layout is read from the channel's category set fetched with true. A category not
        // found in that set counts as not grid.
        ContentSet categorySet = Channel.getInstance().getCategorySet(true);
        int index = categorySet.contains(category);
        if (index >= 0) {
            Category d = ((Category) categorySet.item(index));
            isGridLayout = d.isGridLayout();
        }

        // Account and full-EPG categories show both views with a fixed label. A non-grid category
        // with subcategories hides the header and shows its own name in the label, so its rows sit
        // under a plain label. Any other category shows only the header.
        if (category.getCategoryType() == Category.SYSCAT_ACCOUNT) {
            this.header.setVisibility(VISIBLE);
            label.setVisibility(VISIBLE);
            label.setText(getContext().getText(R.string.settings));
        } else if (category.getCategoryType() == Category.SYSCAT_FULL_EPG) {
            this.header.setVisibility(VISIBLE);
            label.setVisibility(VISIBLE);
            label.setText(getContext().getText(R.string.guide));
        }
        else if (subcats != null && subcats.count() > 0 && !isGridLayout) {
            this.header.setVisibility(GONE);
            label.setVisibility(VISIBLE);
            label.setText(category.getLabel());
        } else {
            this.header.setVisibility(VISIBLE);
            label.setVisibility(GONE);
        }
        this.header.setText(category.getLabel());

        // The root node sits at level 0 over this element's header; subcategory rows become level
        // 1, and their rows level 2.
        rootNode = new CategoryNode(category, header);
        inflateCategory( LayoutInflater.from(getContext()), this.subCatContainer, rootNode, false, R.layout.mobile_drawer_level_2_child_view);
        setSelectedCategory(selectedCategory);
        invalidate();
    }

    /**
     * Walks the whole tree and undoes the selected look on every node other than selectedNode: the
     * background returns to the plain body color, the child container collapses and the arrow
     * rotates back to 0 over 250 ms. Nodes whose category contains the selection keep their
     * container and arrow as they are, so the path to the selection stays open.
     */
    private void resetViews(CategoryNode node, CategoryNode selectedNode) {
        if (node != selectedNode) {
            node.view.setBackgroundColor(MobileDrawerWidget.getBodyColor(false, 0));

            if (node.childrenView != null) {
                if (selectedNode != null && containsSubCategory(node.data, selectedNode.data)) {

                } else {
                    node.childrenView.setVisibility(GONE);
                }
            }

            if (node.arrowView != null && node.arrowView.getRotation() != 0) {
                if (selectedNode != null && containsSubCategory(node.data, selectedNode.data)) {

                } else {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(node.arrowView, "rotation", node.arrowView.getRotation(), 0);
                    anim.setDuration(250);
                    anim.start();
                }
            }
        }
        for (CategoryNode child : node.children) {
            resetViews(child, selectedNode);
        }
    }

    /**
     * Returns the deepest node on the way to toFind: either toFind's own node, or a leaf whose
     * category contains it. Example: root A, child B, grandchild C. Looking for C checks A, then
     * B, and returns C; a category reached from C through getCategorySet(true) that has no row
     * also returns C. The result is null if the root does not contain it, or if every child of a
     * containing non-leaf node fails.
     */
    private CategoryNode bestMatch(CategoryNode node, Category toFind) {

        if (containsSubCategory(node.data, toFind)) {
            if (node.data.equals(toFind) || node.children.isEmpty()) {
                return node;
            } else {
                for (CategoryNode child : node.children) {
                    CategoryNode c = bestMatch(child, toFind);
                    if (c != null) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    public void setSelectedCategory(Category category) {
        this.selectedCategory = category;
        // rootNode is built by setCategory, which must come first. A null or unmatched category
        // gives a null match, so resetViews clears every node and nothing stays highlighted.
        CategoryNode bestMatch = bestMatch(rootNode, category);
        resetViews(rootNode, bestMatch);
        if (bestMatch != null) {
            // A level-1 match tints its child rows with the level-1 selected color. A level-2
            // match tints its parent and all its siblings instead. The match itself then gets the
            // color for its own level.
            if (bestMatch.level == 1) {
                for (CategoryNode child : bestMatch.children) {
                    child.view.setBackgroundColor(MobileDrawerWidget.getBodyColor(true,1));
                }
            } else if (bestMatch.level == 2) {
                bestMatch.parent.view.setBackgroundColor(MobileDrawerWidget.getBodyColor(true,1));
                for (CategoryNode child : bestMatch.parent.children) {
                    child.view.setBackgroundColor(MobileDrawerWidget.getBodyColor(true,1));
                }
            }

            bestMatch.view.setBackgroundColor(MobileDrawerWidget.getBodyColor(true,bestMatch.level));

            // Climbs from the match to the root, showing each child container and turning each
            // arrow to 90 degrees, so every ancestor of the selection ends up expanded.
            CategoryNode node = bestMatch;
            while (node != null) {
                if (node.childrenView != null) {
                    node.childrenView.setVisibility(VISIBLE);
                }
                if (node.arrowView != null && node.arrowView.getRotation() != 90) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(node.arrowView, "rotation", node.arrowView.getRotation(), 90);
                    anim.setDuration(250);
                    anim.start();
                }
                node = node.parent;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        this.header.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the already selected category does nothing. Otherwise hasChildren tells
                // whether any subcategory rows were inflated.
                if (!category.equals(selectedCategory)) {
                    boolean hasChildren = (subCatContainer.getChildCount() > 0);
                    listener.categorySelected(category, hasChildren, MobileDrawerCategoryElement.this);
                }
            }
        });
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.header.setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Clears the container, then adds one row per subcategory unless the category has none or
     * counts as grid layout. Each row gets a CategoryNode child. A row whose subcategory has
     * subcategories of its own records its container and arrow, and is filled recursively with the
     * level-3 layout and subcatsOnly true.
     */
    public void inflateCategory(LayoutInflater inflater, LinearLayout container, CategoryNode categoryNode, boolean subcatsOnly, int layout) {
        container.removeAllViews();
        final Category category = categoryNode.data;
        if (category.hasSubCategories(subcatsOnly, false) && !isGridLayout(category)) {
            ContentSet subcategories = category.getCategorySet(subcatsOnly);
            for (int i = 0; i < subcategories.count(); i++) {
                final Category subcategory = (Category) subcategories.item(i);
                View contentView = inflater.inflate(layout, null);

                contentView.setBackgroundColor(MobileDrawerWidget.getBodyColor(false,0));

                final ImageView arrow = (ImageView) contentView.findViewById(R.id.down_arrow_group_indicator);
                final LinearLayout subcatContainer = (LinearLayout) contentView.findViewById(R.id.menu_subcats_container);
                final TextView header = (TextView) contentView.findViewById(R.id.menu_category_title);
                header.setTextColor(MobileDrawerWidget.getBodyTextColor());

                header.setText(subcategory.getLabel());
                header.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the selected subcategory again only toggles its container and
                        // turns the arrow to match: 90 degrees when shown, 0 when hidden. Any
                        // other tap is reported with hasChildren true.
                        if (subcategory.equals(selectedCategory) && subcatContainer != null) {
                            subcatContainer.setVisibility(subcatContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
                            float rotationEnd = subcatContainer.getVisibility() == VISIBLE ? 90 : 0;
                            if (arrow != null && arrow.getVisibility() == VISIBLE && arrow.getRotation() != rotationEnd) {
                                ObjectAnimator anim = ObjectAnimator.ofFloat(arrow, "rotation", arrow.getRotation(), rotationEnd);
                                anim.setDuration(250);
                                anim.start();
                            }
                        } else {
                            listener.categorySelected(subcategory, true, MobileDrawerCategoryElement.this);
                        }
                    }
                });
                CategoryNode node = new CategoryNode(subcategory, header);
                categoryNode.addChild(node);
                // Rows with no deeper subcategories get no childrenView or arrowView, which the
                // selection code treats as nothing to expand, collapse or rotate.
                if (subcatContainer != null && subcategory.hasSubCategories(subcatsOnly, false)) {
                    node.childrenView = subcatContainer;
                    if (arrow != null) {
                        arrow.setColorFilter(MobileDrawerWidget.getArrowColor());
                        arrow.setVisibility(VISIBLE);
                        node.arrowView = arrow;
                    }
                    inflateCategory(inflater, subcatContainer, node, true, R.layout.mobile_drawer_level_3_child_view);
                }
                container.addView(contentView);
            }
        }
    }

    /**
     * Returns false outright when the channel has exactly one root category and it equals this
     * one; otherwise the same lookup as in setCategory decides.
     */
    private boolean isGridLayout(Category category) {
        boolean retVal = false;
        ContentSet rootCategories = Channel.getInstance().getCategorySet(false);
        if (rootCategories.count() != 1 || !rootCategories.item(0).equals(category)) {
            ContentSet categorySet = Channel.getInstance().getCategorySet(true);

            int index = categorySet.contains(category);
            if (index >= 0) {
                Category d = ((Category)categorySet.item(index));
                retVal = d.isGridLayout();
            }
        }

        return retVal;
    }

    /**
     * True when category equals toFind, or any category reached through getCategorySet(true) at
     * any depth does. This checks the data, not the inflated rows.
     */
    private boolean containsSubCategory(Category category, Category toFind) {
        if (category.equals(toFind)) {
            return true;
        } else {
            ContentSet contentSet = category.getCategorySet(true);
            if (contentSet != null) {
                for (int i = 0; i != contentSet.count(); i++) {
                    Category subcategory = (Category)contentSet.item(i);
                    if (containsSubCategory(subcategory, toFind)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private class CategoryNode {
        public Category data;
        public TextView view;
        public ViewGroup childrenView;
        public ImageView arrowView;
        public int level;
        public CategoryNode parent;
        public List<CategoryNode> children;

        public CategoryNode(Category data, TextView view) {
            this.data = data;
            this.view = view;
            this.children = new ArrayList<>();
        }

        public void addChild(CategoryNode node) {
            // A child's level is always one more than its parent's, so a node's level is set only
            // once it is added to a parent.
            node.level = this.level + 1;
            node.parent = this;
            this.children.add(node);
        }
    }

    public interface MobileDrawerCategoryElementListener {
        void categorySelected(Category category, boolean hasChildren, MobileDrawerCategoryElement element);
    }
}
