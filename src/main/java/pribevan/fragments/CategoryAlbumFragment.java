/*
 * Lists the albums of one subcategory on a white full-screen page, which AlbumCategoryFragment
 * stacks over the activity content. newInstance stores the tag id and name as arguments, and
 * onCreateView reads them, builds the list and shows DiscoveryActivity's loading popup. It then
 * requests that tag's albums, and the reply dismisses the popup and fills data. While this page is
 * attached, the activity's search layout stays hidden, and it is shown again on detach. Tapping an
 * album sends its JSON to PlayAlbumActivity.
 */
package pribevan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.activities.DiscoveryActivity;
import pribevan.activities.PlayAlbumActivity;

public class CategoryAlbumFragment extends Fragment {
	/**
	 * Android needs a public no-argument constructor to recreate a fragment, so all state comes
	 * from the arguments bundle.
	 */
	public CategoryAlbumFragment() {
		super();
	}
	int tagID;
	String subCategory;
	public static CategoryAlbumFragment newInstance(int id, String name) {
		CategoryAlbumFragment f = new CategoryAlbumFragment();
		// Kept as arguments, so a fragment the system recreates loads the same albums.
		Bundle args = new Bundle();
		args.putInt("tagID", id);
		args.putString("subCategory", name);
		f.setArguments(args);
		
		return f;
	}
	ListView listView;
	BaseAdapter listViewAdapter;
	JSONObject data;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final KidSongApp app = KidSongApp.getInstance();
		// The cast requires the host to be a DiscoveryActivity, whose loading popup is used below
		// and in the callback.
		final DiscoveryActivity activity = (DiscoveryActivity) getActivity();
		tagID = getArguments().getInt("tagID");
		subCategory = getArguments().getString("subCategory");
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(getResources().getColor(R.color.white));
		listView = new ListView(getActivity());
		listViewAdapter = new BaseAdapter() {

			@Override
			public boolean isEnabled(int pos) {
				return false;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				try {
					// A recycled row is reused when the list passes one, so only enough rows to
					// fill the screen are inflated.
					if(convertView==null)
						convertView = inflater.inflate(R.layout.fragment_category_album_list_item, null);
					RelativeLayout l = (RelativeLayout) convertView;
					// Each row reads entry position of the result array: thumb, name, the songs
					// array and desc. thumb and desc are read with optString, so a missing key
					// does not throw.
					app.getAQuery().loadImageToView((ImageView) l.findViewById(R.id.category_album_list_item_img),app.config.getImg_url_base() + data.getJSONArray("result").getJSONObject(position).optString("thumb"));
					((TextView) l.findViewById(R.id.category_album_list_item_title)).setText(data.getJSONArray("result").getJSONObject(position).getString("name"));
					((TextView) l.findViewById(R.id.category_album_list_item_summary)).setText(subCategory + "    " + (data.getJSONArray("result").getJSONObject(position).getJSONArray("songs").length())+"首");
					String desc = (data.getJSONArray("result").getJSONObject(position).optString("desc"));
					// the description is cut at the "[MORE]" marker
					int moreIndex = desc.indexOf("[MORE]");
					// Without the marker, the whole text is kept. For example, "Fun
					// songs[MORE]details" becomes "Fun songs".
					if (moreIndex >= 0)
						desc = desc.substring(0, moreIndex);
					((TextView) l.findViewById(R.id.category_album_list_item_desc)).setText(desc);
					// Captured as text now, so the click sends this row's album even after the row
					// view is recycled for another position.
					final String albumJSONString = data.getJSONArray("result").getJSONObject(position).toString();
					l.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("album", albumJSONString);
							Intent it = new Intent();
							it.putExtras(bundle);
							it.setClass(getActivity(),PlayAlbumActivity.class);
							startActivity(it);
							
						}
					});
					return l;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try{
					return convertView;
				}catch(Exception e){
					
				}
				return null;
			}
			@Override
			public long getItemId(int id) {
				return -1;
			}
			@Override
			public Object getItem(int id) {
				return null;
			}
			@Override
			public int getCount() {
				int c = 0;
				try{
					// Reports zero rows until the reply sets data.
					if (data!=null) c = data.getJSONArray("result").length();
				}catch(Exception e){
					e.printStackTrace();
				}
				return c;
			}
		};
		listView.setAdapter(listViewAdapter);

		((DiscoveryActivity) getActivity()).loading.showAtLocation(listView, Gravity.CENTER,0,0);
		// A cached reply up to one hour old (1000*60*60 = 3,600,000 ms) may be reused. The tag id
		// selects which subcategory's albums come back.
		app.getAQuery().ajax("http://api.songcatalog.example/products.php?op=tagalbs&user_id="+app.config.getUserid()+"&tag_id="+tagID,
				JSONObject.class, 1000*60*60, new AjaxCallback<JSONObject>(){
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						Log.d("ks2","get album list url:"+url);
						// Dismissed before the null check, so the popup also closes when the
						// request fails.
						activity.loading.dismiss();
						if (json==null)
							app.sendToast(app.getResources().getString(R.string.badnetworkprompt));
						else {
							data = json;
							listViewAdapter.notifyDataSetChanged();
						}
					}
				});
		layout.addView(listView);
		return layout;
	}
	// Once the activity has its views: a fragment restored with the activity is attached before
	// the activity sets its content.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides the activity's search layout, found under the content view, while this page is
		// attached.
		getActivity().getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.searchActivityLayout).setVisibility(View.GONE);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Shows the search layout again when this page leaves, for example after Back pops it.
		getActivity().getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.searchActivityLayout).setVisibility(View.VISIBLE);
	}
}
