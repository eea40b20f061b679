// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer; its renderer, pdfium, is
// native code that cannot load here): a plain view that draws nothing. load() reads the stream and
// counts the document's pages, then calls onLoad with the count on the main thread, or onError for a
// stream that is not a PDF.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** The pages of the document last loaded, 0 before one is. */
    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public void load() {
            Runnable result;
            try (InputStream in = stream) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                String document = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
                if (!document.startsWith("%PDF-")) throw new IOException("File not in PDF format or corrupted");
                int pages = 0;
                for (Matcher m = PAGE.matcher(document); m.find(); ) pages++;
                int count = pages;
                result = () -> {
                    pageCount = count;
                    if (onLoad != null) onLoad.loadComplete(count);
                };
            } catch (IOException e) {
                result = () -> {
                    if (onError != null) onError.onError(e);
                };
            }
            new Handler(Looper.getMainLooper()).post(result);
        }
    }
}
