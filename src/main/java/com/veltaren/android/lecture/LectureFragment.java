/*
 * Subclasses supply only the content view, through createContent, which is called during
 * onCreateView after the title is set. The base class inflates fragment_lecture, fills
 * lecture_title from the title argument, and adds the content to lecture_content.
 * showLandscapeLectureTitle is the method that makes the hidden title visible again.
 */
package com.veltaren.android.lecture;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltaren.android.R;

/**
 * A lecture's content under a bar with its title. The screen's orientation is saved when the view
 * opens; in landscape the bar starts gone and a tap on the content shows it again.
 */
public abstract class LectureFragment extends Fragment {

    /**
     * The title TextView itself, kept so that showLandscapeLectureTitle can change its visibility
     * later.
     */
    public View mLectureActionBarBg;

    public SharedPreferences getUserSharedPreferences() {
        return getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lecture, container, false);
        TextView title = view.findViewById(R.id.lecture_title);
        title.setText(getArguments().getString("title"));
        mLectureActionBarBg = title;
        ((ViewGroup) view.findViewById(R.id.lecture_content)).addView(createContent(Uri.parse(getArguments().getString("url"))));
        int orientation = getResources().getConfiguration().orientation;
        // The orientation is written on every view creation, so after a rotation the stored value
        // is the new one; commit writes it before the method goes on.
        getUserSharedPreferences().edit().putInt("com.veltaren.android.sa.beginnersguitar.user.lecture_orientation", orientation).commit();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLectureActionBarBg.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The lecture's content view, with this fragment's tap listener attached.
     */
    protected abstract View createContent(Uri url);

    public void showLandscapeLectureTitle() {
        mLectureActionBarBg.setVisibility(View.VISIBLE);
    }
}
