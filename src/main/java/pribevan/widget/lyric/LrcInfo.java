/*
 * Holds one parsed lyric: the header tag values, and a map from time point to the lyric text shown
 * at that time.
 */
package pribevan.widget.lyric;

import java.util.HashMap;

/**
 * 一首歌词的内容: 标签信息和按时间点(毫秒)存放的歌词行
 */
public class LrcInfo {
	private String title; // [ti:]
	private String artist; // [ar:]
	private String album; // [al:]
	private String bySomeBody; // [by:]
	private long offset; // [offset:] 毫秒
	/**
	 * Keys are milliseconds from the start of the song. getInfos returns this live map, which
	 * LrcParser fills directly. Two lines with the same time keep only the later text.
	 */
	private HashMap<Long, String> infos = new HashMap<Long, String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getBySomeBody() {
		return bySomeBody;
	}

	public void setBySomeBody(String bySomeBody) {
		this.bySomeBody = bySomeBody;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public HashMap<Long, String> getInfos() {
		return infos;
	}
}
