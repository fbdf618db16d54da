/*
 * Gathers screen-level chores for an activity: starting ad SDKs and placing banner and
 * interstitial ads from several networks, playlist bottom sheets, sharing and queuing song
 * downloads, building the multipart bodies sent to the backend API, formatting times and counts,
 * runtime permission requests and logout. Many methods cast the stored Context to Activity, so the
 * helper must be built from an Activity for sheets, dialogs, permission requests and finishing
 * screens. Which ad network runs is chosen by exact string matches on AppConfig settings, and
 * interstitial pacing uses the shared counter AppConfig.adCount. The one-argument constructor
 * gives database access for playlists and downloads, while the two-argument one supplies the
 * callback that interstitial pacing runs once any ad is done.
 */
package app.helpers;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.evrolia.ustaz_abubeker_ahmed.DownloadService;
import com.evrolia.ustaz_abubeker_ahmed.LoginActivity;
import com.evrolia.ustaz_abubeker_ahmed.MainActivity;
import com.evrolia.ustaz_abubeker_ahmed.PlayerService;
import com.evrolia.ustaz_abubeker_ahmed.R;
import com.facebook.login.LoginManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.wortise.ads.AdError;
import com.wortise.ads.AdSize;
import com.wortise.ads.WortiseSdk;
import com.wortise.ads.banner.BannerAd;
import com.wortise.ads.interstitial.InterstitialAd;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.adapters.PlaylistAdapter;
import interfaces.ItemClickListener;
import interfaces.SongClickListener;
import items.PlayRequestEvent;
import items.Song;
import okhttp3.RequestBody;
import okhttp3.MultipartBody;

public class MainScreenHelper {

    /**
     * Shared by every helper instance; the rotation step of playBounceAnimation uses it so the
     * spin speeds up toward its end.
     */
    private static final AccelerateInterpolator accelerateInterpolator =
            new AccelerateInterpolator();
    private static final DecelerateInterpolator decelerateInterpolator =
            new DecelerateInterpolator();
    /**
     * Tension 4 makes the scale steps in playBounceAnimation overshoot past full size further than
     * the default tension of 2 before settling at 1.
     */
    private static final OvershootInterpolator overshootInterpolator =
            new OvershootInterpolator(4);
    /**
     * Many methods cast this to Activity to inflate layouts, request permissions, show ads or
     * finish the screen, so those methods need an Activity here.
     */
    private final Context context;
    /**
     * Set only by the one-argument constructor; the playlist sheets and downloadSong read it, so
     * they need an instance built that way.
     */
    private DbHelper database;
    /**
     * Set only by the two-argument constructor; showInterstitialThenProceed calls it on every path
     * that continues, so that method needs an instance built this way.
     */
    private ItemClickListener adCallback;

    /**
     * Use this form for playlist and download work; adCallback stays null.
     */
    public MainScreenHelper(Context context) {
        this.context = context;
        this.database = new DbHelper(context);
    }

    /**
     * Use this form for interstitial pacing; database stays null here, so playlist and download
     * methods must not be called on an instance built this way.
     */
    public MainScreenHelper(Context context, ItemClickListener adCallback) {
        this.context = context;
        this.adCallback = adCallback;
    }

