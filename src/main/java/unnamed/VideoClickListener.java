/*
 * Click handler for a video lecture that shows the landscape lecture title when landscape is the
 * saved orientation and the action bar background is hidden. It then shows the playback controller
 * if one exists.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.View;

import com.veltaren.android.lecture.VideoLectureFragment;

public class VideoClickListener implements View.OnClickListener {
    final VideoLectureFragment fragment;

    public VideoClickListener(VideoLectureFragment videoLectureFragment) {
        fragment = videoLectureFragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getUserSharedPreferences().getInt("com.veltaren.android.sa.beginnersguitar.user.lecture_orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_LANDSCAPE && fragment.mLectureActionBarBg.getVisibility() == View.GONE) {
            fragment.showLandscapeLectureTitle();
        }
        // The controller may still be null here, so this check avoids a null dereference.
        if (fragment.controller != null) {
            fragment.controller.show();
        }
    }
}
