// Stand-in for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex): the support BottomNavigationView with
// setters for label animation, shifting, text size, icon sizes and icon top margins, and the selected item by index.
// The item views rewrite their icon margin and label scale on every selection, so the settings are kept here and
// put back on the item views before each measure pass.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.R;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BottomNavigationViewEx extends BottomNavigationView {
    private static final int UNSET = -1;
    private boolean animationEnabled = true;
    private float textSizeSp = UNSET;
    private int iconWidth = UNSET;
    private int iconHeight = UNSET;
    private int iconsMarginTop = UNSET;
    private final SparseIntArray iconWidthAt = new SparseIntArray();
    private final SparseIntArray iconHeightAt = new SparseIntArray();
    private final SparseIntArray iconMarginTopAt = new SparseIntArray();

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** false: the selected label keeps the size of the others (no scaling when an item is selected). */
    public void enableAnimation(boolean enable) {
        animationEnabled = enable;
        applyItemSettings();
    }

    /** true: only the selected item shows its label; false: every item does. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /** true: the selected item widens and the others move aside. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Label text size in sp, selected and not. */
    public void setTextSize(float sp) {
        textSizeSp = sp;
        applyItemSettings();
    }

    /** Icon size of every item, in dp. */
    public void setIconSize(float width, float height) {
        iconWidth = dp2px(getContext(), width);
        iconHeight = dp2px(getContext(), height);
        applyItemSettings();
    }

    /** Icon size of the item at index, in dp. */
    public void setIconSizeAt(int index, float width, float height) {
        iconWidthAt.put(index, dp2px(getContext(), width));
        iconHeightAt.put(index, dp2px(getContext(), height));
        applyItemSettings();
    }

    /** Top margin of every item's icon, in px. */
    public void setIconsMarginTop(int marginTop) {
        iconsMarginTop = marginTop;
        applyItemSettings();
    }

    /** Top margin of the icon of the item at index, in px. */
    public void setIconMarginTop(int index, int marginTop) {
        iconMarginTopAt.put(index, marginTop);
        applyItemSettings();
    }

    /** @return the menu index of the selected item, or -1 */
    public int getCurrentItem() {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == getSelectedItemId()) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the item at index; the OnNavigationItemSelectedListener is called. */
    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyItemSettings();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private BottomNavigationMenuView getMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) getChildAt(i);
            }
        }
        return null;
    }

    /** Puts the settings on the item views; layout params change only when they differ (no layout loop). */
    private void applyItemSettings() {
        BottomNavigationMenuView menuView = getMenuView();
        if (menuView == null) {
            return;
        }
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            if (!(child instanceof BottomNavigationItemView)) {
                continue;
            }
            View icon = child.findViewById(R.id.icon);
            TextView smallLabel = child.findViewById(R.id.smallLabel);
            TextView largeLabel = child.findViewById(R.id.largeLabel);
            if (icon != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                int width = iconWidthAt.get(i, iconWidth);
                int height = iconHeightAt.get(i, iconHeight);
                int marginTop = iconMarginTopAt.get(i, iconsMarginTop);
                boolean changed = false;
                if (width != UNSET && params.width != width) {
                    params.width = width;
                    changed = true;
                }
                if (height != UNSET && params.height != height) {
                    params.height = height;
                    changed = true;
                }
                if (marginTop != UNSET && params.topMargin != marginTop) {
                    params.topMargin = marginTop;
                    changed = true;
                }
                if (changed) {
                    icon.setLayoutParams(params);
                }
            }
            for (TextView label : new TextView[]{smallLabel, largeLabel}) {
                if (label == null) {
                    continue;
                }
                if (textSizeSp != UNSET) {
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                            getResources().getDisplayMetrics());
                    if (label.getTextSize() != px) {
                        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
                    }
                }
                if (!animationEnabled) {
                    label.setScaleX(1f);
                    label.setScaleY(1f);
                }
            }
            if (!animationEnabled && smallLabel != null && largeLabel != null
                    && largeLabel.getTextSize() != smallLabel.getTextSize()) {
                largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallLabel.getTextSize());
            }
        }
    }
}