    // initialize all ad sdks
    public void initAdSdks() {
        // Facebook placements count here too because they are served through the AdMob SDK with
        // the Facebook mediation adapter, as addAdmobBanner shows. The completion listener is
        // empty, so nothing waits for initialization to finish.
        if (isAdmobEnabled())
            MobileAds.initialize(context, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
                }
            });

        // The third argument passed to init is false, and disableSplash stops this network from
        // showing its own splash ad at launch.
        if (isStartAppEnabled()) {
            StartAppSDK.init(context, AppConfig.startappAppId, false);
            StartAppAd.disableSplash();
        }

        // The isInitialized guard means a second call does nothing; the mediation provider is set
        // to "max" right after initializing, and the test device list goes into the SDK settings.
        if (isAppLovinEnabled() && !AppLovinSdk.getInstance(context).isInitialized()) {
            AppLovinSdk.initializeSdk(context);
            AppLovinSdk.getInstance(context).setMediationProvider("max");
            AppLovinSdk.getInstance(context).getSettings().setTestDeviceAdvertisingIds(Arrays.asList("YOUR_TEST_DEVICE_ADVERTISING_ID_1",
                    "YOUR_TEST_DEVICE_ADVERTISING_ID_2"));
        }

        // Guarded the same way, so calling initAdSdks from several screens starts Wortise only
        // once.
        if (isWortiseEnabled() && !WortiseSdk.isInitialized()) {
            WortiseSdk.initialize(context, AppConfig.wortiseAppKey);
        }

    }

    /**
     * Each check is an exact, case-sensitive match against the banner, interstitial and native
     * settings in AppConfig; one placement using the network is enough to enable it.
     */
    public boolean isAdmobEnabled() {
        return AppConfig.bannerAdType.equals("Admob") || AppConfig.interstitialAdType.equals("Admob") ||
                AppConfig.nativeAdNetwork.equals("Admob") ||
                AppConfig.bannerAdType.equals("Facebook") || AppConfig.interstitialAdType.equals("Facebook") ||
                AppConfig.nativeAdNetwork.equals("Facebook");
    }

    /**
     * The expected value is the exact text "AppLovins MAX", the same string the banner and
     * interstitial switches test; a differently spelled setting enables nothing.
     */
    public boolean isAppLovinEnabled() {
        return AppConfig.bannerAdType.equals("AppLovins MAX") || AppConfig.interstitialAdType.equals("AppLovins MAX") ||
                AppConfig.nativeAdNetwork.equals("AppLovins MAX");
    }

    /**
     * Looks only at the active network; with none the result is false, and a connected network is
     * not tested for actual internet access.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Same pattern as the other network checks, for the StartApp setting strings.
     */
    public boolean isStartAppEnabled() {
        return AppConfig.bannerAdType.equals("StartApp") || AppConfig.interstitialAdType.equals("StartApp") ||
                AppConfig.nativeAdNetwork.equals("StartApp");
    }

    public boolean isWortiseEnabled() {
        return AppConfig.bannerAdType.equals("Wortise") || AppConfig.interstitialAdType.equals("Wortise") ||
                AppConfig.nativeAdNetwork.equals("Wortise");
    }

    // convert percentage to milliseconds
    public long percentToMillis(int per, long millisecond) {
        // Works in whole seconds: the duration is truncated to seconds, the percentage applied
        // with integer division, then turned back into milliseconds. Example: per 50 and 185500 ms
        // gives 185 s, 50 * 185 / 100 = 92, so 92000 ms; sub-second parts are always dropped.
        return ((long) per * (int) (millisecond / 1000) / 100) * 1000L;
    }

    // show alert dialog
    public void showAlertDialog(String title, String content) {
        // Not cancelable, so only the OK button closes it; the button listener is empty because
        // pressing an alert dialog button dismisses it.
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(context, R.style.ThemeDialog);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setCancelable(false);
        dialog.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    // add ad
    public Object addBannerAd(LinearLayout bannerView) {
        // Returns the created ad view so the caller can keep it, or null when offline, when
        // banners are off, or when the type matches no case. The view is appended to the given
        // layout, so each call adds another banner.
        if (isNetworkConnected() && AppConfig.isBannerAd) {
            switch (AppConfig.bannerAdType) {
                case "Admob":
                case "Facebook":
                    // The consent status picks between a request flagged non-personalized and a
                    // plain one; every other status, unknown included, takes the plain request.
                    if (ConsentInformation.getInstance(context).getConsentStatus() ==
                            ConsentStatus.NON_PERSONALIZED) {
                        return addAdmobBannerNonPersonalized(bannerView);
                    } else {
                        return addAdmobBanner(bannerView);
                    }
                case "Wortise":
                    // Wortise gets a fixed 50 dp height and the same banner ad unit id setting the
                    // other networks read.
                    BannerAd wortiseBanner = new BannerAd(context);
                    wortiseBanner.setAdSize(AdSize.HEIGHT_50);
                    wortiseBanner.setAdUnitId(AppConfig.bannerAdId);
                    bannerView.addView(wortiseBanner);
                    wortiseBanner.loadAd();
                    return wortiseBanner;
                case "StartApp":
                    // Fills the width and wraps its height; no ad unit id is set for this network.
                    Banner startAppBanner = new Banner(context);
                    startAppBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    bannerView.addView(startAppBanner);
                    startAppBanner.loadAd();
                    return startAppBanner;
                case "AppLovins MAX":
                    // The height comes from the banner_height dimension resource in pixels while
                    // the width fills the parent.
                    MaxAdView applovinbanner = new MaxAdView(AppConfig.bannerAdId, context);
                    int heightPx = context.getResources().getDimensionPixelSize(R.dimen.banner_height);
                    applovinbanner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
                    bannerView.addView(applovinbanner);
                    applovinbanner.loadAd();
                    return applovinbanner;
            }
        }
        return null;
    }

    // add admob Banner
    private com.google.android.gms.ads.AdView addAdmobBanner(LinearLayout ban) {
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        Bundle extras = new Bundle();
        // Facebook mediation extras are added only when the interstitial type is not "Admob", so a
        // Facebook banner, or an AdMob banner paired with another interstitial network, also asks
        // the Facebook adapter. The extras bundle is empty in this variant.
        AdRequest request = AppConfig.interstitialAdType.equals("Admob") ?
                new AdRequest.Builder()
                        .addNetworkExtras(AdMobAdapter.class, extras)
                        .build() :
                new AdRequest.Builder()
                        .addNetworkExtras(AdMobAdapter.class, extras)
                        .addNetworkExtras(FacebookMediationAdapter.class, extras)
                        .build();
        adView.setAdUnitId(AppConfig.bannerAdId);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        ban.addView(adView);
        adView.loadAd(request);
        return adView;
    }

    // add admob Banner non-personalized
    private com.google.android.gms.ads.AdView addAdmobBannerNonPersonalized(LinearLayout ban) {
        Bundle extras = new Bundle();
        // "npa" set to "1" is the AdMob extra that asks for non-personalized ads; the same bundle
        // goes to the Facebook adapter when that one is added.
        extras.putString("npa", "1");
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        AdRequest request = AppConfig.interstitialAdType.equals("Admob") ?
                new AdRequest.Builder()
                        .addNetworkExtras(AdMobAdapter.class, extras)
                        .build() :
                new AdRequest.Builder()
                        .addNetworkExtras(AdMobAdapter.class, extras)
                        .addNetworkExtras(FacebookMediationAdapter.class, extras)
                        .build();
        adView.setAdUnitId(AppConfig.bannerAdId);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        ban.addView(adView);
        adView.loadAd(request);
        return adView;
    }

    // show playlist dialog
    public void showAddToPlaylistSheet(Song item, Boolean isOffline) {
        // Lists playlists of the chosen kind; picking one adds the song and closes the sheet,
        // while the create button swaps to showAddPlaylistSheet, which comes back here once a new
        // playlist is saved. The layout is inflated with the activity's inflater, so the context
        // must be an Activity.
        android.view.View retroBottomSheet =
                ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.layout_bottomsheet_add_to_playlist, null);
        BottomSheetDialog dialog =
                new BottomSheetDialog(context);
        dialog.setContentView(retroBottomSheet);
        // Clearing the sheet container's default background lets the rounded drawable set on
        // cl_main show its top corners.
        dialog.getWindow()
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        dialog.show();

        ConstraintLayout cl_main =
                (ConstraintLayout) dialog.findViewById(R.id.cl_add_playlist);
        MaterialButton button_create_playlist = dialog.findViewById(R.id.button_create_playlist);
        TextView tv_empty = dialog.findViewById(R.id.tv_empty_dialog_playlist);

        //show arraylist in recyclerview
        RecyclerView recyclerView = dialog.findViewById(R.id.rv_add_to_playlist);
        // Only the top corners are rounded, 30 px each, since GradientDrawable radii are in
        // pixels.
        cl_main.setBackground(createRoundedBackground(
                ContextCompat.getColor(context, R.color.bg), 30f, 30f, 0, 0));

        // isOffline chooses which set of playlists the database returns, and the same flag goes to
        // addToPlaylist so the song lands in the matching set.
        ArrayList<PlayRequestEvent> arrayList = database.getPlaylists(isOffline);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new PlaylistAdapter(arrayList, new SongClickListener() {
            @Override
            public void onSongClick(int pos) {
                // pos indexes the same arrayList handed to the adapter, so the name in the toast
                // matches the row tapped.
                database.addToPlaylist(item, arrayList.get(pos).getId(), isOffline);
                Toast.makeText(context,
                        context.getString(R.string.song_add_to_playlist) + arrayList.get(pos).getName(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onEmptyList() {
                // Called when the adapter reports its list has emptied; GONE removes the list from
                // the layout.
                recyclerView.setVisibility(View.GONE);
            }
        }));
        // The initial empty case uses INVISIBLE instead, keeping the list's space in the layout
        // while the empty text shows.
        if (arrayList.size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        button_create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so only one sheet is on screen when the create sheet opens.
                dialog.dismiss();
                showAddPlaylistSheet(item, isOffline);
            }
        });
    }

    public void showAddPlaylistSheet(Song item, Boolean isOffline) {
        android.view.View retroBottomSheet =
                ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.layout_bottomsheet_add_playlist, null);
        BottomSheetDialog dialog =
                new BottomSheetDialog(context);
        dialog.setContentView(retroBottomSheet);
        dialog.getWindow()
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        dialog.show();

        ConstraintLayout cl_main =
                (ConstraintLayout) dialog.findViewById(R.id.cl_add_playlist);
        // Same transparent-container approach as the list sheet, with the bottom-sheet background
        // color.
        cl_main.setBackground(createRoundedBackground(
                ContextCompat.getColor(context, R.color.bg_bottom_sheet), 30f, 30f, 0, 0));
        MaterialButton button_create_playlist = dialog.findViewById(R.id.button_add_playlist);
        MaterialButton button_cancel = dialog.findViewById(R.id.button_add_playlist_cancel);
        EditText et_playlist = dialog.findViewById(R.id.et_add_playlist);

        button_create_playlist.setOnClickListener(v -> createPlaylistFromInput(et_playlist,
                isOffline, item, dialog, v));
        button_cancel.setOnClickListener(v -> dismissSheet(dialog, v));

    }

    private void createPlaylistFromInput(EditText et_playlist, Boolean isOffline, Song item
            , BottomSheetDialog dialog, View v) {
        // Whitespace-only names are refused with a prompt toast; the stored name is the raw text
        // with its spaces, because only the check trims.
        if (!et_playlist.getText().toString().trim().isEmpty()) {
            database.addPlaylist(et_playlist.getText().toString(), isOffline);
            Toast.makeText(context, context.getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
            // Reopens the list sheet so the new playlist appears and can be picked at once; this
            // sheet is dismissed after the new one is shown.
            showAddToPlaylistSheet(item, isOffline);
            dialog.dismiss();
        } else {
            Toast.makeText(context, context.getString(R.string.enter_playlist_name), Toast.LENGTH_SHORT).show();
        }
    }

    private static void dismissSheet(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    // shows an interstitial on every Nth call, then runs the callback
    public void showInterstitialThenProceed(final int itemIndex, final String from) {
        // With interstitials off the callback runs at once and adCount is left unchanged.
        if (!AppConfig.isInterstitialAd) {
            this.adCallback.onClick(itemIndex, from);
            return;
        }
        // adCount lives in AppConfig, so pacing is shared across screens and helper instances.
        // With an interval of 3, calls 1 and 2 proceed directly and call 3 tries to show an ad;
        // the interval must be non-zero because it is the modulus divisor.
        AppConfig.adCount++;
        if (AppConfig.adCount % AppConfig.interstitialAdInterval == 0) {
            // In each network branch the callback runs when the ad is dismissed, when it fails, or
            // straight away when no ready ad exists. Those paths also clear the static ad through
            // setInterstitialAd(null) and call loadAd so a new ad can be loaded for a later turn.
            switch (AppConfig.interstitialAdType) {
                case "Admob":
                    final AdmobInterstitial admobInterstitialAd = new AdmobInterstitial(context);
                    // A null ad takes the else branch, which proceeds without showing anything.
                    if (admobInterstitialAd.getInterstitialAd() != null) {
                        admobInterstitialAd.getInterstitialAd().setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The shown ad is cleared before reloading so it is not offered
                                // again; the callback then continues the user's action.
                                AdmobInterstitial.setInterstitialAd(null);
                                admobInterstitialAd.loadAd();
                                adCallback.onClick(itemIndex, from);
                                super.onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                AdmobInterstitial.setInterstitialAd(null);
                                admobInterstitialAd.loadAd();
                                adCallback.onClick(itemIndex, from);
                                super.onAdFailedToShowFullScreenContent(adError);
                            }
                        });
                        // show takes the Activity, so the context must be one.
                        admobInterstitialAd.getInterstitialAd().show((Activity) context);
                    } else {
                        AdmobInterstitial.setInterstitialAd(null);
                        admobInterstitialAd.loadAd();
                        adCallback.onClick(itemIndex, from);
                    }
                    break;
                case "Wortise":
                    WortiseInterstitial wortiseInterstitial = new WortiseInterstitial(context);
                    // Besides being non-null, the Wortise ad must report itself available before
                    // it is shown.
                    if (wortiseInterstitial.getInterstitialAd() != null && wortiseInterstitial.getInterstitialAd().isAvailable()) {
                        wortiseInterstitial.getInterstitialAd().setListener(new InterstitialAd.Listener() {
                            // Only dismissal and failure continue the flow; shown, clicked and
                            // loaded events are ignored.
                            @Override
                            public void onInterstitialShown(InterstitialAd ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(InterstitialAd ad) {
                                WortiseInterstitial.setInterstitialAd(null);
                                wortiseInterstitial.loadAd();
                                adCallback.onClick(itemIndex, from);
                            }

                            @Override
                            public void onInterstitialClicked(InterstitialAd ad) {
                            }

                            @Override
                            public void onInterstitialLoaded(InterstitialAd ad) {
                            }

                            @Override
                            public void onInterstitialFailed(InterstitialAd ad,
                                                             AdError error) {
                                WortiseInterstitial.setInterstitialAd(null);
                                wortiseInterstitial.loadAd();
                                adCallback.onClick(itemIndex, from);
                            }
                        });
                        wortiseInterstitial.getInterstitialAd().showAd();
                    } else {
                        WortiseInterstitial.setInterstitialAd(null);
                        wortiseInterstitial.loadAd();
                        adCallback.onClick(itemIndex, from);
                    }
                    break;
                case "StartApp":
                    final StartAppInterstitial startappInterstitial = new StartAppInterstitial(context);
                    if (startappInterstitial.getInterstitialAd() != null && startappInterstitial.getInterstitialAd().isReady()) {
                        // StartApp takes the display listener as an argument to showAd; adHidden
                        // and adNotDisplayed both continue the flow.
                        startappInterstitial.getInterstitialAd().showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                StartAppInterstitial.setInterstitialAd(null);
                                startappInterstitial.loadAd();
                                adCallback.onClick(itemIndex, from);
                            }

                            @Override
                            public void adDisplayed(Ad ad) {
                            }

                            @Override
                            public void adClicked(Ad ad) {
                            }

                            @Override
                            public void adNotDisplayed(Ad ad) {
                                StartAppInterstitial.setInterstitialAd(null);
                                startappInterstitial.loadAd();
                                adCallback.onClick(itemIndex, from);
                            }
                        });
                    } else {
                        StartAppInterstitial.setInterstitialAd(null);
                        startappInterstitial.loadAd();
                        adCallback.onClick(itemIndex, from);
                    }
                    break;
                case "AppLovins MAX":
                    final AppLovinInterstitial applovinInterstitial = new AppLovinInterstitial(context);
                    if (applovinInterstitial.getInterstitialAd() != null && applovinInterstitial.getInterstitialAd().isReady()) {
                        // Three MAX events continue the flow: a display failure, the ad being
                        // hidden, and a load failure reported on this listener.
                        applovinInterstitial.getInterstitialAd().setListener(new MaxAdListener() {
                            @Override
                            public void onAdDisplayed(MaxAd ad) {
                            }

                            @Override
                            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                AppLovinInterstitial.setInterstitialAd(null);
                                applovinInterstitial.loadAd();
                                adCallback.onClick(itemIndex, from);
                            }

                            @Override
                            public void onAdHidden(MaxAd ad) {
                                AppLovinInterstitial.setInterstitialAd(null);
                                applovinInterstitial.loadAd();
                                adCallback.onClick(itemIndex, from);
                            }

                            @Override
                            public void onAdClicked(MaxAd ad) {
                            }

                            @Override
                            public void onAdLoaded(MaxAd ad) {
                            }

                            @Override
                            public void onAdLoadFailed(String adUnitId, MaxError error) {
                                AppLovinInterstitial.setInterstitialAd(null);
                                applovinInterstitial.loadAd();
                                adCallback.onClick(itemIndex, from);
                            }

                        });
                        applovinInterstitial.getInterstitialAd().showAd();
                    } else {
                        AppLovinInterstitial.setInterstitialAd(null);
                        applovinInterstitial.loadAd();
                        adCallback.onClick(itemIndex, from);
                    }
                    break;
            }
        } else {
            // Calls between intervals skip the ad and continue immediately.
            this.adCallback.onClick(itemIndex, from);
        }
    }

    public int dpToPx(float dp) {
        // Uses the system-wide display metrics, not this context's resources. Example: 16 dp at
        // 480 dpi is 16 * 3 = 48 px, rounded to the nearest pixel.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.densityDpi / 160f));
    }

    public GradientDrawable createRoundedBackground(int color,
                                                    float topLeftRadius,
                                                    float topRightRadius, float bottomLeftRadius,
                                                    float bottomRightRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // mutate gives the drawable its own state so later changes do not reach drawables that
        // share it. The radii array holds an x,y pair per corner in the order top-left, top-right,
        // bottom-right, bottom-left, which is why bottomRightRadius comes before bottomLeftRadius
        // although the parameters list them the other way round.
        drawable.mutate();
        drawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius});
        return drawable;
    }

    public boolean isDarkMode() {
        // Any night mode other than NIGHT_NO counts as dark, so NIGHT_UNDEFINED also returns true.
        int nightMode =
                context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode != Configuration.UI_MODE_NIGHT_NO;
    }

    // show invalid user dialog
    public void showInvalidUserDialog(String alertMsg) {
        // Not cancelable; OK runs logout with a fresh ApiParamsBuilder, which ends on the login
        // screen and finishes this activity.
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(context, R.style.ThemeDialog);
        dialog.setTitle(context.getString(R.string.invalid_user));
        dialog.setMessage(alertMsg);
        dialog.setCancelable(false);
        dialog.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(((Activity) context), new ApiParamsBuilder(context));
                    }
                });
        dialog.show();
    }

    // show update dialog
    public void showUpdateDialog(String updateMsg, boolean isLoginIn) {
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(context, R.style.ThemeDialog);
        dialog.setTitle(context.getString(R.string.update));
        dialog.setMessage(updateMsg);
        dialog.setCancelable(false);
        dialog.setPositiveButton(context.getString(R.string.update),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty AppConfig.appUpdateUrl falls back to the store listing for this
                        // package name; the current activity finishes once the viewer is launched.
                        String appUrl = AppConfig.appUpdateUrl;
                        if (appUrl.equals("")) {
                            appUrl = "http://play.google.com/store/apps/details?id=" +
                                    context.getPackageName();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appUrl));
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                });
        // isAppUpdateCancel decides whether the update can be skipped with Cancel or the screen
        // can only be left with Exit.
        if (AppConfig.isAppUpdateCancel) {
            dialog.setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel navigates only when isLoginIn is true; otherwise the dialog
                            // just closes. On first run the isFirst flag is cleared and the login
                            // screen opens with CLEAR_TOP, and later runs go to the main screen,
                            // each finishing this activity.
                            if (isLoginIn) {
                                ApiParamsBuilder apiParamsBuilder = new ApiParamsBuilder(context);
                                Intent intent;
                                if (apiParamsBuilder.isFirst()) {
                                    apiParamsBuilder.setIsFirst(false);
                                    intent = new Intent(context, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("from", "");
                                } else {
                                    intent = new Intent(context, MainActivity.class);
                                }
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            }
                        }
                    });
        } else {
            dialog.setNegativeButton(context.getString(R.string.exit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    });
        }
        dialog.show();
    }

    // share song
    public void shareSong(Song song, Boolean isOffline) {
        // An online song is shared as text; a device song's own file goes as the stream.
        if (!isOffline) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT,
                    context.getResources().getString(R.string.share_song));
            String shareMessage =
                    context.getResources().getString(R.string.listening) + " - " +
                            song.getTitle() + "\n\n";
            // The text names the song and the app and ends with the store listing address for this
            // package.
            shareMessage = shareMessage +
                    "via " + context.getResources().getString(R.string.app_name) + " - " +
                    "http://play.google.com/store/apps/details?id=" + context.getPackageName();
            i.putExtra(Intent.EXTRA_TEXT, shareMessage);
            context.startActivity(Intent.createChooser(i,
                    context.getResources().getString(R.string.share_song)));
        } else {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("audio/mp3");
                // The song URL is parsed as the stream URI; for device songs loadDeviceSongs
                // builds it as a media content URI. Any exception while building or launching the
                // share is printed and the share is dropped.
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse(song.getUrl()));
                String shareMessage =
                        context.getResources().getString(R.string.listening) + " - " +
                                song.getTitle() + "\n\n";
                shareMessage = shareMessage +
                        "via " + context.getResources().getString(R.string.app_name) + " - " +
                        "http://play.google.com/store/apps/details?id=" + context.getPackageName();
                i.putExtra(Intent.EXTRA_TEXT, shareMessage);
                context.startActivity(Intent.createChooser(i,
                        context.getResources().getString(R.string.share_song)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void downloadSong(Song item) {
        // Files go in a temp folder under the app's external files directory, created on first
        // use.
        File rootDir = new File(context.getExternalFilesDir("").getAbsolutePath() + File.separator + "/temp");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        final Random r = new Random();
        String timeMillis = String.valueOf(System.currentTimeMillis());
        // After "<song id>_" (the downloads list finds files by it), the file name is a random number
        // from 0 to 999998 followed by five digits of the current
        // time. Those digits are the last six minus the final one, so a time ending in "123456"
        // adds "12345".
        String exportFilePath = item.getId() + "_" +
                String.valueOf(r.nextInt(999999)) +
                        timeMillis.substring(timeMillis.length() - 6, timeMillis.length() - 1);

        File songFile = new File(rootDir, exportFilePath + ".mp3");

        // Nothing is queued for a song the database already marks downloaded; a toast says so
        // instead.
        if (!database.isDownloaded(item.getId())) {
            String url = item.getUrl();
            // When no download is running the START action starts the service; while one runs the
            // ADD action is sent instead. Both carry the same extras: the URL, the folder, the
            // generated file name and the song.
            if (!DownloadService.isDownloading()) {
                Intent downloadIntent = new Intent(context, DownloadService.class);
                downloadIntent.setAction("com.mydownload.action.START");
                downloadIntent.putExtra("downloadUrl", url);
                downloadIntent.putExtra("file_path", rootDir.toString());
                downloadIntent.putExtra("file_name",
                        songFile.getName());
                downloadIntent.putExtra("item", item);
                context.startService(downloadIntent);
            } else {
                Intent downloadIntent = new Intent(context, DownloadService.class);
                downloadIntent.setAction("com.mydownload.action.ADD");
                downloadIntent.putExtra("downloadUrl", url);
                downloadIntent.putExtra("file_path", rootDir.toString());
                downloadIntent.putExtra("file_name",
                        songFile.getName());
                downloadIntent.putExtra("item", item);
                context.startService(downloadIntent);

            }
            // After queueing, the download is reported to the song_download endpoint on a
            // background thread; the body holds the base fields, package_name and post_id set to
            // the song id, and the response is ignored.
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... strings) {
                    RequestBody apiRequest =
                            buildApiRequest("https://server.example/app/public/api/v1/song_download", 0, "", item.getId(), "", "", "", "", "", "",
                                    "", "", "", "", "", "", "", null);
                    ApiClient.post("https://server.example/app/public/api/v1/song_download", apiRequest);
                    return null;
                }
            }.execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.already_download),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // builds the multipart request body for the given API url
    public RequestBody buildApiRequest(String url, int id, String postIdString,
                                String postId, String searchText,
                                String loginType, String catId, String albumId,
                                String artistId, String playlistId,
                                String rating, String email, String password, String name,
                                String phone, String userId, String message, File cropImage) {
        // Starts from the JSON tree Gson builds from a new JsonTypeToken, then adds package_name.
        // The url only picks which other arguments become fields, arguments a case does not use
        // are ignored, and a url with no case sends just the base fields.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new JsonTypeToken());
        jsonObject.addProperty("package_name", context.getPackageName());
        switch (url) {
            case "https://server.example/app/public/api/v1/app_details":
                jsonObject.addProperty("os_name", "android");
                break;
            case "https://server.example/app/public/api/v1/home":
                jsonObject.addProperty("user_id", userId);
                // postId must be non-null here since equals is called on it; an empty value leaves
                // songs_ids out.
                if (!postId.equals("")) {
                    jsonObject.addProperty("songs_ids", postId);
                }
                break;
            case "https://server.example/app/public/api/v1/song_by_artists":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("artist_id", artistId);
                break;
            case "https://server.example/app/public/api/v1/search_single":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("search_text", searchText);
                // loginType doubles as the search type for the single search.
                jsonObject.addProperty("search_type", loginType);
                break;
            case "https://server.example/app/public/api/v1/search":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("search_text", searchText);
                break;
            case "https://server.example/app/public/api/v1/song_by_album":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("album_id", albumId);
                break;
            case "https://server.example/app/public/api/v1/trending_songs":
            case "https://server.example/app/public/api/v1/latest_songs":
            case "all_songs":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://server.example/app/public/api/v1/song_by_category":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("category_id", catId);
                break;
            case "https://server.example/app/public/api/v1/user_favourite_songs":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://server.example/app/public/api/v1/song_favourite":
                jsonObject.addProperty("post_id", postId);
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://server.example/app/public/api/v1/song_by_playlist":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("playlist_id", playlistId);
                break;
            case "https://server.example/app/public/api/v1/login":
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("password", password);
                break;
            case "https://server.example/app/public/api/v1/signup":
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("password", password);
                jsonObject.addProperty("phone", phone);
                break;
            case "https://server.example/app/public/api/v1/forgot_password":
                jsonObject.addProperty("email", email);
                break;
            case "https://server.example/app/public/api/v1/social_login":
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("email", email);
                // postIdString carries the social id for this endpoint only.
                jsonObject.addProperty("social_id", postIdString);
                jsonObject.addProperty("login_type", loginType);
                break;
            case "https://server.example/app/public/api/v1/profile":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://server.example/app/public/api/v1/profile_update":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("password", password);
                jsonObject.addProperty("phone", phone);
                break;
            case "https://server.example/app/public/api/v1/song_details":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("song_id", postId);
                break;
            case "https://server.example/app/public/api/v1/song_rate":
                jsonObject.addProperty("post_id", postId);
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("rate", rating);
                break;
            case "https://server.example/app/public/api/v1/song_download":
            case "https://server.example/app/public/api/v1/song_view":
                jsonObject.addProperty("post_id", postId);
                break;

            case "https://server.example/app/public/api/v1/home_recently_songs":
                jsonObject.addProperty("songs_ids", postId);
                jsonObject.addProperty("user_id", userId);
                break;

            case "https://server.example/app/public/api/v1/home_slider_songs":
                jsonObject.addProperty("user_id", userId);
                // catId is reused as slider_id here and as id for collections below.
                jsonObject.addProperty("slider_id", catId);
                break;
            case "https://server.example/app/public/api/v1/home_collections":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("id", catId);
                break;
            case "https://server.example/app/public/api/v1/user_suggestions":
                jsonObject.addProperty("user_id", userId);
                // name is sent as the suggestion title.
                jsonObject.addProperty("title", name);
                jsonObject.addProperty("message", message);
                break;
            case "https://server.example/app/public/api/v1/user_reports":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("post_id", postId);
                jsonObject.addProperty("message", message);
                break;
        }

        // Every body is a multipart form whose "data" part is the JSON text passed through
        // JsonTypeToken.encode. Suggestions always attach cropImage as "image", so it must be
        // non-null for that url; profile updates attach "user_image" only when an image is given.
        if (url.equals("https://server.example/app/public/api/v1/user_suggestions")) {
            okhttp3.MediaType MEDIA_TYPE = okhttp3.MediaType.parse("image/*");
            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("image", cropImage.getName(),
                            RequestBody.create(MEDIA_TYPE, cropImage))
                    .addFormDataPart("data", JsonTypeToken.encode(jsonObject.toString()))
                    .build();
        } else if (url.equals("https://server.example/app/public/api/v1/profile_update") && cropImage != null) {
            okhttp3.MediaType MEDIA_TYPE = okhttp3.MediaType.parse("image/*");
            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_image", cropImage.getName(),
                            RequestBody.create(MEDIA_TYPE, cropImage))
                    .addFormDataPart("data", JsonTypeToken.encode(jsonObject.toString()))
                    .build();
        } else {
            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("data", JsonTypeToken.encode(jsonObject.toString()))
                    .build();
        }
    }

    public int calculatePercent(long progress, long totalDuration) {
        // Both values are cut to whole seconds first. Example: 45,500 ms of 180,000 ms gives 45 /
        // 180 = 0.25, so 25. A total under one second makes the divisor 0; the double division
        // then yields NaN or infinity instead of throwing, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        long currentTime = (int) (progress / 1000);
        long totalTime = (int) (totalDuration / 1000);
        return (int) ((((double) currentTime) / totalTime) * 100);
    }

    public int getScreenWidth() {
        // Reads the default display's size in pixels on each call; the Point only carries both
        // values and just x is returned.
        Display display =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        return size.x;
    }

    public int getScreenHeight() {
        Display display =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        return size.y;
    }

    public String formatDuration(long duration) {
        // Hours appear only when non-zero, and minutes and seconds always get two digits. Example:
        // 3,725,000 ms gives 1 hour, 125,000 / 60,000 = 2 minutes and 5 seconds, so "1:02:05";
        // 65,000 ms gives "01:05". Taking the rest modulo 120,000 and then 60,000 equals taking it
        // modulo 60,000.
        int hours = (int) (duration / 3600000);
        int minutes = (int) (duration % 3600000) / 60000;
        int seconds = (int) ((duration % 120000) % 60000) / 1000;
        String time = "";
        if (hours != 0)
            time = time + hours + ":";
        time = time + (minutes < 10 ? "0" + minutes : "" + minutes);
        time = time + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
        return time;
    }

    public String formatDurationWithHours(long duration, long totalduration) {
        // Whether hours show depends on totalduration, not the current position, so elapsed and
        // total labels share one format: 65,000 ms with a total of 4,000,000 ms shows "0:01:05". A
        // total of zero or less returns "0:00".
        if (totalduration > 0) {
            int hours = (int) (duration / 3600000);
            int minutes = (int) (duration % 3600000) / 60000;
            int seconds = (int) ((duration % 60000) / 1000);
            String time = "";
            if ((int) (totalduration / 3600000) != 0) {
                time = time + hours + ":";
            }
            time = time + (minutes < 10 ? "0" + minutes : "" + minutes);
            time = time + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
            return time;
        } else {
            return "0:00";
        }
    }

    public String formatCompactCount(Number number) {
        long lnumber = number.longValue();
        String[] sizes = {" ", "k", "M", "B", "T", "P", "E"};
        // group is the power of ten and base the thousands step that indexes sizes. Example: 1,234
        // has group 3 and base 1, so 1.234 prints as "1.2k"; 1,500,000 gives "1.5M"; 999 has group
        // 2 and prints "999". Zero or a negative makes log10 return negative infinity or NaN, the
        // int cast gives a group below 3, and the full number is printed. base < 7 keeps the index
        // inside the seven sizes.
        int group = (int) Math.floor(Math.log10(lnumber));
        int base = group / 3;
        if (group >= 3 && base < 7) {
            return new DecimalFormat("#0.0").format(lnumber / Math.pow(10, (double) base * 3)) +
                    sizes[base];
        } else return new DecimalFormat("#,##0").format(lnumber);
    }

    public void playBounceAnimation(View imageButton) {
        final int animationDuration = 300;
        // The spin runs first for 300 ms on the accelerating curve; after it ends, X and Y scale
        // from 0.2 to 1 together on the overshoot curve, so the view pops past full size and
        // settles, about 600 ms in all. The listener's callbacks are empty.
        AnimatorSet playSoundBounceAnim = new AnimatorSet();
        ObjectAnimator playSoundRotateAnim =
                ObjectAnimator.ofFloat(imageButton, "rotation",
                        new float[]{0f, 360f});
        playSoundRotateAnim.setDuration(animationDuration);
        playSoundRotateAnim.setInterpolator(accelerateInterpolator);
        ObjectAnimator pointSoundScaleBounceAnimX =
                ObjectAnimator.ofFloat(imageButton, "scaleX", new float[]{0.2f, 1f});
        pointSoundScaleBounceAnimX.setDuration(animationDuration);
        pointSoundScaleBounceAnimX.setInterpolator(overshootInterpolator);
        ObjectAnimator pointSoundScaleBounceAnimY =
                ObjectAnimator.ofFloat(imageButton, "scaleY", new float[]{0.2f, 1f});
        pointSoundScaleBounceAnimY.setDuration(animationDuration);
        pointSoundScaleBounceAnimY.setInterpolator(overshootInterpolator);
        pointSoundScaleBounceAnimY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        playSoundBounceAnim.play(pointSoundScaleBounceAnimX)
                .with(pointSoundScaleBounceAnimY)
                .after(playSoundRotateAnim);
        playSoundBounceAnim.start();
    }

    public boolean isYoutubeInstalled() {
        // A null launch intent for the YouTube package counts as not installed.
        return context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube") != null;
    }

    public Boolean checkImagesPermission() {
        // False means a request was just made; the answer arrives in the activity's permission
        // callback under request code 102. Below Q write access is checked instead, and below M no
        // runtime request is made, so the result is true whatever the check returned.
        int pic_permission = PackageManager.PERMISSION_DENIED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // READ_MEDIA_IMAGES exists from API 33; Q through 32 read images with READ_EXTERNAL_STORAGE.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                    : Manifest.permission.READ_EXTERNAL_STORAGE;
            pic_permission =
                    ContextCompat.checkSelfPermission(context,
                            permission);
            if (pic_permission != PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(
                        new String[]{permission}, 102);
                return false;
            }
        } else {
            pic_permission =
                    ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (pic_permission != PackageManager.PERMISSION_GRANTED &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) context).requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            }
        }
        return true;
    }

    public Boolean checkNotificationPermission() {
        // Before API 33 notifications need no runtime permission, so true comes back directly; on
        // 33 and up a missing grant triggers a request with code 103 and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 103);
                return false;
            }
        }
        return true;

    }

    @SuppressLint("Range")
    public void loadDeviceSongs() {
        // The shared AppConfig list is cleared first, so it holds only this scan's results and
        // stays empty when the query returns no rows or a null cursor.
        AppConfig.arrayListOfflineSongs.clear();
        Cursor cursor =
                context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, null, null,
                        MediaStore.Audio.Media.TITLE + " ASC");

