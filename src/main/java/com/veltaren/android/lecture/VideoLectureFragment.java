/*
 * Video lecture content: createVideoView builds a VideoView set to the URL, with a MediaController
 * attached in both directions. createContent adds a VideoClickListener that holds this fragment.
 */
package com.veltaren.android.lecture;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import unnamed.VideoClickListener;

public class VideoLectureFragment extends LectureFragment {

    /**
     * Replaced each time createVideoView runs; reachable by any code that holds the fragment.
     */
    public MediaController controller;

    @Override
    protected View createContent(Uri url) {
        VideoView videoView = createVideoView(url);
        videoView.setOnClickListener(new VideoClickListener(this));
        return videoView;
    }

    protected VideoView createVideoView(Uri url) {
        VideoView videoView = new VideoView(getActivity());
        controller = new MediaController(getActivity());
        controller.setMediaPlayer(videoView);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(url);
        return videoView;
    }
}
