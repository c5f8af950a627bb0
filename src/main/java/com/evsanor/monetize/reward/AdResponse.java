package com.evsanor.monetize.reward;

/**
 * Holds one ad response. LoadFinishTask rewrites videoMeta.url and the overlay image fields into
 * local cache paths, and fills in the html/css templates.
 */
public final class AdResponse {
    public AdAssets assets;
    public AdVideoMeta videoMeta;
    public AdOverlay overlay;
    /**
     * The validity window in seconds, used to compute the expiry time.
     */
    public long durationSeconds;
    public boolean skippable;
    public int rewardType;
    public int rewardAmount;
    public String adKind;

    public static final class AdAssets {
        public String title;
        public String subtitle;
        public String actionText;
        public String iconUrl;
        public String bannerUrl;
        public String backgroundUrl;
        public String endCardUrl;
        public int[] trackingIds;
    }

    public static final class AdVideoMeta {
        public String url;
        public int width;
        public int height;
        public long duration;
        public long delay;
    }

    public static final class AdOverlay {
        public String backgroundImage;
        public String iconImage;
        public String html;
        public String css;
    }
}
