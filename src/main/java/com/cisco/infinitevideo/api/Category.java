/*
 * Wraps one content category, reading its settings from the JSON "meta" object and its child
 * collections from contentDict. Spotlight, video and subcategory lists are first looked up in
 * CategoryDataCache under this object's hashCode(), and contentDict is used only when no cache
 * entry exists. Spotlights and subcategories are copied into new ContentSets, filtered by
 * visibility, spotlight image availability and display settings from AppConsts. Identity comes
 * from meta's "id": hashCode returns it, equals compares hash codes, and the cache key follows the
 * same value. Parcelling carries only the meta JSON string, so a category rebuilt from a Parcel
 * has meta but no contentDict.
 */
package com.cisco.infinitevideo.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cisco.infinitevideo.internal.AppConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * category/group content entry
 *
 */
public class Category extends OmsObj implements Parcelable {
    // Category type IDs
    public static final int SYSCAT_CATEGORY = 0;
    public static final int SYSCAT_ACCOUNT = 1;
    public static final int SYSCAT_SEARCH = 2;
    public static final int SYSCAT_FAVORITES = 3;
    public static final int SYSCAT_MOST_RECENT = 4;
    public static final int SYSCAT_TOP_RATED = 5;
    public static final int SYSCAT_HELP = 6;
    public static final int SYSCAT_DEVICE_MANAGEMENT = 7;
    public static final int SYSCAT_FULL_EPG = 8;
    public static final int SYSCAT_RECOMMEND_SETTINGS = 9;
    public static final int SYSCAT_DYNAMIC = 10;
    public static final int SYSCAT_SUPPORT = 11;
    public static final int SYSCAT_LOCATION = 12;
    public static final int SYSCAT_TERM_OF_SERVICE = 13;
    public static final int SYSCAT_SUBSCRIPTION = 14;
    /**
     * Negative values mark sign-in and sign-out entries; isSystemCategory treats them as system
     * categories.
     */
    public static final int SYSCAT_SIGN_IN = -1;
    public static final int SYSCAT_SIGN_OUT = -2;
    public static final int SYSCAT_UNKNOWN = -100;

    /**
     * Both MEDIUM and LARGE cell sizes switch on 16x9 filtering in getSpotlightSet; NORMAL does
     * not.
     */
    public static final int SPOTLIGHT_SCALE_SIZE_NORMAL = 1;
    public static final int SPOTLIGHT_SCALE_SIZE_MEDIUM = 2;
    public static final int SPOTLIGHT_SCALE_SIZE_LARGE  = 3;

    /**
     * Values of meta "orientation"; a missing key defaults to landscape.
     */
    private static final int ORIENTATION_PORTRAIT = 0;
    private static final int ORIENTATION_LANDSCAPE = 1;

    public static final String LAYOUT_GRID = "grid_view";
    public static final String LAYOUT_ROLLUP = "rollup_view";

    public Category(OmsContext ctx) {
        super(ctx);
        type = eObjType.kCategory;
    }

    /**
     * Missing keys give org.json defaults: an empty label, cat_type 0 (SYSCAT_CATEGORY) and
     * visible false.
     */
    public String getLabel(){ return meta.optString("label"); }
    public String getThumbnailUrl() { return meta.optString("thumbnail");  }
    public int getCategoryType() { return meta.optInt("cat_type"); }
    public boolean  isVisible() { return meta.optBoolean("visible"); }

    /**
     * Return the thumbnail aspect ratio (1 or 2 aspect ratio)
     */
    public int getThumbnailAspectRatio() {
        // Example: orientation 0 returns 2; a missing orientation, 1, or any other value returns
        // 1.
        int ratio = 1;
        int orientation = meta.optInt("orientation", ORIENTATION_LANDSCAPE);
        if(orientation == ORIENTATION_PORTRAIT) {
            ratio = 2;
        } else if(orientation == ORIENTATION_LANDSCAPE) {
            ratio = 1;
        }

        return ratio;
    }

    /**
     * check if this category is a system defined one
     * @return true if system category, false if regular one
     */
    public boolean isSystemCategory() {
        // Only regular (0), most recent (4) and top rated (5) are not system categories. A missing
        // cat_type reads as 0, so it counts as regular; SYSCAT_SEARCH (2) returns true.
        int catType = getCategoryType();
        return ((catType != SYSCAT_CATEGORY) && (catType != SYSCAT_MOST_RECENT)
                && (catType != SYSCAT_TOP_RATED));
    }

    public boolean isRollupCategory() {
        // True when meta is null or its "id" is 0, since hashCode returns the id when present.
        return (this.hashCode() == 0);
    }

