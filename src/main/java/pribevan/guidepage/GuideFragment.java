/*
 * Builds each guide page's view from four ImageViews in fragment_guide. setLayer fills them from
 * the arguments bundle that newInstance writes under the keys top, middle, bottom and button.
 */
package pribevan.guidepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import telvolia.kids_song.R;

import pribevan.activities.MainActivity;

/**
 * 引导页中的一页: 上、中、下三层图片和一个按钮，资源ID为0的层不显示。
 * 按钮离开引导，进入主界面。
 */
public class GuideFragment extends Fragment {

    /**
     * The ids go into the arguments Bundle rather than fields, so they survive the system
     * recreating the fragment.
     */
    public static GuideFragment newInstance(int top, int middle, int bottom, int button) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("top", top);
        args.putInt("middle", middle);
        args.putInt("bottom", bottom);
        args.putInt("button", button);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        setLayer((ImageView) view.findViewById(R.id.guide_top), "top");
        setLayer((ImageView) view.findViewById(R.id.guide_middle), "middle");
        setLayer((ImageView) view.findViewById(R.id.guide_bottom), "bottom");
        ImageView button = (ImageView) view.findViewById(R.id.guide_button);
        setLayer(button, "button");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MainActivity.class));
                // Finishing the host activity takes the guide out of the back stack, so Back from
                // MainActivity does not return here.
                getActivity().finish();
            }
        });
        return view;
    }

    private void setLayer(ImageView view, String key) {
        // getArguments is null unless the fragment came from newInstance, and a missing key reads
        // as 0, which hides the layer.
        int res = getArguments().getInt(key);
        if (res == 0)
            view.setVisibility(View.GONE);
        else
            view.setImageResource(res);
    }
}
