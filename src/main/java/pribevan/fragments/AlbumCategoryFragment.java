/*
 * Builds a discovery page that lists album categories, with each category's subcategories laid out
 * two per row. onAttach requests the category tree for the current user, and its callback stores
 * the JSON in data and calls updateCategoryView. That method rebuilds the list inside the
 * ScrollView made by onCreateView, so it relies on that view already existing. The static imgMap,
 * filled once through newInstance, gives each subcategory its icon. Tapping a subcategory calls
 * openCategoryAlbum, which pushes a CategoryAlbumFragment for that id onto the back stack.
 */
package pribevan.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.activities.DiscoveryActivity;

public class AlbumCategoryFragment extends DiscoveryFragment {
	String TAG = "AlbumCategoryFragment";

	ScrollView categoryView;
	JSONObject data;
	DiscoveryActivity act;
	/**
	 * Shared by all instances and null until the first newInstance call fills it.
	 */
	static SparseIntArray imgMap;
	// maps a category id to its icon; 0 means no icon
	public static void initializeImgMap() {
		int[][] map = {
							{19, 0},
							{18, R.drawable.ic_cat_zhongwentongyao},
							{17, R.drawable.ic_cat_yingwenerge},
							{16, 0},
							{15, 0},
							{14, R.drawable.ic_cat_yingshidongman},
							{20, 0},
							{21, 0},
							{22, 0},
							{23, R.drawable.ic_cat_shijiemingqu},
							{24, R.drawable.ic_cat_youeryuan},
							{25, R.drawable.ic_cat_xiguanyangcheng},
							{26, 0},
							{27, 0},
							{28, 0},
							{29, R.drawable.ic_cat_jieri},
						};
		// A SparseIntArray also returns 0 for ids it does not hold, so unknown subcategory ids get
		// no icon, just like the entries set to 0.
		imgMap = new SparseIntArray();
		for (int i = 0; i < map.length; i ++) 
			for (int j = 0; j < map.length; j ++)
				imgMap.put(map[i][0], map[i][1]);
	}
	public static AlbumCategoryFragment newInstance(String title, int icon) {
		// The table is built lazily, once, before any view can look up an icon.
		if (imgMap==null) initializeImgMap();
		AlbumCategoryFragment f = new AlbumCategoryFragment();
		f.title = title;
		f.icon = icon;
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because updateCategoryView searches it for the list later, when the
		// network reply arrives.
		categoryView = (ScrollView) inflater.inflate(R.layout.fragment_category, null);
		return categoryView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		final KidSongApp app = KidSongApp.getInstance();
		// A null json means the request failed; it only shows a toast and leaves data and the view
		// as they were.
		app.getAQuery().ajax("http://api.songcatalog.example/products.php?op=albtags&user_id="+app.config.getUserid(),JSONObject.class, 0L, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.d("ks2","get album category url is:"+url);
				if (json==null)
					app.sendToast(app.getResources().getString(R.string.badnetworkprompt));
				else {
					data = json;
					updateCategoryView();
				}
			}
		});
		
	}
	public void updateCategoryView() {
		
		// Nothing is drawn until the callback in onAttach has set data.
		if (data!=null) {
			LinearLayout categoryList = (LinearLayout) categoryView.findViewById(R.id.category_list);
			// Clears rows from any earlier call, so a repeated update does not duplicate
			// categories.
			categoryList.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			try {
				// Expects result to be an array of categories, each with a name and a subs array
				// of objects holding id, name and a songs count. A missing key throws
				// JSONException and stops building at that point, while rows already added stay.
				JSONArray result = data.getJSONArray("result");
				for (int i = 0; i < result.length(); i ++) {
					JSONObject category = result.getJSONObject(i);
					RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.category_item, null);
					((TextView) rl.findViewById(R.id.category)).setText(category.getString("name"));
					LinearLayout ll = (LinearLayout) rl.findViewById(R.id.subcategory);
					JSONArray subCat = category.getJSONArray("subs");
					// Steps by two so each inflated row holds a pair. With 5 subcategories, rows
					// start at 0, 2 and 4, and the last row fills only its first slot.
					for (int j = 0; j < subCat.length(); j += 2) {
						LinearLayout l =  (LinearLayout) inflater.inflate(R.layout.category_two_subcategory, null);
						JSONObject sub1 = subCat.getJSONObject(j);
						// Declared final so the click listener can capture this subcategory's id
						// and name.
						final int id1 = sub1.getInt("id");
						final String name1 = sub1.getString("name");
						int count1 = sub1.getInt("songs");
						l.findViewById(R.id.subcategory_1).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openCategoryAlbum(name1, id1);
							}
						});
						((ImageView)l.findViewById(R.id.subcategory_img_1)).setImageResource(imgMap.get(id1));
						((TextView)l.findViewById(R.id.subcategory_title_1)).setText(name1);
						((TextView)l.findViewById(R.id.subcategory_count_1)).setText(String.valueOf(count1)+"首");
						// The second slot is made visible only when a partner entry exists;
						// otherwise it keeps the visibility set in the layout.
						if (j+1 < subCat.length()) {
							JSONObject sub2 = subCat.getJSONObject(j+1);
							final int id2 = sub2.getInt("id");
							final String name2 = sub2.getString("name");
							int count2 = sub2.getInt("songs");
							l.findViewById(R.id.subcategory_2).setVisibility(View.VISIBLE);
							l.findViewById(R.id.subcategory_2).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									openCategoryAlbum(name2, id2);
								}
							});
							((ImageView)l.findViewById(R.id.subcategory_img_2)).setImageResource(imgMap.get(id2));
							((TextView)l.findViewById(R.id.subcategory_title_2)).setText(name2);
							((TextView)l.findViewById(R.id.subcategory_count_2)).setText(String.valueOf(count2)+"首");
						}
						ll.addView(l);
					}
					categoryList.addView(rl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sets the action bar title to the subcategory name, so the host must be a
	 * SherlockFragmentActivity. It then adds CategoryAlbumFragment over the activity content, and
	 * the back-stack entry lets Back remove it and return to this list.
	 */
	void openCategoryAlbum(String name, int id) {
		(((SherlockFragmentActivity)getActivity()).getSupportActionBar()).setTitle(name);
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.addToBackStack("CategoryAlbumFragment")
				.add(android.R.id.content, CategoryAlbumFragment.newInstance(id,name))
				.commit();
		getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
		    @Override
		    public void onBackStackChanged() {
		    }
		});
		
	}
}
