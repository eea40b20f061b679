// Stand-in for AHBottomNavigation (not served without the old support library): a working bottom
// bar. It shows one tab per item (icon, title, badge), colours the selected tab with the accent
// colour and the others with the inactive colour, and calls the tab-selected listener when a tab
// is chosen (by a tap or by setCurrentItem once the listener is set).
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends FrameLayout {
    public enum TitleState {
        SHOW_WHEN_ACTIVE, ALWAYS_SHOW, ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final LinearLayout bar;
    private OnTabSelectedListener tabSelectedListener;
    /**
     * Starting at -1 means no tab is selected, and getCurrentItem returns -1, until setCurrentItem
     * or a tap. The library starts on the first tab, index 0.
     */
    private int currentItem = -1;
    private int accentColor = 0xFF018CE7;
    private int inactiveColor = 0xFF757575;
    private int notificationBackgroundColor = 0xFFD32F2F;
    private boolean translucentNavigationEnabled;
    private boolean behaviorTranslationEnabled = true;
    private boolean forceTint;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private Typeface titleTypeface;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addItems(List<AHBottomNavigationItem> newItems) {
        items.addAll(newItems);
        while (notifications.size() < items.size()) notifications.add("");
        render();
    }

    public void removeAllItems() {
        items.clear();
        notifications.clear();
        render();
    }

    public int getItemsCount() {
        return items.size();
    }

    public boolean isTranslucentNavigationEnabled() {
        return translucentNavigationEnabled;
    }

    public void setTranslucentNavigationEnabled(boolean enabled) {
        translucentNavigationEnabled = enabled;
    }

    public boolean isBehaviorTranslationEnabled() {
        return behaviorTranslationEnabled;
    }

    /**
     * The flag is only stored: no scrolling hides or shows this bar, unlike the library inside a
     * CoordinatorLayout.
     */
    public void setBehaviorTranslationEnabled(boolean enabled) {
        behaviorTranslationEnabled = enabled;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects a tab and tells the listener; a position outside the tabs selects none. */
    public void setCurrentItem(int position) {
        select(position);
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int color) {
        accentColor = color;
        render();
    }

    public int getInactiveColor() {
        return inactiveColor;
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        render();
    }

    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        render();
    }

    public void setTitleState(TitleState state) {
        titleState = state;
        render();
    }

    public void setTitleTypeface(Typeface typeface) {
        titleTypeface = typeface;
        render();
    }

    public void setDefaultBackgroundResource(int resource) {
        bar.setBackgroundResource(resource);
    }

    public void setNotificationBackgroundColor(int color) {
        notificationBackgroundColor = color;
        render();
    }

    /** Sets a tab's badge text; an empty or null text hides the badge. */
    public void setNotification(String title, int position) {
        if (position < 0 || position >= items.size()) return;
        notifications.set(position, title == null ? "" : title);
        render();
    }

    public String getNotification(int position) {
        return notifications.get(position);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    private void select(int position) {
        boolean wasSelected = position == currentItem;
        // An out-of-range position clears the selection here, so currentItem becomes -1. The
        // library instead ignores a position past the last item and keeps the current tab.
        currentItem = position >= 0 && position < items.size() ? position : -1;
        render();
        if (tabSelectedListener != null && currentItem != -1) {
            // The listener runs after the tab is already selected, and its boolean result is
            // ignored. In the library it runs first, and false keeps the previous tab.
            tabSelectedListener.onTabSelected(currentItem, wasSelected);
        }
    }

    private void render() {
        bar.removeAllViews();
        Context context = getContext();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            AHBottomNavigationItem item = items.get(i);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;

            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, dp(6), 0, dp(6));
            tab.setContentDescription(item.getTitle());
            tab.setOnClickListener(v -> select(position));

            FrameLayout iconFrame = new FrameLayout(context);
            ImageView icon = new ImageView(context);
            if (item.getDrawable() != null) {
                icon.setImageDrawable(item.getDrawable().mutate());
                if (forceTint || selected) icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            iconFrame.addView(icon, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));

            String badge = notifications.get(i);
            if (badge != null && !badge.isEmpty()) {
                TextView badgeView = new TextView(context);
                badgeView.setText(badge);
                badgeView.setTextColor(0xFFFFFFFF);
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                badgeView.setGravity(Gravity.CENTER);
                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.OVAL);
                background.setColor(notificationBackgroundColor);
                badgeView.setBackground(background);
                badgeView.setMinWidth(dp(16));
                iconFrame.addView(badgeView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END));
            }
            tab.addView(iconFrame, new LinearLayout.LayoutParams(dp(40), dp(28)));

            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextColor(color);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            if (titleTypeface != null) title.setTypeface(titleTypeface);
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected);
            title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            tab.addView(title, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
