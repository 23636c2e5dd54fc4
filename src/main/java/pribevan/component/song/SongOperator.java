/*
 * Turns scene JSON content into Song rows kept through the app's DAO session, and keeps each
 * song's favorite flag and play count in that table. getSongList, asyncDBThread and
 * syncFavoriteSong walk the same shape: album_list_order lists album keys, and each album under
 * "result" has song_list_order plus a song_list map. Each song key resolves to a song object.
 * updateSongEntity turns each song object into a row, reusing an existing row found by server id.
 * Like and dislike set the flag, queue a download and edit the favorite scene through
 * SceneOperator.
 */
package pribevan.component.song;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pribevan.KidSongApp;
import pribevan.component.scene.SceneOperator;
import pribevan.config.AppConfig;
import pribevan.database.Download;
import pribevan.database.Scene;
import pribevan.database.Song;
import pribevan.database.SongDao;
import pribevan.util.Utils;
import pribevan.view.sidebar.SceneTypeEnum;

public class SongOperator {
	/**
	 * One list for the whole instance: getSongList clears and refills it, so a list returned
	 * earlier changes on the next call.
	 */
	private ArrayList<Song> mSongList = new ArrayList<Song>();

	@SuppressWarnings("unchecked")
	public ArrayList<Song> getSongList(Scene s) {
		mSongList.clear();
		if (s != null) {
			try {
				JSONObject mJsonObject = new JSONObject(s.getContent());
				// Content without "result" gives an empty list. For example,
				// {"album_list_order":["7"],"result":{"7":{"song_list_order":[3,-1],"song_list":{"3":{...}}}}}
				// yields one song, because -1 is skipped before any song_list lookup.
				if (mJsonObject.has("result")) {
					JSONArray mAlbumArray = mJsonObject.getJSONArray("album_list_order");
					for (int x = 0; x < mAlbumArray.length(); x++) {
						String mAlbumID = mAlbumArray.getString(x);
						JSONArray mJsonArray = mJsonObject.getJSONObject("result").getJSONObject(mAlbumID).getJSONArray("song_list_order");

						for (int i = 0; i < mJsonArray.length(); i++) {
							//FIXME 如果是scene的内容，则排除是“-1”的情况
							if (mJsonArray.getInt(i) != -1) {
								JSONObject mSingleSongJSON = mJsonObject.getJSONObject("result").getJSONObject(mAlbumID)
										.getJSONObject("song_list").getJSONObject(mJsonArray.getString(i));
								Song newSong = updateSongEntity(mSingleSongJSON);
								mSongList.add(newSong);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A parse error stops the walk where it happens; songs already added stay in the
				// returned list.
				e.printStackTrace();
			}
		}
		// For the favorite scene, flags are set on a separate thread, so the list is returned
		// before that pass finishes.
		if (s != null && s.getType() == SceneTypeEnum.FAVORITE) {
			new Thread(new syncFavoriteSong(s)).start();
		}

		return mSongList;
	}

	public static void addPlayCount(Song s) {
		try {
			// No matching row, or more than one, ends in the catch and the count is left
			// unchanged.
			Song ss = KidSongApp.getInstance().getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(s.getServer_id())).unique();
			int count = ss.getPlaycount()+1;
			ss.setPlaycount(count);
			KidSongApp.getInstance().getDaoSession().getSongDao().update(ss);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取播放次数最多的歌曲
	 *
	 * @param limit 限定个数
	 */
	public static List<Song> getPopularSongs(int limit) {
		List<Song> songList = new ArrayList<Song>();
		// The limit is joined into the raw SQL, and songs never played are left out. With limit 3,
		// this gives at most the three highest counts.
		songList = KidSongApp.getInstance().getDaoSession().getSongDao()
				.queryRaw(" where playcount != 0 order by playcount desc limit " + limit);

		return songList;
	}

	/**
	 * Returns the first row whose link equals the path, or null; duplicates do not throw here,
	 * unlike the unique() lookups.
	 */
	public static Song getLocalSong(String path) {
		Song song = null;
		List<Song> list = KidSongApp.getInstance().getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Link.eq(path)).list();

		if (list.size() > 0) {
			song = list.get(0);
		}

		return song;
	}

	public static Song getSongByServerID(long serverID) {
		Song song = null;
		List<Song> list = KidSongApp.getInstance().getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(serverID)).list();

		if (list.size() > 0) {
			song = list.get(0);
		}

		return song;
	}

	public void asyncSongDB(Scene s) {
		// Returns at once; the rows are written later on the new thread.
		new Thread(new asyncDBThread(s)).start();
	}

	/**
	 * An existing row is returned unchanged, without refreshing its fields from the JSON. A new
	 * row is inserted with both counters at zero, and the generated key is stored back on the
	 * entity. A missing JSON field yields null.
	 */
	public Song updateSongEntity(JSONObject json) {
		Song song = null;
		try {
			long song_server_id = json.getLong("id");

			song = KidSongApp.getInstance().getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(song_server_id)).unique();
			if (song == null) {
				song = new Song(null, json.getLong("id"), json.getString("name"), json.getString("icon"), json.getString("link"), json.getString("lrc"), 0, 0,
						json.getString("description"));
				Long newID = KidSongApp.getInstance().getDaoSession().getSongDao().insertOrReplace(song);
				song.setId(newID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return song;
	}

	public static void swtichFavorteStatus(Scene scene, Song song) {
		// The toggle follows the database flag, not the passed object. Because getFavoriteStatus
		// inserts a missing row and reports false, the first toggle of an unknown song always
		// likes it.
		boolean status = SongOperator.getFavoriteStatus(song);
		if (status) {
			disLike(scene, song);
		} else {
			like(scene, song);
		}
	}

	/**
	 * 喜欢
	 */
	public static void like(Scene scene, Song song) {
		KidSongApp app = KidSongApp.getInstance();

		// The flag is written through the passed entity, so it must carry its row id. A download
		// of the base URL plus the link is queued, and the download task is started.
		if (song != null) {
			song.setFavorite(1);
			app.getDaoSession().getSongDao().update(song);
			app.getDaoSession().getDownloadDao().insert(new Download(null, "song", String.valueOf(song.getServer_id()), song.getName(), KidSongApp.getInstance().config.getSong_url_base()
					+ song.getLink(), 0l));
			app.getAQuery().startDownloadTask();
		}
		// The song is copied into the favorite scene with its album info, unless the current scene
		// already is the favorite scene.
		if (scene != null && scene.getType() != SceneTypeEnum.FAVORITE) {
			try {
				SceneOperator operator = new SceneOperator();
				operator.addSongToSceneWithAlbumInfo(new JSONObject(scene.getContent()), SceneOperator.getFavorite(), String.valueOf(song.getServer_id()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		app.notifyAttitudeUpdate();
	}

	/**
	 * 不喜欢
	 */
	public static void disLike(Scene scene, Song song) {

		if (song != null) {
			song.setFavorite(0);
			KidSongApp.getInstance().getDaoSession().getSongDao().update(song);
		}
		SceneOperator operator = new SceneOperator();
		// The song's server id is taken out of the favorite scene content.
		operator.removeSongFromContent(SceneOperator.getFavorite(), String.valueOf(song.getServer_id()));

		KidSongApp.getInstance().notifyAttitudeUpdate();
	}

	/**
	 * Any nonzero flag counts as favorite. A song with no row gets a copy inserted with both
	 * counters at zero, and the method returns false.
	 */
	public static boolean getFavoriteStatus(Song song) {
		boolean favorite = false;
		long serverId = song.getServer_id();
		Song mSong = KidSongApp.getInstance().getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(serverId)).unique();

		if (mSong == null) {
			Song newSong = new Song(null, song.getServer_id(), song.getName(), song.getIcon(), song.getLink(), song.getLrc(), 0, 0, song.getDescription());
			KidSongApp.getInstance().getDaoSession().getSongDao().insertOrReplace(newSong);
		} else {
			favorite = (mSong.getFavorite() == 0 ? false : true);
		}
		return favorite;
	}

	/**
	 * Marks as favorite each song listed in the favorite scene, looked up by the string "id".
	 * Every entry, -1 included, is looked up in song_list. An entry with no matching song or row
	 * ends the whole pass through the catch.
	 */
	class syncFavoriteSong implements Runnable {
		private Scene mScene;

		public syncFavoriteSong(Scene s) {
			mScene = s;
		}

		@Override
		public void run() {
			try {
				JSONObject json = new JSONObject(mScene.getContent());
				if (json.has("result")) {
					JSONArray album_list = json.getJSONArray("album_list_order");
					for (int i = 0; i < album_list.length(); i++) {
						String alubmID = album_list.getString(i);
						JSONArray song_list = json.getJSONObject("result").getJSONObject(alubmID).getJSONArray("song_list_order");
						for (int x = 0; x < song_list.length(); x++) {
							String songID = song_list.getString(x);
							String id = json.getJSONObject("result").getJSONObject(alubmID).getJSONObject("song_list").getJSONObject(songID).getString("id");
							Song ss = KidSongApp.getInstance().getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(id)).unique();
							ss.setFavorite(1);
							KidSongApp.getInstance().getDaoSession().getSongDao().update(ss);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores every song in the scene content through updateSongEntity, off the caller's thread. It
	 * skips -1 placeholders as getSongList does; one bad entry ends the pass.
	 */
	public class asyncDBThread implements Runnable {
		private Scene mScene;

		public asyncDBThread(Scene s) {
			mScene = s;
		}

		@Override
		public void run() {
			try {
				if (mScene != null) {
					Utils.log(AppConfig.APPALIAS, "sync db of 'song'");
					JSONObject mJsonObject = new JSONObject(mScene.getContent());
					if (mJsonObject.has("result")) {
						JSONArray mAlbumArray = mJsonObject.getJSONArray("album_list_order");
						for (int x = 0; x < mAlbumArray.length(); x++) {
							String mAlbumID = mAlbumArray.getString(x);
							JSONArray mJsonArray = mJsonObject.getJSONObject("result").getJSONObject(mAlbumID).getJSONArray("song_list_order");
							for (int i = 0; i < mJsonArray.length(); i++) {
								if (mJsonArray.getInt(i) == -1)
									continue;
								JSONObject mSingleSongJSON = mJsonObject.getJSONObject("result").getJSONObject(mAlbumID).getJSONObject("song_list").getJSONObject(
										mJsonArray.getString(i));
								// The returned entity is discarded; only the side effect of
								// inserting missing rows matters.
								updateSongEntity(mSingleSongJSON);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
