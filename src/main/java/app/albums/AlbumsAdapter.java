/*
 * Feeds a RecyclerView with album tiles, ad slots marked by null entries, and one trailing
 * progress footer, and filters the albums by name. The constructor stores the same list as both
 * the displayed list and the searchable source. The filter builds a narrowed copy off the main
 * thread, and publishResults swaps that copy in as the displayed list, so every position-based
 * method then reads the filtered list. getItemViewType picks the kind of holder,
 * onCreateViewHolder inflates it and keeps the footer holder so hideProgressBar can reach it, and
 * onBindViewHolder fills album tiles from the current list.
 */
package app.albums;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.nativeformats.NativeFormatAd;
import com.makeramen.roundedimageview.RoundedImageView;
import com.welbeza.niemphatngungon.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.models.Album;
import app.calnoro.PlayerState;
import app.calnoro.CalnoRo;

public class AlbumsAdapter extends RecyclerView.Adapter {
    Context context;
    AlbumFilter filter;
    ArrayList<Album> albums;
    /**
     * Unfiltered source that the filter always searches. albums may later point to a filtered
     * copy, while this reference stays on the list passed to the constructor.
     */
    ArrayList<Album> searchableAlbums;
    Boolean showSubtitle;
    /**
     * Side length in pixels of each square album image, taken from CalnoRo.calculateItemWidth(2,
     * 5) in the constructor and applied on every bind.
     */
    int itemWidth = 0;
    final int viewTypeProgress = -1;
    final int viewTypeAd = -2;
    Boolean adsLoaded = false;
    List<NativeFormatAd> nativeAds = new ArrayList<>();
    /**
     * Last progress holder made by onCreateViewHolder, and null until one is made.
     */
    ProgressViewHolder footerHolder;


    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView albumName;
        TextView albumSubtitle;
        RoundedImageView albumImage;

        AlbumViewHolder(View view) {
            super(view);
            this.albumName = view.findViewById(R.id.tv_album_name);
            this.albumSubtitle = view.findViewById(R.id.tv_home_album_sub);
            this.albumImage = view.findViewById(R.id.iv_albums);
        }
    }

    private class AlbumFilter extends Filter {
        private AlbumFilter() {
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence query) {
            // Matching is a case-insensitive substring test on the album name: the query "ro"
            // matches "Rock Hits" because both sides are lower-cased first.
            String lowerCase = query.toString().toLowerCase();
            FilterResults results = new FilterResults();
            if (lowerCase.length() > 0) {
                ArrayList<Album> tempList = new ArrayList<>();
                for (int i = 0; i < AlbumsAdapter.this.searchableAlbums.size(); i++) {
                    // Ad slots are null entries and never match a query.
                    if (AlbumsAdapter.this.searchableAlbums.get(i) != null && AlbumsAdapter.this.searchableAlbums.get(i).getName().toLowerCase().contains(lowerCase)) {
                        tempList.add(AlbumsAdapter.this.searchableAlbums.get(i));
                    }
                }
                results.count = tempList.size();
                results.values = tempList;
            } else {
                // An empty query hands back the searchable list itself rather than a copy, which
                // restores the full unfiltered view.
                synchronized (this) {
                    results.values = AlbumsAdapter.this.searchableAlbums;
                    results.count = AlbumsAdapter.this.searchableAlbums.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence query, FilterResults results) {
            // The cast holds because both branches of performFiltering store an ArrayList<Album>.
            // After this, getItemCount and every position lookup reflect the filter result.
            AlbumsAdapter.this.albums = (ArrayList<Album>) results.values;
            AlbumsAdapter.this.notifyDataSetChanged();
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;


        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;
        boolean adLoaded = false;

        private AdViewHolder(View view) {
            super(view);
            this.adContainer = view.findViewById(R.id.rl_native_ad);
        }
    }

    public AlbumsAdapter(Context context, ArrayList<Album> albums, Boolean showSubtitle) {
        this.context = context;
        this.albums = albums;
        this.showSubtitle = showSubtitle;
        this.searchableAlbums = albums;
        this.itemWidth = new CalnoRo(context).calculateItemWidth(2, 5);
    }


    /**
     * Hides the footer spinner on demand. onBindViewHolder also hides it when the list holds 9 or
     * fewer entries, because getItemCount counts the footer: 9 albums give a count of 10.
     */
    public void hideProgressBar() {
        // Until a footer holder is created footerHolder is null; the catch absorbs that.
        try {
            footerHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return viewTypeProgress;
        }
        // Album rows use their own position as view type; positions are never negative, so they
        // cannot clash with the footer or ad types.
        return this.albums.get(position) == null ? viewTypeAd : position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder holder_album = (AlbumViewHolder) holder;
            holder_album.albumImage.setLayoutParams(new ConstraintLayout.LayoutParams(itemWidth, itemWidth));
            // Reads through getAdapterPosition rather than the position argument. Both index the
            // current, possibly filtered, albums list.
            holder_album.albumName.setText(this.albums.get(holder.getAdapterPosition()).getName());
            // The subtitle is the song count string, a space, and the localized songs label,
            // giving for example "12 songs".
            holder_album.albumSubtitle.setText(this.albums.get(holder.getAdapterPosition()).getSongCount().concat(" ").concat(this.context.getString(R.string.songs)));
            holder_album.albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso scales each cover to 300 by 300 and shows the placeholder drawable until the
            // load completes.
            Picasso.get().load(this.albums.get(holder.getAdapterPosition()).getImageUrl()).resize(300, 300).placeholder(R.drawable.placeholder_song).into(holder_album.albumImage);

            holder_album.albumName.setTypeface(holder_album.albumName.getTypeface(), Typeface.BOLD);
            // When showSubtitle is false, the subtitle is forced visible and replaced by the bare
            // song count, which drops the label set above.
            if (!showSubtitle) {
                holder_album.albumSubtitle.setVisibility(View.VISIBLE);
                holder_album.albumSubtitle.setText(this.albums.get(holder.getAdapterPosition()).getSongCount());
            }

        } else if (holder instanceof AdViewHolder) {
            AdViewHolder holder_ad = (AdViewHolder) holder;
            // Only an empty ad container is handled. For the network value "Admob" the method
            // returns here, and any other value leaves the switch without binding anything.
            if (holder_ad.adContainer.getChildCount() == 0) {

                switch (PlayerState.adNetwork) {
                    case "Admob":
                        return;
                }
            }
        } else if (getItemCount() <= 10) {
            ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeProgress) {
            // Keeps the new footer holder for hideProgressBar. If more than one is made, the
            // latest replaces the earlier one.
            return footerHolder = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false));
        }
        if (viewType == viewTypeAd) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false));
        }
        // Any non-negative view type is an album. Since each album position has its own type, and
        // RecyclerView pools holders by type, an album holder is only reused at the same position.
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false));
    }

    public Filter getFilter() {
        // The filter is made once on first request and reused, so repeated getFilter calls share
        // one instance.
        if (this.filter == null) {
            this.filter = new AlbumFilter();
        }
        return this.filter;
    }

    public boolean isFooterPosition(int position) {
        // The footer takes the slot one past the last entry: with 4 entries, positions 0 to 3 are
        // albums or ads and position 4 is the footer.
        return position == this.albums.size();
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the progress footer, so an empty list still gives a count of 1.
        return this.albums.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever filtering changes the list.
        return position;
    }

    public Album getAlbum(int position) {
        // Indexes the displayed, possibly filtered list, and returns null for an ad slot.
        return this.albums.get(position);
    }
}
