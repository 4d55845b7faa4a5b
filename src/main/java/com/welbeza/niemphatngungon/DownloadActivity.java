/*
 * Shows a list of songs by title. A tap hands the whole list and the tapped index to PlayerService
 * through PlayerState. loadSongs and isDownloadList are the hooks a subclass overrides to show
 * another source, as OfflineMusicActivity does for songs on the device.
 */
package com.welbeza.niemphatngungon;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.calnoro.CalnoRo;
import app.calnoro.Database;
import app.calnoro.PlayerState;
import app.models.Song;

/**
 * Lists the downloaded songs, newest first; a tap plays the list from that song.
 */
public class DownloadActivity extends AppCompatActivity {

    ArrayList<Song> songs;

    protected ArrayList<Song> loadSongs() {
        return new Database(this).getDownloads();
    }

    protected boolean isDownloadList() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_song_list);
        CalnoRo calnoRo = new CalnoRo(this);
        calnoRo.setRtlLayout(getWindow());
        calnoRo.applyPrimaryStatusBar(getWindow());

        // Kept in a field so that a tapped position indexes the same order the titles were shown
        // in.
        songs = loadSongs();
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        ListView listView = findViewById(R.id.lv_songs);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> play(position));
    }

    private void play(int position) {
        // The songs are copied into songList, so the playing queue is a separate list from the one
        // this screen holds.
        PlayerState.songList.clear();
        PlayerState.songList.addAll(songs);
        PlayerState.playPosition = position;
        PlayerState.isOnline = false;
        PlayerState.isDownloaded = isDownloadList();
        PlayerState.isNewAdapter = true;
        startService(new Intent(this, PlayerService.class).setAction("action.ACTION_PLAY"));
    }
}
