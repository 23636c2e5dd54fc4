/*
 * Loads, refreshes and edits scenes. Each is stored as a row whose content is a JSON document: an
 * album_list_order array of album ids, and a result object mapping each id to an album with a
 * song_list_order array and a song_list object. initScene picks a scene and asks
 * checkSceneUpdateNecessary whether its stored content will do; if not, initDataFromServer fetches
 * it, and its callback merges the reply through updateScene, saves it, sets it on the app and
 * reports to the SceneLoadCallBack. The other public methods read or rewrite that JSON and write
 * the row back through the DAO session. The three static fields are filled only by the
 * constructor, so getScene, newScene and the instance methods need a SceneOperator to have been
 * created first.
 */
package pribevan.component.scene;

import android.net.Uri;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;
import telvolia.ks.library.util.AndroidUtils;

import pribevan.KidSongAQuery;
import pribevan.KidSongApp;
import pribevan.config.AppConfig;
import pribevan.database.DaoSession;
import pribevan.database.Scene;
import pribevan.database.SceneDao;
import pribevan.database.Song;
import pribevan.database.SongDao;
import pribevan.util.JsonUtil;
import pribevan.util.Utils;
import pribevan.view.sidebar.SceneTypeEnum;

public class SceneOperator {
	
	/**
	 * Static, yet assigned only in the constructor; each new SceneOperator reassigns all three
	 * from the app singleton.
	 */
	private static KidSongApp 	mApp;
	private static KidSongAQuery mAQ;
	private static DaoSession mDaoSession;
	
	public SceneOperator() {
		mApp = 	KidSongApp.getInstance();
		mAQ = 	mApp.getAQuery();
		mDaoSession = mApp.getDaoSession();
	}
	
