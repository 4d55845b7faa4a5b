/*
 * Drives MainActivity through Robolectric to check the player controls, cover pager, sliding
 * panel, banner ad and small handlers. Assertions read the static PlayerState fields and the
 * static PlayerService.exoPlayer. start seeds recent songs in the database, replaces any open
 * activity and idles the main looper. click follows each tap with TestSupport.runStartedServices
 * so started service work runs before assertions. Tests that wait on playback, slides or ad delays
 * poll with TestSupport.idleUntil. tearDown closes the activity and restores the banner statics
 * and adDelay.
 */
package com.welbeza.niemphatngungon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.calnoro.Database;
import app.calnoro.EventBusHelper;
import app.calnoro.PlayerState;
import app.models.PagerEvent;
import app.models.Song;

/** The main screen's player controls, pager, panel, ad and small handlers. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so close can take the activity through its lifecycle before another start or the end of
     * a test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        close();
        PlayerState.bannerAdType = "";
        PlayerState.isBannerAd = false;
        PlayerState.adDelay = 5000;
    }

    /**
     * Songs are added from the highest id down, so the newest-first recent list reads 1, 2, 3. The
     * fifth argument is i, which the pager test reads back as a rating of 2 for song 2.
     */
    private void start(int songs) {
        Database database = new Database(RuntimeEnvironment.getApplication());
        String[] titles = {"Morning Tone", "Evening Tone", "Night Tone"};
        for (int i = songs; i > 0; i--) {
            Song s = TestSupport.song("" + i, titles[i - 1]);
            database.addRecentSong(new Song(s.getId(), s.getUrl(), s.getImageUrl(), s.getTitle(), "" + i, "0", "0", false), true);
        }
        // Closes any earlier activity before building a new one, so only one MainActivity is live.
        close();
        activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void close() {
        // pause, stop, destroy is the lifecycle order an activity leaves in.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        TestSupport.runStartedServices();
    }

    /**
     * Resource id the image view's drawable was created from, so icons compare as R ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String playing() {
        return PlayerService.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void playPauseFollowsThePlayer() throws Exception {
        start(1);
        // Before any tap, the full player shows the play icon.
        assertEquals(R.drawable.play, icon(R.id.iv_music_play));
        click(R.id.iv_min_play);
        assertEquals(TestSupport.song("1", "").getUrl(), playing());
        assertEquals(R.drawable.pause, icon(R.id.iv_music_play));
        assertEquals(R.mipmap.ic_pause_grey, icon(R.id.iv_min_play));
        // Toggled while loading, so the short song cannot end and restart in between.
        TestSupport.idleUntil(() -> PlayerService.exoPlayer.getPlaybackState() == Player.STATE_BUFFERING);
        // While buffering, the loading view shows and next is disabled.
        assertEquals(View.VISIBLE, view(R.id.rl_music_loading).getVisibility());
        assertFalse(view(R.id.iv_music_next).isEnabled());
        click(R.id.iv_music_play);
        assertEquals(R.drawable.play, icon(R.id.iv_music_play));
        assertEquals(R.mipmap.ic_play_grey, icon(R.id.iv_min_play));
        // Once ready after the pause, playWhenReady stays false and the total time reads "00:01"
        // for the one-second song.
        TestSupport.idleUntil(() -> PlayerService.exoPlayer.getPlaybackState() == Player.STATE_READY);
        assertFalse(PlayerService.exoPlayer.getPlayWhenReady());
        assertEquals("00:01", text(R.id.tv_music_total_time));
        assertEquals(View.VISIBLE, view(R.id.iv_music_play).getVisibility());
        assertEquals(R.drawable.play, icon(R.id.iv_music_play));
    }

    @Test
    public void playNeedsSongsAndANetwork() {
        // With an empty queue, play only shows err_no_songs_selected.
        start(0);
        click(R.id.iv_min_play);
        assertEquals(activity.getString(R.string.err_no_songs_selected), ShadowToast.getTextOfLatestToast());
        PlayerState.songList.add(TestSupport.song("1", "Morning Tone"));
        // With a song but no network, play shows err_internet_not_conn and the player is never
        // created.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.iv_min_play);
        assertEquals(activity.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
        assertNull(PlayerService.exoPlayer);
    }

    @Test
    public void nextAndPreviousWrapAndHonourRepeatAndShuffle() {
        // Songs the stand-in lacks: none plays to its end and moves the queue on by itself.
        for (int i = 7; i < 10; i++) PlayerState.songList.add(TestSupport.song("" + i, "Tone " + i));
        // The queue preset above stays in use; next from position 0 plays id 8 at position 1.
        start(0);
        click(R.id.iv_min_next);
        assertEquals(1, PlayerState.playPosition);
        assertEquals(TestSupport.song("8", "").getUrl(), playing());
        assertEquals("Tone 8", text(R.id.tv_min_title));
        // Previous twice goes 1 → 0 and then wraps to 2, the last position; next then wraps 2 → 0.
        click(R.id.iv_music_previous);
        click(R.id.iv_music_previous);
        assertEquals(2, PlayerState.playPosition);
        click(R.id.iv_music_next);
        assertEquals(0, PlayerState.playPosition);
        // With repeat on, next keeps position 0.
        PlayerState.isRepeat = true;
        click(R.id.iv_music_next);
        assertEquals(0, PlayerState.playPosition);
        PlayerState.isRepeat = false;
        // Under shuffle, next can pick the current position again, which plain next never does.
        // The loop stops at the first such tap, trying at most 30 taps.
        PlayerState.isShuffle = true;
        boolean stayed = false;
        for (int i = 0; i < 30 && !stayed; i++) {
            int before = PlayerState.playPosition;
            click(R.id.iv_music_next);
            stayed = before == PlayerState.playPosition;
        }
        assertTrue(stayed);
    }

    @Test
    public void releasingTheSeekBarSeeks() throws Exception {
        start(1);
        // Play, then pause while buffering, so the short song cannot finish before the seek. The
        // test then waits until the duration is known.
        click(R.id.iv_min_play);
        TestSupport.idleUntil(() -> PlayerService.exoPlayer.getPlaybackState() == Player.STATE_BUFFERING);
        click(R.id.iv_min_play);
        TestSupport.idleUntil(() -> PlayerService.exoPlayer.getDuration() > 0);
        SeekBar seekBar = view(R.id.seekbar_music);
        // Progress 100 goes through the percent-to-milliseconds conversion to the whole one-second
        // length, 1000 ms.
        seekBar.setProgress(100);
        // setProgress does not fire a touch release, so the listener's stop-tracking handler is
        // called directly.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        TestSupport.runStartedServices();
        assertEquals(1000, PlayerService.exoPlayer.getCurrentPosition());
    }

    @Test
    public void shuffleAndRepeatToggle() {
        start(1);
        ImageView shuffle = view(R.id.iv_music_shuffle);
        // Shuffle off is shown by a grey_dark SRC_ATOP tint, and on by the primary colour.
        PorterDuffColorFilter off = new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.grey_dark), PorterDuff.Mode.SRC_ATOP);
        assertEquals(off, shuffle.getColorFilter());
        click(R.id.iv_music_shuffle);
        assertTrue(PlayerState.isShuffle);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.primary), PorterDuff.Mode.SRC_ATOP), shuffle.getColorFilter());
        click(R.id.iv_music_shuffle);
        assertFalse(PlayerState.isShuffle);
        assertEquals(off, shuffle.getColorFilter());
        // The icon of the repeat-off state, so the second tap can be checked to restore it.
        int repeatOff = icon(R.id.iv_music_repeat);
        click(R.id.iv_music_repeat);
        assertTrue(PlayerState.isRepeat);
        assertEquals(R.mipmap.ic_repeat_hover, icon(R.id.iv_music_repeat));
        click(R.id.iv_music_repeat);
        assertFalse(PlayerState.isRepeat);
        assertEquals(repeatOff, icon(R.id.iv_music_repeat));
    }

    @Test
    public void volumePopupSetsTheMusicVolume() {
        start(1);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The popup slider's max is the music stream's max, and it starts at the current volume 5.
        // Moving it to 2 sets the stream volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click(R.id.iv_music_volume);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar slider = popup.getContentView().findViewById(R.id.seekbar_volume);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
        assertEquals(5, slider.getProgress());
        slider.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void equalizerSlidersSetBandLevels() {
        start(1);
        // The equalizer button starts EquilizerActivity, which is built from that intent. Its
        // equalizer field is read by reflection to compare band levels.
        click(R.id.iv_max_equalizer);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquilizerActivity.class.getName(), intent.getComponent().getClassName());
        EquilizerActivity equalizerActivity = Robolectric.buildActivity(EquilizerActivity.class, intent).setup().get();
        Equalizer equalizer = ReflectionHelpers.getField(equalizerActivity, "equalizer");
        LinearLayout bands = equalizerActivity.findViewById(R.id.ll_equalizer);
        // One slider per equalizer band.
        assertEquals(equalizer.getNumberOfBands(), bands.getChildCount());
        SeekBar slider = (SeekBar) bands.getChildAt(1);
        // With max 100, progress 40 sets band 1 to level 40.
        slider.setMax(100);
        slider.setProgress(40);
        assertEquals(40, equalizer.getBandLevel((short) 1));
    }

    @Test
    public void coverPagerBrowsesPlaysAndResyncs() {
        start(3);
        PlayerState.isRepeat = true;
        ViewPager pager = view(R.id.viewPager_song);
        // Moving the pager to item 1 shows the second song: title Evening Tone, count "2/3",
        // rating 2.
        pager.setCurrentItem(1);
        assertEquals("Evening Tone", text(R.id.tv_music_title));
        assertEquals("2/3", text(R.id.tv_music_song_count));
        assertEquals(2f, ((android.widget.RatingBar) view(R.id.rb_music)).getRating(), 0f);
        // The page tagged "myview1" carries the play overlay, which is visible until tapped.
        // Tapping it plays song 2 and hides it.
        View overlay = pager.findViewWithTag("myview1").findViewById(R.id.iv_vp_play);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        TestSupport.runStartedServices();
        assertEquals(TestSupport.song("2", "").getUrl(), playing());
        assertEquals(View.GONE, overlay.getVisibility());
        // After a song is appended, posting a sticky PagerEvent refreshes the counter to "2/4".
        PlayerState.songList.add(TestSupport.song("3", "Night Tone"));
        EventBusHelper.getBus().postSticky(new PagerEvent("0", ""));
        assertEquals("2/4", text(R.id.tv_music_song_count));
    }

    @Test
    public void panelSlideCrossFadesHeadersAndExpandResyncsPager() throws Exception {
        start(2);
        SlidingUpPanelLayout panel = view(R.id.sliding_layout);
        View min = view(R.id.rl_min_header), max = view(R.id.ll_max_header);
        ViewPager pager = view(R.id.viewPager_song);
        pager.setCurrentItem(1);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Robolectric draws no frames: computeScroll is called as each frame's drawing would.
        TestSupport.idleUntil(() -> { panel.computeScroll(); return max.getVisibility() == View.VISIBLE; });
        // Mid-slide, both headers are visible and their alphas sum to 1, i.e. a cross-fade.
        assertEquals(View.VISIBLE, min.getVisibility());
        assertTrue(max.getAlpha() > 0 && max.getAlpha() < 1);
        assertEquals(1f, min.getAlpha() + max.getAlpha(), 0.001f);
        TestSupport.idleUntil(() -> { panel.computeScroll(); return panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED; });
        // Once fully expanded, the mini header is invisible and the pager is back at item 0, away
        // from the item 1 browsed earlier.
        assertEquals(View.INVISIBLE, min.getVisibility());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void bannerAdSlidesInAndATouchBringsTheHeaderBack() throws Exception {
        // With the Admob banner on and a 1500 ms delay, the ad view replaces the mini header after
        // the delay.
        PlayerState.adNetwork = PlayerState.bannerAdType = "Admob";
        PlayerState.isBannerAd = true;
        PlayerState.adDelay = 1500;
        start(1);
        View ad = view(R.id.ll_adView), min = view(R.id.rl_min_header);
        TestSupport.idleUntil(() -> ad.getVisibility() == View.VISIBLE && min.getVisibility() == View.GONE);
        assertEquals(View.GONE, min.getVisibility());
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Any user interaction brings the mini header back and hides the ad.
        activity.onUserInteraction();
        TestSupport.idleUntil(() -> min.getVisibility() == View.VISIBLE && ad.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, min.getVisibility());
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void facebookButtonOpensTheStoredLink() {
        start(0);
        // Without a stored facebook_link, the button is hidden. The second start reads the stored
        // link, shows the button, and a tap opens the link with ACTION_VIEW.
        assertEquals(View.GONE, view(R.id.iv_fb).getVisibility());
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("facebook_link", "https://fb.example/page").commit();
        start(0);
        assertEquals(View.VISIBLE, view(R.id.iv_fb).getVisibility());
        click(R.id.iv_fb);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://fb.example/page", intent.getDataString());
    }

    @Test
    public void upArrowHeadsetKeyAndDeniedPermission() {
        start(0);
        // The headset hook key is consumed. A denied permission result shows
        // err_cannot_use_features, and the home item finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        activity.onRequestPermissionsResult(1, new String[]{"p"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}
