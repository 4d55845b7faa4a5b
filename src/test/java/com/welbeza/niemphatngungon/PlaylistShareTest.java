/*
 * Drives CalnoRo's playlist and share sheets from a bare Robolectric activity and checks the
 * results in the Database and in the intents the activity started. setUp resets the shared app
 * state through TestSupport before it builds the activity and the song. The song comes from
 * TestSupport.song, so its audio and image URLs point at the address of the local API server.
 */
package com.welbeza.niemphatngungon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.calnoro.CalnoRo;
import app.calnoro.Database;
import app.models.Song;

@RunWith(RobolectricTestRunner.class)
public class PlaylistShareTest {
    Activity activity;
    CalnoRo calnoRo;
    Song song;

    @Before
    public void setUp() throws Exception {
        // reset must run before TestSupport.song, because reset sets the base address that song()
        // builds its URLs from.
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        calnoRo = new CalnoRo(activity);
        song = TestSupport.song("1", "Morning Tone");
    }

    // Empty name toasts; a name creates the playlist, the add sheet lists it and a tap adds the song.
    @Test
    public void createsPlaylistAndAddsSong() {
        calnoRo.showCreatePlaylistSheet(song, false);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.button_add_playlist).performClick();
        // The first click comes while the name field is still empty, so the only result it should
        // have is the toast.
        assertEquals(activity.getString(R.string.enter_playlist_name), ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.et_add_playlist)).setText("Mix");
        sheet.findViewById(R.id.button_add_playlist).performClick();
        Database db = new Database(activity);
        // Only one playlist has been named so far, so index 0 is the "Mix" playlist just made.
        String id = db.getPlaylists(false).get(0).getId();
        // The dialog is fetched again because, once the playlist exists, the latest dialog is the
        // add-to-playlist sheet that lists it.
        sheet = ShadowDialog.getLatestDialog();
        // Idling the main looper lets the RecyclerView bind and lay out its rows before getChildAt
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = sheet.findViewById(R.id.rv_add_to_playlist);
        assertEquals("Mix", ((TextView) rv.getChildAt(0)).getText().toString());
        rv.getChildAt(0).performClick();
        assertEquals("1", db.getPlaylistSongs(id, false).get(0).getId());
    }

    // A local song is shared as text, an online one with its stream.
    @Test
    public void sharesLocalAsTextOnlineWithStream() {
        calnoRo.shareSong(song, true);
        // The started activity carries the real send intent in EXTRA_INTENT, as a chooser does, so
        // the type and extras are read from that inner intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Morning Tone"));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // With the flag set to false, the share carries the song's URL, a .wav address on the
        // local server, as EXTRA_STREAM and has an audio MIME type.
        calnoRo.shareSong(song, false);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getType().startsWith("audio/"));
        assertEquals(Uri.parse(song.getUrl()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