// Loop through the cursor and create Song objects from the data.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                // The song URL is the audio content URI with the row id appended, and the artwork
                // URI comes from the album id via albumArtUri; the description joins title and
                // artist with a "</br>" tag.
                String song_url = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString();
                String itemImage = albumArtUri(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ID))).toString();
                String desc = context.getString(R.string.title) + " - " + title + "</br>" + context.getString(R.string.artist) + " - " + artist;
                AppConfig.arrayListOfflineSongs.add(new Song(id, artist, song_url, itemImage, title, desc, "","0","0","0",false));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

    }

    public Uri albumArtUri(long albumId) {
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        // ContentUris appends the id as the last path segment, so album 12 gives the albumart URI
        // ending in /12.
        return ContentUris.withAppendedId(sArtworkUri, albumId);
    }

    @SuppressLint("Range")
    public String getRealPathFromUri(Uri contentUri) {
        try {
            // First attempt: a documents-provider id with a type prefix, such as "image:42", is
            // split at ":" and the part after it is looked up by _ID in the images table; no
            // matching row leaves the empty string.
            String wholeID = DocumentsContract.getDocumentId(contentUri);
            String id = wholeID.split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor =
                    context.getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    column, sel, new String[]{id}, null);
            String filePath = "";
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            // A URI that is not a document makes getDocumentId throw and lands here. A null URI
            // returns null; otherwise the URI itself is queried for the DATA column.
            if (contentUri == null) {
                return null;
            } else {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = null;
                cursor = context.getContentResolver().query(contentUri, proj,
                        null, null,
                        null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // An empty cursor falls back to the URI's own path.
                    String picturePath = cursor.moveToFirst() ? cursor.getString(column_index)
                            : contentUri.getPath();
                    cursor.close();
                    // When the DATA value is null, the first column of the URI's row is taken as a
                    // document id, trimmed to the text after its last ":", and looked up by _ID in
                    // the images table; a null cursor at either step leaves that value null.
                    if (picturePath == null) {
                        cursor =
                                context.getContentResolver().query(contentUri, null,
                                        null, null,
                                        null);
                        String document_id = null;
                        if (cursor != null) {
                            cursor.moveToFirst();
                            document_id = cursor.getString(0);
                            document_id =
                                    document_id.substring(document_id.lastIndexOf(":") + 1);
                            cursor.close();
                        }
                        cursor =
                                context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        null,
                                        MediaStore.Images.Media._ID + " = ? ",
                                        new String[]{document_id}, null);
                        String path = null;
                        if (cursor != null) {
                            cursor.moveToFirst();
                            path =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                        }
                        return path;
                    } else return picturePath;
                }
                // When querying the URI yields no cursor, its path is returned as is.
                return contentUri.getPath();

            }
        }
    }

    public int calculateGridItemWidth(int columnCount, int itemMargin) {
        final float paddingPx =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemMargin,
                        context.getResources().getDisplayMetrics());
        // Subtracts one gap per column plus one, then splits the rest evenly. Example: 1080 px
        // wide, 3 columns, 8 dp margin at density 3: 8 dp is 24 px, 4 gaps take 96 px, leaving 984
        // / 3 = 328 px per item.
        return (int) ((this.getScreenWidth() - (columnCount + 1) * paddingPx) / columnCount);
    }

    public void logout(Activity activity, ApiParamsBuilder apiParamsBuilder) {
        // Playback is stopped first when a player exists; any exception from that is printed and
        // logout carries on.
        try {
            if (PlayerService.player != null) {
                Intent intent = new Intent(context, PlayerService.class);
                intent.setAction("action.ACTION_STOP");
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Provider sign-out follows the stored login type; other types only clear the local state
        // below.
        if (apiParamsBuilder.getLoginType().equals("Facebook")) {
            LoginManager.getInstance().logOut();
        } else if (apiParamsBuilder.getLoginType().equals("Google")) {
            FirebaseAuth.getInstance().signOut();
        }
        // Local state is reset to logged out, with auto-login off, empty details and the "Normal"
        // login type.
        apiParamsBuilder.setIsAutoLogin(false);
        apiParamsBuilder.setIsLogged(false);
        apiParamsBuilder.setLoginDetails("", "", "", "", "",
                "", false, "", "Normal");
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every existing activity, so back cannot return to a
        // signed-in screen; the given activity is finished as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", "");
        context.startActivity(intent);
        activity.finish();
    }

    public String getLoggedInUserId() {
        ApiParamsBuilder apiParamsBuilder = new ApiParamsBuilder(context);
        return apiParamsBuilder.build();
    }

    public void onLogoutClick() {
        ApiParamsBuilder apiParamsBuilder = new ApiParamsBuilder(context);
        // A logged-in user is logged out and shown a toast; otherwise the login screen opens with
        // from "app", leaving the current screen in the back stack.
        if (apiParamsBuilder.isLogged()) {
            logout(((Activity) context), apiParamsBuilder);
            Toast.makeText(context, context.getResources().getString(R.string.logout_success),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("from", "app");
            context.startActivity(intent);
        }
    }

    public void showNotificationPermissionDialog() {
        // Only on API 33 and up; earlier versions show nothing. The dialog is not cancelable, so
        // it closes through its button, which requests the permission and dismisses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_permission);
            MaterialButton button_permission = dialog.findViewById(R.id.button_permission);
            button_permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkNotificationPermission();
                    dialog.dismiss();
                }
            });

            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    public void applyRtlLayout(Window window) {
        // The direction comes from the isRTL string resource; any value other than "true" leaves
        // the default direction.
        if (context.getResources().getString(R.string.isRTL).equals("true")) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public void applyPrimaryStatusBar(Window window) {
        // The draws-system-bar-backgrounds flag is needed for setStatusBarColor to take effect. In
        // light mode the light-status-bar flag darkens the icons, and setSystemUiVisibility
        // replaces the other visibility flags on the decor view; in dark mode the flags are left
        // as they were.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
        if (!isDarkMode()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
    }

    public void applyToolbarStatusBar(Window window) {
        // Same steps as applyPrimaryStatusBar, with the toolbar background color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(R.color.bg_toolbar));
        if (!isDarkMode()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
    }

    public Boolean hasNotificationPermission() {
        // Checks only and never requests, unlike checkNotificationPermission; below API 33 it is
        // always true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public Boolean checkStoragePermission() {
        // Picks the permission by API level: audio media on 33 and up, external read from Q
        // through 32, external write below Q with a runtime request only from M. False means a
        // request with code 1 was made and the answer arrives in the activity's permission
        // callback.
        int storage_permission = PackageManager.PERMISSION_DENIED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storage_permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_AUDIO);
            if (storage_permission != PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(new String[]{android.Manifest.permission.READ_MEDIA_AUDIO}, 1);
                return false;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                storage_permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                if (storage_permission != PackageManager.PERMISSION_GRANTED) {
                    ((Activity) context).requestPermissions(new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 1);
                    return false;
                }
            } else {
                storage_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (storage_permission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
                    return false;
                }
            }
        }
        return true;
    }

}
