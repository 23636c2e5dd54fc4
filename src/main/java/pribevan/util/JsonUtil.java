/*
 * Reads and builds scene-list JSON, in which album_list_order names album ids and result maps each
 * id to an album with its description and song lists. albumJson2SceneJson fills a fresh copy of
 * the template with one album's fields. The getDescription methods split the first album's
 * description on the [MORE] marker, and getSongDescription does the same for a Song. Errors are
 * printed rather than thrown, so callers get null, empty or partial results.
 */
package pribevan.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pribevan.database.Song;

public class JsonUtil {
	private static final String mSceneTemplate = "{\"recommend_id\":-1,\"album_list_order\":[\"0\"],\"error_code\":0,"
		+ "\"result\":{\"0\":{\"song_list\":{},\"song_list_order\":[],\"id\":0,\"name\":null,\"icon\":null,\"link\":null,"
		+ "\"lrc\":null,\"secs\":null,\"secstr\":null,\"description\":null,\"level\":0,\"score\":0,\"coin\":0,\"played\":0,"
		+ "\"listed\":0,\"shared\":0,\"liked\":0}}}";
	
	public static String getDescription(String scenelistJson, boolean more){
		JSONObject albumListJson;
		String description= null;
		try {
			// A string that fails to parse yields null, whereas the JSONObject overload returns ""
			// for an empty album list.
			albumListJson = new JSONObject(scenelistJson);
			description = getDescription(albumListJson, more);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return description;
	}
	/**
	 * 得到曲库的 介绍 信息
	 * @param more 是否要详细介绍
	 */
	public static String getDescription(JSONObject scenelistJson, boolean more){
		String description = "";
		try {
			
			if( scenelistJson.getJSONArray("album_list_order").length()==0)
				return description;
			
			String albumID = scenelistJson.getJSONArray("album_list_order").getString(0);
			
			// Only the first listed album is read; getString turns a JSON null into the text
			// "null", hence the check below.
			description = scenelistJson.getJSONObject("result").getJSONObject(albumID).getString("description");
			
			if(description.equals("null") || description == null)
				description = "暂无介绍";
			else if (description.indexOf("[MORE]") != -1){//有详细介绍
				if (more){//需要详细介绍
					// With "intro[MORE]details", more gives "details" and otherwise "intro". The
					// -1 limit keeps a trailing empty part, so "intro[MORE]" yields "" instead of
					// an index exception.
					description = description.split("\\[MORE\\]", -1)[1];
				} else{
					description = description.split("\\[MORE\\]")[0];
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return description;
	}
	
	//merge two JSONArray 
	public static JSONArray mergeJsonArray (JSONArray a, JSONArray b){
		JSONArray result = new JSONArray();
		int aIdx = 0;
		try {
			if(a != null){
				for(int i = 0; i < a.length(); i++){
					// Elements are read with getInt, so a non-numeric element stops the merge and
					// the items copied so far are returned.
					result.put(aIdx, a.getInt(i));
					aIdx++;
				}
			}
			if(b != null){
				for(int i = 0; i < b.length(); i++){
					result.put(aIdx, b.getInt(i));
					aIdx++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	//merge two JSONObject 
	public static JSONObject mergeJsonObject(JSONObject albumdb, JSONObject albumAdditional){
		JSONObject result = new JSONObject();				
		String tmp_key;
		try {
			if(albumdb != null){
				Iterator<String> iter = albumdb.keys();
				while (iter.hasNext()) {
					tmp_key =  iter.next();
					result.put(tmp_key , albumdb.get(tmp_key));
				}
			}
			if(albumAdditional != null){
				Iterator<String> iter = albumAdditional.keys();
				while (iter.hasNext()) {
					tmp_key = iter.next();
					// The second object's keys are written last, so its value wins on a duplicate
					// key.
					result.put(tmp_key , albumAdditional.get(tmp_key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static JSONObject loadTemplateJson(){
		JSONObject scenelistJson = null;
		try {
			// Parsing anew on each call gives every caller its own mutable copy, so edits made by
			// albumJson2SceneJson don't carry into later scenes.
			scenelistJson = new JSONObject(mSceneTemplate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return scenelistJson;
	}
		
	public static JSONObject albumJson2SceneJson(String Json){
		JSONObject sceneJson = null;
		try {
			// Because the template is loaded first, a failure part way through still returns a
			// scene holding whatever fields were set.
			sceneJson = loadTemplateJson();			
			JSONObject albumJson = new JSONObject(Json);
			JSONObject resultJson = sceneJson.getJSONObject("result").getJSONObject("0");
			
			int id = albumJson.getInt("id");
			sceneJson.put("recommend_id", id);
			
			String name = albumJson.getString("name");
			if (name.equals("")){
				resultJson.put("name", "单曲");
			}else{
				resultJson.put("name", name);
			}
			// A "desc" field is used when present; otherwise "description" must exist or getString
			// throws.
			if (albumJson.has("desc")){
				String description = albumJson.getString("desc");
				resultJson.put("description", description);
			}else{
				String description = albumJson.getString("description");
				resultJson.put("description", description);
			}
			JSONArray song_list_order = resultJson.getJSONArray("song_list_order");
			JSONObject song_list = resultJson.getJSONObject("song_list");
			if (albumJson.has("songs")){
				JSONArray songsArray = albumJson.getJSONArray("songs");
				for(int i=0; i<songsArray.length(); i++){
					JSONObject songJson = songsArray.getJSONObject(i);
					int idd = songJson.getInt("id");
					// song_list_order is the template's own array, so put appends in place. Songs
					// with ids 5 and 9 give order [5, 9] and song_list keys "5" and "9".
					song_list_order.put(idd);
					song_list.put(String.valueOf(idd), songJson);
				}
			}
			else{
				resultJson.put("song_list_order", albumJson.getJSONArray("song_list_order"));
				resultJson.put("song_list", albumJson.getJSONObject("song_list"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sceneJson;
	}

	/**
	 * 歌曲介绍: "A[MORE]B" 中 more 为 true 时取 B，否则取 A; 空介绍为"暂无介绍"
	 */
	public static String getSongDescription(Song song, boolean more){
		String description = song.getDescription();
		if (description == null || description.equals("") || description.equals("null"))
			return "暂无介绍";
		if (description.indexOf("[MORE]") == -1)
			return description;
		String[] parts = description.split("\\[MORE\\]");
		// Without a limit, split drops a trailing empty part, so "A[MORE]" yields one element and
		// more=true returns "".
		return more ? (parts.length > 1 ? parts[1] : "") : parts[0];
	}
}
