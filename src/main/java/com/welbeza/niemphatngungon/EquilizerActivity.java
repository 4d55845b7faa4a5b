/*
 * Builds one SeekBar per equalizer band at runtime and maps each bar's progress onto that band's
 * level, offset by the range minimum so that progress starts at zero. The effect is enabled when
 * the screen is created and released in onDestroy.
 */
package com.welbeza.niemphatngungon;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * One slider a band of an Equalizer on the player's audio session (the output mix, session 0,
 * when there is no player). A new effect starts flat, so each slider starts at level 0.
 */
public class EquilizerActivity extends AppCompatActivity {

    private Equalizer equalizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        LinearLayout bands = findViewById(R.id.ll_equalizer);
        // Priority 0; the session id is read once, when the screen opens.
        equalizer = new Equalizer(0, PlayerService.exoPlayer == null ? 0 : PlayerService.exoPlayer.getAudioSessionId());
        equalizer.setEnabled(true);
        // Progress p maps to level p + min; for example, with a range of -1500 to 1500 the bar
        // runs from 0 to 3000, and a progress of 1500 gives level 0.
        final short min = equalizer.getBandLevelRange()[0];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            final short current = band;
            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(equalizer.getBandLevelRange()[1] - min);
            seekBar.setProgress(-min);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires on every progress change, whether from the user or from code, and
                    // writes the band level at once.
                    equalizer.setBandLevel(current, (short) (progress + min));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(seekBar);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the native effect created in onCreate.
        equalizer.release();
        super.onDestroy();
    }
}
