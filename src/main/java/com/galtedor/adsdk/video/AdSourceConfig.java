/*
 * Plain mutable holder for an ad creative's text, link, image and size values, built on
 * BaseAdInfo, which takes the Context. Each getter returns exactly what its setter stored, with no
 * validation and no defaults beyond Java's null and zero.
 */
package com.galtedor.adsdk.video;

import android.content.Context;

public class AdSourceConfig extends BaseAdInfo {
    private String adId;
    private String desc;
    private String landingPage;
    private String imageUrl;
    private String ctaText;
    /**
     * Width and height stay 0 until set, and no unit or range is enforced here.
     */
    private int width;
    private int height;

    /**
     * The context goes only to the BaseAdInfo constructor; this class keeps no reference of its
     * own.
     */
    public AdSourceConfig(Context context) {
        super(context);
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
