/*
 * Shows a full-screen dialog that plays a rewarded video ad under an HTML overlay. It reports
 * view, click and close events, and starts a download or app launch when the overlay asks for one.
 * onCreate builds the views, loads the overlay into the supplied web view and creates the player.
 * The surface or texture callback then configures and prepares the player, and onPrepared seeks to
 * watchTime and starts playback. A countdown timer then drives onTick, which updates the remaining
 * time and reveals the close button. playState, watchTime and noticeShowing are shared by the
 * playback, lifecycle and close-notice paths, so playback resumes at the saved position after a
 * surface is recreated.
 */
package com.evsanor.monetize.reward;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsanor.monetize.MonetizeConstants;
import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.HttpClient;
import com.evsanor.monetize.common.TaskExecutor;
import com.evsanor.monetize.common.notch.NotchHelper;
import com.evsanor.monetize.common.device.Utils;
import com.evsanor.monetize.common.apkdownload.ApkInstallHelper;
import com.evsanor.monetize.common.apkdownload.ApkDownloadManager;
import com.evsanor.monetize.common.permission.PermissionHelper;
import com.evsanor.monetize.common.widget.AlertDialogHelper;
import com.evsanor.monetize.common.widget.JavaScriptBridgeWebView;
import com.evsanor.monetize.common.widget.LifecycleView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every callback it relies on itself, so the player, surfaces, timer, permission helper
 * and lifecycle view all call back into this one instance.
 */
