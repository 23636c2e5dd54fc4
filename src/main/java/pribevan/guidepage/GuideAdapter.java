/*
 * Feeds a ViewPager of guide pages: each list entry is a map of four resource ids, and getItem
 * turns the entry at the requested position into a GuideFragment.
 */
package pribevan.guidepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideAdapter extends FragmentStatePagerAdapter {
    public ArrayList<HashMap<String,Integer>> mList;

    public GuideAdapter(FragmentManager fm,ArrayList<HashMap<String,Integer>> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Each map must hold the keys top, middle, bottom and button, because a missing key makes
        // the int unboxing below throw.
        HashMap<String,Integer> guide = mList.get(position);
        int top = guide.get("top");
        int middle = guide.get("middle");
        int bottom = guide.get("bottom");
        int button = guide.get("button");
        return GuideFragment.newInstance(top,middle,bottom,button);
    }

    @Override
    public int getCount() {
        return mList.size();
    }


}
