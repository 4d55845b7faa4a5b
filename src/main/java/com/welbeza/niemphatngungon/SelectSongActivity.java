/*
 * Lets the user pick songs from one source, chosen by the "type" intent extra (recent songs, a
 * playlist's songs, a passed-in list or all songs), then adds the picks to a playlist or, in edit
 * mode, removes them. onCreate fills one song list that the SongAdapter shares, and the adapter's
 * selected count drives the toolbar title. The add button runs addSelectedToPlaylist, which closes
 * the screen once it has acted. The select-all checkbox exists only after onCreateOptionsMenu has
 * inflated the menu.
 */
package com.welbeza.niemphatngungon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapter.SongAdapter;

import interfaces.SongListener;

import app.models.Song;

import app.calnoro.Database;
import app.calnoro.PlayerState;
import app.calnoro.CalnoRo;

public class SelectSongActivity extends AppCompatActivity {

    /**
     * sourceType is compared with string resources to choose the mode; playId keeps its empty
     * default unless the type is the playlist string.
     */
    String playlistId = "", sourceType = "", playId = "";
    Database database;
    RecyclerView recyclerView;
    SongAdapter adapter;
    CheckBox selectAllCheckBox;
    ArrayList<Song> songs;
    CalnoRo statusBarHelper;
    TextView addButton;
    Toolbar toolbar;
    FrameLayout emptyContainer;

    /**
     * With an empty selection only a prompt is shown and the screen stays open; otherwise each
     * selected song is handled, one toast is shown and the activity finishes.
     */
    private void addSelectedToPlaylist(View v) {
        ArrayList<Song> selectedSongs = adapter.getSelectedSongs();
        if (selectedSongs.size() > 0) {
            for (int i = 0; i < selectedSongs.size(); i++) {
                // In edit mode songs are removed by id, so playlistId is not used on that branch.
                if (!sourceType.equals(getString(R.string.edit))) {
                    database.addToPlaylist(selectedSongs.get(i), playlistId, false);
                } else {
                    database.removeSong(selectedSongs.get(i).getId(), false);
                }
            }
            // The toast text follows the same mode test as the loop, so it names the action that
            // was performed.
            Toast.makeText(this, getString(sourceType.equals(getString(R.string.edit)) ? R.string.remove : R.string.add_to_playlist), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, getString(R.string.select_song), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The title is rebuilt from the adapter's count, not from isChecked; if the adapter then
     * reports 12, it reads "12 selected".
     */
    private void onSelectAllChanged(CompoundButton compoundButton, boolean isChecked) {
        adapter.setSelectAll(isChecked);
        getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
    }

    private void openDownloads(View view) {
        startActivity(new Intent(this, DownloadActivity.class));
    }

    private void openOfflineMusic(View view) {
        startActivity(new Intent(this, OfflineMusicActivity.class));
    }

    /**
     * Shows either the list or a placeholder, depending on whether songs is empty.
     */
    private void updateEmptyState() {
        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // Old placeholder views are cleared first, so a repeated call does not stack copies.
            emptyContainer.removeAllViews();
            View emptyView = ((LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_err_nodata, null);

            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            // The retry button is hidden; the other two buttons open the download and offline
            // music screens.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(this::openDownloads);
            emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(this::openOfflineMusic);

            emptyContainer.addView(emptyView);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_song);
        playlistId = getIntent().getStringExtra("pid");
        sourceType = getIntent().getStringExtra("type");
        // playId is read only in playlist mode, where it selects the songs to load.
        if (sourceType.equals(getString(R.string.playlist))) {
            playId = getIntent().getStringExtra("play_id");
        }
        database = new Database(this);
        statusBarHelper = new CalnoRo(this);
        statusBarHelper.setRtlLayout(getWindow());
        statusBarHelper.applyPrimaryStatusBar(getWindow());

        toolbar = findViewById(R.id.toolbar_select);
        // Nothing is selected yet, so the title starts at zero.
        toolbar.setTitle("0 " + getString(R.string.selected));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addButton = findViewById(R.id.tv_select_add);
        addButton.setTypeface(addButton.getTypeface(), Typeface.BOLD);

        emptyContainer = findViewById(R.id.fl_empty);
        // Any type that matches none of the three strings falls back to PlayerState.allSongs.
        songs = new ArrayList<>();
        if (sourceType.equals(getString(R.string.recent))) {
            songs.addAll(database.getRecentSongs(false, PlayerState.recentLimit));
        } else if (sourceType.equals(getString(R.string.playlist))) {
            songs.addAll(database.getPlaylistSongs(playId, false));
        } else if (sourceType.equals(getString(R.string.edit))) {
            // Edit mode shows the list passed as the "array" extra, and the button is relabelled
            // to remove.
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("array"));
            addButton.setText(getString(R.string.remove));
        } else {
            songs.addAll(PlayerState.allSongs);
        }
        recyclerView = findViewById(R.id.rv_select);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Each selection change refreshes the title count; onItemsChanged is left empty here.
        adapter = new SongAdapter(this, songs, new SongListener() {
            @Override
            public void onItemSelected(int position) {
                getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
            }

            @Override
            public void onItemsChanged() {
            }
        });

        addButton.setOnClickListener(this::addSelectedToPlaylist);

        recyclerView.setAdapter(adapter);

        // The empty state is decided once, after the list has been loaded.
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkbox, menu);
        // The checkbox is the action view of the menu item, so its listener can only be attached
        // here.
        selectAllCheckBox = (CheckBox) menu.findItem(R.id.menu_cb).getActionView();

        selectAllCheckBox.setOnCheckedChangeListener(this::onSelectAllChanged);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // A failure while closing is printed, and super.onDestroy still runs.
        try {
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow acts as back; the item is still passed on to super.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