public final class RewardedVideoDialog
        extends Dialog
        implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        SurfaceHolder.Callback,
        TextureView.SurfaceTextureListener,
        View.OnClickListener,
        CountdownTimer.TickListener,
        PermissionHelper.PermissionCallback,
        LifecycleView.LifecycleListener {

    /**
     * Values held in playState: NONE before preparation or after a surface is destroyed, PLAYING
     * while the player runs, PAUSED once prepared or paused, and PLAYBACK_COMPLETED, which no
     * later callback in this class overwrites.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYBACK_COMPLETED = 3;

    private AudioManager audioManager;
    /**
     * Created in onCreate, released and nulled when a surface is destroyed, and recreated by the
     * next surface callback, so it can be null between those events.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Drives onTick on the main looper; it is stopped by clearing its running flag rather than
     * through a method.
     */
    private CountdownTimer progressTimer;
    private SurfaceHolder surfaceHolder;

    private RewardedVideoListener listener;
    private RelativeLayout rootLayout;
    private LifecycleView lifecycleView;
    private FrameLayout videoContainer;
    private FrameLayout landingPageContainer;
    private TextView remainTimeText;
    private ImageView muteButton;
    private ImageView closeButton;
    private SurfaceView surfaceView;
    /**
     * Only one of surfaceView and textureView is created, chosen by useTextureView.
     */
    private TextureView textureView;
    /**
     * Wraps the texture-view SurfaceTexture for the player and is released when that texture is
     * destroyed.
     */
    private Surface videoSurface;

    /**
     * Starts true, is flipped by the mute button, and is reapplied through setMuted whenever a new
     * player is created.
     */
    private boolean muted;
    /**
     * True while the close notice is open; it keeps lifecycle and prepare callbacks from
     * restarting playback behind the notice.
     */
    private boolean noticeShowing;
    /**
     * When false, back and close dismiss at once without the skip-time check.
     */
    private boolean rewardedKind;
    private boolean useTextureView;
    private int playState;

    private JavaScriptBridgeWebView webView;
    /**
     * Playback position in milliseconds, sampled on each tick and when a surface is destroyed; it
     * is the seek target on the next prepare and is sent in click and close extras.
     */
    int watchTime;

    /**
     * Identifiers added to every tracking request and passed to each download start.
     */
    String appId;
    String advertisingId;
    String oaid;
    String deviceId;
    int slotId;
    /**
     * Optional reward details sent only in the close report; null strings are left out of it.
     */
    private String rewardUserId;
    private String rewardName;
    private int rewardAmount;
    private String rewardExtra;
    AdResponse ad;

    /**
     * Only stores its arguments; no views, timer or player exist until onCreate runs.
     */
    public RewardedVideoDialog(Context context,
                        String appId,
                        String advertisingId,
                        String oaid,
                        String deviceId,
                        int slotId,
                        String rewardUserId,
                        String rewardName,
                        int rewardAmount,
                        String rewardExtra,
                        AdResponse ad,
                        boolean useTextureView,
                        boolean rewardedKind,
                        JavaScriptBridgeWebView webView,
                        RewardedVideoListener listener) {
        super(context);

        this.muted = true;
        this.noticeShowing = false;
        this.playState = STATE_NONE;
        this.watchTime = 0;
        this.appId = appId;
        this.advertisingId = advertisingId;
        this.oaid = oaid;
        this.deviceId = deviceId;
        this.slotId = slotId;
        this.rewardUserId = rewardUserId;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        this.rewardExtra = rewardExtra;
        this.ad = ad;
        this.useTextureView = useTextureView;
        this.rewardedKind = rewardedKind;
        this.webView = webView;
        this.listener = listener;
    }

    /**
     * Carries out one conversion action code from the ad assets; an unrecognised code does
     * nothing. Download paths need write-storage permission. When it is missing, the request goes
     * to PermissionHelper, and onGranted later re-runs an action chosen the same way the overlay
     * click chooses it.
     */
    private void performAction(int action) {
        // Downloads the game package named fileName plus .apk, passing reward amount and type as
        // strings to the download manager.
        if (action == MonetizeConstants.CONVERSION_ACTION_DIRECT_DOWNLOAD_GAME) {
            if (PermissionHelper.isGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDownloadingToast();
                ApkDownloadManager.INSTANCE.startDownload(ad.assets.title, ad.assets.fileName + ".apk", ad.assets.downloadUrl, appId, advertisingId, oaid, deviceId, String.valueOf(ad.rewardAmount), String.valueOf(ad.rewardType));
            } else {
                PermissionHelper.request(getContext(), this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (action == MonetizeConstants.CONVERSION_ACTION_DOWNLOAD_OR_INVOKE_TAPTAP) {
            // When the fixed store package is installed, its scheme URL is opened and a download
            // event is recorded here. Otherwise that store's own package is downloaded under a
            // name built from the project id.
            if (Utils.isAppInstalled(getContext(), "com.taptap")) {
                showDownloadingToast();
                Utils.openUrl(getContext(), ad.assets.taptapScheme);

                RequestParams.trackDownload(getContext(), appId, advertisingId, oaid, deviceId, ad.rewardAmount, ad.rewardType);
            } else {
                if (PermissionHelper.isGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDownloadingToast();
                    ApkDownloadManager.INSTANCE.startDownload("TapTap", "TapTap_" + ad.assets.projectId + ".apk", ad.assets.taptapDownloadUrl, appId, advertisingId, oaid, deviceId, String.valueOf(ad.rewardAmount), String.valueOf(ad.rewardType));
                } else {
                    PermissionHelper.request(getContext(), this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        } else if (action == MonetizeConstants.CONVERSION_ACTION_INVOKE_MARKET) {
            // Opens the target app by package name; this path checks no storage permission.
            showDownloadingToast();
            ApkInstallHelper.openApp(getContext(), ad.assets.packageName);
        } else if (action == MonetizeConstants.CONVERSION_ACTION_INVOKE_EXPLORER_DOWNLOAD_TAPTAP) {

            // Both explorer actions only hand a URL to Utils.openUrl, with no permission check and
            // no toast.
            Utils.openUrl(getContext(), ad.assets.taptapDownloadUrl);
        } else if (action == MonetizeConstants.CONVERSION_ACTION_INVOKE_EXPLORER_DOWNLOAD_GAME) {
            Utils.openUrl(getContext(), ad.assets.downloadUrl);
        }
    }

    /**
     * Applies the flag to the player, audio focus and icon. True requests music focus, sets full
     * volume and shows the mute_off drawable; false sets zero volume, abandons focus and shows
     * mute_on. It needs mediaPlayer and muteButton to exist, and is reached only from onCreate
     * after both are made, from clicks, and from the surface callbacks.
     */
    private void setMuted(boolean muted) {
        if (muted) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mediaPlayer.setVolume(1f, 1f);
            muteButton.setImageResource(Utils.getDrawableId(getContext(), "evsanor_monetize_mute_off"));
        } else {
            mediaPlayer.setVolume(0f, 0f);
            audioManager.abandonAudioFocus(this);
            muteButton.setImageResource(Utils.getDrawableId(getContext(), "evsanor_monetize_mute_on"));
        }
    }

    /**
     * Acts only while PLAYING, so repeated calls from the lifecycle, notice and surface paths do
     * nothing after the first.
     */
    private void pausePlayback() {
        try {
            if (playState == STATE_PLAYING) {
                mediaPlayer.pause();
                progressTimer.running = false;
                playState = STATE_PAUSED;
            }
        } catch (Exception e) {
            Logger.error("Pause video error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Acts only while PAUSED, which onPrepared sets first, so a resume that arrives before the
     * player is prepared does nothing.
     */
    private void resumePlayback() {
        try {
            if (playState == STATE_PAUSED) {
                mediaPlayer.start();
                progressTimer.start();
                playState = STATE_PLAYING;
            }
        } catch (Exception e) {
            Logger.error("Resume video error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Dismisses at once after completion or for a non-rewarded ad. For a rewarded ad it opens the
     * close notice only after the skip threshold, and otherwise ignores the press. Example:
     * skipAfterSeconds 5 gives 5000 ms, so a press at 4800 ms does nothing and one at 5100 ms
     * shows the notice.
     */
    private void handleBackPressed() {
        try {
            if (playState == STATE_PLAYBACK_COMPLETED || !rewardedKind) {
                dismiss();
            } else if (watchTime > ad.videoMeta.skipAfterSeconds * 1000L) {
                showCloseNotice();
            }
        } catch (Exception e) {
            Logger.error("Handle back action error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Pauses and raises noticeShowing before showing the alert, so onShown and onPrepared leave
     * the video paused while it is open. The resume button restarts playback and clears the flag;
     * the close button dismisses with the reward reported as not complete.
     */
    private void showCloseNotice() {
        try {
            pausePlayback();
            noticeShowing = true;
            AlertDialogHelper.show(getContext(), getContext().getString(Utils.getStringId(getContext(), "evsanor_monetize_notice")), getContext().getString(Utils.getStringId(getContext(), "evsanor_monetize_lose_reward")), getContext().getString(Utils.getStringId(getContext(), "evsanor_monetize_resume")), getContext().getString(Utils.getStringId(getContext(), "evsanor_monetize_close")), new AlertDialogHelper.AlertCallback() {
                @Override
                public void onPositive() {
                    resumePlayback();
                    noticeShowing = false;
                }

                @Override
                public void onNegative() {
                    dismiss();
                }
            });

        } catch (Exception e) {
            Logger.error("Show close notice dialog error " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void showDownloadingToast() {
        Toast.makeText(getContext(), getContext().getString(Utils.getStringId(getContext(), "evsanor_monetize_downloading")), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when the lifecycle view is shown again; playback resumes unless the close notice is
     * holding it paused.
     */
    @Override
    public void onShown() {
        if (!noticeShowing) {
            resumePlayback();
        }
    }

    /**
     * Re-runs the click action once storage permission is granted. It picks actions[0] when the
     * fixed store package is absent and actions[1] when it is present, matching the overlay click
     * path. Any result without that permission is reported to the listener as a message.
     */
    @Override
    public void onGranted(List<String> grantedPermissions) {
        if (grantedPermissions != null && grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!Utils.isAppInstalled(getContext(), "com.taptap")) {
                performAction(ad.assets.actions[0]);
            } else {
                performAction(ad.assets.actions[1]);
            }
        } else {
            listener.onMessage("Insufficient permissions.");
        }
    }

    /**
     * Pauses when the lifecycle view is paused, except while the notice already holds playback
     * paused.
     */
    @Override
    public void onPaused() {
        if (!noticeShowing) {
            pausePlayback();
        }
    }

    /**
     * For a denied storage permission, shows an alert whose positive button opens this app's
     * details page in system settings; other denials go to the listener as a message.
     */
    @Override
    public void onDenied(List<String> deniedPermissions) {
        if (deniedPermissions != null && deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                AlertDialogHelper.show(getContext(), getContext().getString(Utils.getStringId(getContext(), "evsanor_monetize_notice")), getContext().getString(Utils.getStringId(getContext(), "evsanor_monetize_need_sdcard_permission")), getContext().getString(Utils.getStringId(getContext(), "evsanor_monetize_setting")), getContext().getString(Utils.getStringId(getContext(), "evsanor_monetize_close")), new AlertDialogHelper.AlertCallback() {
                    @Override
                    public void onPositive() {
                        try {
                            Context context = getContext().getApplicationContext();
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");

                            intent.setData(Uri.parse("package:" + Utils.getPackageName(context.getApplicationContext())));

                            PackageManager packageManager = context.getApplicationContext().getPackageManager();
                            // Starts the settings intent only when some activity resolves it.
                            // FLAG_ACTIVITY_NEW_TASK is required because it is started from the
                            // application context rather than an activity.
                            List resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            boolean isIntentSafe = resolveInfos.size() > 0;
                            if (isIntentSafe) {
                                context.getApplicationContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        } catch (Exception e) {
                            Logger.error("Launch setting error " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegative() {

                    }
                });

            } catch (Exception e) {
                Logger.error("Show close notice dialog error " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            listener.onMessage("Insufficient permissions.");
        }
    }

    /**
     * Called when the lifecycle view is destroyed; the dialog is dismissed so the close report and
     * cleanup run.
     */
    @Override
    public void onDestroyed() {
        dismiss();
    }

    /**
     * On each tick, samples the player position and shows the close button once past the skip
     * threshold. It then shows the remaining whole seconds. Example: durationSeconds 30 and
     * watchTime 12500 give 30 - 12 = 18. Once the elapsed whole seconds exceed durationSeconds,
     * the count is hidden and the timer stops.
     */
    @Override
    public void onTick() {
        watchTime = mediaPlayer.getCurrentPosition();

        if (watchTime > ad.videoMeta.skipAfterSeconds * 1000L) {
            closeButton.setVisibility(View.VISIBLE);
        }

        String remainTimeFormat = getContext().getString(Utils.getStringId(getContext(), "evsanor_monetize_remain"));
        if (ad.videoMeta.durationSeconds - (watchTime / 1000) < 0) {
            remainTimeText.setVisibility(View.INVISIBLE);
            progressTimer.running = false;
            return;
        }
        remainTimeText.setText(String.format(remainTimeFormat, (ad.videoMeta.durationSeconds - (watchTime / 1000))));
    }

    /**
     * Tells the listener whether playback completed, stops the timer, drops audio focus, tears
     * down the web view and posts a close event. These steps share one try, so a failure skips the
     * rest of them. The base Dialog dismissal is still handed to TaskExecutor.runOnMain
     * afterwards.
     */
    @Override
    public void dismiss() {
        try {
            listener.onDismissed(playState == STATE_PLAYBACK_COMPLETED);

            if (progressTimer != null) {
                progressTimer.running = false;
            }
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }

            // The web view is detached from its container before destroy and the field is nulled,
            // so a later dismiss call skips this block.
            if (webView != null) {
                webView.removeCallbacks(null);
                //remove all associated views
                webView.removeAllViews();
                landingPageContainer.removeView(webView);
                //remove tag
                webView.setTag(null);
                //clear navigation history
                webView.clearHistory();
                //finally destroy the webview
                webView.destroy();
                webView = null;
            }

            JSONObject extra = new JSONObject();
            try {
                extra.put("watchTime", watchTime);
            } catch (Exception e) {
                Logger.error("Illegal click action " + e.getMessage());
                e.printStackTrace();
            }
            // rewardComplete is true only when playback reached the end; watchTime goes inside
            // extra.
            JSONObject params = RequestParams.buildCommonParams(getContext(), advertisingId, oaid, deviceId);
            try {
                params.put("appId", appId);
                params.put("sales", ad.rewardAmount);
                params.put("slotId", slotId);
                params.put("rewardComplete", playState == STATE_PLAYBACK_COMPLETED);
                params.put("extra", extra);
                if (rewardUserId != null) {
                    params.put("rewardUserId", rewardUserId);
                }
                if (rewardName != null) {
                    params.put("rewardName", rewardName);
                }
                params.put("rewardAmount", rewardAmount);
                if (rewardExtra != null) {
                    params.put("rewardExtra", rewardExtra);
                }
            } catch (JSONException e) {
                Logger.error("Put appid parameters failed + " + e.getMessage());
                e.printStackTrace();
            }
            HttpClient.postQuietly("https://track.example/api/v4/track/close/game/rewarded", params.toString());
        } catch (Exception e) {
            Logger.error("Dismiss rewarded video dialog error " + e.getMessage());
            e.printStackTrace();
        }

        // Routes the base Dialog dismissal through TaskExecutor.runOnMain rather than calling it
        // directly from whichever callback reached dismiss.
        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {

                RewardedVideoDialog.super.dismiss();
            }
        });

    }

    /**
     * Silences on loss, drops to 30% volume on a duckable loss and restores full volume on gain.
     * It is ignored while no player exists between surfaces.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mediaPlayer == null) {
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            mediaPlayer.setVolume(0f, 0f);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            mediaPlayer.setVolume(0.3f, 0.3f);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mediaPlayer.setVolume(1f, 1f);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * View ids are resolved from resource names at runtime, so the comparisons depend on the
     * layout using mute_iv and close_ib.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        try {
            if (id == Utils.getViewId(getContext(), "mute_iv")) {
                muted = !muted;
                setMuted(muted);
            } else if (id == Utils.getViewId(getContext(), "close_ib")) {
                handleBackPressed();
            }
        } catch (Exception e) {
            Logger.error("Handle user action error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Marks completion, so the next back or close dismisses and the close report marks the reward
     * complete. It hides the mute and countdown controls and swaps the overlay for the end-card
     * HTML in the same web view.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            progressTimer.running = false;
            playState = STATE_PLAYBACK_COMPLETED;

            muteButton.setVisibility(View.GONE);
            remainTimeText.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL("file:///", ad.overlay.endHtml, "text/html",
                    "UTF-8", null);
        } catch (Exception e) {
            Logger.error("Complete rewarded video error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Notifies the listener and posts a view event, then sets up the window, views, video surface,
     * overlay web view and player, in that order. Any failure is logged and the dialog is
     * dismissed, which also sends the close report.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            listener.onShown();

            JSONObject params = RequestParams.buildCommonParams(getContext(), advertisingId, oaid, deviceId);
            try {
                params.put("appId", appId);
                params.put("sales", ad.rewardAmount);
                params.put("slotId", slotId);
            } catch (JSONException e) {
                Logger.error("Put appid parameters failed + " + e.getMessage());
                e.printStackTrace();
            }
            HttpClient.postQuietly("https://track.example/api/v4/track/view/game/rewarded", params.toString());
            //create and init gui
            Window window = getWindow();
            // requestFeature must come before setContentView, so these window flags are set before
            // the layout is inflated.
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }

            LayoutInflater inflater = getLayoutInflater();
            View rootView = inflater.inflate(Utils.getLayoutId(getContext(), "evsanor_monetize_rewardedvideo"), null);
            setContentView(rootView);

            // Size, transparent background and zero dim are applied after setContentView so the
            // full-screen window shows the layout without a dimmed backdrop.
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.dimAmount = 0f;
                window.setAttributes(layoutParams);
            }

            rootLayout = findViewById(Utils.getViewId(getContext(), "root_rl"));
            lifecycleView = findViewById(Utils.getViewId(getContext(), "lifecycle_lv"));
            videoContainer = findViewById(Utils.getViewId(getContext(), "video_container_fl"));
            landingPageContainer = findViewById(Utils.getViewId(getContext(), "landing_page_container_fl"));
            remainTimeText = findViewById(Utils.getViewId(getContext(), "remain_tv"));
            muteButton = findViewById(Utils.getViewId(getContext(), "mute_iv"));
            closeButton = findViewById(Utils.getViewId(getContext(), "close_ib"));
            // The texture path gets its player through onSurfaceTextureAvailable and the surface
            // path through surfaceCreated; both are registered at the end of onCreate.
            if (useTextureView) {
                textureView = new TextureView(getContext());
                videoContainer.addView(textureView);
                // scale the texture view just above 1
                textureView.setScaleX(1.00001f);
            } else {
                surfaceView = new SurfaceView(getContext());
                videoContainer.addView(surfaceView);
                surfaceHolder = surfaceView.getHolder();
                surfaceHolder.setFormat(PixelFormat.RGBA_8888);
            }
            // Added after the video view so the close button is drawn above it.
            closeButton.bringToFront();

            //setup dialog
            setCancelable(false);
            // Cancel and outside touches are disabled, so the dialog closes only through
            // onBackPressed, the close button, the notice or the lifecycle view.
            setCanceledOnTouchOutside(false);

            //bind event
            muteButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);

            //lifecycle change listen
            lifecycleView.setLifecycleListener(this);

            // Fits the video inside the screen while keeping its aspect ratio, using integer
            // division. Example: a 1080x1920 screen and 1280x720 video give 1920*1280/720 = 3413,
            // which 1080 does not exceed, so width is 1080 and height 1080*720/1280 = 607. A zero
            // video dimension throws here and reaches the catch, which dismisses.
            int height = Utils.getScreenHeight(getContext());
            int width = Utils.getScreenWidth(getContext());

            //set layout
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (useTextureView ? textureView.getLayoutParams() : surfaceView.getLayoutParams());
            if (width > height * ad.videoMeta.width / ad.videoMeta.height) {
                layoutParams.height = height;
                layoutParams.width = height * ad.videoMeta.width / ad.videoMeta.height;
            } else {
                layoutParams.width = width;
                layoutParams.height = width * ad.videoMeta.height / ad.videoMeta.width;
            }
            layoutParams.gravity = Gravity.CENTER;
            if (useTextureView) {
                textureView.setLayoutParams(layoutParams);
            } else {
                surfaceView.setLayoutParams(layoutParams);
            }

            //setting web view
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    try {
                        WebView childWeb = new WebView(view.getContext());
                        childWeb.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                try {
                                    // Only URLs with this scheme prefix are treated as install
                                    // clicks; every other URL is opened with ACTION_VIEW.
                                    if (url.contains("evsanor://monetize/install")) {
                                        JSONObject extra = new JSONObject();
                                        try {
                                            Uri uri = Uri.parse(url);
                                            // The extra parameter holds URL-safe Base64 JSON. '-'
                                            // and '_' are mapped back to '+' and '/', and '='
                                            // padding is restored to a multiple of four. For a
                                            // length of 10, mod is 2 and "====".substring(2)
                                            // appends two. If decoding or parsing fails, the empty
                                            // extra object is sent without watchTime.
                                            String ext = uri.getQueryParameter("extra");
                                            if (ext != null) {
                                                ext = ext.replace("-", "+").replace("_", "/");
                                                int mod = ext.length() % 4;
                                                if (mod > 0) {
                                                    ext = ext + "====".substring(mod);
                                                }

                                                byte[] bytes = ext.getBytes();
                                                String extDecoded = new String(Base64.decode(bytes, Base64.DEFAULT));
                                                extra = new JSONObject(extDecoded);
                                            }
                                            extra.put("watchTime", watchTime);
                                        } catch (Exception e) {
                                            Logger.error("Illegal click action " + e.getMessage());
                                            e.printStackTrace();
                                        }

                                        JSONObject clickParams = RequestParams.buildCommonParams(getContext(), advertisingId, oaid, deviceId);
                                        try {
                                            clickParams.put("appId", appId);
                                            clickParams.put("sales", ad.rewardAmount);
                                            clickParams.put("slotId", slotId);
                                            clickParams.put("extra", extra);
                                        } catch (JSONException e) {
                                            Logger.error("Put appid parameters failed + " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                        HttpClient.postQuietly("https://track.example/api/v4/track/click/game/rewarded", clickParams.toString());

                                        // An installed target app is launched and a download event
                                        // is recorded. Otherwise the action is chosen by whether
                                        // the fixed store package is installed, as in onGranted.
                                        if (Utils.isAppInstalled(getContext(), ad.assets.packageName)) {
                                            getContext().startActivity(getContext().getPackageManager().getLaunchIntentForPackage(ad.assets.packageName));

                                            RequestParams.trackDownload(getContext(), appId, advertisingId, oaid, deviceId, ad.rewardAmount, ad.rewardType);
                                        } else {

                                            if (!Utils.isAppInstalled(getContext(), "com.taptap")) {
                                                performAction(ad.assets.actions[0]);
                                            } else {
                                                performAction(ad.assets.actions[1]);
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        getContext().startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    Logger.error("Handle download action error " + e.getMessage());
                                    e.printStackTrace();
                                }
                                // Returning true stops the child view from loading the URL itself.
                                return true;
                            }
                        });
                        // Passing the child through the WebViewTransport and sending the message
                        // completes the new-window request.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(childWeb);
                        resultMsg.sendToTarget();
                    } catch (Exception e) {
                        Logger.error("Handle landing page action error " + e.getMessage());
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    // Full-screen custom views are refused by reporting them hidden immediately.
                    callback.onCustomViewHidden();
                }

                @Override
                public void onHideCustomView() {

                }
            };
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setWebChromeClient(webChromeClient);
            webView.loadDataWithBaseURL("file:///", ad.overlay.overlayHtml, "text/html",
                    "UTF-8", null);
            landingPageContainer.addView(webView);

            // In portrait on a notched screen, the root is padded down by the notch height.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (NotchHelper.getInstance().hasNotch(getWindow())) {
                    rootLayout.setPadding(0, NotchHelper.getInstance().getNotchHeight(getWindow()), 0, 0);
                }
            }

            //create player
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // The timer's handler is bound to the main looper, so onTick updates views on the UI
            // thread.
            progressTimer = new CountdownTimer(new Handler(Looper.getMainLooper()), this);
            mediaPlayer = new MediaPlayer();
            // Playback setup waits for the surface to exist; the callback resets this player and
            // configures it there.
            if (useTextureView) {
                textureView.setSurfaceTextureListener(this);
            } else {
                surfaceHolder.addCallback(this);
            }

            // Applies the initial muted flag to the new player, audio focus and icon.
            setMuted(muted);

        } catch (Exception e) {
            Logger.error("Create rewarded video dialog error " + e.getMessage());
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * Moves to PAUSED unless already completed, so resumePlayback can start the player. It then
     * seeks to watchTime, which is 0 on the first prepare, and starts, unless the close notice is
     * open; in that case the notice's resume button starts it later.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            if (playState != STATE_PLAYBACK_COMPLETED) {
                playState = STATE_PAUSED;
            }
            Logger.debug("video onPrepared seek to " + watchTime);
            if (!noticeShowing) {
                mediaPlayer.seekTo(watchTime);
                resumePlayback();
            }
        } catch (Exception e) {
            Logger.error("Play rewarded video error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs for the first texture and for each recreation. It creates a player if the last one was
     * released, then resets it and points it at the ad URL on a new Surface. prepareAsync then
     * hands control to onPrepared.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                setMuted(muted);
            }
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(ad.videoMeta.url);
            mediaPlayer.setLooping(false);
            videoSurface = new Surface(surface);
            mediaPlayer.setSurface(videoSurface);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error("Handle media player error" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Saves the position before stopping and releasing the player, so the next texture resumes
     * there. Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            pausePlayback();
            watchTime = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            if (playState != STATE_PLAYBACK_COMPLETED) {
                playState = STATE_NONE;
            }
            mediaPlayer.release();
            mediaPlayer = null;
            videoSurface.release();
        } catch (Exception e) {
            Logger.error("Destroy surface texture error " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Same setup as the texture path, but renders through the SurfaceView's holder instead of a
     * wrapped Surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                setMuted(muted);
            }
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(ad.videoMeta.url);
            mediaPlayer.setLooping(false);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error("Handle media player error" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Saves the position and releases the player so a recreated surface can resume from watchTime;
     * a completed state is kept.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            pausePlayback();
            watchTime = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            if (playState != STATE_PLAYBACK_COMPLETED) {
                playState = STATE_NONE;
            }
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            Logger.error("Destroy surface texture error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Callbacks to the host: onShown at creation, onMessage for permission failures, and
     * onDismissed with whether playback completed.
     */
    public interface RewardedVideoListener {
        void onShown();
        void onMessage(String msg);
        void onDismissed(boolean completed);
    }
}
