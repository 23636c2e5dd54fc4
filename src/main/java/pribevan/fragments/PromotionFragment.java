/*
 * Shows a list of promoted apps loaded from a server. onCreateView starts the request, then
 * inflates the list and attaches an adapter that reads the shared promotionList field. The list
 * has no rows until the callback stores the array and notifies the adapter. Each row's download
 * button passes that entry's url to the host PreferenceActivity, which prompts first when the
 * device is not on wifi.
 */
package pribevan.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.activities.PreferenceActivity;

public class PromotionFragment extends Fragment {
	/**
	 * Server response array, which stays null until the callback replaces it; every adapter method
	 * reads it.
	 */
	JSONArray promotionList;
	ListView listView;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final KidSongApp app = (KidSongApp) getActivity().getApplication();
		// A null response leaves the previous list and row count unchanged; otherwise the whole
		// array is replaced and the rows refresh.
		AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray json, AjaxStatus status) {
				if (json != null) {
					promotionList = json;
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			}
		};
		cb.header("mkt_chn", KidSongApp.getInstance().getChannel());
		app.getAQuery().ajax("http://api.example/software.php?op=exchangeapk&app_id=telvolia.kids_song",
				JSONArray.class, cb);
		
		listView = (ListView)inflater.inflate(R.layout.fragment_promotion, null);
		
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// Returns zero rows before any data arrives, so getView is never called against a
				// null list.
				return promotionList == null ? 0 : promotionList.length();
			}

			@Override
			public Object getItem(int position) {
				JSONObject jsonObject = null;
				try {
					jsonObject = promotionList.getJSONObject(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonObject;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Rows are recycled through convertView, so every field and listener is rewritten
				// on each call to avoid showing an older entry.
				View itemView = convertView;
				if(itemView == null) {
					itemView = inflater.inflate(R.layout.promotion_item, null);
				}
					
				// A missing key throws and skips the remaining fields of that row, which are then
				// left as they were.
				try {
					ImageView icon = (ImageView)itemView.findViewById(R.id.promotion_app_icon);
					app.getAQuery().loadImageToView(icon, promotionList.getJSONObject(position).getString("icon"));
					TextView name = (TextView)itemView.findViewById(R.id.promotion_app_name);
					name.setText(promotionList.getJSONObject(position).getString("name"));
					name.getPaint().setFakeBoldText(true);
					
					TextView desc = (TextView)itemView.findViewById(R.id.promotion_app_desc);
					desc.setText(promotionList.getJSONObject(position).getString("desc"));
					
					ImageButton download = (ImageButton)itemView.findViewById(R.id.promotion_app_download);
					download.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// This check ignores the wifi-only setting: any non-wifi
								// connection triggers the prompt.
								if(!app.isWifi()) {
									((PreferenceActivity)getActivity()).promptThenDownloadWhenNotWifi(promotionList.getJSONObject(position).getString("url"));
								} else {
									((PreferenceActivity)getActivity()).downloadBySystemDownloadManager(promotionList.getJSONObject(position).getString("url"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return itemView;
			}
		});
		return listView;
	}
}
