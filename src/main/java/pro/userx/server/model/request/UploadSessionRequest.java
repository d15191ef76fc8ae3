/*
 * Gathers one upload batch: lists of images, clicks, activities, swipes, client params and screen
 * names, plus several device identifiers. These sit on top of the base request built from a
 * Context. The constructor stores the identifiers and starts all six lists empty, and callers then
 * add items through the getters.
 */
package pro.userx.server.model.request;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.userx.core.FieldAlias;

public class UploadSessionRequest extends BaseApiRequest {
    @FieldAlias(name = "images")
    @Keep
    public List<SingleImageRequest> images;

    @FieldAlias(name = "clicks")
    @Keep
    public List<SingleClickRequest> clicks;

    @FieldAlias(name = "activities")
    @Keep
    public List<ActivityRequest> activities;

    @FieldAlias(name = "swipes")
    @Keep
    public List<SwipeRequest> swipes;

    @FieldAlias(name = "clientParams")
    @Keep
    public List<ClientParamsRequest> clientParams;

    @FieldAlias(name = "screenNames")
    @Keep
    public List<ScreenNameRequest> screenNames;

    @FieldAlias(name = "googleAid")
    @Keep
    public String googleAid;

    @FieldAlias(name = "libVersion")
    @Keep
    public String libVersion;

    @FieldAlias(name = "externalDeviceId")
    @Keep
    public String externalDeviceId;

    @FieldAlias(name = "thirdPartyIds")
    @Keep
    public Map<ThirdPartyId, String> thirdPartyIds;

    /**
     * The thirdPartyIds map is stored by reference, so later changes the caller makes to that map
     * also show in this request. Any of the four identifier arguments may be null, as nothing here
     * checks them.
     */
    public UploadSessionRequest(Context ctx, String googleAid, String libVersion, String externalDeviceId, Map<ThirdPartyId, String> thirdPartyIds) {
        super(ctx);

        this.googleAid = googleAid;
        this.libVersion = libVersion;
        this.externalDeviceId = externalDeviceId;
        this.thirdPartyIds = thirdPartyIds;

        // Each list is a separate empty LinkedList, so adding to one never affects another. No
        // getter returns null unless a setter is later called with null.
        this.images = new LinkedList<>();
        this.clicks = new LinkedList<>();
        this.activities = new LinkedList<>();
        this.swipes = new LinkedList<>();
        this.clientParams = new LinkedList<>();
        this.screenNames = new LinkedList<>();
    }

    /**
     * Getters hand back the stored list itself, so getImages().add(...) changes this request
     * directly.
     */
    @Keep
    public List<SingleImageRequest> getImages() {
        return images;
    }

    @Keep
    public List<SingleClickRequest> getClicks() {
        return clicks;
    }

    @Keep
    public List<ActivityRequest> getActivities() {
        return activities;
    }

    @Keep
    public List<SwipeRequest> getSwipes() {
        return swipes;
    }

    @Keep
    public List<ClientParamsRequest> getClientParams() {
        return clientParams;
    }

    @Keep
    public List<ScreenNameRequest> getScreenNames() {
        return screenNames;
    }

    @Keep
    public String getGoogleAid() {
        return googleAid;
    }

    @Keep
    public String getLibVersion() {
        return libVersion;
    }

    @Keep
    public String getExternalDeviceId() {
        return externalDeviceId;
    }

    @Keep
    public Map<ThirdPartyId, String> getThirdPartyIds() {
        return thirdPartyIds;
    }

    /**
     * Setters replace the list object rather than merging into it, so items added earlier through
     * the old list are no longer part of this request.
     */
    @Keep
    public void setImages(List<SingleImageRequest> images) {
        this.images = images;
    }

    @Keep
    public void setClicks(List<SingleClickRequest> clicks) {
        this.clicks = clicks;
    }

    @Keep
    public void setActivities(List<ActivityRequest> activities) {
        this.activities = activities;
    }

    @Keep
    public void setSwipes(List<SwipeRequest> swipes) {
        this.swipes = swipes;
    }

    @Keep
    public void setClientParams(List<ClientParamsRequest> clientParams) {
        this.clientParams = clientParams;
    }

    @Keep
    public void setScreenNames(List<ScreenNameRequest> screenNames) {
        this.screenNames = screenNames;
    }

    @Keep
    public void setGoogleAid(String googleAid) {
        this.googleAid = googleAid;
    }

    @Keep
    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    @Keep
    public void setExternalDeviceId(String externalDeviceId) {
        this.externalDeviceId = externalDeviceId;
    }

    @Keep
    public void setThirdPartyIds(Map<ThirdPartyId, String> thirdPartyIds) {
        this.thirdPartyIds = thirdPartyIds;
    }
}
