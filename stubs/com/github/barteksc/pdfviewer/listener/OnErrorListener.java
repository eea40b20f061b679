// Stand-in for android-pdf-viewer's error listener (com.github.barteksc.pdfviewer; see PDFView).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
