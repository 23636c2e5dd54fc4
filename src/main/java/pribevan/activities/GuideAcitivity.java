/*
 * Shows a vertical guide pager. Each row of PageConfig.GUIDE_IMG_LIST becomes a map whose first
 * four ints are keyed top, middle, bottom and button, and GuideAdapter receives the list of these
 * maps. The back key is ignored on this screen.
 */
package pribevan.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import telvolia.kids_song.R;

import pribevan.config.PageConfig;
import pribevan.guidepage.GuideAdapter;

/**
 * 引导界面
 * 
 *
 */
public class GuideAcitivity extends FragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initGuidePage();

	}
	/**
	 * The empty body swallows back presses, so the guide cannot be left this way.
	 */
	@Override
	public void onBackPressed() {}
	
	/** 
	* 初始化引导界面
	*/
	private void initGuidePage(){
		VerticalViewPager guideViewPager = (VerticalViewPager)findViewById(R.id.guidpager);
		ArrayList<HashMap<String,Integer>> guidePagerList = new ArrayList<HashMap<String,Integer>>();
		// Each row must hold at least four entries, or indexing array[3] throws.
		for (int i = 0;i < PageConfig.GUIDE_IMG_LIST.length;i++) {
			int [] array = PageConfig.GUIDE_IMG_LIST[i];
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			map.put("top", array[0]);
			map.put("middle", array[1]);
			map.put("bottom", array[2]);
			map.put("button", array[3]);
			guidePagerList.add(map);
		}
		GuideAdapter guideAdapter = new GuideAdapter(getSupportFragmentManager(), guidePagerList);
		guideViewPager.setAdapter(guideAdapter);
		guideAdapter.notifyDataSetChanged();
	}

}
