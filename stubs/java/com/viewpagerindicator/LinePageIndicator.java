/*
 * Stand-in for ViewPagerIndicator's LinePageIndicator (not served): draws one line a page of the
 * pager it follows, the current page's line in the selected colour.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class LinePageIndicator extends View {

    private ViewPager viewPager;
    private int drawnPage = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        // Follows the page before each frame, leaving the pager's one page-change listener to the app.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (viewPager.getCurrentItem() != drawnPage) {
                    invalidate();
                }
                return true;
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        drawnPage = viewPager.getCurrentItem();
        // Sizes and colours are fixed; the library takes them from XML attributes and its style.
        float lineWidth = 20 * getResources().getDisplayMetrics().density;
        float gap = lineWidth / 4;
        float left = (getWidth() - count * lineWidth - (count - 1) * gap) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == drawnPage ? Color.WHITE : Color.GRAY);
            float x = left + i * (lineWidth + gap);
            canvas.drawLine(x, y, x + lineWidth, y, paint);
        }
    }
}
