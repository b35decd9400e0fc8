/*
 * Checks the lecture title bar for each lecture type. A lecture link opens LectureActivity, which
 * shows a LectureFragment in android.R.id.content. A tap on the lecture's first content view
 * should show the hidden bar in landscape but leave it unchanged in portrait.
 */
package com.veltaren.android.lecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veltaren.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LectureTest {
    private static final String[] TYPES = {"article", "pdf", "video", "mashup"};

    private static LectureFragment open(String type) {
        Uri link = Uri.parse("veltaren://lecture?type=" + type + "&title=Intro&url=file:///intro");
        LectureActivity activity = Robolectric.buildActivity(LectureActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The fragment is taken from the activity's content frame through the platform fragment
        // manager.
        return (LectureFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void tap(LectureFragment fragment) {
        // The first child of lecture_content is the view that receives the tap.
        View content = ((ViewGroup) fragment.getView().findViewById(R.id.lecture_content)).getChildAt(0);
        if (fragment instanceof ArticleLectureFragment) {
            // The article's content is tapped with a raw touch-up event instead of a click; the
            // other types use performClick.
            content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        } else {
            content.performClick();
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void tapInLandscapeShowsTheHiddenTitle() {
        for (String type : TYPES) {
            LectureFragment fragment = open(type);
            assertEquals(type, View.GONE, fragment.mLectureActionBarBg.getVisibility());
            tap(fragment);
            assertEquals(type, View.VISIBLE, fragment.mLectureActionBarBg.getVisibility());
            if (fragment instanceof VideoLectureFragment) {
                // For video, the tap is also expected to show the playback controller.
                assertTrue(type, ((VideoLectureFragment) fragment).controller.isShowing());
            }
        }
    }

    @Test
    public void tapInPortraitLeavesTheBar() {
        for (String type : TYPES) {
            LectureFragment fragment = open(type);
            // The bar is hidden first, so the check can tell a tap that shows it from one that
            // leaves it alone.
            fragment.mLectureActionBarBg.setVisibility(View.GONE);
            tap(fragment);
            assertEquals(type, View.GONE, fragment.mLectureActionBarBg.getVisibility());
        }
    }
}