    /** spotlight list of assets */
    public ContentSet getSpotlightSet(){
        // Passing true means 16x9 filtering happens only when video spotlights are enabled.
        return getSpotlightSet(true);
    }

    /**
     * Example: cell size MEDIUM, wide spotlights off, only16by9 false. The filter is on, so clips
     * without a 16x9 url are dropped. Turning wide spotlights on or passing true turns it off,
     * unless video spotlights are enabled, which forces it back on.
     */
    public ContentSet getSpotlightSet(boolean only16by9){

        // determine if we need to filter spotlights based on cell size
        boolean filterSpotlights =
                AppConsts.getSpotlightCellSize() == SPOTLIGHT_SCALE_SIZE_LARGE ||
                        AppConsts.getSpotlightCellSize() == SPOTLIGHT_SCALE_SIZE_MEDIUM;

        //only filter when there's no wide spotlight
        filterSpotlights &=!getWideSpotlightsEnabled();

        //only filter when not restricted to legacy spotlights
        filterSpotlights &= !only16by9;

        //always filter for video spotlight
        filterSpotlights |= AppConsts.isVideoSpotlightEnabled();

        ContentSet retVal = new ContentSet(omsContext);
        CategoryDataCache.CategoryData categoryData = CategoryDataCache.getInstance().get(hashCode());
        // Each spotlights item is cast to MovieClip, so the set must hold only clips.
        ContentSet spotlights = (categoryData != null) ? categoryData.getSpotlights() : (ContentSet) contentDict.opt("spotlights");
        for(int i = 0; spotlights != null && i != spotlights.count(); i++){
            MovieClip mc = (MovieClip)spotlights.item(i);
            if( filterSpotlights && mc.getSpotlight16x9Url() == null )
                continue;

            //skip if wide spotlights are enabled but this one has no wide image
            if(!only16by9 && getWideSpotlightsEnabled() && mc.getSpotlightWideUrl() == null){
                continue;
            }

            // A clip with no standard spotlight url survives only in non-legacy mode, and only
            // when it has a 16x9 or a wide url.
            if(mc.getSpotlightUrl() == null) {
                boolean hasContents = (!only16by9 && (mc.getSpotlight16x9Url() != null
                        || mc.getSpotlightWideUrl() != null));
                if(!hasContents){
                    continue;
                }
            }

            retVal.contentArray.add(mc);
        }

        return retVal;
    }


    /**
     *
     * @return video assets for this category
     */
    public ContentSet getContentSet() {
        CategoryDataCache.CategoryData data = CategoryDataCache.getInstance().get(hashCode());
        // Returns the cached or contentDict set itself, not a copy, and null when neither has
        // videos.
        return (data != null) ? data.getVideos() : (ContentSet) contentDict.opt("videos");
    }



    /**
     *
     * @return list of category objects, not including hidden owner's subcategories
     */
    public ContentSet getCategorySet(boolean includeSysCat){
        return getCategorySet(includeSysCat, false);
    }

    /**
     * When hidden subcategories are excluded and any exist, the answer is just whether a visible
     * one remains; "has_subcats" is then ignored. Example: three subcategories, all hidden, gives
     * false. Otherwise the result is true if any are listed or meta "has_subcats" is set.
     */
    public boolean hasSubCategories(boolean includeSysCat, boolean includeHidden) {
        boolean ret = true;
        ContentSet subCatSet = getCategorySet(includeSysCat, includeHidden);
        // we have to check if there are any hidden subcategories.
        if(!includeHidden) {
            ContentSet hiddenSubCatSet = getCategorySet(includeSysCat, true);
            if(subCatSet.count() != hiddenSubCatSet.count()) {
                if(subCatSet.count() > 0)
                    return true;
                return false;
            }
        }

        ret = ((subCatSet.count() > 0) || (this.meta.optBoolean("has_subcats"))) ? true : false;
        return ret;
    }

    /**
     * Visible subcategories come first, in source order. System categories are appended after them
     * without any visibility check. Each subcats item is cast to Category.
     */
    public ContentSet getCategorySet(boolean includeSysCat, boolean includeHidden) {
        ContentSet catSet = new ContentSet(omsContext);
        CategoryDataCache.CategoryData categoryData = CategoryDataCache.getInstance().get(hashCode());
        ContentSet subcats = (categoryData != null) ? categoryData.getSubcats() : (ContentSet) contentDict.opt("subcats");
        if(subcats != null) {
            for(int i = 0; i < subcats.count(); i++) {
                Category cat = (Category) subcats.item(i);
                if( cat.isVisible() || includeHidden ) {
                    catSet.contentArray.add(subcats.item(i));
                }
            }
        }

        if(includeSysCat) {
            // append the system categories of this category
            ContentSet syscats = (categoryData != null) ? categoryData.getSyscats() : (ContentSet) contentDict.opt("syscats");
            for(int i = 0; syscats != null && i < syscats.count(); i++) {
                catSet.contentArray.add(syscats.item(i));
            }
        }

        return catSet;
    }

