/*
 * Turns a list of Scene records into list rows, inflating one of three row layouts per scene
 * according to its type code from SceneTypeEnum. The list passed to the constructor is kept by
 * reference and read on every getCount, getItem and getView call. System rows take their icon,
 * title and clock text from PageConfig tables keyed by the scene's icon value, while before-sleep
 * rows use the scene's own name as the title.
 */
package pribevan.view.sidebar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import telvolia.kids_song.R;

import pribevan.KidSongApp;
import pribevan.config.PageConfig;
import pribevan.database.Scene;

public class SceneListAdapter extends BaseAdapter {

    /**
     * Must not be null, since getCount reads its size directly.
     */
    private List<Scene> mDataList;

    public SceneListAdapter(List<Scene> mList) {
        mDataList = mList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call instead of reusing convertView. Any exception from
        // the lookups or casts is caught and printed, and convertView is returned as it then
        // stands.
        try {
            Scene mScene = mDataList.get(position);
            int mType = mScene.getType();
            String mTypeS = String.valueOf(mType);
            // Type codes other than SYSTEM, BEFORESLEEP and ADDSCENE match no branch, so the
            // convertView passed in comes back unchanged, possibly null.
            if (mScene.getType().intValue() == SceneTypeEnum.SYSTEM) {
                convertView = LayoutInflater.from(KidSongApp.getInstance()).inflate(R.layout.scenelist_item_system, null);
                TextView mTypeView = (TextView) convertView.findViewById(R.id.scenetype);
                mTypeView.setText(mTypeS);
                TextView mSceneIDView = (TextView) convertView.findViewById(R.id.sceneid);
                mSceneIDView.setText(String.valueOf(mScene.getId()));
                TextView mIconView = (TextView) convertView.findViewById(R.id.iconindex);
                mIconView.setText(String.valueOf(mScene.getIcon()));
                ImageView mTypeIcon = (ImageView) convertView.findViewById(R.id.typeicon);
                // The icon value indexes SCENELISTICONINDEX to get a drawable resource id, and the
                // same value selects the title and clock strings below.
                int res = PageConfig.SCENELISTICONINDEX.get(mScene.getIcon());
                mTypeIcon.setImageResource(res);
                TextView mTitle = (TextView) convertView.findViewById(R.id.title);
                mTitle.setText(PageConfig.SCENELISTTITLEINDEX.get(mScene.getIcon()));
                TextView mClock = (TextView) convertView.findViewById(R.id.clock);
                mClock.setText(PageConfig.SCENELISTCLOCKINDEX.get(mScene.getIcon()));
            }
            else if (mScene.getType().intValue() == SceneTypeEnum.BEFORESLEEP) {//睡前歌谣等其他
                convertView = LayoutInflater.from(KidSongApp.getInstance()).inflate(R.layout.scenelist_item_hierarchy, null);
                TextView mTypeView = (TextView) convertView.findViewById(R.id.scenetype);
                mTypeView.setText(mTypeS);
                TextView mSceneIDView = (TextView) convertView.findViewById(R.id.sceneid);
                mSceneIDView.setText(String.valueOf(mScene.getId()));
                TextView mIconView = (TextView) convertView.findViewById(R.id.iconindex);
                mIconView.setText(String.valueOf(mScene.getIcon()));
                ImageView mTypeIcon = (ImageView) convertView.findViewById(R.id.typeicon);
                int res = PageConfig.SCENELISTICONINDEX.get(mScene.getIcon());
                mTypeIcon.setImageResource(res);
                TextView mTitle = (TextView) convertView.findViewById(R.id.title);
                mTitle.setText(mScene.getName());
            } else if (mScene.getType().intValue() == SceneTypeEnum.ADDSCENE) {//新增场景
                // Add-scene rows carry only the type and id, with no icon or title lookup.
                convertView = LayoutInflater.from(KidSongApp.getInstance()).inflate(R.layout.scenelist_item_addscene, null);
                TextView mTypeView = (TextView) convertView.findViewById(R.id.scenetype);
                mTypeView.setText(mTypeS);
                TextView mSceneIDView = (TextView) convertView.findViewById(R.id.sceneid);
                mSceneIDView.setText(String.valueOf(mScene.getId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
