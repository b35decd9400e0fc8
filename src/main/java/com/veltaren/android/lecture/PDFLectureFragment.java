/*
 * PDF lecture content: a WebView that loads the link's URL and sends its clicks to a
 * PdfClickListener holding this fragment.
 */
package com.veltaren.android.lecture;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import unnamed.PdfClickListener;

public class PDFLectureFragment extends LectureFragment {

    @Override
    protected View createContent(Uri url) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(url.toString());
        webView.setOnClickListener(new PdfClickListener(this));
        return webView;
    }
}
