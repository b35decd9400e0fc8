/*
 * Uses the parent's createVideoView for the same video view and controller, but attaches a
 * VideoMashupClickListener instead of a VideoClickListener.
 */
package com.veltaren.android.lecture;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import unnamed.VideoMashupClickListener;

public class VideoMashupLectureFragment extends VideoLectureFragment {

    @Override
    protected View createContent(Uri url) {
        VideoView videoView = createVideoView(url);
        videoView.setOnClickListener(new VideoMashupClickListener(this));
        return videoView;
    }
}