	/**
	 * Settles on a scene and reports through slcb. It gives an error when offline with no favorite
	 * songs, when the favorite scene is empty, or when a stale scene needs a refresh while
	 * offline. Otherwise it reports loaded, either at once from stored content or later from the
	 * server reply. Any exception thrown here is only printed, and slcb then gets no call.
	 */
	public void initScene(long sceneId, final SceneLoadCallBack slcb){
		try {
			if(!AndroidUtils.isNetworkAvailable(mApp)&&getSongCount(getFavorite())==0){
				slcb.loadError(mApp.getString(R.string.badnetworkprompt));
				return;
			}
			
			// A sceneId of 0 picks row 1 only when the network is up and the favorite scene holds
			// no songs; online or offline with favorite songs, it picks 2.
			if(sceneId==0){
				if(AndroidUtils.isNetworkAvailable(mApp)&&getSongCount(getFavorite())<=0){
					sceneId = 1;
				}else{
					sceneId = 2;
				}
			}
			
			Scene scene = getScene(sceneId);
			
			Utils.log("ks2", "init scene:"+scene.getName());
			
			// Favorite scenes are never fetched; only their stored song count decides between
			// error and loaded.
			if(scene.getType() == SceneTypeEnum.FAVORITE){
				if(getSongCount(scene)==0){
					slcb.loadError("还没有收藏过歌曲");
				}else{
					initApp(scene);
					slcb.loaded(scene);
				}
				return;
			}
			
			// Stored content is used as it is unless checkSceneUpdateNecessary asks for a refresh,
			// and a refresh needs the network.
			if(checkSceneUpdateNecessary(scene)==false){
				initApp(scene);
				slcb.loaded(scene);
				
			}else{
				if(!AndroidUtils.isNetworkAvailable(mApp)){
					slcb.loadError(KidSongApp.getInstance().getResources().getString(R.string.badnetworkprompt));
				}else{
					initDataFromServer(scene, slcb);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initApp(Scene scene){
		mApp.setScene(scene);
	}
	
	
	/**
	 * Sets the app's scene to the row with this id, or to null when no row matches, with no
	 * loading or refresh.
	 */
	public void syncSceneWithAPP(long sceneid){
		Scene mScene = mDaoSession.getSceneDao().queryBuilder().where(SceneDao.Properties.Id.eq(sceneid)).unique();
		
		mApp.setScene(mScene);
	}
	
	
	
	
	/**
	 * Static and read through KidSongApp directly, so it works before any SceneOperator exists;
	 * null when there is no favorite row.
	 */
	public static Scene getFavorite(){
		return KidSongApp.getInstance().getDaoSession().getSceneDao().queryBuilder()
		.where(SceneDao.Properties.Type.eq(SceneTypeEnum.FAVORITE)).unique();
	}
	
	
	public Scene getRecommend(){
		return KidSongApp.getInstance().getDaoSession().getSceneDao().queryBuilder()
		.where(SceneDao.Properties.Type.eq(SceneTypeEnum.RECOMMEND)).unique();
	}
	
	/**
	 * Depends on mDaoSession, which only the constructor sets.
	 */
	public static Scene getScene(long sceneID){
		return mDaoSession.getSceneDao().queryBuilder().where(SceneDao.Properties.Id.eq(sceneID)).unique();
	}

	
	
	/**
	 * Builds the request URL from the scene type, and any type other than RECOMMEND, SYSTEM and
	 * BEFORESLEEP leaves url null. SYSTEM and BEFORESLEEP send the current song ids from getIDs,
	 * the scene's server id and its URI-encoded name.
	 */
	private void initDataFromServer(final Scene scene, final SceneLoadCallBack jlcb){
		String url = null;
		
		int mType = scene.getType();
		
		String ids = getIDs(scene);
		
		switch (mType) {
		case SceneTypeEnum.RECOMMEND:
			url = "http://api.songserver.example/products.php?op=atrcmd"+
					"&user_id="+KidSongApp.getInstance().config.getUserid();
			break;
			
		case SceneTypeEnum.SYSTEM:
			url = "http://api.songserver.example/products.php?op=scenercmd"+
					"&user_id="+KidSongApp.getInstance().config.getUserid()+
					"&pdt_ids="+ids+
					"&scene_id="+scene.getServer_id()+"&scene_name="+Uri.encode(scene.getName());
			break;
			
		case SceneTypeEnum.BEFORESLEEP:
			url = "http://api.songserver.example/products.php?op=scenercmd"+
					"&user_id="+KidSongApp.getInstance().config.getUserid()+
					"&pdt_ids="+ids+
					"&scene_id="+scene.getServer_id()+"&scene_name="+Uri.encode(scene.getName());
			break;
			
		default:
			break;
		}
		AjaxCallback<JSONObject> jsonCallback = new AjaxCallback<JSONObject>(){
			@Override 
			public void callback(String url, JSONObject json, AjaxStatus status) { 
				Utils.log("ks2", "get scene: "+url);
				// A transform or network error, or a null body, ends in loadError. On success
				// recommend_id is set before updateScene so that the saved row carries it.
				// updateScene catches its own JSON errors, so loaded still follows when the merge
				// fails.
				try {
					if(status.getCode() == AjaxStatus.TRANSFORM_ERROR||
							status.getCode()== AjaxStatus.NETWORK_ERROR
						){
						throw new Exception();
					}else if(json==null){
						throw new Exception();
					}else{
						scene.setRecommend_id(json.getInt("recommend_id"));
						updateScene(scene, json);
						initApp(scene);
						jlcb.loaded(scene);
					}
				} catch (Exception e) {
					e.printStackTrace();
					jlcb.loadError(KidSongApp.getInstance().getResources().getString(R.string.badnetworkprompt));
				}
			}};
		// The interval is in minutes, as checkSceneUpdateNecessary reads it: the default 1440 gives
		// 1440*60*1000 = 86,400,000 ms, one day.
		jsonCallback.expire(KidSongApp.getInstance().config.getRecommendupdateinterval()*60*1000L);
		jsonCallback.timeout(AppConfig.LOADSCENETIMEOUT);
		
		mAQ.ajax(url, JSONObject.class, jsonCallback);
	}
	
	/**
	 * Lists albums as "id|name" in album_list_order order, skipping the id "-1"; e.g. order
	 * ["7","-1"] with album 7 named "Songs" gives ["7|Songs"]. Content without "result" gives an
	 * empty list, and a JSON error returns the entries gathered before it.
	 */
	public ArrayList<String> initAlbumList(Scene s){
		ArrayList<String> mList = new ArrayList<String>();
		
		try {
			JSONObject mJsonObject = new JSONObject(s.getContent());
			if(mJsonObject.has("result")){
				JSONArray mArray = mJsonObject.getJSONArray("album_list_order");
				for(int i =0 ; i<mArray.length(); i++){
					String albumID = mArray.getString(i);
					if(albumID.equals("-1")){
						continue;
					}
					String albumName  = mJsonObject.getJSONObject("result").getJSONObject(albumID).getString("name");
					mList.add(albumID+"|"+albumName);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	/**
	 * Deletes each listed album from result, rebuilds album_list_order through
	 * Utils.removeObjectFromJsonArray and saves with insertOrReplace. Ids that are not present are
	 * skipped, and content without "result" is saved unchanged. Returns true once the row is
	 * written, false on any exception.
	 */
	public boolean removeAlbum(Scene s, ArrayList<Integer> albumIDList){
		boolean b;
		try {
			JSONObject mJsonObject = new JSONObject(s.getContent());
			if(mJsonObject.has("result")){
				for(int id:albumIDList){
					if(mJsonObject.getJSONObject("result").has(String.valueOf(id))){
						mJsonObject.getJSONObject("result").remove(String.valueOf(id));
					}
				}
					JSONArray mArray = mJsonObject.getJSONArray("album_list_order");
					JSONArray newArray = Utils.removeObjectFromJsonArray(mArray, albumIDList);
					mJsonObject.remove("album_list_order");
					mJsonObject.put("album_list_order", newArray);
			}
			s.setContent(mJsonObject.toString());
			KidSongApp.getInstance().getDaoSession().getSceneDao().insertOrReplace(s);
			b=  true;
		} catch (Exception e) {
			b 	= false;
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Joins every song id of every album, in list order, with commas, then drops the trailing
	 * comma: albums A [1,2] and B [3] give "1,2,3". Content that is empty or lacks "result" gives
	 * "", and a JSON error keeps the ids gathered so far.
	 */
	private String getIDs(Scene s){
		String ids = "";
		try {
			JSONObject mJsonObject = new JSONObject(s.getContent());
			if(mJsonObject.has("result")){
				JSONArray mArray = mJsonObject.getJSONArray("album_list_order");
				for(int i =0 ; i<mArray.length(); i++){
					String albumID = mArray.getString(i);
					JSONArray mArray2 = mJsonObject.getJSONObject("result").getJSONObject(albumID).getJSONArray("song_list_order");
					for(int x = 0; x<mArray2.length(); x++){
						ids += mArray2.getString(x).concat(",");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(ids.length()>0){
			ids = ids.substring(0, ids.length()-1);
		}
		return ids;
	}
	
	/**
	 * Sums the song_list_order lengths over album_list_order, so a song listed in two albums
	 * counts twice. Gives 0 without "result"; on a JSON error the partial sum is returned.
	 */
	public static int getSongCount(Scene s){
		int count = 0;
		try {

			JSONObject mJsonObject = new JSONObject(s.getContent());
			if(mJsonObject.has("result")){
				JSONArray mArray = mJsonObject.getJSONArray("album_list_order");
				for(int i =0 ; i<mArray.length(); i++){
					String albumID = mArray.getString(i);
					JSONArray mArray2 = mJsonObject.getJSONObject("result").getJSONObject(albumID).getJSONArray("song_list_order");
					count += mArray2.length();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * For SYSTEM and BEFORESLEEP only the first album of the stored content and the first of the
	 * reply are used. Their song orders and song maps are merged through JsonUtil into the reply's
	 * first album, with null passed when the stored content has no albums. Every type then takes
	 * the reply as its whole content and is stamped with the current time.
	 */
	private void updateScene(Scene scene, JSONObject json){
		try {
			if(scene.getType() == SceneTypeEnum.SYSTEM || scene.getType() == SceneTypeEnum.BEFORESLEEP){
				JSONObject original = new JSONObject(scene.getContent());
				
				JSONArray oldOrder = null;
				JSONObject oldSongs = null;
				if(original.has("album_list_order") && original.getJSONArray("album_list_order").length()>0){
					String oldAlbum = original.getJSONArray("album_list_order").getString(0);
					oldOrder = original.getJSONObject("result").getJSONObject(oldAlbum).getJSONArray("song_list_order");
					oldSongs= original.getJSONObject("result").getJSONObject(oldAlbum).getJSONObject("song_list");
				}
				
				String newAlbum = json.getJSONArray("album_list_order").getString(0);
				JSONArray newOrder = json.getJSONObject("result").getJSONObject(newAlbum).getJSONArray("song_list_order");
				JSONObject newSongs = json.getJSONObject("result").getJSONObject(newAlbum).getJSONObject("song_list");
				
				//merge into new JSONObject
				JSONArray new_array = JsonUtil.mergeJsonArray(oldOrder, newOrder);
				json.getJSONObject("result").getJSONObject(newAlbum).put("song_list_order", new_array);
				
				JSONObject new_obj = JsonUtil.mergeJsonObject(oldSongs, newSongs);
				json.getJSONObject("result").getJSONObject(newAlbum).put("song_list", new_obj);
			}
			scene.setContent(json.toString());
			scene.setUpdatetime(new Date(System.currentTimeMillis()));
			mDaoSession.getSceneDao().update(scene);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when the stored content lacks "result". A RECOMMEND scene needs a refresh with
	 * no update time, no songs, or an age in whole minutes at or above the interval; with 1440, an
	 * age of 1439.9 minutes truncates to 1439 and keeps the stored content. SYSTEM and BEFORESLEEP
	 * need one at or below the minimum song count. Other types, and content that fails to parse,
	 * give false.
	 */
	private boolean checkSceneUpdateNecessary(Scene s){
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(s.getContent());
			if(!json.has("result")){
				return true;
			}else if(s.getType() == SceneTypeEnum.RECOMMEND){
				Date date = s.getUpdatetime();
				if(date == null){
					flag = true;
				}else if(getSongCount(s)==0){
					flag = true;
				}else if(((System.currentTimeMillis()-date.getTime())/1000/60) >= KidSongApp.getInstance().config.getRecommendupdateinterval()){
					flag = true;
				}else{
					flag = false;
				}

			}else if(s.getType() == SceneTypeEnum.SYSTEM || s.getType() == SceneTypeEnum.BEFORESLEEP){
				if(getSongCount(s) ==0 || getSongCount(s) <= KidSongApp.getInstance().config.getMininumsongsofscene()){
					flag = true;
				}else{
					flag = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Drops songID from every album's song_list and song_list_order and removes albums left empty
	 * from result and album_list_order. It then saves the scene and clears the favorite flag on
	 * the Song whose server id is songID.
	 */
	public void removeSongFromContent(Scene scene, String songID){
		try {
			JSONObject root = new JSONObject(scene.getContent());
			JSONArray album_list_array = root.getJSONArray("album_list_order");
			// album_list_array stays the array read at the start, since filterJsonArray returns a
			// new array, so removing an emptied album does not shift this loop and every album is
			// visited.
			for(int i=0; i<album_list_array.length(); i++){
				String album_id = album_list_array.getString(i);
				JSONArray song_list_array = root.getJSONObject("result").getJSONObject(album_id).getJSONArray("song_list_order");
				for(int x = 0; x<song_list_array.length(); x++){
					String sid = song_list_array.getString(x);
					if(sid.equals(songID)){
						if(root.getJSONObject("result").getJSONObject(album_id).getJSONObject("song_list").has(sid)){
							root.getJSONObject("result").getJSONObject(album_id).getJSONObject("song_list").remove(sid);
						}
					}
				}
				root.getJSONObject("result").getJSONObject(album_id).remove("song_list_order");
				root.getJSONObject("result").getJSONObject(album_id).putOpt("song_list_order", filterJsonArray(song_list_array, songID));
				
				if(root.getJSONObject("result").getJSONObject(album_id).getJSONArray("song_list_order").length() ==0){
					root.getJSONObject("result").remove(album_id);
					root.put("album_list_order", filterJsonArray(root.getJSONArray("album_list_order"), album_id));
				}
			}
			scene.setContent(root.toString());
			KidSongApp.getInstance().getDaoSession().getSceneDao().update(scene);
			
			// songID must parse as a long; a NumberFormatException is not caught by the
			// JSONException handler below.
			Song song = KidSongApp.getInstance().getDaoSession().getSongDao().queryBuilder().where(SongDao.Properties.Server_id.eq(Long.valueOf(songID))).unique();
			song.setFavorite(0);
			KidSongApp.getInstance().getDaoSession().getSongDao().update(song);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//for song adding
	public void addSongToSceneWithAlbumInfo(JSONObject source, Scene target, String song_id){
		// Copies song_id and its album from source into target. An album already in target gets
		// the song appended unless its song_list has it. A new album is added as a copy holding
		// only this song and appended to album_list_order, which is created if absent. The target
		// content must already have "result".
		try {
			JSONObject albumObj = getAlbumJson(source, song_id);
			JSONObject targetJSON = new JSONObject(target.getContent());
			if(targetJSON.getJSONObject("result").has(albumObj.getString("id"))){
				if(!targetJSON.getJSONObject("result").getJSONObject(albumObj.getString("id")).getJSONObject("song_list").has(song_id)){
					targetJSON.getJSONObject("result").getJSONObject(albumObj.getString("id")).getJSONArray("song_list_order").put(song_id);
					targetJSON.getJSONObject("result").getJSONObject(albumObj.getString("id")).getJSONObject("song_list").put(song_id, getSongJson(source, song_id));
				}
			}else{
				// Parsing the string yields a separate object, so replacing its song lists leaves
				// source untouched.
				JSONObject albumObjectCopy = new JSONObject(albumObj.toString());
				JSONArray songListOrder = new JSONArray();
				songListOrder.put(song_id);
				albumObjectCopy.put("song_list_order", songListOrder);
				JSONObject songList = new JSONObject();
				songList.put(song_id, getSongJson(source, song_id));
				albumObjectCopy.put("song_list", songList);
				
				targetJSON.getJSONObject("result").put(albumObjectCopy.getString("id"), albumObjectCopy);
				if(!targetJSON.has("album_list_order")){
					targetJSON.put("album_list_order", new JSONArray());
				}
				targetJSON.getJSONArray("album_list_order").put(albumObjectCopy.getString("id"));
			}
			
			target.setContent(targetJSON.toString());
			mApp.getDaoSession().getSceneDao().update(target);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Returns the first album, in album_list_order order, whose song_list_order holds song_id. The
	 * object is the one inside content, so changing it changes content. Returns null when the song
	 * is absent or content is malformed.
	 */
	public JSONObject getAlbumJson(JSONObject content, String song_id){
		JSONObject result = null;
		try {
			JSONArray album_list = content.getJSONArray("album_list_order");
			for(int i=0; i<album_list.length(); i++){
				String album_id = album_list.getString(i);
				JSONArray song_id_list = content.getJSONObject("result").getJSONObject(album_id).getJSONArray("song_list_order");
				for(int x=0; x<song_id_list.length(); x++){
	
					String id = song_id_list.getString(x);

					if(id.equals(song_id)){
						result = content.getJSONObject("result").getJSONObject(album_id);
						return result;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Uses the same search as getAlbumJson but returns the song's entry from that album's
	 * song_list, or null.
	 */
	public JSONObject getSongJson(JSONObject content, String song_id){
		JSONObject result = null;
		try {
			JSONArray album_list = content.getJSONArray("album_list_order");
			for(int i=0; i<album_list.length(); i++){
				String album_id = album_list.getString(i);
				JSONArray song_id_list = content.getJSONObject("result").getJSONObject(album_id).getJSONArray("song_list_order");
				for(int x=0; x<song_id_list.length(); x++){
	
					String id = song_id_list.getString(x);
					if(id.equals(song_id)){
						result = content.getJSONObject("result").getJSONObject(album_id).getJSONObject("song_list").getJSONObject(song_id);
						return result;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	
	
	/**
	 * Copies array as strings, leaving out entries equal to id: ["3","5","3"] with "3" gives
	 * ["5"]. The input array is not changed.
	 */
	public JSONArray filterJsonArray(JSONArray array, String id){
		JSONArray mArray = new JSONArray();
		try {
			for(int i=0; i<array.length(); i++){
				String ID = array.getString(i);
				if(!id.equals(ID)){
					mArray.put(ID);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mArray;
	}
	
	/**
	 * Stores an album scene from a reply: it finds the ALBUM row whose server id is recommend_id
	 * and replaces its content, or inserts a new row named from result."0". Returns the row id, or
	 * -1 on any exception.
	 */
	public static long newScene(JSONObject sceneJson){
		long sceneID = -1;
		try {
			JSONObject resultJson = sceneJson.getJSONObject("result").getJSONObject("0");
			
			int id = sceneJson.getInt("recommend_id");
			Scene s = mDaoSession.getSceneDao().queryBuilder()
			.where(SceneDao.Properties.Server_id.eq(id), SceneDao.Properties.Type.eq(SceneTypeEnum.ALBUM)).unique();
			if(s==null){
				Scene scene = new Scene(null, Long.valueOf(id), id, resultJson.getString("name"), 
						SceneTypeEnum.ALBUM, String.valueOf(System.currentTimeMillis()), 0, 0, null, null, sceneJson.toString());			
				sceneID = mDaoSession.getSceneDao().insertOrReplace(scene);
			}else{
				s.setContent(sceneJson.toString());
				mDaoSession.getSceneDao().update(s);
				sceneID = s.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sceneID;
	}
	
}
