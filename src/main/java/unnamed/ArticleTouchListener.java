/*
 * Touch handler for an article lecture that brings back the landscape lecture title once a finger
 * lifts, if needed, and never consumes the touch.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.veltaren.android.lecture.ArticleLectureFragment;

public class ArticleTouchListener implements View.OnTouchListener {
    final ArticleLectureFragment fragment;

    public ArticleTouchListener(ArticleLectureFragment articleLectureFragment) {
        fragment = articleLectureFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_UP counts, so each tap triggers once; a missing orientation setting defaults
        // to portrait, and the title is shown only while the action bar background is gone.
        if (event.getAction() == MotionEvent.ACTION_UP && fragment.getUserSharedPreferences().getInt("com.veltaren.android.sa.beginnersguitar.user.lecture_orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_LANDSCAPE && fragment.mLectureActionBarBg.getVisibility() == View.GONE) {
            fragment.showLandscapeLectureTitle();
        }
        return false;
    }
}
