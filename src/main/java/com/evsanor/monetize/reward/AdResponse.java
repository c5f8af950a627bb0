package com.evsanor.monetize.reward;

/**
 * Holds one ad response. LoadFinishTask rewrites videoMeta.url and the overlay image fields into
 * local cache paths, and fills in the two html templates.
 */
public final class AdResponse {
    public AdAssets assets;
    public AdVideoMeta videoMeta;
    public AdOverlay overlay;
    /**
     * The validity window in seconds, used to compute the expiry time.
     */
    public long durationSeconds;
    public boolean portrait;
    public int rewardType;
    public int rewardAmount;
    public String adKind;

    public static final class AdAssets {
        public String downloadUrl;
        public String title;
        public String taptapScheme;
        public String packageName;
        public String taptapDownloadUrl;
        public String fileName;
        public String projectId;
        public int[] actions;
    }

    public static final class AdVideoMeta {
        public String url;
        public int width;
        public int height;
        public long durationSeconds;
        public long skipAfterSeconds;
    }

    public static final class AdOverlay {
        public String backgroundImage;
        public String iconImage;
        public String endHtml;
        public String overlayHtml;
    }
}
