/*
 * Shows a discovery page of albums in a ListView, two albums per row. onAttach requests the album
 * catalog; when it arrives, the JSON is stored in data and the adapter built in onCreateView is
 * notified, and until then getCount reports 0 rows. Each row looks up albums by id, taking ids
 * from the album_list_order array and objects from the result map, and fetches their icons
 * asynchronously. Tapping an album hands its JSON text to PlayAlbumActivity through playAlbum.
 */
package pribevan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.activities.PlayAlbumActivity;

public class AlbumListFragment extends DiscoveryFragment {

	ListView listView;
	BaseAdapter listViewAdapter;
	JSONObject data;
	/**
	 * Set in onAttach, which runs before onCreateView, so the adapter and icon loader can use it.
	 */
	KidSongApp app;

	public static AlbumListFragment newInstance(String title, int icon) {
		AlbumListFragment f = new AlbumListFragment();
		f.title = title;
		f.icon = icon;
		return f;
	}

	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		listView = new ListView(getActivity());
		listView.setDivider(null);
		listViewAdapter = new BaseAdapter() {

			// Rows as a whole are not clickable; each album slot carries its own click listener
			// instead.
			@Override
			public boolean isEnabled(int index) {
				return false;
			}

			// each row shows two albums side by side
			@Override
			public View getView(int index, View convertView, ViewGroup parent) {

				try {
					// A fresh row is inflated on every call, and convertView is not reused.
					View l = inflater.inflate(
							R.layout.fragment_discovery_album_item, null);
					String name;
					String albumIconUrl;
					TextView title;
					TextView count;
					ImageView img;
					// Row index maps to albums 2*index and 2*index+1 of album_list_order. For
					// example, row 2 shows the albums at positions 4 and 5.
					String albumId = data.getJSONArray("album_list_order")
							.getString(index * 2);
					final JSONObject albumObj = data.getJSONObject("result")
							.getJSONObject(albumId);
					// An album with an empty name is shown under a fixed label instead.
					if (albumObj.getString("name").isEmpty()) {
						name = "单曲";

					} else {
						name = albumObj.getString("name");
					}
					albumIconUrl = app.config.getImg_url_base()
							+ albumObj.getString("icon");
					title = (TextView) l
							.findViewById(R.id.discovery_album_title_1);
					// Names longer than 9 characters are cut to 9 and followed by "...", so a
					// 12-character name shows only its first 9 characters plus the ellipsis.
					title.setText(name.length() > 9 ? name.substring(
							0, 9) + "..." : name);

					count = (TextView) l
							.findViewById(R.id.discovery_album_count_1);
					// The song count is the number of keys in the album's song_list object,
					// followed by a count suffix.
					count.setText(albumObj.getJSONObject("song_list").names()
							.length()
							+ "首");

					img = (ImageView) l
							.findViewById(R.id.discovery_album_img_1);
					loadAlbumIcon(img, albumIconUrl);

					l.findViewById(R.id.discovery_album_1).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The album is handed over as its JSON text rather than as an
									// object.
									playAlbum(albumObj.toString());
								}
							});
					// The second slot is filled only if the order array has another entry. With 5
					// albums, row 2 checks 5 < 5 and so shows a single album.
					if (index * 2 + 1 < data.getJSONArray("album_list_order")
							.length()) {
						l.findViewById(R.id.discovery_album_2)
								.setVisibility(View.VISIBLE);
						albumId = data.getJSONArray("album_list_order")
								.getString(index * 2 + 1);

						final JSONObject albumObj2 = data.getJSONObject(
								"result").getJSONObject(albumId);
						if (albumObj2.getString("name").isEmpty()) {
							name = "单曲";

						} else {
							name = albumObj2.getString("name");
						}
						albumIconUrl = app.config.getImg_url_base()
								+ albumObj2.getString("icon");
						title = (TextView) l
								.findViewById(R.id.discovery_album_title_2);
						title.setText(name.length() > 9 ? name
								.substring(0, 9) + "..." : name);
						count = (TextView) l
								.findViewById(R.id.discovery_album_count_2);
						count.setText(albumObj2.getJSONObject("song_list")
								.names().length()
								+ "首");
						img = (ImageView) l
								.findViewById(R.id.discovery_album_img_2);
						loadAlbumIcon(img, albumIconUrl);

						l.findViewById(R.id.discovery_album_2)
								.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												playAlbum(albumObj2.toString());
											}
										});
					}

					return l;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					return null;
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			public long getItemId(int id) {
				return 0;
			}

			@Override
			public Object getItem(int id) {
				return null;
			}

			@Override
			public int getCount() {
				int c = 0;
				try {
					if (data != null) {
						// Rounds up so an odd total still gets a final half-filled row: 5 albums
						// give (5+1)/2 = 3 rows. The total is taken from the size of the result
						// map.
						c = (data.getJSONObject("result").length() + 1) / 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return c;
			}

			// A cached bitmap up to one day old (1000*60*60*24 = 86,400,000 ms) may be reused. A
			// null bitmap leaves the view's current image unchanged.
			private void loadAlbumIcon(final ImageView view, String url) {
				app.getAQuery().ajax(url, Bitmap.class,
						1000 * 60 * 60 * 24, new AjaxCallback<Bitmap>() {
							@Override
							public void callback(String url, Bitmap bm,
									AjaxStatus status) {
								if (bm != null)
									view.setImageBitmap(bm);
							}
						});
			}
		};
		listView.setAdapter(listViewAdapter);
		return listView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = KidSongApp.getInstance();
		// The catalog reply may also be served from cache for up to a day. A null reply only shows
		// the bad-network toast.
		app.getAQuery()
				.ajax("http://api.songcatalog.example/products.php?op=albums&user_id="
						+ app.config.getUserid(), JSONObject.class,
						1000 * 60 * 60 * 24, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								Log.d("ks2","get album category url is:" + url);
								if (json == null) {
									app.sendToast(app.getResources().getString(
											R.string.badnetworkprompt));
								} else {
									data = json;
									listViewAdapter.notifyDataSetChanged();
								}
							}
						});

	}

	/**
	 * Starts PlayAlbumActivity with the album JSON under the "album" extra, the same key that
	 * CategoryAlbumFragment uses.
	 */
	public void playAlbum(String albumInfo) {

		Bundle bundle = new Bundle();
		bundle.putString("album", albumInfo);
		Intent it = new Intent();
		it.putExtras(bundle);
		it.setClass(getActivity(), PlayAlbumActivity.class);
		startActivity(it);
	}

}