    /**
     * Check if OWNER requires the assets titles within a category to be shown
     * @return True if OWNER wants the titles to be shown, else false
     */
    public boolean showCategoryAssetTitles(){
        boolean retVal = true;
        String value = meta.optString("asset_titles");
        // Missing or empty means titles are shown; otherwise only the exact string "1" shows them,
        // so "0" or "true" hides them.
        if (value != null && !value.isEmpty())
        {
            retVal = value.equals("1");
        }
        return retVal;
    }
    /**
     *
     * @return string value of meta.data
     */
    public String getCategoryData() { return meta.optString("data");}

    public OmsObj load(Channel.OnRemoteResultListener onResponse) {
        // Delegates to the superclass action with the load keyword and no arguments; the result
        // arrives through onResponse.
        return action(eActionType.KEYWORD_LOAD, null, onResponse);
    }

    public boolean needRefresh() {
        // Reads a long under the literal key "max-age=21600", defaulting to 0. It reports a
        // refresh only when that value is positive and less than the current epoch milliseconds.
        long maxAge = meta.optLong("max-age=21600", 0);
        return ((maxAge > 0) && (maxAge < System.currentTimeMillis()));
    }

    private String getLayout(String deviceType) {
        String layout = null;
        JSONObject layoutObj = contentDict.optJSONObject("layout");
        // Null when there is no layout object or no entry for the device type.
        if(layoutObj != null) { layout = layoutObj.optString(deviceType, null); }
        return layout;
    }

    public String getLayout() {
        // Tries the current device's key first, then falls back to the "atv" entry; both missing
        // gives null, which isGridLayout treats as not grid.
        String layout = getLayout(OmsContext.getDevice(omsContext.ctx));
        if(layout == null) {
            layout = getLayout("atv");
        }
        return layout;
    }

    public boolean isGridLayout() {
        String layout = getLayout();
        return (LAYOUT_GRID.equalsIgnoreCase(layout));
    }

    /**
     * These getters pass the caller's default straight through when meta lacks the key.
     */
    public boolean getHasStickySpotlights(boolean def) {
        return meta.optBoolean("has_sticky_spotlights", def);
    }

    public int getRowCellCount(int def) {
        return meta.optInt("row_cell_count", def);
    }

    public int getSeeMoreBarrierNumber(int def){
        return meta.optInt("see_more_barrier_number", def);
    }

    public boolean getWideSpotlightsEnabled() {
        return meta.optBoolean("wide_spotlights_enabled", false);
    }

    public String getShortDescription() {
        String shortDescr = meta.optString("short_description", null);
        String longDescr = meta.optString("long_description", null);
        // A blank value or the literal text "null" in either field counts as missing. Example:
        // short "null" and long "Drama series" returns "Drama series"; both blank returns null.
        if((shortDescr == null) || shortDescr.isEmpty() || "null".equalsIgnoreCase(shortDescr)) {
            shortDescr = ((longDescr != null) && !longDescr.isEmpty() && !"null".equalsIgnoreCase(longDescr)) ? longDescr : null;
        }
        return shortDescr;
    }

    // Parcelable interfaces
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only meta; contentDict and the cached child sets are not written.
        dest.writeString(meta.toString());
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            Category obj = null;
            try {
                // Returns null instead of throwing when the parcelled string is not valid JSON.
                obj = new Category(source);
            } catch (JSONException e) {
                Log.e(Category.class.getName(), "createFromParcel() exception : "+e, e);
            }
            return obj;
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    Category(Parcel in) throws JSONException {
        // Binds to the shared Channel's context, since a Parcel carries no context of its own.
        super(Channel.getInstance().omsContext);
        this.meta = new JSONObject(in.readString());
        this.type = eObjType.kCategory;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        // Equality reduces to matching hashCode, so two categories with the same "id" are equal
        // even when their other metadata differs.
        return ((Category) obj).hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Falls back to the superclass hashCode when "id" is absent, and to 0 when meta is null.
        return this.meta == null ? 0 : this.meta.optInt("id", super.hashCode());
    }

    public int getId() {
        // Unlike hashCode, a missing id or null meta both yield 0 here.
        return this.meta != null ? this.meta.optInt("id", 0) : 0 ;
    }
}
