/*
 * Checks AlbumsAdapter rows and filtering in a Robolectric activity. A list of two albums with a
 * null between them is bound to a RecyclerView and laid out. The test then reads the album, ad and
 * footer rows. It runs the filter through narrow, wider and empty queries and polls until each
 * count appears, because the filter results arrive asynchronously.
 */
package com.welbeza.niemphatngungon;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.albums.AlbumsAdapter;
import app.models.Album;

@RunWith(RobolectricTestRunner.class)
public class AlbumsAdapterTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    // Album, ad and footer rows; the filter skips ad slots, narrows and widens again.
    @Test
    public void rowsAndFilter() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String img = TestSupport.base + "/files/song1.png";
        // The null entry in the middle is the slot that later renders as the native ad row
        // (rl_native_ad).
        ArrayList<Album> albums = new ArrayList<>(Arrays.asList(new Album("Abba", "3", img), null, new Album("Blues", "5", img)));
        AlbumsAdapter adapter = new AlbumsAdapter(a, albums, true);
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        a.setContentView(rv);
        rv.setAdapter(adapter);
        // A 3000 px square at EXACTLY gives the layout room to bind every row, so getChildCount
        // reflects all rows and not only the visible ones.
        int spec = View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY);
        rv.measure(spec, spec);
        rv.layout(0, 0, 3000, 3000);
        // 4 rows = Abba, the ad slot, Blues and a trailing row holding a progress bar.
        assertEquals(4, rv.getChildCount());
        assertEquals("Abba", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_album_name)).getText().toString());
        assertEquals("3 " + a.getString(R.string.songs), ((TextView) rv.getChildAt(0).findViewById(R.id.tv_home_album_sub)).getText().toString());
        assertEquals(R.id.rl_native_ad, rv.getChildAt(1).getId());
        assertNotNull(rv.getChildAt(3).findViewById(R.id.progressBar));
        adapter.getFilter().filter("ab");
        // Only "Abba" contains "ab" ignoring case, and the ad slot is dropped, so 2 rows remain:
        // one album plus the trailing row.
        TestSupport.idleUntil(() -> adapter.getItemCount() == 2);
        assertEquals(2, adapter.getItemCount());
        // "b" matches both Abba and Blues: 2 albums plus the trailing row make 3.
        adapter.getFilter().filter("b");
        TestSupport.idleUntil(() -> adapter.getItemCount() == 3);
        assertEquals(3, adapter.getItemCount());
        adapter.getFilter().filter("ab");
        TestSupport.idleUntil(() -> adapter.getItemCount() == 2);
        // An empty query restores the full list, ad slot included, back to 4 rows.
        adapter.getFilter().filter("");
        TestSupport.idleUntil(() -> adapter.getItemCount() == 4);
        assertEquals(4, adapter.getItemCount());
    }
}
