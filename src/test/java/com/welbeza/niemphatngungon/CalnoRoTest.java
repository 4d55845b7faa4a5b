/*
 * Exercises CalnoRo helpers on a Robolectric activity: time, count and percent formatting, alert
 * dialogs and their buttons, ad-gated playback, multipart API request building, banner loading and
 * window sizing. The play callback given to the constructor records each position in played, so
 * tests read playback from that list. Much of the behaviour is driven by static PlayerState fields
 * and the shared InterstitialAdHolder ad, which tearDown clears after each test. Dialog clicks and
 * ad loading only take effect once the main looper is idled.
 */
package com.welbeza.niemphatngungon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.MultipartBody;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.calnoro.CalnoRo;
import app.calnoro.InterstitialAdHolder;
import app.calnoro.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class CalnoRoTest {
    /**
     * Positions handed to the play callback, in the order they were played.
     */
    private final List<Integer> played = new ArrayList<>();
    private Activity act;
    private CalnoRo calnoRo;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        act = activity();
        calnoRo = new CalnoRo(act, (position, link) -> played.add(position));
    }

    /**
     * PlayerState fields and the holder's ad are static, so the ad, banner and update settings set
     * here would otherwise carry into later tests.
     */
    @After
    public void tearDown() {
        PlayerState.isInterstitialAd = false;
        PlayerState.interstitialAdType = "";
        PlayerState.isBannerAd = false;
        PlayerState.bannerAdType = "";
        PlayerState.isUpdateCancelable = false;
        PlayerState.appUpdateLink = "";
        InterstitialAdHolder.setAd(null);
        ConsentInformation.getInstance(act).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the tasks queued on the main looper, such as click handlers and ad load callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the most recently shown dialog, then idles so its handler has run before
     * the caller asserts.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The examples and edge cases of the comments. */
    @Test
    public void formatting() {
        // A total of 3_700_000 ms is over an hour, so 65 s is written with an hour field,
        // "0:01:05". A 200_000 ms total gives "01:05", and a zero total gives "0:00".
        assertEquals("0:01:05", calnoRo.formatTime(65_000, 3_700_000));
        assertEquals("01:05", calnoRo.formatTime(65_000, 200_000));
        assertEquals("0:00", calnoRo.formatTime(65_000, 0));
        assertEquals("01:05", calnoRo.formatDuration(65_000));
        assertEquals("1:02:05", calnoRo.formatDuration(3_725_000));
        assertEquals("999", calnoRo.formatCount(999));
        assertEquals("1.5k", calnoRo.formatCount(1500));
        assertEquals("2.5M", calnoRo.formatCount(2_500_000));
        assertEquals("0", calnoRo.formatCount(0));
        // 30_500 of 120_000 is 25.4 %, asserted as 25.
        assertEquals(25, calnoRo.calculatePercent(30_500, 120_000));
        // Half of 125_500 would be 62_750, but 62_000 is expected, so the result is in whole
        // seconds: 125 s × 50 % = 62.5 s, giving 62 s.
        assertEquals(62_000, calnoRo.percentToMillis(50, 125_500));
        assertEquals(33_000, calnoRo.percentToMillis(33, 100_000));
    }

    /** Message, invalid user (logs out) and update dialogs. */
    @Test
    public void dialogs() {
        calnoRo.showMessageDialog("Oops", "Try later");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Oops", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Try later", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The invalid-user dialog works on the "settings" preferences: after the positive button
        // the login flag is false, user_id is empty and the activity finishes.
        SharedPreferences prefs = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("is_logged", true).putString("user_id", "7").commit();
        calnoRo.showInvalidUserDialog("gone");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
        assertFalse(prefs.getBoolean("is_logged", true));
        assertEquals("", prefs.getString("user_id", null));

        // The first pass expects the configured update link to be opened. The link is then cleared
        // at the end of that pass, so the second pass expects the Play Store page for the app's
        // package.
        PlayerState.appUpdateLink = "http://example.org/app";
        for (String link : new String[]{"http://example.org/app", "http://play.google.com/store/apps/details?id=" + act.getPackageName()}) {
            Activity a = activity();
            new CalnoRo(a).showUpdateDialog("new", false);
            click(DialogInterface.BUTTON_POSITIVE);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
            assertTrue(a.isFinishing());
            PlayerState.appUpdateLink = "";
        }

        // With a cancelable update, the negative button opens MainActivity and finishes the
        // current screen.
        PlayerState.isUpdateCancelable = true;
        Activity a = activity();
        new CalnoRo(a).showUpdateDialog("new", true);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Plays on every tap; the 3rd tap with an ad ready shows it first, and a missing ad still plays. */
    @Test
    public void showAdThenPlay() {
        // With no interstitial configured, the tap plays at once.
        calnoRo.showAdThenPlay(0, "");
        assertEquals(1, played.size());
        PlayerState.isInterstitialAd = true;
        PlayerState.interstitialAdType = "Admob";
        // An interval of 3 makes the third tap after loading the one that shows the ad. Idling
        // lets the Admob load finish so the holder has an ad.
        PlayerState.adShowInterval = 3;
        new InterstitialAdHolder(act).loadAd();
        idle();
        assertNotNull(new InterstitialAdHolder(act).getAd());
        calnoRo.showAdThenPlay(1, "");
        calnoRo.showAdThenPlay(2, "");
        // Only positions 1 and 2 have been added so far (3 in total). Position 3 waits behind the
        // ad and is recorded only after the looper idles.
        calnoRo.showAdThenPlay(3, "");
        assertEquals(3, played.size());
        idle();
        assertEquals(List.of(0, 1, 2, 3), played);
        // The holder still has an ad after showing one.
        assertNotNull(new InterstitialAdHolder(act).getAd());
        // With the ad removed, taps 4–6 include the third tap of a cycle, yet all three play
        // directly, bringing played to 7.
        InterstitialAdHolder.setAd(null);
        for (int i = 4; i <= 6; i++) calnoRo.showAdThenPlay(i, "");
        assertEquals(7, played.size());
    }

    /** A song_details request carries its fields in "data"; profile_update adds user_image only with a file. */
    @Test
    public void buildApiRequest() throws Exception {
        // Fixing ANDROID_ID makes the androidId field of the request JSON predictable.
        Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        // Positional arguments: "42" becomes song_id and "7" becomes user_id; the final null means
        // no file.
        MultipartBody body = calnoRo.buildApiRequest("https://api.example/api/v4/song_details", 0, "", "42", "", "", "", "", "", "", "", "", "", "", "", "7", "", null);
        assertEquals(1, body.size());
        Buffer buffer = new Buffer();
        body.part(0).body().writeTo(buffer);
        // The single part's body is Base64 text that decodes to the JSON object of request fields.
        JsonObject json = JsonParser.parseString(new String(Base64.getDecoder().decode(buffer.readUtf8()))).getAsJsonObject();
        assertEquals(act.getPackageName(), json.get("package_name").getAsString());
        assertEquals("dev1", json.get("androidId").getAsString());
        assertEquals("7", json.get("user_id").getAsString());
        assertEquals("42", json.get("song_id").getAsString());

        String url = "https://api.example/api/v4/profile_update";
        // For profile_update with a file, the body has two parts, and the file part named
        // user_image comes first.
        MultipartBody withFile = calnoRo.buildApiRequest(url, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "7", "", File.createTempFile("face", ".png"));
        assertEquals(2, withFile.size());
        assertTrue(withFile.part(0).headers().get("Content-Disposition").contains("name=\"user_image\""));
        // Without a file, only the "data" part is present.
        MultipartBody without = calnoRo.buildApiRequest(url, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "7", "", null);
        assertEquals(1, without.size());
        assertTrue(without.part(0).headers().get("Content-Disposition").contains("name=\"data\""));
    }

    /** Banner only online with Admob on; consent picks the npa request. */
    @Test
    public void banner() {
        LinearLayout container = new LinearLayout(act);
        PlayerState.isBannerAd = true;
        PlayerState.bannerAdType = "Admob";
        AdView personal = (AdView) calnoRo.loadBannerIfEnabled(container);
        // With no consent status set, the request carries no "npa" extra, i.e. a personalized
        // request.
        assertNull(personal.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // NON_PERSONALIZED consent makes the request carry npa = "1", and the AdView is added to
        // the given container.
        ConsentInformation.getInstance(act).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        AdView npa = (AdView) calnoRo.loadBannerIfEnabled(container);
        assertEquals("1", npa.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertSame(container, npa.getParent());
        // A banner type other than "Admob" returns null and adds nothing.
        PlayerState.bannerAdType = "Facebook";
        assertNull(calnoRo.loadBannerIfEnabled(container));
        PlayerState.bannerAdType = "Admob";
        // With no active network, nothing loads even under Admob.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(calnoRo.loadBannerIfEnabled(container));
        // Only the two Admob banners were added to the container.
        assertEquals(2, container.getChildCount());
    }

    /** RTL stays off with isRTL "false"; dp and item width use the screen density. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void windowHelpers() {
        // RTL stays off with isRTL "false", so the decor view keeps the left-to-right layout
        // direction.
        calnoRo.setRtlLayout(act.getWindow());
        assertEquals(View.LAYOUT_DIRECTION_LTR, act.getWindow().getDecorView().getLayoutDirection());
        // xxhdpi has density 3, so 8 dp = 24 px.
        assertEquals(24, calnoRo.dpToPx(8));
        // 360 dp is 1080 px; (1080 − 4 × 24) / 3 = 328, matching four 8 dp gaps around three
        // items.
        assertEquals(328, calnoRo.calculateItemWidth(3, 8));
    }
}
