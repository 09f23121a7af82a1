package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class columnQty {
    private final int width;
    private final int height;
    private final DisplayMetrics displayMetrics;
    private int remaining;

    /**
     * A measure spec of 0 means unspecified, so the template is measured at its own preferred
     * size.
     */
    columnQty(Context context, int template) {
        View view = View.inflate(context, template, null);
        view.measure(0, 0);

        this.width = view.getMeasuredWidth();
        this.height = view.getMeasuredHeight();
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    //----------------------------------------------------------------------------------------------
    int calculateNoOfColumns() {
        // Example: 1080 px wide and 200 px items give 5 columns with 80 px left, which is 8 px per
        // side, under 15. So it drops to 4 columns with 280 px left. There is always at least one
        // column, even when an item is wider than the screen.
        int columnCal = Math.max(1, displayMetrics.widthPixels / width);
        remaining = displayMetrics.widthPixels - width * columnCal;

        if (columnCal > 1 && remaining / (columnCal * 2) < 15) {
            columnCal = columnCal - 1;
            remaining = displayMetrics.widthPixels - width * columnCal;
        }
        return columnCal;
    }

    //----------------------------------------------------------------------------------------------
    public int calculateSpacing() {
        // remaining is set by calculateNoOfColumns, so that call must come first. In the example
        // this returns 280 / 8 = 35.
        int columnCal = calculateNoOfColumns();
        return remaining / (columnCal * 2);

    }

}
