/*
 * Shows each playlist's name in a row and passes the tapped row's position to the SongListener's
 * onClick. The empty check runs only in the constructor, so a list that later empties or fills
 * does not call onEmpty again.
 */
package app.albums;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbeza.niemphatngungon.R;

import java.util.ArrayList;

import app.callbacks.SongListener;
import app.models.PagerEvent;

/**
 * Lists playlists by name; calls onEmpty from the constructor when there are none.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    /**
     * Kept by reference, so the caller's later changes show once the adapter is notified.
     */
    ArrayList<PagerEvent> playlists;
    SongListener listener;

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        PlaylistViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_playlist_name);
            // The position is read when the tap happens, so it matches the row's current place in
            // the list.
            view.setOnClickListener(v -> listener.onClick(getAdapterPosition()));
        }
    }

    public PlaylistAdapter(ArrayList<PagerEvent> playlists, SongListener listener) {
        this.playlists = playlists;
        this.listener = listener;
        if (playlists.size() == 0) {
            listener.onEmpty();
        }
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        holder.name.setText(playlists.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }
}
