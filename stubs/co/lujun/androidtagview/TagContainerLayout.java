// Stand-in for the androidtagview library (co.lujun, not served). A working container that holds a
// list of text tags, lays them out in wrapping rows, cuts each to the maximum length, and calls its
// OnTagClickListener on click, long click and cross click.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {

    private final List<String> tags = new ArrayList<>();
    private Typeface tagTypeface;
    private int tagMaxLength = 23;
    private TagView.OnTagClickListener onTagClickListener;
    private final int spacing;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    /**
     * The XML attributes are passed only to the view parent, so settings the library reads from
     * layout XML, such as its tag theme, spacing and maximum tag length, have no effect here. Tags
     * are always 6 dp apart, and the maximum length changes only through setTagMaxLength.
     */
    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(6 * context.getResources().getDisplayMetrics().density);
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    /** Replaces all tags with the given list. */
    public void setTags(List<String> newTags) {
        tags.clear();
        if (newTags != null) {
            tags.addAll(newTags);
        }
        rebuild();
    }

    public Typeface getTagTypeface() {
        return tagTypeface;
    }

    public void setTagTypeface(Typeface typeface) {
        tagTypeface = typeface;
        rebuild();
    }

    /** Longest tag text shown; longer texts are cut, as in the library. */
    public void setTagMaxLength(int maxLength) {
        tagMaxLength = maxLength;
        rebuild();
    }

    public void removeTag(int position) {
        if (position >= 0 && position < tags.size()) {
            tags.remove(position);
            rebuild();
        }
    }

    public void removeAllTags() {
        tags.clear();
        rebuild();
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            String text = tags.get(i);
            if (text == null) {
                text = "";
            }
            if (tagMaxLength > 0 && text.length() > tagMaxLength) {
                text = text.substring(0, tagMaxLength) + "...";
            }
            TagView tagView = new TagView(getContext(), text);
            if (tagTypeface != null) {
                tagView.setTagTypeface(tagTypeface);
            }
            tagView.bind(i, onTagClickListener == null ? null : new PositionListener(onTagClickListener, tags.get(i)));
            addView(tagView);
        }
        requestLayout();
    }

    /** Hands the listener the full tag text rather than the cut one shown. */
    private static final class PositionListener implements TagView.OnTagClickListener {
        private final TagView.OnTagClickListener delegate;
        private final String fullText;

        PositionListener(TagView.OnTagClickListener delegate, String fullText) {
            this.delegate = delegate;
            this.fullText = fullText;
        }

        @Override
        public void onTagClick(int position, String text) {
            delegate.onTagClick(position, fullText);
        }

        @Override
        public void onTagLongClick(int position, String text) {
            delegate.onTagLongClick(position, fullText);
        }

        @Override
        public void onTagCrossClick(int position) {
            delegate.onTagCrossClick(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
