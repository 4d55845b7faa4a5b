/*
 * Shows songs as a list of check boxes and keeps which ones are checked in a boolean array that
 * runs parallel to the song list. A tap on a row flips that row's entry, updates the box and tells
 * the SongListener. onBindViewHolder sets each box from the array, so a recycled row shows the
 * state of the song it now holds. getSelectedSongs and getSelectedCount read the same array, and
 * setSelectAll overwrites all of it and redraws every row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.welbeza.niemphatngungon.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.models.Song;
import interfaces.SongListener;

/**
 * A checkable song list: each row is one CheckBox showing the title; a tap toggles that song.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    Context context;
    ArrayList<Song> songs;
    SongListener listener;
    /**
     * One flag per song by index, sized once in the constructor, so the song list has to keep its
     * length for the indexes to stay in step.
     */
    boolean[] selected;

    class SongViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        SongViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view;
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                selected[position] = !selected[position];
                checkBox.setChecked(selected[position]);
                listener.onItemSelected(position);
            });
        }
    }

    public SongAdapter(Context context, ArrayList<Song> songs, SongListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.selected = new boolean[songs.size()];
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_select_song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        holder.checkBox.setText(songs.get(position).getTitle());
        holder.checkBox.setChecked(selected[position]);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> result = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            if (selected[i]) {
                result.add(songs.get(i));
            }
        }
        return result;
    }

    /**
     * Builds the whole selected list just to count it, which costs one pass over every song.
     */
    public int getSelectedCount() {
        return getSelectedSongs().size();
    }

    public void setSelectAll(boolean isSelected) {
        Arrays.fill(selected, isSelected);
        notifyDataSetChanged();
    }
}
