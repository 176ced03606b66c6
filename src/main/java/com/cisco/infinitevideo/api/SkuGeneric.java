/*
 * Holds one purchasable SKU parsed from its JSON description, keeping the JSON in meta and copying
 * each known tag into a string field. The fields are filled in the constructor, and any tag absent
 * from the JSON leaves its field null. Parcelling writes only the JSON text and rebuilds through
 * the same constructor, so the fields are recomputed from meta on the other side. Identity,
 * hashing and toString all rest on the sku string.
 */
package com.cisco.infinitevideo.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuGeneric extends OmsObj implements Parcelable {

    private String allow_csv = null;
    private String currency = null;
    private String deny_csv = null;
    private String description = null;
    private String duration = null;
    private String duration_type = null;
    private String image_url = null;
    private String full_screen_image_url = null;
    private String price = null;
    private String recurring = null;
    private String sku = null;
    private String sort_order = null;
    private String title = null;
    private String trial_seconds = null;
    /**
     * Reads each tag through setJsonObjectTag, which returns null for a missing tag instead of
     * throwing; full_screen_image_url is assigned directly because it has no setter.
     */
    public SkuGeneric(OmsContext omsCtx, JSONObject jsonObject) throws JSONException {
        super(omsCtx);
        meta = jsonObject;
        setAllow_csv(setJsonObjectTag(meta, "allow_csv"));
        setCurrency(setJsonObjectTag(meta, "currency"));
        setDescription(setJsonObjectTag(meta, "description"));
        setDuration(setJsonObjectTag(meta, "duration"));
        setDuration_type(setJsonObjectTag(meta, "duration_type"));
        setDeny_csv(setJsonObjectTag(meta, "deny_csv"));
        setPrice(setJsonObjectTag(meta, "price"));
        setRecurring(setJsonObjectTag(meta, "recurring"));
        setSku(setJsonObjectTag(meta, "sku"));
        setTitle(setJsonObjectTag(meta, "title"));
        setTrial_seconds(setJsonObjectTag(meta, "trial_seconds"));
        setImage_url(setJsonObjectTag(meta, "image_url"));
        full_screen_image_url = setJsonObjectTag(meta, "full_screen_image_url");
        setType();

        // This SKU is additionally allowed in the "gb" country
        if("CABSPB9O.CD49".equalsIgnoreCase(getSku())) {
            setAllow_csv(getAllow_csv()+",gb");
            // Writing the widened list back into meta keeps the JSON, which is what gets
            // parcelled, in step with the field.
            meta.put("allow_csv", getAllow_csv());
        }
    }

    /**
     * Called at the end of the constructor to mark the object as kSku.
     */
    public void setType() {
        this.type = eObjType.kSku;
    }

    /**
     * Returns null instead of throwing when the parcelled JSON cannot be parsed.
     */
    public static final Creator<SkuGeneric> CREATOR = new Creator<SkuGeneric>() {
        @Override
        public SkuGeneric createFromParcel(Parcel in) {
            SkuGeneric od = null;
            try {
                od = new SkuGeneric(in);
            } catch (JSONException e) {
                Log.e(SkuGeneric.class.getName()," createFromParcel()", e);
            }
            return od;
        }

        @Override
        public SkuGeneric[] newArray(int size) {
            return new SkuGeneric[size];
        }
    };


    /**
     * Rebuilds from the parcelled JSON using the Channel singleton's request context, so a Channel
     * instance must already exist when unparcelling.
     */
    private SkuGeneric(Parcel in) throws JSONException {
        this(Channel.getInstance().omsContext, new JSONObject(in.readString()));
    }

    public JSONObject getMeta() { return meta; }
    
    /**
     * Reads without changing the object: returns the tag's value as a string, or null when the
     * object is null or lacks the tag.
     */
    private String setJsonObjectTag(JSONObject jsonObject, String tagName) throws JSONException {
        String sogJsonTag = null;
        if (jsonObject == null || !jsonObject.has(tagName)) {
        } else {
            sogJsonTag = jsonObject.getString(tagName);
        }
        return sogJsonTag;
    }

    public String getAllow_csv() {
        return allow_csv;
    }

    public void setAllow_csv(String allow_csv) {
        this.allow_csv = allow_csv;
    }

    public String getCurrency() {
        // Upper-cases on every read, using the default locale, so a JSON value of "usd" is
        // returned as "USD"; null stays null.
        return currency != null ? currency.toUpperCase() : null;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDeny_csv() {
        return deny_csv;
    }

    public void setDeny_csv(String deny_csv) {
        this.deny_csv = deny_csv;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration_type() {
        return duration_type;
    }

    public void setDuration_type(String duration_type) {
        this.duration_type = duration_type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isRecurring() {
        // parseBoolean gives true only for "true" in any letter case; null or any other text,
        // including "1", gives false.
        return Boolean.parseBoolean(recurring);
    }

    public void setRecurring(String recurring) {
        this.recurring = recurring;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrial_seconds() {
        return trial_seconds;
    }

    public void setTrial_seconds(String trial_seconds) {
        this.trial_seconds = trial_seconds;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getFullScreenImageUrl() {
        return full_screen_image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Wraps this SKU in a new one-element ContentSet bound to the same request context, for code
     * that expects a set.
     */
    public ContentSet toContentSet() {
        ContentSet retVal = new ContentSet(omsContext);
        retVal.contentArray.add(this);
        return retVal;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only meta is written; the parcel constructor runs the JSON constructor on it again.
        dest.writeString(meta.toString());
    }

    @Override
    public String toString() {
        return getSku();
    }

    /**
     * Hash and equality both use the sku string, so two instances parsed from different JSON but
     * with the same sku are equal and hash alike.
     */
    @Override
    public int hashCode() {
      return getSku().hashCode();
    }


    @Override
    public boolean equals(Object obj) {
    boolean retVal = false;
        if(obj instanceof SkuGeneric) {
            retVal = this.getSku().equals(((SkuGeneric) obj).getSku());
        }
        return retVal;
    }
}
