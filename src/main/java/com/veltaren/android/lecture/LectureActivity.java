/*
 * Picks a lecture fragment from the link's type parameter, passes the title and url parameters to
 * it as arguments, and sets it as the whole content view.
 */
package com.veltaren.android.lecture;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows the lecture that its link names: veltaren://lecture?type=article|pdf|video|mashup&title=...&url=...
 */
public class LectureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the fragment manager restores the fragment already shown, so nothing
        // is built again.
        if (savedInstanceState != null) {
            return;
        }
        Uri link = getIntent().getData();
        LectureFragment fragment;
        // String.valueOf turns a missing type into "null", which, like any unknown value, falls
        // through to the video fragment.
        switch (String.valueOf(link.getQueryParameter("type"))) {
            case "article":
                fragment = new ArticleLectureFragment();
                break;
            case "pdf":
                fragment = new PDFLectureFragment();
                break;
            case "mashup":
                fragment = new VideoMashupLectureFragment();
                break;
            default:
                fragment = new VideoLectureFragment();
        }
        Bundle arguments = new Bundle();
        arguments.putString("title", link.getQueryParameter("title"));
        arguments.putString("url", link.getQueryParameter("url"));
        fragment.setArguments(arguments);
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
