/*
 * Click handler for a PDF lecture that shows the landscape lecture title when the saved lecture
 * orientation is landscape and the action bar background is hidden.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.View;

import com.veltaren.android.lecture.PDFLectureFragment;

public class PdfClickListener implements View.OnClickListener {
    final PDFLectureFragment fragment;

    public PdfClickListener(PDFLectureFragment pdfLectureFragment) {
        fragment = pdfLectureFragment;
    }

    @Override
    public void onClick(View view) {
        // With no saved orientation the default is portrait, so nothing is shown.
        if (fragment.getUserSharedPreferences().getInt("com.veltaren.android.sa.beginnersguitar.user.lecture_orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_LANDSCAPE && fragment.mLectureActionBarBg.getVisibility() == View.GONE) {
            fragment.showLandscapeLectureTitle();
        }
    }
}
