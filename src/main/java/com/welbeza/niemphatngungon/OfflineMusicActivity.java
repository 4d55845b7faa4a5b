package com.welbeza.niemphatngungon;

import java.util.ArrayList;

import app.calnoro.CalnoRo;
import app.calnoro.PlayerState;
import app.models.Song;

/**
 * Lists the device's songs; a tap plays the list from that song.
 */
public class OfflineMusicActivity extends DownloadActivity {

    @Override
    protected ArrayList<Song> loadSongs() {
        new CalnoRo(this).loadLocalSongs();
        return PlayerState.localSongs;
    }

    @Override
    protected boolean isDownloadList() {
        return false;
    }
}
