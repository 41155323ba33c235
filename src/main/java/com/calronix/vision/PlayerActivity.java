/*
 * Plays live channels and video on demand as HLS streams with ExoPlayer, with a remote-control UI
 * of popups, key handling and overlays. startPlay is the hub. It reads the intent to choose live
 * or VOD, builds a stream URL from the channel list and the resolution held in VisionApplication,
 * and passes it to initializePlayer, which builds a SimpleExoPlayer when none exists and prepares
 * it. VisionApplication statics hold the shared state: the channel list, CURRENT_CHANNEL_POSITION
 * and currentUserSelectResolution. Popups, key presses, bandwidth samples, player errors and
 * dialogs all change that state and then call startPlay again. Timed runnables repeat the auth
 * call every minute, nudge stalled playback every second, and offer an exit after long idle.
 */
package com.calronix.vision;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.calronix.vision.customview.HdToast;
import com.calronix.vision.json.JsonManager;
import com.calronix.vision.net.AsyncResponse;
import com.calronix.vision.net.DownloadBinaryToInternal;
import com.calronix.vision.net.GetChannelInfos;
import com.calronix.vision.net.GetLiveMetaInfo;
import com.calronix.vision.net.HttpManager;
import com.calronix.vision.net.LiveChannelsChbKorea;
import com.calronix.vision.net.MakePlaybackUrl;
import com.calronix.vision.net.RegisterChbKorea;
import com.calronix.vision.net.SetMaintainAuth;
import com.calronix.vision.utils.DisplayUtils;
import com.calronix.vision.utils.RemoteController;
import com.calronix.vision.vos.ChannelInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity that plays media using {@link SimpleExoPlayer}.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, VideoRendererEventListener {

    /**
     * Read only in initializePlayer, and only when that call builds a new player. The value is
     * parsed with UUID.fromString, so a malformed string throws IllegalArgumentException there.
     * When the extra is absent, no DRM session manager is built.
     */
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    /**
     * License server URL handed to HttpMediaDrmCallback by buildDrmSessionManager. It is read only
     * when DRM_SCHEME_UUID_EXTRA is present.
     */
    public static final String DRM_LICENSE_URL = "drm_license_url";
    /**
     * String array read as key, value, key, value. initializePlayer turns it into the header map
     * sent with each license request.
     */
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    /**
     * When extension renderers are enabled, true selects EXTENSION_RENDERER_MODE_PREFER and false
     * selects EXTENSION_RENDERER_MODE_ON.
     */
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    /**
     * Action set on the intents that relaunch this activity, from the type button and from the
     * relay-watch dialog.
     */
    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String EXTENSION_EXTRA = "extension";

    public static final String ACTION_VIEW_LIST =
            "com.google.android.exoplayer.demo.action.VIEW_LIST";
    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";

    /**
     * One cookie store per process, shared by every PlayerActivity instance. onCreate installs it
     * as the default CookieHandler, so HTTP requests made through java.net share its cookies.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * The same meter is passed to the media data source factory and to the adaptive video track
     * selection, so one set of samples drives both quality choice and the listener below. Its
     * Handler is built while the activity is constructed, on the main thread. Sample callbacks are
     * delivered there, which lets the listener update views directly.
     */
    private final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }, new BandwidthMeter.EventListener() {
        // Shows the measured speed and, for live playback, lowers the shared resolution when the
        // buffer is running dry. Each downgrade restarts the stream at the new level through
        // startPlay.
        @Override
        public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
            // player is null between releasePlayer and the next initializePlayer. Samples that
            // arrive in that gap are ignored.
            if (player != null) {
                // While the player is buffering, 0.0 Mbps is shown instead of the last estimate.
                if (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                    speedMeterText.setText(String.format("0.0 Mbps"));
                } else {
                    // bitrate is in bits per second. For example, 3,200,000 becomes 3.2 and is
                    // shown as "3.2 Mbps".
                    double bitToMega = bitrate / 1000000.00;
                    speedMeterText.setText(String.format("%.1f Mbps", bitToMega));
                }
                // Automatic downgrade runs only for live streams, and only when the current choice
                // is not already ZM, the lowest level the ordinal tests below admit.
                if (!isVod && VisionApplication.currentUserSelectResolution != VisionApplication.UserSelectResolution.ZM) {
                    // The meter reports -1 while it has no estimate yet, so no decision is made on
                    // that value.
                    if (bitrate != -1) {
                        // Acts only when playback is not READY and at most 10000 ms of media is
                        // buffered ahead. A slow sample during healthy playback therefore changes
                        // nothing.
                        if (player.getPlaybackState() != ExoPlayer.STATE_READY && (player.getBufferedPosition() - player.getCurrentPosition()) <= 10000) {
                            // Bands, each applied only if the current level is higher than the
                            // target. Under 1.5 Mbps goes to ZM, 1.5 to 2.5 Mbps goes to SD, and
                            // 2.5 to 4.5 Mbps goes to HD. For example, at FHD a sample of
                            // 2,000,000 matches the second band, so the level becomes SD. Samples
                            // of 4.5 Mbps or more never downgrade.
                            if (bitrate < 1500000 && bitrate > 0 && VisionApplication.currentUserSelectResolution.ordinal() > VisionApplication.UserSelectResolution.ZM.ordinal()) {
                                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.ZM;
                                String comment;
                                if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
                                    comment = "네트웍 속도가 느려, 모바일 화질로 전환합니다.";
                                } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
                                    comment = "インターネットの速度が十分でない為、モバイル画質に切り替えます。";
                                } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
                                    comment = "因 网络原因 转换 到 普通画质";
                                } else {
                                    comment = "The network speed is slow, so it switches to mobile quality.";
                                }
                                // Uses resolutionToast, not hdToast. startPlay runs
                                // initializePlayer, which cancels hdToast and belowToast through
                                // initToasts, so this message survives the restart it announces.
                                resolutionToast.setToast(comment);
                                // Rebuilds the player at the lowered level. The next sample
                                // compares against the new level, so each band fires at most once
                                // per downgrade.
                                startPlay();
                            } else if (bitrate < 2500000 && bitrate >= 1500000 && VisionApplication.currentUserSelectResolution.ordinal() > VisionApplication.UserSelectResolution.SD.ordinal()) {
                                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.SD;
                                String comment;
                                if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
                                    comment = "네트웍 속도가 느려, SD 화질로 전환합니다.";
                                } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
                                    comment = "インターネットの速度が十分でない為、SD画質に切り替えます。";
                                } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
                                    comment = "因 网络原因 转换 到 标清画质";
                                } else {
                                    comment = "The network speed is slow, so it switches to SD quality.";
                                }
                                resolutionToast.setToast(comment);
                                startPlay();
                            } else if (bitrate < 4500000 && bitrate >= 2500000 && VisionApplication.currentUserSelectResolution.ordinal() > VisionApplication.UserSelectResolution.HD.ordinal()) {
                                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.HD;
                                String comment;
                                if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
                                    comment = "네트웍 속도가 느려, HD 화질로 전환합니다.";
                                } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
                                    comment = "インターネットの速度が十分でない為、HD画質に切り替えます。";
                                } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
                                    comment = "因 网络原因 转换 到 高清画质";
                                } else {
                                    comment = "The network speed is slow, so it switches to HD quality.";
                                }
                                resolutionToast.setToast(comment);
                                startPlay();
                            }
                        }
                    }
                }
            }
        }
    });

    /**
     * Built once in onCreate with the bandwidth meter attached, and reused for every
     * HlsMediaSource, so all segment downloads feed the meter.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Null whenever no player exists. releasePlayer sets it to null, and most callbacks check it
     * before use.
     */
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Created together with each new player and set to null by releasePlayer.
     */
    private TrackSelectionHelper trackSelectionHelper;
    private EventLogger eventLogger;
    private SimpleExoPlayerView simpleExoPlayerView;
    private LinearLayout controllerContainer;
    private LinearLayout containerVodResolution;
    private ImageView typeButton;
    private ImageView resolutionSelectBtn;
    private ImageView resolutionVodSelectBtn;
    private TextView langText;
    private TextView whichServerText;
    private Toast belowToast;
    private TextView channelNumText;
    private TextView programNameTxt;
    private TextView programVodNameTxt;
    private TextView channelInputText;
    private ImageView channelIconButton;
    private TextView speedMeterText;
    private PopupWindow languagePopupWindow;
    private PopupWindow resolutionPopupWindow;
    private PopupWindow resolutionVodPopupWindow;
    private PopupWindow channelPopupWindow;
    private PopupWindow allChannelPopupWindow;
    private ImageView volumeControlImg;
    private LinearLayout channelContainer;

    private ImageView imgviewAllChannel;

    /**
     * releasePlayer copies the player's playWhenReady into this flag. startPlay and onNewIntent
     * then set it back to true, so every start through them begins playing.
     */
    private boolean shouldAutoPlay;
    /**
     * Set to true when a new player is built for a non-empty URL, or after a player error.
     * initializePlayer prepares a media source only while it is true, then clears it.
     */
    private boolean playerNeedsSource;

    /**
     * C.INDEX_UNSET means there is no resume point. When set, initializePlayer seeks to this
     * window and position before preparing. startPlay clears it after each release.
     */
    private int resumeWindow;
    private long resumePosition;

    /**
     * Non-null only while the 3-second numeric channel entry window is open. The first digit
     * creates it, and the delayed runnable sets it back to null.
     */
    private Handler channelKeyPadHandler = null;
    /**
     * startPlay reloads this from the "isVod" intent extra. The resume dialogs also set it
     * directly.
     */
    private boolean isVod = false;

    /**
     * When true, onPause does not save the VOD resume point, so leaving VOD on purpose does not
     * trigger the resume dialog next time. startPlay resets it on its normal path.
     */
    private boolean userClickTypeButton = false;

    /**
     * Armed by the first Back press and cleared by a timer 2 seconds later. A second press while
     * it is armed exits.
     */
    private boolean mPressFirstBackKey = false;
    private Timer timer;

    /**
     * Holds the same list object as VisionApplication.channelInfos. The language popup clears it
     * in place, which empties the shared list too. Position 0 gets special handling: it shows
     * guide images and is left out of the all-channel grid.
     */
    private ArrayList<ChannelInfo> channelInfos;

    private HdToast hdToast;
    /**
     * Used only for automatic resolution messages, which initToasts does not cancel.
     */
    private HdToast resolutionToast;
    /**
     * Drives the maintainAuth loop. The first tick is posted in onCreate, and each later tick is
     * posted only after a successful auth response.
     */
    private Handler maintainAuthHandler = new Handler();
    /**
     * Delay between auth ticks, in milliseconds (60000 ms is one minute).
     */
    private int maintainTime = 60000;
    /**
     * Counts auth ticks since the controller last appeared or disappeared. At 180 ticks of 60 s
     * each, about 3 hours, the auto-exit dialog may open.
     */
    private int maintainCheckCnt = 0;

    /**
     * Stays null if HttpManager.getManager throws. initializePlayer uses it to tag stream URLs for
     * every language except IN.
     */
    private HttpManager httpManager = null;
    /**
     * True while the system fullscreen flag is clear, updated by the decor view listener set in
     * onCreate.
     */
    private boolean isShowSystemUI = false;

    /**
     * The URL most recently given to initializePlayer. onRenderedFirstFrame reads it for the
     * server label and resolution icon, and onPause saves it as the VOD resume URL.
     */
    private String playingUrl;

    /**
     * Runs progressChecker once per second between onResume and onPause. It is null while the
     * checker is stopped.
     */
    private Handler reapterHandler = null;
    private Handler mainHandler;

    /**
     * Two playback positions sampled one second apart. When they are equal while data is buffered
     * ahead, progressChecker treats playback as stalled.
     */
    private long beforCurrentPosition = 0;
    private long currentPosition = 0;

    /**
     * Guide image URLs taken from the last entry of the channel list and shown on position 0.
     */
    protected ArrayList<String> guideUrls;
    private ImageView guideImageView;
    /**
     * Index into guideUrls that counts down. It starts at size - 1, and each guide click or
     * channel key lowers it by one until it reaches 0. With 3 URLs the indices shown are 2, then
     * 1, then 0, and the next press changes the channel. An empty list gives -1, so the fallback
     * guide image is used.
     */
    protected int guidesReadGuideCnt;
    /**
     * Number of failed registration attempts that returned result 999. The fifth one ends the
     * activity.
     */
    private int retryCnt = 0;
    /**
     * False until the guides have been paged through. The first channel key after that restores
     * the saved channel instead of stepping.
     */
    private boolean watchedGuide = false;

    /**
     * Builds the views and their listeners and starts the auth loop. Playback is not started here:
     * onResume calls startPlay, and that call starts the first stream.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldAutoPlay = true;
        // Clears any resume point so the first prepare starts from the stream's default position.
        clearResumePosition();
        // Passing true attaches BANDWIDTH_METER, so every segment load reports to the bandwidth
        // listener above.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // Installs the shared cookie manager process-wide. The identity check skips the call when
        // another instance has already installed it.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        setContentView(R.layout.activity_player);
        View rootView = findViewById(R.id.root);
        rootView.setOnClickListener(this);

        channelNumText = (TextView) findViewById(R.id.willfon_channel_txt);
        channelIconButton = (ImageView) findViewById(R.id.willfon_channel_icon_imgbtn);
        programNameTxt = (TextView) findViewById(R.id.willfon_channel_program_name_txt);
        // A TextView must be selected for marquee ellipsizing to scroll. This lets long program
        // names move if the layout uses marquee.
        programNameTxt.setSelected(true);
        programVodNameTxt = (TextView) findViewById(R.id.willfon_channel_program_vod_name_txt);
        programVodNameTxt.setSelected(true);
        containerVodResolution = (LinearLayout) findViewById(R.id.container_vod_reolution);

        resolutionSelectBtn = (ImageView) findViewById(R.id.resolution_select_btn);
        resolutionSelectBtn.setImageResource(R.drawable.icon_360p_n);

        resolutionVodSelectBtn = (ImageView) findViewById(R.id.resolution_vod_select_btn);
        resolutionVodSelectBtn.setImageResource(R.drawable.icon_sd_n);

        typeButton = (ImageView) findViewById(R.id.willfon_type_btn);
        // Three cases for the type button. On position 0 it steps to the next channel. In VOD it
        // relaunches this activity with the current channel's SD URL. In live it opens the EPG
        // screen and finishes this one. It sets userClickTypeButton first, so the onPause that
        // follows does not store a VOD resume point.
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userClickTypeButton = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        simpleExoPlayerView.hideController();
                    }
                });

                // Position 0 is the guide screen, so the button acts like PAGE_UP and leaves it,
                // exactly as Enter does in dispatchKeyEvent.
                if (VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
                    channelCotrol(KeyEvent.KEYCODE_PAGE_UP);
                } else if (isVod) {
                    Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse(channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getUrlSd()));
                    intent.setAction(PlayerActivity.ACTION_VIEW);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), EpgActivity_ver2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        channelInputText = (TextView) findViewById(R.id.input_channel_textview);

        whichServerText = (TextView) findViewById(R.id.which_server_txt);
        whichServerText.setText("");

        speedMeterText = (TextView) findViewById(R.id.speed_meter_txt);
        speedMeterText.setText("0.0 Mbps");
        speedMeterText.setVisibility(View.VISIBLE);

        controllerContainer = (LinearLayout) findViewById(R.id.controller_container);

        langText = (TextView) findViewById(R.id.user_language_select_textview);
        // Maps the stored language code to the label shown. Any code not matched falls back to
        // "JPN".
        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            langText.setText("KOR");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("PH")) {
            langText.setText("PHI");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            langText.setText("CHN");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("IN")) {
            langText.setText("IND");
            // IN hides the type button and removes padding around the channel icon. The IN choice
            // in the language popup does the same.
            typeButton.setVisibility(View.GONE);
            channelIconButton.setPadding(0, 0, 0, 0);
        } else {
            langText.setText("JPN");
        }

        langText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language popup opens only when both JP and KR services are available.
                // Otherwise the label ignores clicks.
                if (VisionApplication.PlayUrlInfos.hasService_Jp && VisionApplication.PlayUrlInfos.hasService_Kr) {
                    // Every popup button toggles the same way: if any popup is open, all are
                    // closed instead of opening another one.
                    if (isOpenedOneofPopup()) {
                        collapseAllPopup();
                    } else {
                        languagePopupWindow = displayLanguagePopupWindow(v);
                        languagePopupWindow.setFocusable(true);
                        // update() is not called on SDK 24. On other versions it applies the
                        // focusable flag to the popup that is already showing.
                        if (Build.VERSION.SDK_INT != 24) {
                            languagePopupWindow.update();
                        }
                        languagePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                langText.setBackgroundResource(R.drawable.focus_bg);
                            }
                        });
                    }
                }
            }
        });

        channelContainer = (LinearLayout) findViewById(R.id.custom_control_channel);
        channelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpenedOneofPopup()) {
                    collapseAllPopup();
                } else {
                    channelPopupWindow = displayChannelPopupWindow(v);
                    channelPopupWindow.setFocusable(true);
                    if (Build.VERSION.SDK_INT != 24) {
                        channelPopupWindow.update();
                    }

                    channelPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            channelContainer.setBackgroundResource(R.drawable.focus_bg);
                        }
                    });

                    // Scrolls the strip so the current channel sits near its left edge. post
                    // defers the work until layout, when the content width is known. With content
                    // 2000 px wide and 10 channels, each slot is 200 px, so position 4 scrolls to
                    // 600 and channel 3 is at the edge. The list must be non-empty for the
                    // division.
                    if (channelPopupWindow.getContentView() instanceof HorizontalScrollView) {
                        final HorizontalScrollView container = (HorizontalScrollView) channelPopupWindow.getContentView();
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                int width = container.getChildAt(0).getWidth();
                                int numChildren = channelInfos.size();
                                int averageWidth = width / numChildren;
                                int moveX = averageWidth * (VisionApplication.CURRENT_CHANNEL_POSITION - 1);
                                container.smoothScrollTo(moveX, 0);
                            }
                        });
                    }
                }
            }
        });
        imgviewAllChannel = (ImageView) findViewById(R.id.imageView_allChannel);
        imgviewAllChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOpenedOneofPopup()) {
                    collapseAllPopup();
                } else {
                    allChannelPopupWindow = displayChannelPopupWindowAll(view);
                    allChannelPopupWindow.setFocusable(true);
                    if (Build.VERSION.SDK_INT != 24) {
                        allChannelPopupWindow.update();
                    }

                    allChannelPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            imgviewAllChannel.setBackgroundResource(R.drawable.focus_bg);
                        }
                    });

                }
            }
        });

        resolutionSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpenedOneofPopup()) {
                    collapseAllPopup();
                } else {
                    // The resolution popup opens only if the server offers at least one of the
                    // four live resolutions. Unavailable ones are hidden inside the popup.
                    boolean is_1080_Resoution = ((VisionApplication) getApplication()).isAvailableResolution("fhd");
                    boolean is_720_Resoution = ((VisionApplication) getApplication()).isAvailableResolution("hd");
                    boolean is_404_Resoution = ((VisionApplication) getApplication()).isAvailableResolution("sd");
                    boolean is_360_Resoution = ((VisionApplication) getApplication()).isAvailableResolution("zm");

                    if (is_1080_Resoution || is_720_Resoution || is_404_Resoution || is_360_Resoution) {
                        resolutionPopupWindow = displayResolutionPopupWindow(v);
                        resolutionPopupWindow.setFocusable(true);
                        if (Build.VERSION.SDK_INT != 24) {
                            resolutionPopupWindow.update();
                        }

                        resolutionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                resolutionSelectBtn.setBackgroundResource(R.drawable.focus_bg);
                            }
                        });
                    }
                }
            }
        });

        resolutionVodSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpenedOneofPopup()) {
                    collapseAllPopup();
                } else {
                    resolutionVodPopupWindow = displayVodResolutionPopupWindow(v);
                    resolutionVodPopupWindow.setFocusable(true);
                    if (Build.VERSION.SDK_INT != 24) {
                        resolutionVodPopupWindow.update();
                    }

                    resolutionVodPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            resolutionVodSelectBtn.setBackgroundResource(R.drawable.focus_bg);
                        }
                    });
                }
            }
        });

        volumeControlImg = (ImageView) findViewById(R.id.custom_control_volum);
        // The player's volume is stored in CURRENT_VOLUME before toggling. A non-zero stored value
        // therefore means the user just muted. initializePlayer reads it the same way to mute
        // again each new player.
        volumeControlImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    VisionApplication.CURRENT_VOLUME = player.getVolume();
                    if (VisionApplication.CURRENT_VOLUME != 0) {
                        player.setVolume(0);
                        volumeControlImg.setImageResource(R.drawable.mute_n);
                    } else {
                        player.setVolume(1);
                        volumeControlImg.setImageResource(R.drawable.volume_n);
                    }
                }
            }
        });

        // Sets the progress bar container to half the screen width and the channel icon size to a
        // thirteenth of each dimension. On a 1920x1080 display the container is 960 px and the
        // icons are 147x83 px, since integer division drops the fraction.
        LinearLayout progessContainer = (LinearLayout) findViewById(R.id.progressContainer);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progessContainer.getLayoutParams();
        params.width = width / 2;
        progessContainer.setLayoutParams(params);
        progessContainer.requestLayout();

        VisionApplication.CHANNEL_ICON_SIZE_WIDTH = width / 13;
        VisionApplication.CHANNEL_ICON_SIZE_HEIGHT = height / 13;

        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        simpleExoPlayerView.setControllerVisibilityListener(this);

        // The first auth tick runs after maintainTime. After that, the runnable reposts itself
        // only on success.
        maintainAuthHandler.postDelayed(maintainAuth, maintainTime);

        try {
            httpManager = HttpManager.getManager(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        SeekBar exoProgress = (SeekBar) findViewById(R.id.exo_progress);
        // Returning true consumes every touch on the live seek bar, so only VOD lets the user drag
        // it.
        exoProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isVod;
            }
        });
        hdToast = new HdToast(this);
        resolutionToast = new HdToast(this);
        // Uses the shared list as is. It must be non-empty, because the guide URLs come from its
        // last entry on the next line.
        channelInfos = VisionApplication.channelInfos;

        guideUrls = channelInfos.get(channelInfos.size() - 1).getGuideUrls();
        guidesReadGuideCnt = guideUrls.size() - 1;

        View decorView = getWindow().getDecorView();
        // A visibility of 0 means no system UI flags are set, so the system bars are showing.
        if (decorView.getSystemUiVisibility() == 0) {
            isShowSystemUI = true;
        } else {
            isShowSystemUI = false;
        }
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            isShowSystemUI = true;
                        } else {
                            isShowSystemUI = false;
                        }
                    }
                });

        guideImageView = (ImageView) findViewById(R.id.channel_guide_imgview);
        guideImageView.setImageBitmap(null);

        ImageView menuImg = (ImageView) findViewById(R.id.menu_btn);

        // The menu button appears only when a user status object exists, because its click handler
        // reads remaining days, validity date and call center from that object.
        if (VisionApplication.USER_STATUS != null) {
            menuImg.setVisibility(ImageView.VISIBLE);
        } else {
            menuImg.setVisibility(ImageView.GONE);
        }

        menuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserStatusDialog(VisionApplication.USER_STATUS.getRemainDay(), VisionApplication.USER_STATUS.getValidateDate(), VisionApplication.USER_STATUS.getCallCenter());
            }
        });
    }

    /**
     * Restores the channel that onBackPressed saved on exit, but only if the channel count still
     * matches and the saved position is non-zero. For example, saved position 12 with 40 channels
     * and a current list of 40 resumes on 12.
     */
    private void checkLastCannelPosition() {
        int cur_num = ((VisionApplication) getApplication()).getCurrentChannelPosition();
        int saved_total_channel_cnt = ((VisionApplication) getApplication()).getTotalChannelCount();

        if (saved_total_channel_cnt == VisionApplication.channelInfos.size()) {
            if (cur_num != 0) {
                // The saved values are then reset to 0, so the restore happens once.
                VisionApplication.CURRENT_CHANNEL_POSITION = cur_num;
                ((VisionApplication) getApplication()).setCurrentChannelPosition(0);
                ((VisionApplication) getApplication()).setTotalChannelCount(0);
            }
        }
    }

    /**
     * Opens the live resolution list above the anchor. Choosing a different resolution stores it
     * in the shared state and restarts playback through startPlay. Choosing the current one only
     * closes the popup.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PopupWindow displayResolutionPopupWindow(View anchorView) {
        final PopupWindow popup = new PopupWindow(this);
        View layout = getLayoutInflater().inflate(R.layout.popup_content_resolution, null);
        popup.setContentView(layout);
        // Set content width and height
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(anchorView.getWidth());
        // Closes the popup window when touch outside of it - when looses focus

        popup.setBackgroundDrawable(new BitmapDrawable());

        int navi = getNavigationBarHeight();
        // With BOTTOM gravity the y value is measured up from the screen bottom, which puts the
        // popup 10 px above the anchor's height. getNavigationBarHeight adds 0.
        popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.START, anchorView.getLeft(), anchorView.getHeight() + 10 + navi);
        final TextView fhd = (TextView) layout.findViewById(R.id.user_resolution_select_popup_1080);
        // Each entry is hidden when the server does not list its resolution key: "fhd", "hd", "sd"
        // or "zm".
        if (!((VisionApplication) getApplication()).isAvailableResolution("fhd")) {
            fhd.setVisibility(View.GONE);
        }
        fhd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                if (VisionApplication.currentUserSelectResolution != VisionApplication.UserSelectResolution.FHD) {
                    VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.FHD;
                    startPlay();
                    anchorView.requestFocus();
                }
            }
        });

        final TextView hd = (TextView) layout.findViewById(R.id.user_resolution_select_popup_720);
        if (!((VisionApplication) getApplication()).isAvailableResolution("hd")) {
            hd.setVisibility(View.GONE);
        }
        hd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                if (VisionApplication.currentUserSelectResolution != VisionApplication.UserSelectResolution.HD) {
                    VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.HD;
                    startPlay();
                    anchorView.requestFocus();
                }
            }
        });

        final TextView sd = (TextView) layout.findViewById(R.id.user_resolution_select_popup_404);
        if (!((VisionApplication) getApplication()).isAvailableResolution("sd")) {
            sd.setVisibility(View.GONE);
        }
        sd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                if (VisionApplication.currentUserSelectResolution != VisionApplication.UserSelectResolution.SD) {
                    VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.SD;
                    startPlay();
                    anchorView.requestFocus();
                }
            }
        });

        final TextView mobile = (TextView) layout.findViewById(R.id.user_resolution_select_popup_360);
        if (!((VisionApplication) getApplication()).isAvailableResolution("zm")) {
            mobile.setVisibility(View.GONE);
        }
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                if (VisionApplication.currentUserSelectResolution != VisionApplication.UserSelectResolution.ZM) {
                    VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.ZM;
                    startPlay();
                    anchorView.requestFocus();
                }
            }
        });
        // Clears the anchor's focus background while the popup is open. The onDismiss listener set
        // by the caller restores it.
        anchorView.setBackgroundColor(Color.TRANSPARENT);

        // Focus starts on the entry for the current resolution, so the remote's select key
        // confirms it without moving. If that entry is hidden, focus still goes to it.
        if (VisionApplication.currentUserSelectResolution == VisionApplication.UserSelectResolution.FHD) {
            fhd.requestFocus();
        } else if (VisionApplication.currentUserSelectResolution == VisionApplication.UserSelectResolution.HD) {
            hd.requestFocus();
        } else if (VisionApplication.currentUserSelectResolution == VisionApplication.UserSelectResolution.SD) {
            sd.requestFocus();
        } else if (VisionApplication.currentUserSelectResolution == VisionApplication.UserSelectResolution.ZM) {
            mobile.requestFocus();
        }
        return popup;
    }

    /**
     * Same structure as the live resolution popup, but it checks the VOD keys "vod_fhd", "vod_hd",
     * "vod" and "vod_zm". SD maps to "vod".
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PopupWindow displayVodResolutionPopupWindow(View anchorView) {
        final PopupWindow popup = new PopupWindow(this);
        View layout = getLayoutInflater().inflate(R.layout.popup_content_vod_resolution, null);
        popup.setContentView(layout);
        // Set content width and height
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(anchorView.getWidth());
        // Closes the popup window when touch outside of it - when looses focus

        popup.setBackgroundDrawable(new BitmapDrawable());

        int navi = getNavigationBarHeight();
        popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.START, anchorView.getLeft(), anchorView.getHeight() + 10 + navi);
        final TextView fhd = (TextView) layout.findViewById(R.id.user_resolution_select_popup_1080);
        if (!((VisionApplication) getApplication()).isAvailableResolution("vod_fhd")) {
            fhd.setVisibility(View.GONE);
        }
        fhd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                // Shares currentUserSelectResolution with live playback, so a VOD choice also sets
                // the level the next live stream starts at.
                if (VisionApplication.currentUserSelectResolution != VisionApplication.UserSelectResolution.FHD) {
                    VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.FHD;
                    startPlay();
                    anchorView.requestFocus();
                }
            }
        });

        final TextView hd = (TextView) layout.findViewById(R.id.user_resolution_select_popup_720);
        if (!((VisionApplication) getApplication()).isAvailableResolution("vod_hd")) {
            hd.setVisibility(View.GONE);
        }

        hd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                if (VisionApplication.currentUserSelectResolution != VisionApplication.UserSelectResolution.HD) {
                    VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.HD;
                    startPlay();
                    anchorView.requestFocus();
                }
            }
        });

        final TextView sd = (TextView) layout.findViewById(R.id.user_resolution_select_popup_404);
        if (!((VisionApplication) getApplication()).isAvailableResolution("vod")) {
            sd.setVisibility(View.GONE);
        }

        sd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                if (VisionApplication.currentUserSelectResolution != VisionApplication.UserSelectResolution.SD) {
                    VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.SD;
                    startPlay();
                    anchorView.requestFocus();
                }
            }
        });

        final TextView mobile = (TextView) layout.findViewById(R.id.user_resolution_select_popup_360);
        if (!((VisionApplication) getApplication()).isAvailableResolution("vod_zm")) {
            mobile.setVisibility(View.GONE);
        }

        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                if (VisionApplication.currentUserSelectResolution != VisionApplication.UserSelectResolution.ZM) {
                    VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.ZM;
                    startPlay();
                    anchorView.requestFocus();
                }
            }
        });
        anchorView.setBackgroundColor(Color.TRANSPARENT);

        if (VisionApplication.currentUserSelectResolution == VisionApplication.UserSelectResolution.FHD) {
            fhd.requestFocus();
        } else if (VisionApplication.currentUserSelectResolution == VisionApplication.UserSelectResolution.HD) {
            hd.requestFocus();
        } else if (VisionApplication.currentUserSelectResolution == VisionApplication.UserSelectResolution.SD) {
            sd.requestFocus();
        } else if (VisionApplication.currentUserSelectResolution == VisionApplication.UserSelectResolution.ZM) {
            mobile.requestFocus();
        }
        return popup;
    }

    /**
     * Each language entry is hidden when its service flag is off. Choosing an entry, including the
     * current one, saves the code, empties the channel list, returns to position 0, releases the
     * player and fetches a new channel list. Playback resumes only after that fetch and the
     * resource download succeed.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PopupWindow displayLanguagePopupWindow(View anchorView) {
        final PopupWindow popup = new PopupWindow(this);
        View layout = getLayoutInflater().inflate(R.layout.popup_content_language, null);
        popup.setContentView(layout);
        // Set content width and height
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(anchorView.getWidth());
        // Closes the popup window when touch outside of it - when looses focus

        popup.setBackgroundDrawable(new BitmapDrawable());

        int navi = getNavigationBarHeight();
        popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.START, anchorView.getLeft(), anchorView.getHeight() + 10 + navi);
        final TextView tvKor = (TextView) layout.findViewById(R.id.user_language_select_popup_kor);
        if (!VisionApplication.PlayUrlInfos.hasService_Kr) {
            tvKor.setVisibility(View.GONE);
        }

        tvKor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeButton.setVisibility(View.VISIBLE);
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();
                ((TextView) anchorView).setText("KOR");

                int padding = DisplayUtils.dpToPx(10);
                channelIconButton.setPadding(padding, padding, padding, padding);

                ((VisionApplication) getApplication()).setUserLanguage("KR");
                // clear() empties the shared list object in place, so
                // VisionApplication.channelInfos is emptied too until the fetch replaces both.
                if (channelInfos != null) {
                    channelInfos.clear();
                    VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    releasePlayer();
                }
                // Every language except IN starts again at SD. IN starts at ZM.
                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.SD;
                getLiveChannelInfos();
                anchorView.requestFocus();
            }
        });

        final TextView tvJpn = (TextView) layout.findViewById(R.id.user_language_select_popup_jpn);
        if (!VisionApplication.PlayUrlInfos.hasService_Jp) {
            tvJpn.setVisibility(View.GONE);
        }

        tvJpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeButton.setVisibility(View.VISIBLE);
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();

                ((TextView) anchorView).setText("JPN");

                int padding = DisplayUtils.dpToPx(10);
                channelIconButton.setPadding(padding, padding, padding, padding);

                ((VisionApplication) getApplication()).setUserLanguage("JP");
                if (channelInfos != null) {
                    channelInfos.clear();
                    VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    releasePlayer();
                }
                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.SD;
                getLiveChannelInfos();
                anchorView.requestFocus();
            }
        });

        final TextView tvPhi = (TextView) layout.findViewById(R.id.user_language_select_popup_phi);
        if (!VisionApplication.PlayUrlInfos.hasService_ph) {
            tvPhi.setVisibility(View.GONE);
        }

        tvPhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeButton.setVisibility(View.VISIBLE);
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();

                ((TextView) anchorView).setText("PHI");

                int padding = DisplayUtils.dpToPx(10);
                channelIconButton.setPadding(padding, padding, padding, padding);

                ((VisionApplication) getApplication()).setUserLanguage("PH");
                if (channelInfos != null) {
                    channelInfos.clear();
                    VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    releasePlayer();
                }
                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.SD;
                getLiveChannelInfos();

                anchorView.requestFocus();
            }
        });

        final TextView tvChn = (TextView) layout.findViewById(R.id.user_language_select_popup_chn);
        if (!VisionApplication.PlayUrlInfos.hasService_cn) {
            tvChn.setVisibility(View.GONE);
        }
        tvChn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeButton.setVisibility(View.VISIBLE);
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();

                ((TextView) anchorView).setText("CHN");

                int padding = DisplayUtils.dpToPx(10);
                channelIconButton.setPadding(padding, padding, padding, padding);

                ((VisionApplication) getApplication()).setUserLanguage("CN");
                if (channelInfos != null) {
                    channelInfos.clear();
                    VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    releasePlayer();
                }
                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.SD;
                getLiveChannelInfos();

                anchorView.requestFocus();
            }
        });

        final TextView tvInd = (TextView) layout.findViewById(R.id.user_language_select_popup_ind);
        if (!VisionApplication.PlayUrlInfos.hasService_in) {
            tvInd.setVisibility(View.GONE);
        }

        tvInd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IN hides the type button and drops the icon padding. The other languages restore
                // the button and a 10 dp padding.
                typeButton.setVisibility(View.GONE);
                anchorView.setBackgroundResource(R.drawable.focus_bg);
                popup.dismiss();

                ((TextView) anchorView).setText("IND");

                channelIconButton.setPadding(0, 0, 0, 0);

                ((VisionApplication) getApplication()).setUserLanguage("IN");
                if (channelInfos != null) {
                    channelInfos.clear();
                    VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    releasePlayer();
                }
                VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.ZM;
                getLiveChannelInfos();

                anchorView.requestFocus();
            }
        });

        anchorView.setBackgroundColor(Color.TRANSPARENT);

        // Focus starts on the entry for the current language. Unknown codes leave focus unset.
        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            tvJpn.requestFocus();
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            tvKor.requestFocus();
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("PH")) {
            tvPhi.requestFocus();
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            tvChn.requestFocus();
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("IN")) {
            tvInd.requestFocus();
        }
        return popup;
    }

    /**
     * Builds a horizontal strip with one focusable icon per channel, including position 0.
     * Clicking icon i sets CURRENT_CHANNEL_POSITION to i and restarts playback.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PopupWindow displayChannelPopupWindow(View anchorView) {
        final PopupWindow popup = new PopupWindow(this);
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        scrollView.setLayoutParams(containerParam);
        scrollView.setBackgroundResource(android.R.color.transparent);
        LinearLayout chContainer = new LinearLayout(this);
        chContainer.setGravity(Gravity.CENTER_VERTICAL);
        chContainer.setLayoutParams(containerParam);
        chContainer.setBackgroundResource(R.color.mainBack);
        int chSize = channelInfos.size();
        final ImageView[] channels = new ImageView[chSize];
        for (int i = 0; i < chSize; i++) {
            channels[i] = new ImageView(this);
            channels[i].setBackgroundResource(R.drawable.focus_bg);
            channels[i].setLayoutParams(childParam);

            // Icons are read from internal files named "<channel number>|<last path segment of the
            // icon URL>". Channel 7 with an icon URL ending in logo7.png loads files/7|logo7.png.
            // IN skips channels with an empty icon URL and keeps the natural aspect ratio. Other
            // languages resize into the shared icon box.
            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("IN")) {
                if (!TextUtils.isEmpty(channelInfos.get(i).getIconUrl())) {
                    channels[i].setAdjustViewBounds(true);
                    Picasso.with(getApplicationContext())
                            .load(new File(getFilesDir() + File.separator + channelInfos.get(i).getChannelNumber() + "|" + Uri.parse(channelInfos.get(i).getIconUrl()).getLastPathSegment()))
                            .noPlaceholder()
                            .into(channels[i]);
                }
            } else {
                Picasso.with(getApplicationContext())
                        .load(new File(getFilesDir() + File.separator + channelInfos.get(i).getChannelNumber() + "|" + Uri.parse(channelInfos.get(i).getIconUrl()).getLastPathSegment()))
                        .noPlaceholder()
                        .resize(VisionApplication.CHANNEL_ICON_SIZE_WIDTH, VisionApplication.CHANNEL_ICON_SIZE_HEIGHT)
                        .centerInside()
                        .into(channels[i]);
            }

            channels[i].setFocusable(true);
            final int finalI = i;

            channels[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    VisionApplication.CURRENT_CHANNEL_POSITION = finalI;
                    startPlay();
                    anchorView.requestFocus();
                }
            });

            chContainer.addView(channels[i]);
        }

        scrollView.addView(chContainer);
        popup.setContentView(scrollView);

        int popupWidth;
        int popupHeight;

        // IN uses a fixed height of 130 dp. Other languages match the controller bar's current
        // height, which is 0 if the bar has not been laid out.
        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("IN")) {
            popupHeight = DisplayUtils.dpToPx(130);
        } else {
            popupHeight = controllerContainer.getHeight();
        }

        popupWidth = DisplayUtils.dpToPx(150);
        popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        // Set content width and height
        popup.setHeight(popupHeight);
        popup.setWidth(popupWidth);

        // Closes the popup window when touch outside of it - when looses focus
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Show anchored to button
        int navi = getNavigationBarHeight();
        popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.START, 0, anchorView.getHeight() + navi);
        // Gives focus to the current channel's icon, so CURRENT_CHANNEL_POSITION must be a valid
        // index into the list.
        channels[VisionApplication.CURRENT_CHANNEL_POSITION].requestFocus();
        anchorView.setBackgroundColor(Color.TRANSPARENT);
        return popup;
    }

    /**
     * Builds a vertical grid of every channel except position 0, ten icons per row. Grid index i
     * maps to channel position i + 1.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PopupWindow displayChannelPopupWindowAll(View anchorView) {

        final PopupWindow popup = new PopupWindow(this);
        LinearLayout.LayoutParams containerParam, childParam;
        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("IN")) {
            containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            childParam = new LinearLayout.LayoutParams(VisionApplication.CHANNEL_ICON_SIZE_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            int hei = controllerContainer.getHeight();
            containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hei / 2);
            childParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(containerParam);
        scrollView.setBackgroundResource(android.R.color.transparent);
        LinearLayout pView = new LinearLayout(this);
        pView.setLayoutParams(containerParam);
        pView.setBackgroundResource(android.R.color.transparent);
        pView.setOrientation(LinearLayout.VERTICAL);

        // Works on a shallow clone so that removing entry 0 does not change the shared list.
        ArrayList<ChannelInfo> temp = (ArrayList<ChannelInfo>) channelInfos.clone();
        temp.remove(0);
        int chSize = temp.size();
        final ImageView[] channels = new ImageView[chSize];
        LinearLayout chContainer = null;
        for (int i = 0; i < chSize; i++) {
            // Starts a new row every ten icons and adds it to the column at once. Later icons
            // still join it because the row object is reused. For example, 23 channels give rows
            // of 10, 10 and 3.
            if (i % 10 == 0) {
                chContainer = new LinearLayout(this);
                chContainer.setGravity(Gravity.CENTER_VERTICAL);
                chContainer.setLayoutParams(containerParam);
                chContainer.setBackgroundResource(R.color.mainBack);
            }
            channels[i] = new ImageView(this);
            channels[i].setLayoutParams(childParam);
            channels[i].setBackgroundResource(R.drawable.focus_bg);

            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("IN")) {
                if (!TextUtils.isEmpty(temp.get(i).getIconUrl())) {
                    channels[i].setAdjustViewBounds(true);
                    Picasso.with(getApplicationContext())
                            .load(new File(getFilesDir() + File.separator + temp.get(i).getChannelNumber() + "|" + Uri.parse(temp.get(i).getIconUrl()).getLastPathSegment()))
                            .noPlaceholder()
                            .into(channels[i]);
                }
            } else {
                Picasso.with(getApplicationContext())
                        .load(new File(getFilesDir() + File.separator + temp.get(i).getChannelNumber() + "|" + Uri.parse(temp.get(i).getIconUrl()).getLastPathSegment()))
                        .noPlaceholder()
                        .resize(VisionApplication.CHANNEL_ICON_SIZE_WIDTH, VisionApplication.CHANNEL_ICON_SIZE_HEIGHT)
                        .centerInside()
                        .into(channels[i]);
            }
            channels[i].setFocusable(true);
            final int finalI = i;

            channels[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // The +1 undoes the removal of entry 0. Grid index 12 plays channel position
                    // 13.
                    VisionApplication.CURRENT_CHANNEL_POSITION = finalI + 1;
                    startPlay();
                    anchorView.requestFocus();
                }
            });

            if (chContainer != null) {
                chContainer.addView(channels[i]);
            }
            if (i % 10 == 0) {
                pView.addView(chContainer);
            }
        }
        scrollView.addView(pView);
        popup.setContentView(scrollView);
        int popupWidth;
        int popupHeight;

        popupWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        popupHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Set content width and height
        popup.setHeight(popupHeight);
        popup.setWidth(popupWidth);

        // Closes the popup window when touch outside of it - when looses focus
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Show anchored to button
        int navi = getNavigationBarHeight();
        popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchorView.getHeight() + 10 + navi);
        // Expects CURRENT_CHANNEL_POSITION to be at least 1, because position 0 has no icon in
        // this grid.
        channels[VisionApplication.CURRENT_CHANNEL_POSITION - 1].requestFocus();
        anchorView.setBackgroundColor(Color.TRANSPARENT);

        return popup;
    }

    /**
     * Returns 0, so popup y offsets include no allowance for a navigation bar.
     */
    private int getNavigationBarHeight() {
        return 0;
    }

    /**
     * Reads the framework boolean resource config_showNavigationBar. getIdentifier returns 0 when
     * the resource does not exist, and that gives false.
     */
    private boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    private void getLiveChannelInfos() {
        getChannelInfos();
    }

    /**
     * Fetches the channel list for the current language. A result of 1 means success. Any other
     * result, or an empty parsed list, leaves the screen as it is with no message.
     */
    private void getChannelInfos() {

        new GetChannelInfos(new AsyncResponse() {
            @Override
            public void processFinish(int result, String error, String output) {

                if (result == 1) {

                    try {
                        VisionApplication app = (VisionApplication) getApplication();
                        // IN takes a different path. It reads only the "in" guide entry from this
                        // response, then registers the phone number and loads its channel list
                        // from separate requests.
                        if (app.getUserLanguage().equalsIgnoreCase("IN")) {
                            JSONObject jsonObject = new JSONObject(output);
                            String inGuide = "";
                            if (jsonObject.has("guide")) {
                                // getString returns the JSON text of a nested object as well as a
                                // plain string. Parsing it again therefore works whether "guide"
                                // is an object or a JSON-encoded string.
                                JSONObject guideObj = new JSONObject(jsonObject.getString("guide"));
                                if (guideObj.has("in")) {
                                    if (!guideObj.isNull("in")) {
                                        inGuide = guideObj.getString("in");
                                    }
                                }
                            }
                            // Resets the retry count so registration starts with a full budget of
                            // five attempts.
                            retryCnt = 0;
                            registerChKorea(app.getPhoneNumber(), inGuide);
                        } else {
                            ArrayList<ChannelInfo> infos = JsonManager.parseChannelInfos(output, ((VisionApplication) getApplication()).getUserLanguage(), PlayerActivity.this);

                            // Replaces both the shared and the local list with the new one and
                            // recomputes the guide counter from its last entry. Playback starts
                            // only after DownloadBinaryToInternal reports result 1. A failed
                            // download shows a message and finishes.
                            if (infos.size() > 0) {
                                VisionApplication.channelInfos = infos;
                                channelInfos = infos;
                                guideUrls = channelInfos.get(channelInfos.size() - 1).getGuideUrls();
                                guidesReadGuideCnt = guideUrls.size() - 1;
                                new DownloadBinaryToInternal(new AsyncResponse() {
                                    @Override
                                    public void processFinish(int result, String error, String output) {
                                        if (result == 1) {
                                            startPlay();
                                        } else {
                                            hdToast.setToast("Fail to resource download.");
                                            finish();
                                        }
                                    }
                                }, PlayerActivity.this).execute();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, PlayerActivity.this).execute();
    }

    /**
     * Registers the phone number. Status 200 or 201 continues to the channel fetch only if the
     * body parses as JSON. Status 999 retries: retryCnt counts them, so four retries are sent and
     * the fifth 999 ends the activity. Any other status shows the error text.
     */
    private void registerChKorea(final String phonoNo, final String inGuide) {

        // hdToast is cancelled so an earlier message does not cover the result of this request.
        if (hdToast != null) {
            hdToast.cancel();
        }
        new RegisterChbKorea(new AsyncResponse() {
            @Override
            public void processFinish(int result, String error, String output) {
                if (result == 201 || result == 200) {
                    try {
                        new JSONObject(output);
                        getBanglaChannelInfos(phonoNo, inGuide);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (result == 999) {
                    retryCnt++;
                    if (retryCnt == 5) {
                        hdToast.setToast(getString(R.string.can_not_connect_to_server));
                        finish();
                    } else {
                        hdToast.setToast(getString(R.string.retry_connect_to_server));
                        registerChKorea(phonoNo, inGuide);
                    }
                } else {
                    hdToast.setToast(error, 15);
                }

            }
        }, PlayerActivity.this).execute(phonoNo);
    }

    /**
     * Loads the IN channel list. Only status 200 is handled. Success follows the same replace,
     * download, then play sequence as getChannelInfos, with inGuide passed to the parser.
     */
    private void getBanglaChannelInfos(final String phoneNumber, final String inGuide) {

        new LiveChannelsChbKorea(new AsyncResponse() {
            @Override
            public void processFinish(int result, String error, String output) {

                if (result == 200) {

                    try {
                        ArrayList<ChannelInfo> infos = JsonManager.parseBanglaChannelInfos(output, inGuide);

                        if (infos.size() > 0) {
                            VisionApplication.channelInfos = infos;
                            channelInfos = infos;
                            guideUrls = channelInfos.get(channelInfos.size() - 1).getGuideUrls();
                            guidesReadGuideCnt = guideUrls.size() - 1;

                            new DownloadBinaryToInternal(new AsyncResponse() {
                                @Override
                                public void processFinish(int result, String error, String output) {
                                    if (result == 1) {
                                        startPlay();
                                    } else {
                                        hdToast.setToast("Fail to resource download.");
                                        finish();
                                    }
                                }
                            }, PlayerActivity.this).execute();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, PlayerActivity.this).execute(phoneNumber);
    }


    /**
     * Hides everything and then shows the VOD or live group. The type button icon matches what its
     * click does: the live icon in VOD and on position 0, and the EPG icon otherwise.
     */
    private void changeViewByVod(boolean isVod) {
        findViewById(R.id.container_vod).setVisibility(View.GONE);
        findViewById(R.id.container_live).setVisibility(View.GONE);
        containerVodResolution.setVisibility(View.GONE);
        programNameTxt.setVisibility(View.GONE);
        typeButton.setImageResource(R.drawable.icon_epg_n);
        if (isVod) {
            findViewById(R.id.container_vod).setVisibility(View.VISIBLE);
            findViewById(R.id.container_live).setVisibility(View.GONE);
            containerVodResolution.setVisibility(View.VISIBLE);
            programNameTxt.setVisibility(View.GONE);
            typeButton.setImageResource(R.drawable.bt_live_n);
        } else {
            findViewById(R.id.container_vod).setVisibility(View.GONE);
            findViewById(R.id.container_live).setVisibility(View.VISIBLE);
            containerVodResolution.setVisibility(View.GONE);
            programNameTxt.setVisibility(View.VISIBLE);
            if (VisionApplication.CURRENT_CHANNEL_POSITION != 0) {
                typeButton.setImageResource(R.drawable.icon_epg_n);
            } else {
                typeButton.setImageResource(R.drawable.bt_live_n);
            }
        }
    }

    /**
     * Releases the current player and resets the resume state. setIntent makes the startPlay in
     * the following onResume read the new extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        shouldAutoPlay = true;
        clearResumePosition();
        setIntent(intent);
    }

    /**
     * Central restart. It releases any player, rereads isVod from the intent and switches the
     * layout. If a VOD was left mid-play, it asks whether to resume instead of starting. Otherwise
     * it builds the URL for the current resolution and calls initializePlayer.
     */
    private void startPlay() {
        releasePlayer();
        shouldAutoPlay = true;
        clearResumePosition();
        // Taken from the intent each time, so a resume dialog that set isVod directly is
        // overridden on the next startPlay.
        isVod = getIntent().getBooleanExtra("isVod", false);
        changeViewByVod(isVod);
        boolean exitPlayingVod = ((VisionApplication) getApplication()).getExitPlayingVod();
        if (exitPlayingVod) {
            showResumeVodDialog();
        } else {
            userClickTypeButton = false;
            if (isVod) {

                // A VOD intent must carry the "streamUrl" extra. Its "ccode=" marker selects the
                // country base URL, and any other value uses the JP base. The "&r=" suffix added
                // to each URL is what onRenderedFirstFrame reads to choose the resolution icon.
                // For example, SD with ccode=KR gives playUrl_kr_vod + subUrl + "&r=sd".
                String subUrl = getIntent().getStringExtra("streamUrl");

                if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.FHD.ordinal()) {
                    String inputUrl;
                    if (subUrl.contains("ccode=KR")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_kr_vod_fhd + subUrl + "&r=fhd";
                    } else if (subUrl.contains("ccode=PH")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_ph_vod_fhd + subUrl + "&r=fhd";
                    } else if (subUrl.contains("ccode=CN")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_cn_vod_fhd + subUrl + "&r=fhd";
                    } else {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_jp_vod_fhd + subUrl + "&r=fhd";
                    }
                    initializePlayer(inputUrl, false, 0);
                } else if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.HD.ordinal()) {
                    String inputUrl;
                    if (subUrl.contains("ccode=KR")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_kr_vod_hd + subUrl + "&r=hd";
                    } else if (subUrl.contains("ccode=PH")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_ph_vod_hd + subUrl + "&r=hd";
                    } else if (subUrl.contains("ccode=CN")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_cn_vod_hd + subUrl + "&r=hd";
                    } else {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_jp_vod_hd + subUrl + "&r=hd";
                    }
                    initializePlayer(inputUrl, false, 0);
                } else if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.SD.ordinal()) {
                    String inputUrl;
                    if (subUrl.contains("ccode=KR")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_kr_vod + subUrl + "&r=sd";
                    } else if (subUrl.contains("ccode=PH")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_ph_vod + subUrl + "&r=sd";
                    } else if (subUrl.contains("ccode=CN")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_cn_vod + subUrl + "&r=sd";
                    } else {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_jp_vod + subUrl + "&r=sd";
                    }
                    initializePlayer(inputUrl, false, 0);
                } else {
                    String inputUrl;
                    if (subUrl.contains("ccode=KR")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_kr_vod_zm + subUrl + "&r=zm";
                    } else if (subUrl.contains("ccode=PH")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_ph_vod_zm + subUrl + "&r=zm";
                    } else if (subUrl.contains("ccode=CN")) {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_cn_vod_zm + subUrl + "&r=zm";
                    } else {
                        inputUrl = VisionApplication.PlayUrlInfos.playUrl_jp_vod_zm + subUrl + "&r=zm";
                    }
                    initializePlayer(inputUrl, false, 0);
                }

                String programName = getIntent().getStringExtra("title");
                if (programName != null) {
                    if (programName.length() > 0) {
                        programVodNameTxt.setText(programName);
                    }
                }
            } else {
                // Live playback needs a non-empty list. While a language switch has emptied it,
                // this branch does nothing until the fetch finishes.
                if (channelInfos != null && !channelInfos.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // The channel number is shown as three digits with leading zeros, so 7
                            // becomes "007".
                            channelNumText.setText(String.format("%03d", channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber()));

                            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("IN")) {

                                Picasso.with(getApplicationContext())
                                        .load(new File(getFilesDir() + File.separator + channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber() + "|" +
                                                Uri.parse(channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getIconUrl()).getLastPathSegment()))
                                        .placeholder(R.drawable.ch_place_holder)
                                        .fit()
                                        .centerInside()
                                        .into(channelIconButton);
                            } else {

                                Picasso.with(getApplicationContext())
                                        .load(new File(getFilesDir() + File.separator + channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber() + "|" +
                                                Uri.parse(channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getIconUrl()).getLastPathSegment()))
                                        .placeholder(R.drawable.ch_place_holder)
                                        .resize(VisionApplication.CHANNEL_ICON_SIZE_WIDTH, VisionApplication.CHANNEL_ICON_SIZE_HEIGHT)
                                        .centerInside()
                                        .into(channelIconButton);
                            }
                            programNameTxt.setText("");
                        }
                    });
                    // Picks the URL variant stored on the channel for the current level. Each
                    // variant comes from the channel data, not from the base URLs used for VOD.
                    int lcp = VisionApplication.CURRENT_CHANNEL_POSITION;

                    if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.ZM.ordinal()) {
                        initializePlayer(channelInfos.get(lcp).getUrlZm(), false, 0);
                    } else if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.SD.ordinal()) {
                        initializePlayer(channelInfos.get(lcp).getUrlSd(), false, 0);
                    } else if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.HD.ordinal()) {
                        initializePlayer(channelInfos.get(lcp).getUrlHd(), false, 0);
                    } else if (VisionApplication.currentUserSelectResolution.ordinal() == VisionApplication.UserSelectResolution.FHD.ordinal()) {
                        initializePlayer(channelInfos.get(lcp).getUrlFhd(), false, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts playback from scratch and starts the stall checker, which onPause
        // stops again.
        startPlay();
        startProgressChecker();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVod) {
            if (player != null) {
                // Saves the VOD position and URL before releasePlayer, because the release sets
                // the player to null. The next startPlay finds the flag and offers to resume. This
                // is skipped when the user chose to leave through the type button or the relay
                // dialog.
                if (!userClickTypeButton) {
                    ((VisionApplication) getApplication()).setExitPlayingVod(true);
                    ((VisionApplication) getApplication()).setResumeTime(player.getCurrentPosition());
                    ((VisionApplication) getApplication()).setResumeVodUrl(playingUrl);

                }
            }
        }
        // Releases the player, cancels visible toasts, and stops the once-per-second checker. The
        // checker would otherwise keep running on a handler that onResume recreates.
        releasePlayer();
        initToasts();
        stopProgressChecker();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Safe after onPause, because releasePlayer does nothing once the player is null.
        releasePlayer();
        initToasts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked. A grant restarts playback, and a denial shows a
        // message and closes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPlay();
        } else {
            showToast(R.string.storage_permission_denied);
            finish();
        }
    }

    /**
     * Checks keys in a fixed order: live seek and pause keys, channel paging, digits, Enter on the
     * guide, and finally default handling. Each matching branch except the last returns true, so
     * the player view never sees those keys.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        boolean handled = false;

        // Any key press outside position 0 hides a notice image that is showing.
        if (guideImageView.isShown() && VisionApplication.CURRENT_CHANNEL_POSITION != 0) {
            guideImageView.setImageBitmap(null);
            guideImageView.setVisibility(View.GONE);
        }

        // Only ACTION_DOWN is swallowed. The matching ACTION_UP of these keys reaches the default
        // branch.
        if (!isVod && (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && action == KeyEvent.ACTION_DOWN) {
            // Live streams swallow seek and pause keys
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            // Pages on key down. Both down and up are consumed so the key does nothing else.
            if (action == KeyEvent.ACTION_DOWN) {
                channelCotrol(keyCode);
            }
            return true;

        } else if ((KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9)) {

            // Digits collect on key up. The first digit opens a 3-second window, and later digits
            // only extend the text. When the window ends, the number is looked up. Pressing 1 then
            // 2 within 3 seconds jumps to the channel numbered 12.
            if (action == KeyEvent.ACTION_UP) {

                channelInputText.setVisibility(View.VISIBLE);
                channelInputText.requestFocus();
                String channel = RemoteController.converToString(keyCode);
                channel = channelInputText.getText().toString() + channel;
                channelInputText.setText(channel);

                if (channelKeyPadHandler == null) {

                    channelKeyPadHandler = new Handler();
                    channelKeyPadHandler.postDelayed(new Runnable() {

                        public void run() {
                            channelKeyPadHandler = null;
                            channelCotrol(channelInputText.getText().toString());
                            channelInputText.setVisibility(View.GONE);
                            channelInputText.setText("");
                        }
                    }, 3 * 1000);
                }
            }
            return true;

        } else if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && VisionApplication.CURRENT_CHANNEL_POSITION == 0) {

            if (action == KeyEvent.ACTION_UP) {
                channelCotrol(KeyEvent.KEYCODE_PAGE_UP);
            }
            return true;
        } else {
            // Any other key shows the controller, except on position 0. The key then goes to the
            // activity and, if not consumed, to the player view's media key handling.
            if (VisionApplication.CURRENT_CHANNEL_POSITION != 0) {
                simpleExoPlayerView.showController();
            }
            handled = super.dispatchKeyEvent(event) || simpleExoPlayerView.dispatchMediaKeyEvent(event);
            return handled;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from VOD returns to the EPG screen. Back from live needs two presses within 2
        // seconds to exit.
        if (isVod) {
            isVod = false;
            Intent intent = new Intent(getApplicationContext(), EpgActivity_ver2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {

            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
                showToast("뒤로 버튼을 한번 더 누르면 종료합니다.");
            } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
                showToast("終了する場合は、もう一度 戻るボタンを押してください。");
            } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
                showToast("在按一次返回键 退出应用");
            } else {
                showToast("Press the Back button again to exit.");
            }

            // The first press arms the flag and schedules a timer task that disarms it 2000 ms
            // later. Any earlier timer is cancelled first so only one is pending.
            if (!mPressFirstBackKey) {
                mPressFirstBackKey = true;

                TimerTask second = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        timer = null;
                        mPressFirstBackKey = false;
                    }
                };
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(second, 2000);
            } else {
                // On the second press it releases the player and saves the position and channel
                // count for checkLastCannelPosition, then ends the process.
                releasePlayer();
                ((VisionApplication) getApplication()).setCurrentChannelPosition(VisionApplication.CURRENT_CHANNEL_POSITION);
                ((VisionApplication) getApplication()).setTotalChannelCount(VisionApplication.channelInfos.size());
                System.exit(1);
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Any controller show or hide counts as activity and resets the 3-hour idle count.
        maintainCheckCnt = 0;
        // Hiding the controller closes every popup, since they are anchored to its buttons.
        if (visibility == View.GONE) {
            collapseAllPopup();
        } else if (visibility == View.VISIBLE) {
            // After 100 ms, focus moves to the channel button in live mode.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isVod) {
                        channelContainer.requestFocus();
                    }
                }
            }, 100);

            // Refreshes the program name and notice each time the controller appears on a real
            // live channel.
            if (!isVod) {
                if (VisionApplication.CURRENT_CHANNEL_POSITION != 0) {
                    getMetaData();
                }
            }
        }
    }

    @Override
    public void onChannelUp() {
    }

    @Override
    public void onChannelDown() {
    }

    /**
     * Dismisses every popup that has been created. Dismissing one that is not showing has no
     * effect.
     */
    private void collapseAllPopup() {
        if (languagePopupWindow != null) {
            languagePopupWindow.dismiss();
        }
        if (resolutionPopupWindow != null) {
            resolutionPopupWindow.dismiss();
        }
        if (resolutionVodPopupWindow != null) {
            resolutionVodPopupWindow.dismiss();
        }
        if (channelPopupWindow != null) {
            channelPopupWindow.dismiss();
        }
        if (allChannelPopupWindow != null) {
            allChannelPopupWindow.dismiss();
        }
    }

    /**
     * True if any of the five popups is showing. The popup buttons use this to toggle between
     * opening and closing.
     */
    private boolean isOpenedOneofPopup() {
        return ((languagePopupWindow != null && languagePopupWindow.isShowing()) ||
                (resolutionPopupWindow != null && resolutionPopupWindow.isShowing()) ||
                (resolutionVodPopupWindow != null && resolutionVodPopupWindow.isShowing()) ||
                (channelPopupWindow != null && channelPopupWindow.isShowing()) ||
                (allChannelPopupWindow != null && allChannelPopupWindow.isShowing()));
    }

    /**
     * Requests metadata for the current channel id and resolution name on the thread-pool
     * executor, so it can run alongside other requests. Success sets the program name and may show
     * a notice image. Failure clears the name.
     */
    private void getMetaData() {
        new GetLiveMetaInfo(new AsyncResponse() {
            @Override
            public void processFinish(int result, String error, String output) {
                if (result == 1) {
                    try {
                        JSONObject object = new JSONObject(output);
                        if (object.has("meta_info")) {
                            JSONObject meta_info = object.getJSONObject("meta_info");
                            if (meta_info.has("program_name")) {
                                programNameTxt.setText(meta_info.getString("program_name"));
                            }
                            if (meta_info.has("has_notice")) {
                                // A notice image is shown only when both "has_notice" and
                                // "notice_url" are present. showChannelGuide then decides from the
                                // flag.
                                if (meta_info.has("notice_url")) {
                                    showChannelGuide(true, meta_info.getBoolean("has_notice"), meta_info.getString("notice_url"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    programNameTxt.setText("");
                }
            }
        }, PlayerActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelId(), VisionApplication.currentUserSelectResolution.name());
    }

    // Internal methods
    private void initializePlayer(String streamUrl, boolean continuePlay, long resumeTime) {


        // Stored before any early return, so later callbacks see the URL requested even if the
        // player build fails. The channel guide and special notice are refreshed before the player
        // is built.
        playingUrl = streamUrl;


        if (!VisionApplication.hasZeroChannel) {
            showChannelGuide(true, false, null);
        }

        showSpecialVodComment();

        // A URL containing "unavailable" shows a message, and the player is still built and
        // prepared with it.
        if (streamUrl.contains("unavailable")) {
            hdToast.setToast("service is not available.");
        }

        Intent intent = getIntent();
        // A new player is built only when none exists. If a player exists and no source is
        // pending, this call changes nothing in playback.
        if (player == null) {
            boolean preferExtensionDecoders = intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false);
            UUID drmSchemeUuid = intent.hasExtra(DRM_SCHEME_UUID_EXTRA) ? UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA)) : null;
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                Map<String, String> keyRequestProperties;
                // Flattens the pairs into a map. ["a","1","b","2"] gives {a=1, b=2}, and a
                // trailing unpaired key is dropped. Fewer than two entries sends no extra headers.
                if (keyRequestPropertiesArray == null || keyRequestPropertiesArray.length < 2) {
                    keyRequestProperties = null;
                } else {
                    keyRequestProperties = new HashMap<>();
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i],
                                keyRequestPropertiesArray[i + 1]);
                    }
                }
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    // Shows a reason for the DRM failure and returns with no player. playingUrl is
                    // already updated at this point.
                    showToast(Util.SDK_INT < 18 ? R.string.error_drm_not_supported : e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
                    return;
                }
            }
            int extensionRendererMode = ((VisionApplication) getApplication()).useExtensionRenderers() ? (preferExtensionDecoders ? SimpleExoPlayer.EXTENSION_RENDERER_MODE_PREFER : SimpleExoPlayer.EXTENSION_RENDERER_MODE_ON) : SimpleExoPlayer.EXTENSION_RENDERER_MODE_OFF;
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
            // Buffer policy: 64 KiB allocation units, keep 40000 ms of media buffered, start after
            // 2500 ms is loaded, and wait for 5000 ms after a rebuffer.
            DefaultAllocator ALLOCATOR = new DefaultAllocator(true, 65536);
            DefaultLoadControl loadControl = new DefaultLoadControl(ALLOCATOR, 40000, 40000, 2500, 5000, null);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl, drmSessionManager, extensionRendererMode);
            player.addListener(this);

            // The event logger gets timeCheckListener, which opens the auth failure dialog the
            // first time an auth error is reported.
            eventLogger = new EventLogger(trackSelector, timeCheckListener);
            player.addListener(eventLogger);
            player.setVideoDebugListener(this);

            simpleExoPlayerView.setPlayer(player);
            player.setPlayWhenReady(shouldAutoPlay);

            if (streamUrl != null && !streamUrl.isEmpty()) {
                playerNeedsSource = true;
            }
        }
        if (playerNeedsSource) {
            MediaSource mediaSource;
            Uri uri;
            // IN plays the raw URL. Every other language passes it through
            // httpManager.addTagToM3u8 first.
            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("IN")) {
                uri = Uri.parse(streamUrl);
            } else {
                uri = Uri.parse(httpManager.addTagToM3u8(streamUrl));
            }

            mediaSource = new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);

            // A resume point from updateResumePosition is applied first. A continue-play time in
            // milliseconds from the resume dialog then overrides it.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            if (continuePlay) {
                player.seekTo(resumeTime);
            }
            // Only PH lets prepare reset the position, and only when no resume point or resume time
            // is set. Other languages always keep the seek made above.
            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("PH")) {
                player.prepare(mediaSource, !haveResumePosition && !continuePlay, false);
            } else {
                player.prepare(mediaSource, false, false);
            }
            // Cleared right after prepare, so a later call with the same player does not reload
            // the source.
            playerNeedsSource = false;
            updateButtonVisibilities();

            // Applies the mute state kept in CURRENT_VOLUME to the new player and matches the
            // icon. A non-zero value means muted, as set by the volume button.
            if (VisionApplication.CURRENT_VOLUME != 0) {
                player.setVolume(0);
                volumeControlImg.setImageResource(R.drawable.mute_n);
            } else {
                player.setVolume(1);
                volumeControlImg.setImageResource(R.drawable.volume_n);
            }
        }
    }

    /**
     * Below SDK 18 no session manager is built and null is returned. FrameworkMediaDrm.newInstance
     * throws UnsupportedDrmException for a scheme the device does not support.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid, String licenseUrl, Map<String, String> keyRequestProperties) throws UnsupportedDrmException {
        if (Util.SDK_INT < 18) {
            return null;
        }
        // Passing false keeps license requests out of the bandwidth samples that drive quality
        // selection.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false), keyRequestProperties);
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, eventLogger);
    }

    /**
     * Captures playWhenReady and the resume point before releasing, then drops every object tied
     * to the player. Calling it again while the player is null does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
    }

    private void updateResumePosition() {
        // Needs a live player. An unseekable window stores C.TIME_UNSET instead of a position, and
        // a negative position is stored as 0.
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *                          DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((VisionApplication) getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Same as buildDataSourceFactory, but for HTTP, as the DRM license callback needs.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((VisionApplication) getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    // ExoPlayer.EventListener implementation
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // At the end of media, a VOD offers the previous program when its status is 3 and
        // otherwise goes back to the EPG. The live guide channel at position 0 loops by seeking to
        // 0.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            simpleExoPlayerView.showController();
            if (isVod) {
                // CURRENT_TIME_POSITION - 1 is the program before the current one. The check on
                // position > 0 keeps that index from going negative.
                if (VisionApplication.CURRENT_TIME_POSITION > 0 && VisionApplication.programs.get(VisionApplication.CURRENT_TIME_POSITION - 1).getStatus() == 3) {
                    showRelayWatchDialog();
                } else {
                    onBackPressed();
                }
            } else {
                if (VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
                    player.seekTo(0);
                }
            }
        }
        updateButtonVisibilities();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onPositionDiscontinuity() {
        if (playerNeedsSource) {
            // This will only occur if the user has performed a seek whilst in the error state. Update the
            // resume position so that if the user then retries, playback will resume from the position to
            // which they seeked.
            updateResumePosition();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        // Only decoder setup failures get a specific message. Every other error type continues
        // without one.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }

        // Marks the source for reloading. A source error, including falling behind the live
        // window, restarts through startPlay, which resets the position to the stream default.
        // Other errors keep the player, save the position and show the controller so playback can
        // be retried.
        playerNeedsSource = true;
        if (isBehindLiveWindow(e) || e.type == ExoPlaybackException.TYPE_SOURCE) {
            startPlay();
        } else {
            updateResumePosition();
            updateButtonVisibilities();
            simpleExoPlayerView.showController();
        }

        // Checked after the restart above. When the message matches, the player that startPlay
        // just built is released and a no-media notice is shown.
        String mesg = e.getCause().getMessage();
        if (mesg != null) {
            if (mesg.contains("Input does not start")) {
                String comment;
                if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
                    comment = "영상정보가 없습니다.";
                } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
                    comment = "映像情報がありません。";
                } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
                    comment = "没有 播放清单";
                } else {
                    comment = "There are no media sources.";
                }
                showToast(comment);

                releasePlayer();
            }
        }

    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
    }

    // User controls
    private void updateButtonVisibilities() {

        // Returns early when there is no player or no track mapping yet. For each renderer that
        // has tracks, it creates a button labeled audio, video or text and tagged with the
        // renderer index. Other renderer types are skipped by continue.
        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                Button button = new Button(this);
                int label;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = R.string.audio;
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        label = R.string.video;
                        break;
                    case C.TRACK_TYPE_TEXT:
                        label = R.string.text;
                        break;
                    default:
                        continue;
                }
                button.setText(label);
                button.setTag(i);
                button.setOnClickListener(this);
            }
        }
    }

    /**
     * Looks up the string resource and shows it through the String overload.
     */
    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    /**
     * Posts to the UI thread, so it works from any thread. It keeps the last toast in belowToast
     * so initToasts can cancel it.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                belowToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                belowToast.show();
            }
        });
    }

    /**
     * Follows the source exception's cause chain to any depth. A source error wrapping an
     * IOException that wraps BehindLiveWindowException returns true.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Pages through guide images before changing channels. While guidesReadGuideCnt is above 0,
     * each call only shows the next guide. After that, the first call restores the saved channel
     * and later calls step with wraparound, then restart playback.
     */
    private void channelCotrol(int keyCode) {


        if (guidesReadGuideCnt <= 0) {
            if (!watchedGuide) {
                watchedGuide = true;
                checkLastCannelPosition();
            } else {
                if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                    // Wraps at both ends. With 10 channels, PAGE_UP on position 9 goes to 0, and
                    // PAGE_DOWN on position 0 goes to 9.
                    VisionApplication.CURRENT_CHANNEL_POSITION++;
                    if (VisionApplication.CURRENT_CHANNEL_POSITION > channelInfos.size() - 1) {
                        VisionApplication.CURRENT_CHANNEL_POSITION = 0;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                    VisionApplication.CURRENT_CHANNEL_POSITION--;
                    if (VisionApplication.CURRENT_CHANNEL_POSITION < 0) {
                        VisionApplication.CURRENT_CHANNEL_POSITION = channelInfos.size() - 1;
                    }
                }
            }
            startPlay();
            channelContainer.requestFocus();
        } else {
            guidesReadGuideCnt--;
            showChannelGuide(true, false, null);
        }
    }

    /**
     * Jumps to a typed channel number and marks the guides as done. An unknown number leaves the
     * current channel playing.
     */
    private void channelCotrol(String channelNumber) {

        int channel = findChannelAddress(channelNumber);
        if (channel != -1) {
            VisionApplication.CURRENT_CHANNEL_POSITION = channel;
            watchedGuide = true;
            startPlay();
            channelContainer.requestFocus();
        }
    }

    /**
     * Linear search that returns the first index whose channel number equals the parsed input, or
     * -1. Leading zeros parse away, so "007" finds channel 7.
     */
    private int findChannelAddress(String channelNumber) {
        int rev = -1;
        int number = Integer.parseInt(channelNumber);
        for (int i = 0; i < channelInfos.size(); i++) {
            if (channelInfos.get(i).getChannelNumber() == number) {
                rev = i;
                break;
            }
        }
        return rev;
    }

    private void volumeControl(int keyCode) {
        AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        }
    }

    /**
     * Runs on the UI thread, so network callbacks may call it. Each call replaces the image's
     * click handler. On position 0 it shows the current guide image. On any other position it
     * shows a notice image only when one is flagged and has a path, and hides the view otherwise.
     */
    private void showChannelGuide(final boolean show, final boolean hasNotice, final String noticePath) {
        runOnUiThread(new Runnable() {
            public void run() {
                guideImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click while guides remain shows the next one. Once they are done, a
                        // click leaves position 0 or hides the notice on other channels.
                        if (guidesReadGuideCnt <= 0) {

                            if (VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
                                channelCotrol(KeyEvent.KEYCODE_PAGE_UP);
                            } else {
                                guideImageView.setImageBitmap(null);
                                guideImageView.setVisibility(View.GONE);
                            }
                        } else {
                            guidesReadGuideCnt--;
                            showChannelGuide(true, false, null);
                        }
                    }
                });

                if (VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
                    if (show) {
                        // Guides appear only when there are at least two channels, so there is a
                        // real channel to move to.
                        if (channelInfos.size() > 1) {
                            guideImageView.setVisibility(View.VISIBLE);

                            // Shows guideUrls[guidesReadGuideCnt] from internal storage, named by
                            // its last path segment. With no guide URLs it falls back to the guide
                            // URL of entry 0.
                            if (guideUrls.size() > 0) {
                                File file = new File(getFilesDir() + File.separator + Uri.parse(guideUrls.get(guidesReadGuideCnt)).getLastPathSegment());
                                Picasso.with(getApplicationContext()).load(file).noPlaceholder().fit().into(guideImageView);
                            } else {
                                File file = new File(getFilesDir() + File.separator + Uri.parse(channelInfos.get(0).getGuideUrl()).getLastPathSegment());
                                Picasso.with(getApplicationContext()).load(file).noPlaceholder().fit().into(guideImageView);
                            }
                        }
                    }
                } else {
                    if (hasNotice) {
                        if (noticePath != null) {
                            guideImageView.setVisibility(View.VISIBLE);
                            // A notice path is loaded by Picasso as a URL or path string rather
                            // than as a local File.
                            Picasso.with(getApplicationContext()).load(noticePath).noPlaceholder().fit().into(guideImageView);
                        } else {
                            guideImageView.setImageBitmap(null);
                            guideImageView.setVisibility(View.GONE);
                        }
                    } else {
                        guideImageView.setImageBitmap(null);
                        guideImageView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        String url = playingUrl;
        if (url != null) {
            if (url.length() > 0) {
                String[] sub = url.split("\\//");
                String[] sub2 = sub[1].split("\\.");
                whichServerText.setVisibility(View.VISIBLE);
                whichServerText.setText(sub2[0]);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        whichServerText.setText("");
                        whichServerText.setVisibility(View.GONE);
                    }
                }, 1000 * 5);
            }
        }

        // Sets the resolution icon from the "&r=" marker that startPlay adds to VOD URLs, checked
        // in either case. IN live always shows the 360p icon. Live URLs without a marker leave the
        // icon unchanged.
        if (!isVod) {
            if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("IN")) {
                resolutionSelectBtn.setImageResource(R.drawable.icon_360p_n);
            } else if (url.contains("&r=FHD") || url.contains("&r=fhd")) {
                resolutionSelectBtn.setImageResource(R.drawable.icon_fhd_n);
            } else if (url.contains("&r=HD") || url.contains("&r=hd")) {
                resolutionSelectBtn.setImageResource(R.drawable.icon_hd_n);
            } else if (url.contains("&r=SD") || url.contains("&r=sd")) {
                resolutionSelectBtn.setImageResource(R.drawable.icon_sd_n);
            } else if (url.contains("&r=ZM") || url.contains("&r=zm")) {
                resolutionSelectBtn.setImageResource(R.drawable.icon_360p_n);
            }
        } else {
            if (url.contains("&r=fhd") || url.contains("&r=FHD")) {
                resolutionVodSelectBtn.setImageResource(R.drawable.icon_fhd_n);
            } else if (url.contains("&r=hd") || url.contains("&r=HD")) {
                resolutionVodSelectBtn.setImageResource(R.drawable.icon_hd_n);
            } else if (url.contains("&r=sd") || url.contains("&r=SD")) {
                resolutionVodSelectBtn.setImageResource(R.drawable.icon_sd_n);
            } else if (url.contains("&r=zm") || url.contains("&r=ZM")) {
                resolutionVodSelectBtn.setImageResource(R.drawable.icon_360p_n);
            }
        }

        // Refreshes program metadata when the first frame appears while the controller is visible
        // on a real live channel. The guide position hides the controller instead.
        if (VisionApplication.CURRENT_CHANNEL_POSITION != 0) {
            if (!isVod) {
                if (simpleExoPlayerView.getController().isShown()) {
                    getMetaData();
                }
            }
        }

        if (VisionApplication.CURRENT_CHANNEL_POSITION == 0) {
            simpleExoPlayerView.getController().hide();
        }
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    protected void onDestroy() {
        // Removes any pending auth tick so the loop stops with the activity.
        maintainAuthHandler.removeCallbacks(maintainAuth);
        super.onDestroy();
    }


    /**
     * Each tick bumps the idle counter and sends the auth request. Only a successful response
     * schedules the next tick, so a failure shows the error and ends the loop.
     */
    Runnable maintainAuth = new Runnable() {

        @Override
        public void run() {
            maintainCheckCnt++;
            new SetMaintainAuth(new AsyncResponse() {
                @Override
                public void processFinish(int result, String error, String output) {
                    if (result != 1) {
                        hdToast.setToast(error);

                    } else {
                        maintainAuthHandler.postDelayed(maintainAuth, maintainTime);
                    }
                }
            }, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

            // The idle check runs in the tick itself, not in the response. At 180 ticks the
            // counter resets, and the exit dialog opens if AUTO_FINISH is set.
            if (maintainCheckCnt == 60 * 3) {

                maintainCheckCnt = 0;
                if (VisionApplication.AUTO_FINISH) {
                    showCheckWatchDialog();
                }
            }
        }
    };

    /**
     * Reports auth errors from the event logger. The flag limits the warning dialog to one per
     * activity instance, even if many segments fail.
     */
    CheckListener timeCheckListener = new CheckListener() {

        boolean hasAuthError = false;

        @Override
        public void loadedTime(long takenTime) {

        }

        @Override
        public void gotAuthError() {
            if (hasAuthError == false) {
                hasAuthError = true;
                showAuthWarningDialog();
            }
        }


    };

    /**
     * A non-cancelable dialog with a single button that closes this activity.
     */
    protected void showAuthWarningDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
        Button noBtn = (Button) dialog.findViewById(R.id.no_text);

        noBtn.setVisibility(View.GONE);

        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("인증 실패.");
            yesBtn.setText("확인");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("認証に失敗し");
            yesBtn.setText("確認");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("認証に失敗し");
            yesBtn.setText("确认");
        } else {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("Authentication failed.");
            yesBtn.setText("Confirm");
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Offered by startPlay when a VOD was left mid-play. Both answers clear the saved resume state
     * first. Yes plays the saved URL from the saved time. No falls back to a normal startPlay,
     * which now takes the usual path.
     */
    protected void showResumeVodDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
        Button noBtn = (Button) dialog.findViewById(R.id.no_text);

        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("연속보기 재생하시겠습니까？");
            yesBtn.setText("예");
            noBtn.setText("아니요");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("続きから再生しますか？");
            yesBtn.setText("はい");
            noBtn.setText("いいえ");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("需要连续播放吗？");
            yesBtn.setText("是");
            noBtn.setText("否");
        } else {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("Do you want to play continuously?");
            yesBtn.setText("Yes");
            noBtn.setText("No");
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isVod = true;
                changeViewByVod(isVod);

                long resumeTime = ((VisionApplication) getApplication()).getResumeTime();
                String resumeVodUrl = ((VisionApplication) getApplication()).getResumeVodUrl();

                ((VisionApplication) getApplication()).setExitPlayingVod(false);
                ((VisionApplication) getApplication()).setResumeTime(0);
                ((VisionApplication) getApplication()).setResumeVodUrl("");

                // Called directly instead of through startPlay. startPlay has already released the
                // player, so a new one is built and seeks to resumeTime before preparing.
                initializePlayer(resumeVodUrl, true, resumeTime);
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                isVod = false;

                ((VisionApplication) getApplication()).setExitPlayingVod(false);
                ((VisionApplication) getApplication()).setResumeTime(0);
                ((VisionApplication) getApplication()).setResumeVodUrl("");

                startPlay();
            }
        });

        dialog.show();
    }


    /**
     * Works as the cancel flag for the 30-second auto-exit. Keep watching sets it to null, and the
     * delayed runnable then skips finish.
     */
    protected Handler finishHandler = null;

    protected void showCheckWatchDialog() {

        // The countdown starts before the dialog is shown. If nobody answers within 30 seconds,
        // the activity finishes.
        finishHandler = new Handler();
        finishHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finishHandler != null) {
                    finish();
                }
            }
        }, 1000 * 30);

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
        Button noBtn = (Button) dialog.findViewById(R.id.no_text);

        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("일정시간(3시간) 조작이 없기때문에 자동적으로 종료하게 됩니다.");
            yesBtn.setText("계속 시청하기");
            noBtn.setText("종료");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("一定時間（3時間）操作が行われない為、自動的に終了させて頂きます。");
            yesBtn.setText("視聴を続ける。");
            noBtn.setText("終了");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("由于 太长时间 没有 任何操作 自动 退出应用");
            yesBtn.setText("继续观看");
            noBtn.setText("结束");
        } else {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("Because there is no operation for a certain period of time (3 hours), it is automatically terminated.");
            yesBtn.setText("Keep watching");
            noBtn.setText("Terminate");
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishHandler = null;
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }


    /**
     * Cancels current toasts, then shows a fixed notice when a JP user is on channel number 99 in
     * live mode.
     */
    private void showSpecialVodComment() {
        initToasts();

        hdToast.cancel();
        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            if (channelInfos.get(VisionApplication.CURRENT_CHANNEL_POSITION).getChannelNumber() == 99) {
                if (!isVod) {
                    hdToast.setToast("WILLチャンネルは「VODコンテンツのみ」視聴できます。お手数ですがVOD/WILLチャンネルをご選択の上お楽しみ下さい。");

                }
            }
        }
    }

    /**
     * Cancels the last below toast and hdToast. resolutionToast is left alone so downgrade
     * messages stay visible.
     */
    private void initToasts() {
        if (belowToast != null) {
            belowToast.cancel();
        }
        hdToast.cancel();
    }

    /**
     * Offered at the end of a VOD. Yes opens the previous program as a new VOD through
     * ACTION_VIEW. No goes back to the EPG through onBackPressed.
     */
    protected void showRelayWatchDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);
        Button noBtn = (Button) dialog.findViewById(R.id.no_text);

        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("연속보기 재생하시겠습니까？");
            yesBtn.setText("예");
            noBtn.setText("아니요");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("続きから再生しますか？");
            yesBtn.setText("はい");
            noBtn.setText("いいえ");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("需要连续播放吗？");
            yesBtn.setText("是");
            noBtn.setText("否");
        } else {
            ((TextView) dialog.findViewById(R.id.description_text)).setText("Do you want to play continuously?");
            yesBtn.setText("Yes");
            noBtn.setText("No");
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Stops onPause from saving a resume point for the VOD being replaced.
                userClickTypeButton = true;

                String url = MakePlaybackUrl.getVod_Ver3(((VisionApplication) getApplication()).getUserLanguage(),
                        VisionApplication.programs.get(VisionApplication.CURRENT_TIME_POSITION - 1).getSeq());

                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                intent.putExtra("isVod", true);
                intent.putExtra("streamUrl", httpManager.addTagToM3u8(url));
                intent.putExtra("title", VisionApplication.programs.get(VisionApplication.CURRENT_TIME_POSITION - 1).getTitle());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(PlayerActivity.ACTION_VIEW);
                startActivity(intent);

                // Steps back one program, so the next end of playback checks the program before
                // it.
                VisionApplication.CURRENT_TIME_POSITION--;
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
            }
        });

        dialog.show();
    }


    /**
     * Resets both samples and runs the checker once right away. The first run therefore sees a
     * zero previous sample and cannot report a stall.
     */
    private void startProgressChecker() {
        beforCurrentPosition = 0;
        currentPosition = 0;
        if (reapterHandler == null) {
            reapterHandler = new Handler();
        }
        progressChecker.run();
    }

    /**
     * Must follow startProgressChecker. It removes the pending run and sets the handler to null,
     * and the next onResume creates a new one.
     */
    private void stopProgressChecker() {
        reapterHandler.removeCallbacks(progressChecker);
        reapterHandler = null;
    }

    /**
     * Every second it compares the playback position with the last sample. If playback should be
     * running, more than 1000 ms is buffered ahead, and the position has not moved, it seeks 1000
     * ms forward. Samples of 50000 and 50000 with 53000 buffered seek to 51000.
     */
    Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            try {

                if (player != null) {
                    beforCurrentPosition = currentPosition;
                    currentPosition = player.getCurrentPosition();
                    long bp = player.getBufferedPosition();
                    long rt = bp - currentPosition;

                    if (player.getPlayWhenReady() && beforCurrentPosition != 0 && rt > 1000 && bp > currentPosition) {
                        if (beforCurrentPosition == currentPosition) {
                            player.seekTo(currentPosition + 1000);
                        }
                    }
                }
            } finally {
                // Rescheduling is in finally, so an exception in one check does not stop the loop.
                reapterHandler.postDelayed(progressChecker, 1000);
            }
        }
    };

    /**
     * A cancelable dialog that shows the service status in the user's language. The remaining day
     * count is wrapped in a red font tag and rendered with Html.fromHtml, so "12" shows as a red
     * 12 inside the sentence.
     */
    protected void showUserStatusDialog(String remainDay, String validateDate, String callCenter) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.service_status_alert_menu);
        Button yesBtn = (Button) dialog.findViewById(R.id.yes_text);

        final TextView titleLabel = (TextView) dialog.findViewById(R.id.title);

        final TextView descriptionText = (TextView) dialog.findViewById(R.id.description_text);
        TextView validateLabel = (TextView) dialog.findViewById(R.id.validate_date_label);
        TextView validateText = (TextView) dialog.findViewById(R.id.validate_date);

        TextView serviceStatusLabel = (TextView) dialog.findViewById(R.id.service_status_label);
        TextView serviceStatusText = (TextView) dialog.findViewById(R.id.service_status);

        TextView callcenterLabel = (TextView) dialog.findViewById(R.id.callcenter_label);
        TextView callcenterText = (TextView) dialog.findViewById(R.id.callcenter);

        TextView extentionMsgText = (TextView) dialog.findViewById(R.id.extention_message);

        if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("KR")) {
            String makeColorRed = "<font color='#EE0000'>" + remainDay + "</font>";
            String desc = "현재 이용중인 서비스 기간이 " + makeColorRed + "일 남았습니다.";

            descriptionText.setText(Html.fromHtml(desc));
            titleLabel.setText("서비스 정보");
            validateText.setText(validateDate);
            serviceStatusText.setText("서비스 중");
            callcenterText.setText(callCenter);

            yesBtn.setText("확인");
            validateLabel.setText("서비스 유효기간");
            serviceStatusLabel.setText("서비스 상태");
            callcenterLabel.setText("고객센터");
            extentionMsgText.setText("서비스 연장 신청 및 문의 사항은 해당 관리지점 고객센터로 \n연락 주시면 최대한 신속히 처리 해드리겠습니다.");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("JP")) {
            String makeColorRed = "<font color='#EE0000'>" + remainDay + "</font>";
            String desc = "サービス期間終了日まで残り " + makeColorRed + "日となりました。";

            descriptionText.setText(Html.fromHtml(desc));
            titleLabel.setText("サービス情報");
            validateText.setText(validateDate);
            serviceStatusText.setText("サービス中");
            callcenterText.setText(callCenter);

            yesBtn.setText("確認");
            validateLabel.setText("サービス有効期間 ");
            serviceStatusLabel.setText("サービスの状態");
            callcenterLabel.setText("お問い合わせ先");
            extentionMsgText.setText("サービスの延長やご質問などは各店舗のお問い合わせ先まで\nご連絡ください。迅速に対応いたします。");
        } else if (((VisionApplication) getApplication()).getUserLanguage().equalsIgnoreCase("CN")) {
            String makeColorRed = "<font color='#EE0000'>" + remainDay + "</font>";
            String desc = "服务有效期 还剩 " + makeColorRed + "日.";

            descriptionText.setText(Html.fromHtml(desc));
            titleLabel.setText("服务信息");
            validateText.setText(validateDate);
            serviceStatusText.setText("服务中");
            callcenterText.setText(callCenter);

            yesBtn.setText("确认");
            validateLabel.setText("服务 有效期限");
            serviceStatusLabel.setText("服务状态");
            callcenterLabel.setText("客服中心");
            extentionMsgText.setText("服务延长申请及咨询事项 请联系 相应管理分店客服中心");
        } else {
            String makeColorRed = "<font color='#EE0000'>" + remainDay + "</font>";
            String desc = "There are " + makeColorRed + "days of service remaining.";

            descriptionText.setText(Html.fromHtml(desc));
            titleLabel.setText("Service Information");
            validateText.setText(validateDate);
            serviceStatusText.setText("In Service");
            callcenterText.setText(callCenter);

            yesBtn.setText("Confirm");
            validateLabel.setText("Service Validity Period");
            serviceStatusLabel.setText("Service State");
            callcenterLabel.setText("Customer Service");
            extentionMsgText.setText("For inquiries or requests for extension, please contact our Customer \nService Center. We will get back to you as soon as possible.");
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
