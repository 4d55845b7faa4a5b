/*
 * Hosts the shared player screen: a navigation drawer, a sliding-up panel with a mini and a full
 * header, a pager of cover art, playback controls and a banner ad slot. Controls do not play audio
 * here; they send action intents to PlayerService, and the results come back as sticky EventBus
 * events (Song, BufferEvent, PagerEvent) that refresh titles, icons, buffering state and the
 * spinning cover. Playback data lives in static PlayerState fields that this class, its pager
 * adapter and the service all read and write, such as songList, playPosition, isOnline and
 * adapterTag. onCreate must run first to bind every view and build the adapter, animations and ad,
 * and events arrive only between onStart and onStop. Progress refresh reposts itself once a second
 * while playing, and the ad banner slides in after a quiet delay and slides out again on user
 * interaction.
 */
package com.welbeza.niemphatngungon;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import dialog.VolumePopupWindow;
import com.squareup.picasso.Callback;
import org.greenrobot.eventbus.Subscribe;
import asynctasks.SongDetailsTask;
import interfaces.SongDetailsCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.models.BufferEvent;
import app.models.PagerEvent;
import app.models.Song;

import app.calnoro.Database;
import app.calnoro.EventBusHelper;
import app.calnoro.PlayerState;
import app.calnoro.Preferences;
import app.calnoro.CalnoRo;
import app.calnoro.SpinAnimation;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Runs updateProgress; updateProgress posts it on progressHandler one second ahead, and
     * onPause removes it, which stops the loop.
     */
    private Runnable progressRunnable;
    SlidingUpPanelLayout slidingPanel;
    TextView minTitle,minArtist,maxTitle,maxArtist,musicTitle,musicArtist,songCountText;
    RoundedImageView minSongImage,maxSongImage,currentSongImage;
    View playlistView,downloadView,rateView,likeBackgroundView;
    LinearLayout maxHeader;
    AppCompatRatingBar ratingBar;
    SeekBar musicSeekBar,minSeekBar;
    TextView  musicTimeText, musicTotalTimeText;
    RelativeLayout minHeader, musicLoadingView;
    ImageView musicBackground, playButton,nextButton, previousButton, shuffleButton, repeatButton,
            downloadButton, volumeButton, minPlayButton, minNextButton, maxEqualizerButton,likeButton,fbButton;
    ViewPager songPager;
    Animation minHeaderShowAnim;
    Animation minHeaderHideAnim;
    Animation adShowAnim;
    Animation adHideAnim;
    DrawerLayout drawerLayout;
    /**
     * Set by the panel slide listener: true once the offset reaches 1, false when it returns to 0.
     */
    Boolean panelExpanded=false;
    NavigationView navigationView;
    CalnoRo appUtils;
    SpinAnimation spinAnimation;
    Runnable showAdRunnable;
    AudioManager audioManager;
    Database songDatabase;
    /**
     * The only adapter instance, built in onCreate; it is attached to songPager again whenever
     * PlayerState.adapterTag no longer matches the tag it last built pages with.
     */
    SongPagerAdapter pagerAdapter;
    /**
     * True while spinAnimation is bound to the playing song's cover. Next, previous, the pager's
     * play overlay and building page 0 clear it, so the next updateRotation(true) binds a new
     * spin.
     */
    Boolean isRotationBound=false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so posted runnables may touch views. This one drives the progress loop; adHandler
     * runs the delayed ad reveal.
     */
    Handler progressHandler = new Handler();
    Handler adHandler = new Handler();
    Preferences prefs;
    Toolbar toolbar;
    BottomSheetDialog bottomSheet;
    /**
     * Set by the AdMob listener; both the delayed reveal and the hide on user interaction need it
     * true.
     */
    Boolean adLoaded=false;
    LinearLayout adContainer;
    /**
     * Stays null unless the ad network is "Admob" and loadBannerIfEnabled returns a view; every ad
     * path checks for null first.
     */
    AdView adView;

    /**
     * One page per entry in PlayerState.songList, each holding a cover image, a loading spinner
     * and a play overlay. Pages are tagged "myview" plus their position so updateRotation and
     * onPageSelected can find them with findViewWithTag.
     */
    private class SongPagerAdapter extends PagerAdapter
    {
        private LayoutInflater inflater;
        /**
         * Copy of PlayerState.adapterTag taken when a page is last built; updateSongInfo and the
         * panel listener compare it with the live tag to tell that the song list was replaced.
         */
        private String currentTag = "";

        SongPagerAdapter()
        {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount()
        {
            // The count follows the shared list live. ViewPager throws if the count changes
            // without notifyDataSetChanged, which is why callers wrap setCurrentItem in a catch
            // that notifies and retries.
            return PlayerState.songList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            final View imageLayout = inflater.inflate(R.layout.layout_viewpager, container, false);
            RoundedImageView vpImageButton = imageLayout.findViewById(R.id.image);
            ImageView playImageButton = imageLayout.findViewById(R.id.iv_vp_play);
            final ProgressBar loading = imageLayout.findViewById(R.id.loading);
            // Records which list this page was built from.
            currentTag = PlayerState.adapterTag;
            // The playing song's page hides its play overlay; every other page keeps it so a tap
            // can start that song.
            if (PlayerState.playPosition == position)
            {
                playImageButton.setVisibility(View.GONE);
            }
            // Online covers load from the URL string and hide the spinner in the callback, on
            // success or error. Offline covers parse imageUrl as a Uri and use no callback.
            if (PlayerState.isOnline)
            {
                // Resizing to 400 by 400 caps decoded bitmap size whatever the source image is.
                Picasso.get().load(PlayerState.songList.get(position).getImageUrl())
                        .resize(400, 400)
                        .placeholder(R.drawable.cd)
                        .into(vpImageButton, new Callback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e)
                            {
                                loading.setVisibility(View.GONE);
                            }
                        });
            }
            else
            {
                Picasso.get().load(Uri.parse(PlayerState.songList.get(position).getImageUrl()))
                        .resize(400, 400)
                        .placeholder(R.drawable.placeholder_song)
                        .into(vpImageButton);

                // With no callback on this path, the spinner is hidden at once instead of after
                // the load.
                loading.setVisibility(View.GONE);
            }
            playImageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The new play position is the pager's current item, which is the page the
                    // user is looking at when tapping its overlay.
                    PlayerState.playPosition = songPager.getCurrentItem();
                    // Forces updateRotation to bind the spin to the newly played page when its
                    // Song event arrives.
                    isRotationBound = false;
                    // Online lists need a connection before play; offline lists skip the check.
                    if (PlayerState.isOnline && !appUtils.isNetworkAvailable())
                    {
                        Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_internet_not_conn)
                                , Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // startService delivers the intent to PlayerService, starting the service
                        // first if it is not running.
                        Intent playIntent = new Intent(BaseActivity.this, PlayerService.class);
                        playIntent.setAction("action.ACTION_PLAY");
                        startService(playIntent);
                        // Hides this overlay at once; onPageSelected shows it again when another
                        // page becomes the playing one is left.
                        view.setVisibility(View.GONE);
                    }
                }
            });
            // Building page 0 clears isRotationBound and makes it the spin target, so a freshly
            // attached adapter rebinds the spin.
            if (position == 0)
            {
                isRotationBound = false;
                // updateRotation clears any animation on this view before binding the spin to the
                // playing page.
                currentSongImage = vpImageButton;
            }
            // This tag scheme is shared with updateRotation and onPageSelected; changing it here
            // requires changing both lookups.
            imageLayout.setTag("myview" + position);
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page object is the inflated view itself, so identity is plain view equality.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Called for pages that fall outside the offscreen limit; their tags then stop
            // resolving in findViewWithTag.
            container.removeView((View) object);
        }

        String getCurrentTag()
        {
            return currentTag;
        }

    }

    /**
     * Opens a popup beside the volume button with a vertical seek bar mapped one to one onto
     * STREAM_MUSIC volume steps. For example, with a stream maximum of 15 and a current volume of
     * 7, the bar opens at 7 of 15, and dragging to 10 sets the volume to 10.
     */
    private void showVolumeDialog()
    {
        final VolumePopupWindow pw = new VolumePopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // There is no parent to inflate into, so the root is null and the popup size is set
        // explicitly below.
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.layout_dailog_volume, null);
        ImageView iv1=layout.findViewById(R.id.iv1);
        ImageView iv2=layout.findViewById(R.id.iv2);
        iv1.setColorFilter(ContextCompat.getColor(BaseActivity.this, R.color.black));
        iv2.setColorFilter(ContextCompat.getColor(BaseActivity.this, R.color.black));
        VerticalSeekBar verticalSeekBar = layout.findViewById(R.id.seekbar_volume);
        verticalSeekBar.getThumb().setColorFilter(ContextCompat.getColor(
                this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        verticalSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(
                this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        // The bar's range is the device's own step count for the music stream, so no scaling is
        // needed between bar and volume.
        final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        verticalSeekBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        verticalSeekBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
            {
                // Applies every change, user or programmatic, straight to the music stream; flag 0
                // shows no system volume panel and plays no sound.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        pw.setFocusable(true);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setContentView(layout);
        pw.showOnAnchor(volumeButton, 1, 0);
    }

    /**
     * Builds two separate slide pairs, one for the ad container and one for the mini header, so
     * each pair can carry its own listener. Show animations make their view VISIBLE when they
     * start, so the slide-in is seen, and hide animations make it GONE only when they end, so the
     * slide-out is seen before it vanishes.
     */
    private void initAnimations()
    {
        adShowAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        adHideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        // Tension 0.5 lets the slide run slightly past its end before settling back.
        adShowAnim.setInterpolator(new OvershootInterpolator(0.5F));
        adHideAnim.setInterpolator(new OvershootInterpolator(0.5F));
        minHeaderShowAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        minHeaderHideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        minHeaderShowAnim.setInterpolator(new OvershootInterpolator(0.5F));
        minHeaderHideAnim.setInterpolator(new OvershootInterpolator(0.5F));

        adHideAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // GONE only after the slide-out finishes; setting it at start would cut the
                // animation off.
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        adShowAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Becomes visible as the slide-in starts, so the whole entry is on screen.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        minHeaderHideAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // onUserInteraction reads this GONE state as the sign that the ad is currently
                // covering the mini header.
                minHeader.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        minHeaderShowAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                minHeader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
    }

    /**
     * The ad container and the mini header trade places: true slides the ad in and the header out,
     * false does the reverse. scheduleAdShow's runnable passes true and onUserInteraction passes
     * false.
     */
    private void animateBars(Boolean visible)
    {
        if (visible)
        {
            adContainer.startAnimation(adShowAnim);
            minHeader.startAnimation(minHeaderHideAnim);
        }
        else
        {
            adContainer.startAnimation(adHideAnim);
            minHeader.startAnimation(minHeaderShowAnim);
        }
    }

    /**
     * Drives the spinning cover art. false pauses the spin. true with isRotationBound clear starts
     * a new spin on the current song's pager page and sets isRotationBound. true with
     * isRotationBound already set only resumes the existing spin.
     */
    public void updateRotation(Boolean status)
    {
        try
        {
            if (!status)
                spinAnimation.pause();
            else if (!isRotationBound)
            {
                isRotationBound = true;
                // Only one cover should spin, so the previous target loses its animation before a
                // new one is chosen.
                if (currentSongImage != null)
                    currentSongImage.setAnimation(null);
                // The playing page is found by tag; if no page with that tag exists yet, view is
                // null and the failure ends in the catch below.
                View view = songPager.findViewWithTag("myview" + PlayerState.playPosition);
                // A fresh spin replaces the old one, which createRotation cancels first.
                createRotation();
                currentSongImage = view.findViewById(R.id.image);
                currentSongImage.startAnimation(spinAnimation);
            }
            else
                spinAnimation.resume();
        }
        catch (Exception e)
        {
            // Any failure while binding is only logged; the screen keeps its previous state.
            e.printStackTrace();
        }
    }

    /**
     * Swaps the full and mini play icons, then calls updateProgress, which reposts the
     * once-a-second loop when playback is running again.
     */
    public void updatePlayIcons(Boolean isPlaying)
    {
        if (!isPlaying)
        {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
            minPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play_grey));
        }
        else
        {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
            minPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause_grey));
        }
        updateProgress();
    }

    /**
     * Runs for every sticky Song event. Fills titles, rating and the position counter, loads the
     * cover into both headers, shows or hides the rating and download rows by online state, then
     * makes sure the pager holds the current list and shows the playing page.
     */
    public void updateSongInfo(Song currentSong, String from)
    {
        minTitle.setText(currentSong.getTitle());
        maxTitle.setText(currentSong.getTitle());
        // getRating must hold an integer string; anything else throws NumberFormatException here.
        ratingBar.setRating(Integer.parseInt(currentSong.getRating()));
        musicTitle.setText(currentSong.getTitle());
        // Java evaluates left to right, so playPosition + 1 is added as numbers before joining
        // strings: position 2 in a 10-song list shows "3/10".
        songCountText.setText(PlayerState.playPosition + 1 + "/" + PlayerState.songList.size());
        // Online songs load the cover from the URL string and show the rating row, with the
        // download row following isDownloadAllowed. Offline songs parse the cover as a Uri and
        // hide the rating and download rows.
        if (PlayerState.isOnline)
        {
            Picasso.get().load(currentSong.getImageUrl())
                    .resize(400, 400)
                    .placeholder(R.drawable.placeholder_song)
                    .into(minSongImage);
            Picasso.get().load(currentSong.getImageUrl())
                    .resize(400, 400)
                    .placeholder(R.drawable.placeholder_song)
                    .into(maxSongImage);
            // Visibility is touched only when it changes, from hidden to shown.
            if (ratingBar.getVisibility() == View.GONE)
            {
                ratingBar.setVisibility(View.VISIBLE);
                rateView.setVisibility(View.VISIBLE);
            }

            // Download controls show only when the online list allows downloads.
            if (PlayerState.isDownloadAllowed)
            {
                downloadButton.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.VISIBLE);
            }
            else
            {
                downloadButton.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);
            }
        }
        else
        {
            if (PlayerState.isDownloaded)
            {
                Picasso.get().load(Uri.parse(currentSong.getImageUrl()))
                        .resize(400, 400)
                        .placeholder(R.drawable.placeholder_song)
                        .into(minSongImage);

                Picasso.get().load(Uri.parse(currentSong.getImageUrl()))
                        .resize(400, 400)
                        .placeholder(R.drawable.placeholder_song)
                        .into(maxSongImage);
            }
            else
            {
                Picasso.get().load(Uri.parse(currentSong.getImageUrl()))
                        .resize(400, 400)
                        .placeholder(R.drawable.placeholder_song)
                        .into(minSongImage);

                Picasso.get().load(Uri.parse(currentSong.getImageUrl()))
                        .resize(400, 400)
                        .placeholder(R.drawable.placeholder_song)
                        .into(maxSongImage);

            }

            // The rating bar's visibility stands for the whole group, so rating, rate divider and
            // download controls are hidden together.
            if (ratingBar.getVisibility() == View.VISIBLE)
            {
                ratingBar.setVisibility(View.GONE);
                rateView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);
            }

        }

        // The adapter is attached again when the pager has none, when a new list was flagged, or
        // when the list tag changed. setAdapter rebuilds every page, and clearing isNewAdapter
        // stops later songs from the same list from doing it again.
        if (songPager.getAdapter() == null || PlayerState.isNewAdapter || !PlayerState.adapterTag.equals(pagerAdapter.getCurrentTag()))
        {
            songPager.setAdapter(pagerAdapter);
            PlayerState.isNewAdapter = false;
        }
        // setCurrentItem throws if the list size changed since the pager last counted it; the
        // fallback notifies the adapter and retries.
        try
        {
            songPager.setCurrentItem(PlayerState.playPosition);
        }
        catch (Exception e)
        {
            pagerAdapter.notifyDataSetChanged();
            songPager.setCurrentItem(PlayerState.playPosition);
        }
    }

    /**
     * Runs when the user swipes. The counter uses the pager's current item rather than
     * playPosition, so it follows the browsed page: swiping to index 4 of 12 shows "5/12" while
     * the mini header still names the playing song.
     */
    public void updateSongMeta(Song
                                       currentSong)
    {
        ratingBar.setRating(Integer.parseInt(currentSong.getRating()));
        musicTitle.setText(currentSong.getTitle());
        songCountText.setText(songPager.getCurrentItem() + 1 + "/" + PlayerState.songList.size());
    }

    /**
     * Returns false and requests WRITE_EXTERNAL_STORAGE only on API levels M through P when it is
     * not yet granted; any other case returns true. The request is asynchronous, so the caller
     * gets false now and the user must act again after granting.
     */
    public Boolean checkStoragePermission()
    {
        // Runtime permission requests exist from M onward, and the check is skipped from Q onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 2);
            return false;
        }
        return true;
    }

    /**
     * While buffering, a spinner replaces the play button and the controls that would send new
     * commands are disabled. When buffering ends the play button returns with the pause icon and
     * the progress display is refreshed.
     */
    public void setBufferingState(Boolean isBuffering)
    {
        if (isBuffering)
        {
            musicLoadingView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the button's layout space, so spinner and button swap without
            // shifting neighbours.
            playButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            musicLoadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            // !isBuffering is true in this branch, so the playing icons are shown.
            updatePlayIcons(!isBuffering);
            updateProgress();
        }
        // Each of these controls is enabled exactly when not buffering, in both branches.
        nextButton.setEnabled(!isBuffering);
        previousButton.setEnabled(!isBuffering);
        minNextButton.setEnabled(!isBuffering);
        downloadButton.setEnabled(!isBuffering);
        minPlayButton.setEnabled(!isBuffering);
        musicSeekBar.setEnabled(!isBuffering);
    }

    /**
     * Replaces spinAnimation with a fresh full turn from 0 to 360 degrees about the view's centre
     * (half of its own width and height). The old spin is cancelled first so a view still holding
     * it stops.
     */
    public void createRotation()
    {

        if (spinAnimation != null)
        {
            spinAnimation.cancel();
        }

        spinAnimation = new SpinAnimation(0F, 360F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // PlayerState.rotationDuration sets the length in ms of one turn.
        spinAnimation.setDuration(PlayerState.rotationDuration);
        // The spin repeats until paused or cancelled. Each turn takes PlayerState.rotationDuration
        // ms at constant speed.
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Next, previous and play need a non-empty list. Online lists also need a connection. Clearing
     * isRotationBound makes the next updateRotation(true) rebind the spin to the new song's page.
     */
    public void playNext()
    {
        if ((PlayerState.songList.size() > 0))
        {
            if (PlayerState.isOnline && !appUtils.isNetworkAvailable())
            {
                Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_internet_not_conn)
                        , Toast.LENGTH_SHORT).show();
            }
            else
            {
                isRotationBound = false;

                // The intent names only the action; PlayerService receives it through
                // startService.
                Intent playIntent = new Intent(this, PlayerService.class);
                playIntent.setAction("action.ACTION_NEXT");
                startService(playIntent);
            }
        }
        else
        {
            Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_no_songs_selected)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Once the player has started, a toggle needs no network check. Only a first play with an
     * online list checks connectivity, and an empty list only shows a toast.
     */
    public void playPause()
    {
        if ((PlayerState.songList.size() > 0))
        {
            Intent playIntent = new Intent(this, PlayerService.class);
            if (PlayerState.isPlayerStarted)
            {
                playIntent.setAction("action.ACTION_TOGGLE");
                startService(playIntent);
            }
            else
            {
                if (PlayerState.isOnline && !appUtils.isNetworkAvailable())
                {
                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_internet_not_conn)
                            , Toast.LENGTH_SHORT).show();
                }
                else
                {
                    playIntent.setAction("action.ACTION_PLAY");
                    startService(playIntent);

                }
            }
        }
        else
        {
            Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_no_songs_selected)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    public void playPrevious()
    {
        if ((PlayerState.songList.size() > 0))
        {
            if (PlayerState.isOnline && !appUtils.isNetworkAvailable())
            {
                Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_internet_not_conn)
                        , Toast.LENGTH_SHORT).show();
            }
            else
            {
                isRotationBound = false;

                Intent playIntent = new Intent(this, PlayerService.class);
                playIntent.setAction("action.ACTION_PREVIOUS");
                startService(playIntent);
            }
        }
        else
        {
            Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_no_songs_selected)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills both seek bars with calculatePercent of position and duration, the time labels with
     * formatTime, and the secondary progress with the buffered percentage. Any exception, for
     * example while PlayerService has no player yet, is only logged. The loop reposts itself one
     * second later only while playWhenReady and keepUpdatingProgress both hold, so it stops on
     * pause until something calls updateProgress again.
     */
    public void updateProgress()
    {
        try
        {
            minSeekBar.setProgress(appUtils.calculatePercent(PlayerService.exoPlayer.
                    getCurrentPosition(), PlayerService.getInstance().getDuration()));
            musicSeekBar.setProgress(appUtils.calculatePercent(PlayerService.exoPlayer.
                    getCurrentPosition(), PlayerService.getInstance().getDuration()));
            musicTimeText.setText(appUtils.formatTime(PlayerService.exoPlayer.
                    getCurrentPosition(), PlayerService.getInstance().getDuration()));
            musicTotalTimeText.setText(appUtils.formatTime(PlayerService.exoPlayer.
                    getDuration(), PlayerService.getInstance().getDuration()));
            // ExoPlayer reports the buffered amount as a percentage of the track, from 0 to 100.
            musicSeekBar.setSecondaryProgress(PlayerService.exoPlayer.getBufferedPercentage());

            if (PlayerService.exoPlayer.getPlayWhenReady() && PlayerState.keepUpdatingProgress)
            {
                // Removing first means the many callers of updateProgress never stack parallel
                // loops; at most one run is pending.
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.postDelayed(progressRunnable, 1000);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Flips PlayerState.isRepeat and sets the icon: when off, the drawable depends on night mode;
     * when on, the hover icon is used in both themes. onCreate uses the same mapping to restore
     * the icon.
     */
    public void toggleRepeat()
    {
        if (PlayerState.isRepeat)
        {
            PlayerState.isRepeat = false;
            if (appUtils.isNightMode())
            {
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat));
            }
            else
            {
                repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat));
            }
        }
        else
        {
            PlayerState.isRepeat = true;
            repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_hover));
        }
    }

    /**
     * Flips PlayerState.isShuffle; the state is shown only by the tint, dark grey when off and
     * primary when on.
     */
    public void toggleShuffle()
    {
        if (PlayerState.isShuffle)
        {
            PlayerState.isShuffle = false;
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.grey_dark));
        }
        else
        {
            PlayerState.isShuffle = true;
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.primary));
        }
    }

    /**
     * The button shows and gets its click listener only when a Facebook link is stored; onClick
     * then opens that link.
     */
    public void updateFbButton()
    {
        if (!prefs.getFacebookLink().equals(""))
        {
            fbButton.setOnClickListener(this);
            fbButton.setVisibility(View.VISIBLE);
        }
        else
        {
            fbButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sticky and delivered on the main thread, so registering in onStart at once replays the last
     * BufferEvent. Name "buffer" drives the buffering state; any other name is treated as play
     * state and sets the icons.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBufferChange(BufferEvent event)
    {
        if (event.name.equals("buffer"))
        {
            setBufferingState(event.state);
        }
        else
        {
            updatePlayIcons(event.state);
        }
    }

    /**
     * One handler serves every control registered with this; mini and full buttons for play and
     * next map to the same actions.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {

            case R.id.iv_min_play:
                playPause();
                break;
            case R.id.iv_music_play:
                playPause();
                break;
            case R.id.iv_min_next:
                playNext();
                break;
            case R.id.iv_music_next:
                playNext();
                break;
            case R.id.iv_music_previous:
                playPrevious();
                break;
            case R.id.iv_music_shuffle:
                toggleShuffle();
                break;
            case R.id.iv_music_repeat:
                toggleRepeat();
                break;
            case R.id.iv_max_equalizer:
                startActivity(new Intent(this, EquilizerActivity.class));
                break;
            case R.id.iv_music_download:
                // Downloads the song on the page being viewed, from getCurrentItem, which may
                // differ from the playing one.
                if (checkStoragePermission())
                {
                    if ((PlayerState.songList.size() > 0))
                    {
                        appUtils.downloadSong(PlayerState.songList.get(songPager.getCurrentItem()));
                    }
                    else
                    {
                        Toast.makeText(this, getString(R.string.err_no_songs_selected),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    checkStoragePermission();
                }
                break;
            case R.id.iv_music_volume:
                showVolumeDialog();
                break;
            // ACTION_VIEW hands the stored link to whatever app handles it; startActivity throws
            // ActivityNotFoundException if none does.
            case R.id.iv_fb:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(prefs.getFacebookLink()));
                startActivity(i);
                break;

        }
    }

    /**
     * The order matters: the layout is set before any findViewById, helpers exist before views use
     * them, listeners are attached before the initial song list may post an event, and setupAd
     * builds the animations that scheduleAdShow's runnable later needs.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // PlayerState.currentContext points at this activity; onSongChange sets it again so the
        // activity receiving events is current.
        PlayerState.currentContext = this;
        appUtils = new CalnoRo(this);
        prefs = new Preferences(this);
        songDatabase = new Database(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        adContainer = findViewById(R.id.ll_adView);
        slidingPanel = findViewById(R.id.sliding_layout);
        toolbar = findViewById(R.id.toolbar_offline_music);
        setSupportActionBar(toolbar);
        appUtils.setRtlLayout(getWindow());
        appUtils.applyPrimaryStatusBar(getWindow());
        drawerLayout = findViewById(R.id.drawer_layout);
        // With the drawer indicator disabled and a custom home icon, the toggle no longer opens
        // the drawer by itself, so the navigation click listener opens it explicitly.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.mipmap.ic_nav_menu);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // The navigation icon is tinted to contrast with the theme: white in night mode, black
        // otherwise.
        if (appUtils.isNightMode())
        {
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor
                    (BaseActivity.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor
                    (BaseActivity.this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        }

        // Created here but not attached; updateSongInfo or the panel expand listener attaches it
        // once a song is known.
        pagerAdapter = new SongPagerAdapter();
        navigationView = findViewById(R.id.nav_view);
        songPager = findViewById(R.id.viewPager_song);
        // Keeps up to five pages built on each side of the current one, so findViewWithTag finds
        // pages in that range; pages farther away have no view.
        songPager.setOffscreenPageLimit(5);
        minHeader = findViewById(R.id.rl_min_header);
        maxHeader = findViewById(R.id.ll_max_header);
        musicLoadingView = findViewById(R.id.rl_music_loading);
        ratingBar = findViewById(R.id.rb_music);
        musicSeekBar = findViewById(R.id.seekbar_music);
        minSeekBar = findViewById(R.id.seekbar_min);
        // Removing the default padding lets the mini progress bar run edge to edge.
        minSeekBar.setPadding(0, 0, 0, 0);
        RelativeLayout rl = findViewById(R.id.rl);
        // An empty listener still makes the view clickable, so taps on it are consumed instead of
        // reaching views behind it.
        rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        musicBackground = findViewById(R.id.iv_music_bg);
        playButton = findViewById(R.id.iv_music_play);
        nextButton = findViewById(R.id.iv_music_next);
        previousButton = findViewById(R.id.iv_music_previous);
        shuffleButton = findViewById(R.id.iv_music_shuffle);
        repeatButton = findViewById(R.id.iv_music_repeat);
        downloadButton = findViewById(R.id.iv_music_download);
        volumeButton = findViewById(R.id.iv_music_volume);
        rateView = findViewById(R.id.view_music_rate);
        downloadView = findViewById(R.id.view_music_download);
        playlistView = findViewById(R.id.view_music_playlist);
        likeBackgroundView = findViewById(R.id.vBgLike);

        minSongImage = findViewById(R.id.iv_min_song);
        maxSongImage = findViewById(R.id.iv_max_song);
        minPlayButton = findViewById(R.id.iv_min_play);

        minNextButton = findViewById(R.id.iv_min_next);
        maxEqualizerButton = findViewById(R.id.iv_max_equalizer);
        likeButton = findViewById(R.id.ivLike);
        musicTimeText = findViewById(R.id.tv_music_time);
        musicTotalTimeText = findViewById(R.id.tv_music_total_time);
        songCountText = findViewById(R.id.tv_music_song_count);
        musicTitle = findViewById(R.id.tv_music_title);
        musicArtist = findViewById(R.id.tv_music_artist);
        minTitle = findViewById(R.id.tv_min_title);
        minArtist = findViewById(R.id.tv_min_artist);
        maxTitle = findViewById(R.id.tv_max_title);
        maxArtist = findViewById(R.id.tv_max_artist);
        fbButton = findViewById(R.id.iv_fb);
        updateFbButton();

        maxEqualizerButton.setOnClickListener(this);
        minPlayButton.setOnClickListener(this);
        minNextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        // In night mode these icons are tinted white so they stay visible on the dark background.
        if (appUtils.isNightMode())
        {
            nextButton.setColorFilter(Color.WHITE);
            previousButton.setColorFilter(Color.WHITE);
            downloadButton.setColorFilter(Color.WHITE);
            volumeButton.setColorFilter(Color.WHITE);
            minNextButton.setColorFilter(Color.WHITE);
            minPlayButton.setColorFilter(Color.WHITE);
        }
        // Repeat and shuffle live in PlayerState, so a new activity restores their icons from
        // there rather than from defaults.
        if (!PlayerState.isRepeat)
        {
            if (appUtils.isNightMode())
            {
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat));
            }
            else
            {
                repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat));
            }
        }
        else
        {
            repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_hover));
        }
        if (!PlayerState.isShuffle)
        {
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.grey_dark));
        }
        else
        {
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.primary));
        }
        ImageView musicWhiteBlur = findViewById(R.id.iv_music_white_blur);
        // The blur image spans half the screen height; multiplying before dividing keeps integer
        // precision, so 1921 px gives 1921 * 50 / 100 = 960.
        RelativeLayout.LayoutParams blur_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, appUtils.getScreenHeight() * 50 / 100);
        blur_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        musicWhiteBlur.setLayoutParams(blur_params);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener()
        {
            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {
                // Offset 0 is collapsed, 1 expanded. In between both headers are visible and
                // cross-fade: at 0.25 the mini header has alpha 0.75 and the full header 0.25.
                if (slideOffset == 0)
                {
                    panelExpanded = false;
                    minHeader.setVisibility(View.VISIBLE);
                    maxHeader.setVisibility(View.INVISIBLE);
                }
                else if (slideOffset > 0 && slideOffset < 1)
                {
                    minHeader.setVisibility(View.VISIBLE);
                    maxHeader.setVisibility(View.VISIBLE);

                    if (panelExpanded)
                    {
                        minHeader.setAlpha(1 - slideOffset);
                        maxHeader.setAlpha(0 + slideOffset);
                    }
                    else
                    {
                        minHeader.setAlpha(1 - slideOffset);
                        maxHeader.setAlpha(0 + slideOffset);
                    }
                }
                else
                {
                    panelExpanded = true;
                    minHeader.setVisibility(View.INVISIBLE);
                    maxHeader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
            {
                // Expanding re-syncs the pager to the current list and the playing page, with the
                // same notify-and-retry fallback as updateSongInfo.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED)
                {
                    try
                    {
                        if (songPager.getAdapter() == null || PlayerState.isNewAdapter || !PlayerState.adapterTag.equals(pagerAdapter.getCurrentTag()))
                        {
                            songPager.setAdapter(pagerAdapter);
                        }
                        songPager.setCurrentItem(PlayerState.playPosition);
                    }
                    catch (Exception e)
                    {
                        pagerAdapter.notifyDataSetChanged();
                        songPager.setCurrentItem(PlayerState.playPosition);

                    }
                }
            }
        });

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            // Seeks only when the drag ends, sending one ACTION_SEEKTO. The bar position is
            // converted by percentToMillis against the current track's duration.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

                // The bar position is read once, at release.
                int progress = seekBar.getProgress();
                // Any failure, such as from PlayerService.getInstance(), is only logged and no
                // seek is sent.
                try
                {
                    Intent playIntent = new Intent(BaseActivity.this, PlayerService.class);
                    playIntent.setAction("action.ACTION_SEEKTO");
                    playIntent.putExtra("seekto", appUtils.percentToMillis(progress, PlayerService.
                            getInstance().getDuration()));
                    startService(playIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        progressRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                updateProgress();
            }
        };

        // Builds a spin up front so updateRotation's pause and resume have an object before the
        // first bind.
        createRotation();

        songPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            // Refreshes the rating, title and counter for the browsed page, then shows the play
            // overlay on any page except the playing one. view is null when the page is not built,
            // and the overlay is left alone.
            @Override
            public void onPageSelected(int position)
            {
                updateSongMeta(PlayerState.songList.get(position));
                View view = songPager.findViewWithTag("myview" + position);
                if (view != null)
                {
                    ImageView playImageButton = view.findViewById(R.id.iv_vp_play);
                    if (PlayerState.playPosition == position)
                    {
                        playImageButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        playImageButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        // Placeholder times until the first updateProgress fills them.
        musicTimeText.setText("00:00");
        musicTotalTimeText.setText("00:00");
        // With pushSongId "0" and an empty list, recent songs are loaded from the database, up to
        // recentLimit, and the song at playPosition is posted. Otherwise, for pushType "song", the
        // song's details are fetched and the result is played.
        if (PlayerState.pushSongId.equals("0"))
        {
            if (PlayerState.songList.size() == 0)
            {
                PlayerState.songList.addAll(songDatabase.getRecentSongs(true, PlayerState.recentLimit));
                if (PlayerState.songList.size() > 0)
                {
                    // Posted sticky because this activity registers only in onStart, after
                    // onCreate; onSongChange receives it then.
                    EventBusHelper.getBus().postSticky(PlayerState.songList.get(PlayerState.playPosition));
                }
            }
        }
        else
        {
            if (PlayerState.pushType.equals("song"))
            {
                SongDetailsTask task = new SongDetailsTask(new SongDetailsCallback()
                {
                    @Override
                    public void onStart()
                    {
                        // Cleared when the fetch starts, so a recreated activity does not fetch
                        // the same pushed song again.
                        PlayerState.pushSongId = "0";
                    }

                    @Override
                    public void onEnd(String status, String message, String error_message, ArrayList<Song> songs)
                    {
                        // Success needs status "1" and a message other than "-1". A message of
                        // "-1" shows the error dialog with error_message; any other failure shows
                        // nothing.
                        if (status.equals("1") && !message.equals("-1"))
                        {
                            if (songs.size() > 0)
                            {
                                // The fetched songs replace the shared list as an online list, and
                                // playback starts from the first one.
                                PlayerState.isOnline = true;
                                PlayerState.songList.clear();
                                PlayerState.songList.addAll(songs);
                                PlayerState.playPosition = 0;
                                Intent playIntent = new Intent(BaseActivity.this, PlayerService.class);
                                playIntent.setAction("action.ACTION_PLAY");
                                startService(playIntent);
                            }
                        }
                        else
                        {
                            if (message.equals("-1"))
                            {
                                appUtils.showMessageDialog(getString(R.string.error_unauth_access), error_message);
                            }
                        }
                    }
                }, appUtils.buildApiRequest("https://api.example/api/v4/song_details", 0, "", PlayerState.pushSongId,
                        "", "", "", "", "", "",
                        "", "", "", "", "", new Preferences(this).getUserId(), "", null));
                task.execute("https://api.example/api/v4/song_details");
            }
        }

        // setupAd runs initAnimations, which must exist before scheduleAdShow's runnable calls
        // animateBars.
        setupAd();
        scheduleAdShow();
    }

    @Override
    protected void onDestroy()
    {
        // Cancels a pending ad reveal so it cannot run after the activity is gone, then releases
        // the banner.
        adHandler.removeCallbacks(showAdRunnable);
        if (adView != null) adView.destroy();
        try
        {
            // A failure closing the database is only logged, so super.onDestroy still runs.
            songDatabase.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The search item is consumed with no action; the home button acts as back.
        switch (item.getItemId())
        {
            case R.id.menu_search_home:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        // Stops the progress loop. It restarts on the next updateProgress call, for example when
        // onStart registers and the sticky BufferEvent replay reaches updatePlayIcons.
        progressHandler.removeCallbacks(progressRunnable);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Only request code 1 shows a toast on denial; other codes go straight to super.
            case 1:
            {
                // An empty result array, as from a cancelled request, counts as denied.
                boolean accessGranted = (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED);
                if (!accessGranted)
                {
                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_cannot_use_features)
                            , Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Song currentSong)
    {
        // Sticky, so a newly registered activity receives the current song at once. The spin
        // follows PlayerService.getIsPlaying(): resumed or bound when playing, paused otherwise.
        updateSongInfo(currentSong, "home");
        PlayerState.currentContext = this;
        PlayerService.getInstance();
        updateRotation(PlayerService.getIsPlaying());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Events reach this activity only while it is started; sticky events catch it up on each
        // registration.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop()
    {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onUserInteraction()
    {
        // When the ad is showing, shown by the mini header being GONE, the header slides back 200
        // ms later. Every interaction restarts the ad countdown, so the ad returns only after
        // adDelay ms with no touches.
        if (adView != null && adLoaded)
        {
            if (minHeader.getVisibility() == View.GONE)
            {
                // Created on the main thread, so the delayed animateBars runs there.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        animateBars(false);
                    }
                }, 200);
                super.onUserInteraction();
            }
        }
        scheduleAdShow();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onViewPagerChanged(PagerEvent event)
    {
        // Rebuilds the pages for the changed list, updates the counter, then removes the sticky
        // event so the next registration does not replay it.
        pagerAdapter.notifyDataSetChanged();
        songCountText.setText(PlayerState.playPosition + 1 + "/" + PlayerState.songList.size());
        EventBusHelper.getBus().removeStickyEvent(event);
    }

    /**
     * Only "Admob" creates a banner; any other network leaves adView null, so the bars never swap.
     * initAnimations runs in every case.
     */
    public void setupAd()
    {
        adContainer.setOnClickListener(this);
        switch (PlayerState.adNetwork)
        {
            case "Admob":
                adView = (AdView) appUtils.loadBannerIfEnabled(adContainer);
                if (adView != null)
                    adView.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdLoaded()
                        {
                            adLoaded = true;
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(AdError loadAdError)
                        {
                            adLoaded = false;
                            super.onAdFailedToLoad(loadAdError);
                        }
                    });
                break;

        }
        initAnimations();
    }

    /**
     * Cancels any pending reveal and posts a new one adDelay ms ahead. Conditions are checked when
     * it fires: a loaded banner and a collapsed panel. With adDelay 5000 and taps at 0 s and 3 s,
     * the reveal comes at 8 s.
     */
    public void scheduleAdShow()
    {
        adHandler.removeCallbacks(showAdRunnable);
        // A new runnable is made per call; the previous one was removed above, so only one reveal
        // is ever pending.
        showAdRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (adView != null && adLoaded && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
                    animateBars(true);
            }
        };
        adHandler.postDelayed(showAdRunnable, PlayerState.adDelay);
    }

    /**
     * Returning true consumes KEYCODE_HEADSETHOOK, so super.onKeyDown never sees the headset
     * button while this activity has focus.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Swallow the headset hook key
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
