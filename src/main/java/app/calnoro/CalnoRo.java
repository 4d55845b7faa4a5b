/*
 * Shared helper for the app's screens that bundles time and number formatting, status-bar and
 * layout styling, playlist bottom sheets, banner and interstitial ad handling, local media
 * scanning, song sharing and downloading, and building multipart API request bodies. The playlist
 * and download methods go through the Database created by the single-argument constructor.
 * showAdThenPlay reports back through the PlayerCallback passed to the two-argument constructor.
 * Much of the behaviour depends on static settings in PlayerState, such as ad types, the ad
 * counter and interval, the update link and the local song list. Methods that cast the context to
 * Activity need an Activity context.
 */
package app.calnoro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welbeza.niemphatngungon.DownloadService;
import com.welbeza.niemphatngungon.MainActivity;
import com.welbeza.niemphatngungon.PlayerService;
import com.welbeza.niemphatngungon.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import app.albums.PlaylistAdapter;
import app.callbacks.PlayerCallback;
import app.callbacks.SongListener;
import app.models.PagerEvent;
import app.models.Song;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CalnoRo {

    /**
     * Interpolators are static, so every instance shares the same objects; the overshoot one uses
     * a tension of 4, which exaggerates the bounce past the end value.
     */
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);

    private final Context context;

    private PlayerCallback listener;

    private Database playlists;

    /**
     * Creates the Database used by the playlist and download methods, so callers of those methods
     * must use this constructor.
     */
    public CalnoRo(Context context) {
        this.context = context;
        playlists = new Database(context);
    }

    /**
     * Stores the callback that showAdThenPlay notifies; this constructor creates no Database, so
     * the playlist and download methods are not usable on such an instance.
     */
    public CalnoRo(Context context, PlayerCallback playerCallback) {
        this.context = context;
        listener = playerCallback;
    }

    /**
     * Stops playback through the service when a player exists, then clears the saved login state
     * and closes the given activity. Any exception from the stop request is printed and swallowed,
     * so the preferences are still reset and the activity still finishes.
     */
    public void logout(Activity activity, Preferences prefs) {
        try {
            if (PlayerService.exoPlayer != null) {
                Intent mediaIntent = new Intent(context, PlayerService.class);
                mediaIntent.setAction("action.ACTION_STOP");
                context.startService(mediaIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefs.setIsLogged(false);
        prefs.setIsAutoLogin(false);
        // Blanks every stored login field and resets the account type to "Normal".
        prefs.setLoginDetails("", "", "", "", "", "", false, "", "Normal");
        activity.finish();
    }

    /**
     * Formats a playback position as [h:]mm:ss and adds the hour part whenever the total duration
     * is at least one hour, so position and duration line up. For example, 65,000 ms in a
     * 3,700,000 ms track gives "0:01:05", and the same position in a 200,000 ms track gives
     * "01:05". A duration of zero or less returns "0:00" whatever the position is.
     */
    public String formatTime(long millis, long durationMs) {
        if (durationMs > 0) {
            int hours = (int) (millis / (1000 * 60 * 60));
            int minutes = (int) (millis % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (int) ((millis % (1000 * 60 * 60)) % (1000 * 60) / 1000);

            int hoursTotal = (int) (durationMs / (1000 * 60 * 60));

            // The hour prefix is decided by the total duration, not by the position, so an early
            // position in a long track still shows "0:".
            String hoursStr = hoursTotal != 0 ? (hours + ":") : "";
            String secondsStr = seconds < 10 ? "0" + seconds : "" + seconds;
            String minutesStr;
            if (minutes < 10) {
                minutesStr = "0" + minutes;
            } else {
                minutesStr = "" + minutes;
            }

            return hoursStr + minutesStr + ":" + secondsStr;

        } else {
            return "0:00";
        }
    }

    /**
     * Formats a length as [h:]mm:ss, where the hour part appears only when the value itself
     * reaches an hour; for example, 3,725,000 ms gives "1:02:05" and 125,000 ms gives "02:05".
     */
    public String formatDuration(long millis) {
        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) (millis % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((millis % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String hoursStr = hours != 0 ? (hours + ":") : "";
        String minutesStr;
        if (minutes < 10) {
            minutesStr = "0" + minutes;
        } else {
            minutesStr = "" + minutes;
        }
        String secondsStr = seconds < 10 ? "0" + seconds : "" + seconds;
        return hoursStr + minutesStr + ":" + secondsStr;
    }

    /**
     * Colours the status bar with the primary dark colour and switches to dark status-bar icons
     * only outside night mode, so the icons stay readable on a light bar.
     */
    public void applyPrimaryStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
        if (!isNightMode()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Same as applyPrimaryStatusBar but uses the toolbar background colour.
     */
    public void applyToolbarStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(R.color.bg_toolbar));
        if (!isNightMode()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Opens a share chooser. When local is true only a text message with the title and a store
     * link is sent; otherwise the song's URL is attached as an audio/mp3 stream, and any failure
     * there is printed and ignored. A null local throws when it is unboxed.
     */
    public void shareSong(Song song, Boolean local) {
        if (local) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_song));
            // The store link is built from this app's own package name.
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.listening) + " - " + song.getTitle() + "\n\n" + "via " + context.getResources().getString(R.string.app_name) + " - " + "http://play.google.com/store/apps/details?id=" + context.getPackageName());
            context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_song)));
        } else {
            try {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("audio/mp3");
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(song.getUrl()));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.listening) + " - " + song.getTitle() + "\n\n" + "via " + context.getResources().getString(R.string.app_name) + " - " + "http://play.google.com/store/apps/details?id=" + context.getPackageName());
                context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_song)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a standard banner with an empty network-extras bundle, adds it to the container
     * before loading, and returns it so the caller can manage its lifecycle.
     */
    private AdView createBanner(LinearLayout adContainer) {
        AdView mAdView = new AdView(context);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, new Bundle()).build();
        mAdView.setAdUnitId(PlayerState.bannerAdId);
        mAdView.setAdSize(AdSize.BANNER);
        adContainer.addView(mAdView);
        mAdView.loadAd(adRequest);
        return mAdView;
    }

    /**
     * Same as createBanner except that the extras carry "npa" set to "1", the AdMob flag that asks
     * for non-personalized ads.
     */
    private AdView createNonPersonalizedBanner(LinearLayout adContainer) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        AdView mAdView = new AdView(context);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mAdView.setAdUnitId(PlayerState.bannerAdId);
        mAdView.setAdSize(AdSize.BANNER);
        adContainer.addView(mAdView);
        mAdView.loadAd(adRequest);
        return mAdView;
    }

    /**
     * Returns a loaded AdView when the network is up, banners are enabled and the banner type is
     * "Admob"; otherwise it returns null and adds nothing to the container.
     */
    public Object loadBannerIfEnabled(LinearLayout adContainer) {
        if (isNetworkAvailable() && PlayerState.isBannerAd) {
            switch (PlayerState.bannerAdType) {
                case "Admob":
                    // Consent stored as NON_PERSONALIZED selects the npa request, and any other
                    // status uses the standard request.
                    if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                        return createNonPersonalizedBanner(adContainer);
                    } else {
                        return createBanner(adContainer);
                    }
            }
        }
        return null;
    }

    /**
     * Closes the sheet; the view argument lets it serve directly as a click-handler target.
     */
    private static void dismissSheet(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * Saves a playlist when the input is not blank after trimming, though the untrimmed text is
     * what gets stored. It then reopens the add-to-playlist sheet so the new playlist can be
     * picked at once, and closes this sheet. Blank input only shows a toast and leaves the sheet
     * open.
     */
    private void addPlaylistFromInput(EditText editText, Boolean isLocal, Song song, BottomSheetDialog bottomSheetDialog, View view) {
        if (!editText.getText().toString().trim().isEmpty()) {
            playlists.addPlaylist(editText.getText().toString(), isLocal);
            Toast.makeText(context, context.getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
            showAddToPlaylistSheet(song, isLocal);
            bottomSheetDialog.dismiss();
        } else {
            Toast.makeText(context, context.getString(R.string.enter_playlist_name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the create-playlist sheet with rounded top corners and wires its add and cancel
     * buttons. The context must be an Activity because its inflater is used.
     */
    public void showCreatePlaylistSheet(Song song, Boolean isLocal) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_bottomsheet_add_playlist, null);

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        // Makes the default sheet container transparent so that the rounded background set below
        // shows its corners.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.show();

        ConstraintLayout bg_create_playlist = dialog.findViewById(R.id.cl_add_playlist);
        Button button_add_playlist = dialog.findViewById(R.id.button_add_playlist);
        Button button_add_playlist_cancel = dialog.findViewById(R.id.button_add_playlist_cancel);
        EditText editText = dialog.findViewById(R.id.et_add_playlist);
        bg_create_playlist.setBackground(createRoundedBackground(ContextCompat.getColor(context, R.color.bg_bottom_sheet), 30, 30, 0, 0));

        button_add_playlist.setOnClickListener(v -> addPlaylistFromInput(editText, isLocal, song, dialog, v));

        button_add_playlist_cancel.setOnClickListener(v -> dismissSheet(dialog, v));
    }

    /**
     * Shows the user's playlists for the local or online set. Tapping one adds the song to it and
     * closes the sheet, while the create button swaps to the create-playlist sheet, which in turn
     * returns here after a save.
     */
    public void showAddToPlaylistSheet(Song song, Boolean local) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_bottomsheet_add_to_playlist, null);

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.show();

        ConstraintLayout bg_create_playlist = dialog.findViewById(R.id.cl_add_playlist);
        bg_create_playlist.setBackground(createRoundedBackground(ContextCompat.getColor(context, R.color.bg), 30, 30, 0, 0));

        // The list is read once when the sheet opens, so it reflects playlists added before this
        // call.
        ArrayList<PagerEvent> items = playlists.getPlaylists(local);

        RecyclerView rvAddtoPlaylist = dialog.findViewById(R.id.rv_add_to_playlist);
        Button button_create_playlist = dialog.findViewById(R.id.button_create_playlist);
        TextView textView = dialog.findViewById(R.id.tv_empty_dialog_playlist);

        rvAddtoPlaylist.setLayoutManager(new LinearLayoutManager(context));
        rvAddtoPlaylist.setItemAnimator(new DefaultItemAnimator());
        rvAddtoPlaylist.setAdapter(new PlaylistAdapter(items, new SongListener() {
            @Override
            public void onClick(int position) {
                playlists.addToPlaylist(song, items.get(position).getId(), local);
                Toast.makeText(context, context.getString(R.string.song_add_to_playlist) + items.get(position).getName(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onEmpty() {
                rvAddtoPlaylist.setVisibility(View.GONE);
            }
        }));

        // With no playlists the empty message is shown and the list is made invisible, which keeps
        // its layout space.
        if (items.size() == 0) {
            textView.setVisibility(View.VISIBLE);
            rvAddtoPlaylist.setVisibility(View.INVISIBLE);
        }

        // Dismisses first so that only one sheet is on screen when the create sheet opens.
        button_create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                showCreatePlaylistSheet(song, local);

            }
        });
    }

    /**
     * Rebuilds PlayerState.localSongs from the device's external audio store, sorted by title.
     * Each entry holds the media id, a content URI for the track, an album-art URI and "0" for the
     * remaining numeric fields. The lint suppression covers getColumnIndex, which can return -1
     * when a column is absent.
     */
    @SuppressLint("Range")
    public void loadLocalSongs() {

        // Clearing first means that a failed or empty query leaves an empty list rather than stale
        // entries.
        PlayerState.localSongs.clear();

        Song localSong;
        ContentResolver contentResolver = context.getContentResolver();
        Uri songUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // A null projection returns every column; the rows are then read one by one below.
        Cursor songCursor = contentResolver.query(songUri, null, null, null, "title ASC");

        if (songCursor != null && songCursor.moveToFirst()) {
            do {
                String id = String.valueOf(songCursor.getLong(songCursor.getColumnIndex(MediaStore.MediaColumns._ID)));
                String title = songCursor.getString(songCursor.getColumnIndex(MediaStore.MediaColumns.TITLE));

                // Builds the playable URI by appending the row id to the external audio content
                // URI, for example id 42 gives ".../audio/media/42".
                Uri data = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                Uri img = getAlbumArtUri(songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

                localSong = new Song(id, data.toString(), img.toString(), title, "0", "0", "0", false);

                PlayerState.localSongs.add(localSong);

            } while (songCursor.moveToNext());
        }
        // The cursor is closed even when it held no rows.
        if (songCursor != null) songCursor.close();
    }

    public Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Converts a position to a whole percentage using whole seconds, for example 90,500 ms of
     * 180,000 ms gives 90/180, which is 50. A duration under one second makes the divisor zero,
     * which gives Integer.MAX_VALUE for a nonzero position and 0 for a zero position after the int
     * cast.
     */
    public int calculatePercent(long millis, long durationInMillis) {
        long currentSeconds = (int) (millis / 1000);
        long totalSeconds = (int) (durationInMillis / 1000);
        double value = ((double) currentSeconds / totalSeconds) * 100;
        return (int) value;
    }

    public int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getWidth();
    }

    public int getScreenHeight() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Inverse of calculatePercent with whole-second precision, for example 50 percent of 181,900
     * ms gives 50 × 181 / 100 = 90 s, which is 90,000 ms.
     */
    public long percentToMillis(int percent, long durationInMillis) {
        long totalSeconds = (int) (durationInMillis / 1000);
        // The percent is widened to long before multiplying so the product cannot overflow int.
        long currentSeconds = ((long) percent) * totalSeconds / 100;
        return currentSeconds * 1000;
    }

    /**
     * Splits the screen width into equal columns with spacing on both outer edges and between
     * columns. For example, 3 columns with 8 dp of spacing at 21 px give (1080 − 4 × 21) / 3 = 332
     * px on a 1080 px screen.
     */
    public int calculateItemWidth(int numberOfColumns, int spacing) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics());
        return (int) ((getScreenWidth() - ((numberOfColumns + 1) * px)) / numberOfColumns);
    }

    /**
     * Creates a solid-colour drawable with separate radii for the top-left, top-right, bottom-left
     * and bottom-right corners, in that argument order.
     */
    public GradientDrawable createRoundedBackground(int color, float tl, float tr, float bl, float br) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // mutate gives the drawable its own state, so later changes to it are not shared with
        // other drawables.
        drawable.mutate();
        // GradientDrawable expects x,y pairs clockwise from the top-left, so bottom-right comes
        // before bottom-left here even though the arguments list them the other way round.
        float[] corner = new float[]{tl, tl, tr, tr, br, br, bl, bl};
        drawable.setCornerRadii(corner);
        return drawable;
    }

    /**
     * Shows a non-cancelable message dialog whose OK button only dismisses it.
     */
    public void showMessageDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }

    /**
     * Shows a non-cancelable dialog whose OK button logs the user out and closes the current
     * activity.
     */
    public void showInvalidUserDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
        builder.setTitle(context.getString(R.string.invalid_user));
        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout((Activity) context, new Preferences(context));
            }
        });

        builder.show();
    }

    /**
     * Shows a non-cancelable update prompt. Update opens PlayerState.appUpdateLink, or the store
     * page when that link is empty, and finishes the activity. The second button depends on
     * PlayerState.isUpdateCancelable.
     */
    public void showUpdateDialog(String msg, boolean logout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
        builder.setTitle(context.getString(R.string.update));
        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.setPositiveButton(context.getString(R.string.update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String link = PlayerState.appUpdateLink;
                // appUpdateLink must not be null, because equals is called on it.
                if (link.equals("")) {
                    link = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });

        // When the update is optional the button is Cancel; otherwise it is Exit, which finishes
        // the activity.
        if (PlayerState.isUpdateCancelable) {
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // With the logout flag set, cancelling clears the pending-update flag and
                    // moves on to MainActivity; without it, cancel only dismisses the dialog.
                    if (logout) {
                        Preferences prefManager = new Preferences(context);
                        prefManager.setUpdatePending(false);
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        context.startActivity(mainIntent);
                        ((Activity) context).finish();
                    }
                }
            });
        } else {
            builder.setNegativeButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((Activity) context).finish();
                }
            });
        }

        builder.show();
    }

    /**
     * Converts dp to px with the system display density rather than the context's, for example 16
     * dp at 480 dpi gives 16 × 3 = 48 px.
     */
    public int dpToPx(final float dp) {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Initializes the Mobile Ads SDK only when at least one ad slot is set to "Admob"; the
     * completion callback does nothing.
     */
    public void initAds() {
        if (isAdsEnabled()) {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }
    }

    /**
     * True when any of the banner, interstitial or native ad types is exactly "Admob".
     */
    public boolean isAdsEnabled() {
        return PlayerState.bannerAdType.equals("Admob") || PlayerState.interstitialAdType.equals("Admob") || PlayerState.nativeAdType.equals("Admob");
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checks for the YouTube app by asking for its launch intent, which is null when the app is
     * absent.
     */
    public boolean isYoutubeInstalled() {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        return launchIntent != null;
    }

    /**
     * Reads the night bits of the current configuration; only an explicit "night no" returns
     * false.
     */
    public boolean isNightMode() {
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            case Configuration.UI_MODE_NIGHT_YES:
            // An undefined night mode falls through to true, so it is treated as night.
            default:
                return true;
        }
    }

    /**
     * Queues a song for download unless the Database already marks its id as downloaded, in which
     * case only a toast is shown. The file is given a generated .mp3 name in the app's external
     * "temp" folder, and a background request then reports the download to the API.
     */
    public void downloadSong(Song song) {

        // The folder is created on demand before any name is chosen.
        File file_path = new File(context.getExternalFilesDir("").getAbsolutePath() + File.separator + "/temp");
        if (!file_path.exists()) {
            file_path.mkdirs();
        }

        Random random = new Random();

        String timestamp = String.valueOf(System.currentTimeMillis());
        // Takes five digits from the end of the millisecond clock, skipping the very last one; for
        // example "…4827315" yields "82731".
        String timeDigits = timestamp.substring(timestamp.length() - 6, timestamp.length() - 1);
        // The name is a random number from 0 to 999998 followed by those five digits, for example
        // 4051 and 82731 give "405182731.mp3".
        String baseName = random.nextInt(999999) + timeDigits;

        String file_name = baseName + ".mp3";

        //DEFINE FILE SAVE PATH
        File file = new File(file_path, file_name);

        if (!playlists.isDownloaded(song.getId())) {

            final String URL = song.getUrl();
            DownloadService.getInstance();
            // START is sent when DownloadService reports no download in progress and ADD is sent
            // otherwise; both carry the same URL, folder, file name and song extras.
            if (!DownloadService.isDownloading()) {
                Intent startIntent = new Intent(context, DownloadService.class);
                startIntent.setAction("com.mydownload.action.START");
                startIntent.putExtra("downloadUrl", URL);
                startIntent.putExtra("file_path", file_path.toString());
                startIntent.putExtra("file_name", file.getName());
                startIntent.putExtra("item", song);
                context.startService(startIntent);
            } else {
                Intent startIntent = new Intent(context, DownloadService.class);
                startIntent.setAction("com.mydownload.action.ADD");
                startIntent.putExtra("downloadUrl", URL);
                startIntent.putExtra("file_path", file_path.toString());
                startIntent.putExtra("file_name", file.getName());
                startIntent.putExtra("item", song);
                context.startService(startIntent);
            }

            // Posts the song_download request off the main thread; it sends only the song id as
            // post_id and ignores the response.
            @SuppressLint("StaticFieldLeak")
            class SendPostRequest extends AsyncTask<String, String, String> {

                @Override
                protected String doInBackground(String... arg0) {

                    String url = "https://api.example/api/v4/song_download";

                    ApiClient.post(url, buildApiRequest(url, 0, "", song.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null));
                    return null;
                }
            }
            SendPostRequest sr = new SendPostRequest();
            sr.execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.already_download), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forces right-to-left layout when the isRTL string resource is exactly "true"; any other
     * value leaves the direction unchanged.
     */
    public void setRtlLayout(Window window) {
        String is_rtl = context.getResources().getString(R.string.isRTL);
        if (is_rtl.equals("true")) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Abbreviates counts of 1,000 and above with one decimal and a suffix per power of a thousand,
     * for example 1,500 gives "1.5k" and 1,234,567 gives "1.2M". Smaller values are written in
     * full with grouping, for example 999 stays "999".
     */
    public String formatCount(Number count) {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long n = count.longValue();
        // The exponent picks the suffix index; 0 gives log10 = −∞, which casts to
        // Integer.MIN_VALUE and falls through to the plain branch as "0".
        int value = (int) Math.floor(Math.log10(n));
        int base = value / 3;
        // Because value ≥ 3 forces base ≥ 1, the blank suffix at index 0 is never used.
        if (value >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(n / Math.pow(10, base * 3)) + suffix[base];
        } else {
            return new DecimalFormat("#,##0").format(n);
        }
    }

    /**
     * Passes the chosen item to the callback, showing an interstitial first on every
     * adShowInterval-th call when interstitials are on. In each path, whether the ad is shown,
     * fails or is missing, the listener is called once for the click.
     */
    public void showAdThenPlay(int position, String link) {

        if (!PlayerState.isInterstitialAd) {
            listener.onClick(position, link);
        } else {
            // The counter is static and counts across calls, so with an interval of 3 the ad is
            // tried on the 3rd, 6th and 9th calls; adShowInterval must be nonzero.
            PlayerState.adCount = PlayerState.adCount + 1;
            if (PlayerState.adCount % PlayerState.adShowInterval == 0) {

                switch (PlayerState.interstitialAdType) {
                    case "Admob":
                        InterstitialAdHolder holder = new InterstitialAdHolder(context);

                        // A missing stored ad skips the ad: the slot is cleared, a new ad is
                        // requested and playback goes ahead at once.
                        if (holder.getAd() != null) {

                            holder.getAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // After dismissal the used ad is cleared and the next one is
                                    // requested before playback continues, so the following ad
                                    // turn has a fresh ad.
                                    InterstitialAdHolder.setAd(null);
                                    holder.loadAd();
                                    listener.onClick(position, link);
                                    super.onAdDismissedFullScreenContent();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError i) {
                                    // Called when an ad fails to show
                                    InterstitialAdHolder.setAd(null);
                                    holder.loadAd();
                                    listener.onClick(position, link);
                                    super.onAdFailedToShowFullScreenContent(i);
                                }
                            });
                            // The callback is attached before show so that the dismissal or
                            // failure is always seen; the context must be an Activity.
                            holder.getAd().show((Activity) context);

                        } else {
                            InterstitialAdHolder.setAd(null);
                            holder.loadAd();
                            listener.onClick(position, link);
                        }

                        break;
                }

            } else {
                listener.onClick(position, link);
            }
        }
    }

    /**
     * Builds the multipart body for an API endpoint. A JSON object starts from the serialized
     * Codec plus the package name and Android id, and then gets the fields that the endpoint in
     * url needs. The result is sent as an encoded "data" form part, with an image part added for
     * user_suggestions and, when a file is given, for profile_update. Unused arguments may be
     * empty strings.
     */
    public MultipartBody buildApiRequest(final String url, int is_single, final String social_id, final String post_id, final String text, final String type, final String id, final String album_id, final String artist_id, final String playlist_id, final String rate, final String email, final String password, final String name, final String phone, final String user_id, final String message, final File bitmapIMG) {

        // Each call starts from a new Codec serialized to a JSON tree, so nothing carries over
        // between requests.
        JsonObject json = (JsonObject) new Gson().toJsonTree(new Codec());
        json.addProperty("package_name", context.getPackageName());
        json.addProperty("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        Log.e("androidId", Codec.encode(json.toString()));

        // The url is matched as an exact string; any unlisted url sends only the base fields.
        switch (url) {
            case "https://api.example/api/v4/social_login":
                json.addProperty("name", name);
                json.addProperty("email", email);
                json.addProperty("social_id", social_id);
                json.addProperty("login_type", type);
                break;
            case "https://api.example/api/v4/signup":
                json.addProperty("name", name);
                json.addProperty("email", email);
                json.addProperty("password", password);
                json.addProperty("phone", phone);
                break;
            case "https://api.example/api/v4/login":
                json.addProperty("email", email);
                json.addProperty("password", password);
                break;
            case "https://api.example/api/v4/forgot_password":
                json.addProperty("email", email);
                break;
            case "https://api.example/api/v4/profile_update":
                json.addProperty("user_id", user_id);
                json.addProperty("name", name);
                json.addProperty("email", email);
                json.addProperty("password", password);
                json.addProperty("phone", phone);
                break;
            case "https://api.example/api/v4/user_favourite_songs":
                json.addProperty("user_id", user_id);
                break;
            case "https://api.example/api/v4/profile":
                json.addProperty("user_id", user_id);
                break;
            case "https://api.example/api/v4/app_details":
                json.addProperty("os_name", "android");
                break;
            case "https://api.example/api/v4/song_favourite":
                json.addProperty("post_id", post_id);
                json.addProperty("user_id", user_id);
                break;
            case "https://api.example/api/v4/trending_songs":
            case "https://api.example/api/v4/latest_songs":
            // This key is a bare name rather than a full URL, and it receives the same user_id
            // field as the two endpoints above it.
            case "all_songs":
                json.addProperty("user_id", user_id);
                break;
            case "https://api.example/api/v4/home_slider_songs":
                json.addProperty("user_id", user_id);
                json.addProperty("slider_id", id);
                break;
            case "https://api.example/api/v4/home_collections":
                json.addProperty("user_id", user_id);
                json.addProperty("id", id);
                break;
            case "https://api.example/api/v4/home":
                json.addProperty("user_id", user_id);
                // songs_ids is added only when post_id is non-empty; post_id must not be null
                // here.
                if (!post_id.equals("")) {
                    json.addProperty("songs_ids", post_id);
                }
                break;
            case "https://api.example/api/v4/song_view":
                json.addProperty("post_id", post_id);
                break;
            case "https://api.example/api/v4/home_recently_songs":
                json.addProperty("songs_ids", post_id);
                json.addProperty("user_id", user_id);
                break;
            case "https://api.example/api/v4/song_rate":
                json.addProperty("post_id", post_id);
                json.addProperty("user_id", user_id);
                json.addProperty("rate", rate);
                break;
            case "https://api.example/api/v4/user_reports":
                json.addProperty("user_id", user_id);
                json.addProperty("post_id", post_id);
                json.addProperty("message", message);
                break;
            case "https://api.example/api/v4/song_download":
                json.addProperty("post_id", post_id);
                break;
            case "https://api.example/api/v4/song_by_category":
                json.addProperty("user_id", user_id);
                json.addProperty("category_id", id);
                break;
            case "https://api.example/api/v4/song_by_artists":
                json.addProperty("user_id", user_id);
                json.addProperty("artist_id", artist_id);
                break;
            case "https://api.example/api/v4/song_by_album":
                json.addProperty("user_id", user_id);
                json.addProperty("album_id", album_id);
                break;
            case "https://api.example/api/v4/song_by_playlist":
                json.addProperty("user_id", user_id);
                json.addProperty("playlist_id", playlist_id);
                break;
            case "https://api.example/api/v4/song_details":
                json.addProperty("user_id", user_id);
                json.addProperty("song_id", post_id);
                break;
            case "https://api.example/api/v4/search":
                json.addProperty("user_id", user_id);
                json.addProperty("search_text", text);
                break;
            case "https://api.example/api/v4/search_single":
                json.addProperty("user_id", user_id);
                json.addProperty("search_text", text);
                json.addProperty("search_type", type);
                break;
            case "https://api.example/api/v4/user_suggestions":
                json.addProperty("user_id", user_id);
                json.addProperty("title", name);
                json.addProperty("message", message);
                break;
        }

        // user_suggestions always attaches bitmapIMG as the "image" part, so that call requires a
        // non-null file.
        if (url.equals("https://api.example/api/v4/user_suggestions")) {

            MediaType type1 = MediaType.parse("image/*");

            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("image", bitmapIMG.getName(), RequestBody.create(type1, bitmapIMG))
                    .addFormDataPart("data", Codec.encode(json.toString()))
                    .build();

        } else if (url.equals("https://api.example/api/v4/profile_update") && bitmapIMG != null) {

            MediaType type1 = MediaType.parse("image/*");

            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_image", bitmapIMG.getName(), RequestBody.create(type1, bitmapIMG))
                    .addFormDataPart("data", Codec.encode(json.toString()))
                    .build();

        } else {

            // All other endpoints, and profile_update without an image, send only the encoded JSON
            // part.
            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("data", Codec.encode(json.toString()))
                    .build();

        }

    }

}
