package dialog;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class VolumePopupWindow extends PopupWindow {

    public VolumePopupWindow(Context context) {
        super(context);
    }

    /**
     * vertical 1 shows the popup above the anchor, else below it; horizontal 0 centres it on
     * the anchor, 1 aligns their left edges, -1 their right edges.
     */
    public void showOnAnchor(View anchor, int vertical, int horizontal) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - content.getMeasuredWidth()) * (1 - horizontal) / 2;
        int y = vertical == 1 ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        showAsDropDown(anchor, x, y);
    }
}
