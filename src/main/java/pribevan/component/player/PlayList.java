/*
 * Holds an ordered song list with a cursor index that wraps at both ends. init swaps in the
 * caller's list and resets the cursor. next and previous move the cursor, and the get methods read
 * at the cursor or at a given index.
 */
package pribevan.component.player;

import java.util.ArrayList;

import pribevan.database.Song;

public class PlayList {
	private ArrayList<Song> mSongList = new ArrayList<Song>();
	private int mIndex;

	public PlayList() {
		mSongList = new ArrayList<Song>();
	}

	public void init(ArrayList<Song> songList) {
		mSongList.clear();

		// The list passed in is kept, not copied, and getSongList returns that same object.
		mSongList = songList;
		mIndex = 0;
	}

	public Song getSong(int index) {
		Song song = null;
		
		if (mSongList.size() > 0 && mSongList.size() > index)
			song = mSongList.get(index);

		return song;
	}

	public void removeSong(long id) {
		if (mSongList.size() > 0) {
			ArrayList<Song> list = new ArrayList<Song>();

			for (Song s : mSongList) {
				if (s.getServer_id() == id)
					list.add(s);
			}

			// Every song with the id is removed, and the cursor goes back to the first song.
			mSongList.removeAll(list);
			mIndex = 0;
		}
	}

	public Song getCurrentSong() {
		Song song = null;
		
		if (mSongList.size() > 0)
			song = mSongList.get(mIndex);

		return song;
	}
	
	/**
	 * Expects a non-empty list, since get throws on an empty one.
	 */
	public Song getNextSong(){
		next();

		return mSongList.get(mIndex);
	}
	
	public Song getPreviousSong(){
		previous();
		
		return mSongList.get(mIndex);
	}

	/**
	 * With three songs the index goes 0, 1, 2, then back to 0.
	 */
	public void next() {
		int length = mSongList.size();

		if (mIndex < length - 1) {
			mIndex++;
		}
		else {
			mIndex = 0;
		}
	}

	/**
	 * From index 0 of three songs it moves to 2; an empty list leaves it at -1.
	 */
	public void previous() {
		if (mIndex <= 0) {
			mIndex = mSongList.size() - 1;
		}
		else {
			mIndex--;
		}
	}

	public ArrayList<Song> getSongList() {
		return mSongList;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	/**
	 * Returns the first index whose server id matches, or -1.
	 */
	public int getInddexByServerID(long id) {
		int index = -1;

		if (mSongList.size() > 0) {
			for (int i = 0; i < mSongList.size(); i++) {
				Song s = mSongList.get(i);
				
				if (s.getServer_id() == id) {
					index = i;
					break;
				}
			}
		}

		return index;
	}
}
