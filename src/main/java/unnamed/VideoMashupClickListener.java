/*
 * Click handler for a video mashup lecture. It restores the landscape lecture title when landscape
 * is the saved orientation and the action bar background is gone, and it reveals the controller if
 * there is one.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.View;

import com.veltaren.android.lecture.VideoMashupLectureFragment;

public class VideoMashupClickListener implements View.OnClickListener {
    final VideoMashupLectureFragment fragment;

    public VideoMashupClickListener(VideoMashupLectureFragment videoMashupLectureFragment) {
        fragment = videoMashupLectureFragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getUserSharedPreferences().getInt("com.veltaren.android.sa.beginnersguitar.user.lecture_orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_LANDSCAPE && fragment.mLectureActionBarBg.getVisibility() == View.GONE) {
            fragment.showLandscapeLectureTitle();
        }
        // Skipped while the controller is null.
        if (fragment.controller != null) {
            fragment.controller.show();
        }
    }
}
