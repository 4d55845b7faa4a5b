/*
 * Holds the text, image, rating and media assets of one native ad. A subclass fills them through
 * final setters, and callers read them through getters. Subclasses must implement trackViews,
 * while recordImpression, handleClick and untrackView do nothing unless overridden. The override
 * flags are only stored and returned here, and video position and duration report zero unless a
 * subclass overrides them.
 */
package app.mediation;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

import app.ads.MediaVideoController;
import app.nativeformats.NativeImage;

public abstract class NativeAdMapper {

    private List<NativeImage> images;
    private String headline;
    private String body;
    private String callToAction;
    private String advertiser;
    /**
     * Boxed so that an absent rating stays null instead of reading as 0.0.
     */
    private Double starRating;
    private String store;
    private String price;
    private boolean overrideImpressionRecording;
    private NativeImage icon;
    /**
     * Created with the object and never reassigned, so getExtras always returns a non-null Bundle
     * that callers fill in place.
     */
    private Bundle extras = new Bundle();
    private MediaVideoController videoController;
    /**
     * An untyped reference stored by setMediatedAd and returned unchanged by getMediatedAd.
     */
    private Object mediatedAd;
    private boolean overrideClickHandling;
    private boolean hasVideoContent;
    private float mediaContentAspectRatio;
    private View mediaView;
    private View adChoicesContent;

    public final void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final void setStore(String store) {
        this.store = store;
    }

    public void recordImpression() {
    }

    public void handleClick(View view) {
    }

    /**
     * The only abstract method, so every concrete mapper must implement it. It receives a root
     * view and two maps of views keyed by string.
     */
    public abstract void trackViews(View view, Map<String, View> map, Map<String, View> map2);

    public void untrackView(View view) {
    }

    public final String getHeadline() {
        return this.headline;
    }

    public final List<NativeImage> getImages() {
        // Returns the stored list reference itself, so changes made through it are seen by every
        // later caller.
        return this.images;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getCallToAction() {
        return this.callToAction;
    }

    public final String getAdvertiser() {
        return this.advertiser;
    }

    public final NativeImage getIcon() {
        return this.icon;
    }

    public final String getPrice() {
        return this.price;
    }

    public final Double getStarRating() {
        return this.starRating;
    }

    public final String getStore() {
        return this.store;
    }

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final void setImages(List<NativeImage> images) {
        this.images = images;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setIcon(NativeImage icon) {
        this.icon = icon;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    public final boolean getOverrideImpressionRecording() {
        return this.overrideImpressionRecording;
    }

    /**
     * Unlike most getters, this one and the media getters below are not final, so subclasses may
     * override them.
     */
    public boolean getOverrideClickHandling() {
        return this.overrideClickHandling;
    }

    public final View getAdChoicesContent() {
        return this.adChoicesContent;
    }

    public final MediaVideoController getVideoController() {
        return this.videoController;
    }

    public final Object getMediatedAd() {
        return this.mediatedAd;
    }

    public final void setMediatedAd(Object mediatedAd) {
        this.mediatedAd = mediatedAd;
    }

    public float getMediaContentAspectRatio() {
        return this.mediaContentAspectRatio;
    }

    /**
     * Both current time and duration default to 0.0f, and subclasses with video may override them.
     */
    public float getCurrentTime() {
        return 0.0f;
    }

    public float getDuration() {
        return 0.0f;
    }

    public View getMediaView() {
        return this.mediaView;
    }

    /**
     * hasVideoContent is set separately from videoController, and setting one leaves the other
     * unchanged.
     */
    public final void setHasVideoContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public final void setVideoController(MediaVideoController videoController) {
        this.videoController = videoController;
    }

    public final boolean getHasVideoContent() {
        return this.hasVideoContent;
    }
}
