/* Stand-in for the RelativePopupWindow library (not served here): a PopupWindow shown above/below/beside an anchor. */
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public static final class VerticalPosition {
        public static final int CENTER = 0;
        public static final int ABOVE = 1;
        public static final int BELOW = 2;

        private VerticalPosition() {
        }
    }

    public static final class HorizontalPosition {
        public static final int CENTER = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;

        private HorizontalPosition() {
        }
    }

    public RelativePopupWindow(Context context) {
        super(context);
    }

    /** Shows the popup at the given vertical and horizontal position relative to the anchor. */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(measureSpec(getWidth()), measureSpec(getHeight()));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        // showAsDropDown offsets are measured from the anchor's bottom-left corner.
        int x;
        // Any other value, including the library's alignment positions, falls to the centring
        // default in this stub.
        switch (horizPos) {
            case HorizontalPosition.LEFT:
                x = -width;
                break;
            case HorizontalPosition.RIGHT:
                x = anchor.getWidth();
                break;
            default:
                x = (anchor.getWidth() - width) / 2;
                break;
        }
        int y;
        switch (vertPos) {
            case VerticalPosition.ABOVE:
                y = -(anchor.getHeight() + height);
                break;
            case VerticalPosition.BELOW:
                y = 0;
                break;
            default:
                y = -(anchor.getHeight() + height) / 2;
                break;
        }
        showAsDropDown(anchor, x, y);
    }

    private static int measureSpec(int size) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
