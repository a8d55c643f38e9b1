/*
 * Binds a Playlist to list rows. Count and items come straight from the current playlist. Each row
 * reuses the recycled view when one is given. Icon loading is handed to IconLoader with an
 * ImageViewTarget for the row's position. setPlaylist swaps the whole playlist and asks the list
 * to redraw.
 */
package com.zalnodor.ulinnuha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the playlist: each track's title and its icon, loaded through IconLoader into the
 * row's ImageView, which is tagged with the row's position.
 */
final class PlaylistAdapter extends BaseAdapter
{
	private final Context context;
	private final IconLoader iconLoader;
	private Playlist playlist;

	PlaylistAdapter(Context aContext)
	{
		this.context = aContext;
		this.iconLoader = new IconLoader(new LruDrawableCache(aContext), aContext);
	}

	final void setPlaylist(Playlist aPlaylist)
	{
		this.playlist = aPlaylist;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		// No playlist yet counts as zero rows, so getItem is not reached through a null playlist.
		return this.playlist != null ? this.playlist.size() : 0;
	}

	@Override
	public final AudioItem getItem(int position)
	{
		return this.playlist.getTracks().get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView != null ? convertView : LayoutInflater.from(this.context).inflate(R.layout.playlist_row, parent, false);
		((TextView) row.findViewById(R.id.title)).setText(getItem(position).getTitle());
		ImageView icon = row.findViewById(R.id.icon);
		// A recycled row may still show the icon of the track it held before. Clearing the
		// drawable and retagging with this position come before loading starts.
		icon.setImageDrawable(null);
		icon.setTag(position);
		this.iconLoader.loadIcon(position, new ImageViewTarget(icon, position));
		return row;
	}
}
