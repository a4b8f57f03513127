/*
 * Draws a horizontal row of outlined circles, one per page of the bound ViewPager, and fills the
 * circle of the current page. setViewPager stores the pager, reads its current item and adds a
 * page-change listener that updates currentPage and triggers a redraw. onMeasure and onDraw both
 * get the page count from the pager's adapter. Without a pager or adapter the view measures to
 * padding plus one stroke width and draws nothing. Radius and stroke are fixed at 4dp and 1dp.
 */
package pam.i42.de.pamapp.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import pam.i42.de.pamapp.R;
import pam.i42.de.pamapp.util.PamHelper;

/**
 * One circle per page of the bound ViewPager; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Both paints use the same colour. The stroke paint outlines every circle and the fill paint
     * is used only for the current page.
     */
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager mViewPager;
    /**
     * Compared with each circle's index in onDraw; a value of count or more leaves every circle
     * unfilled.
     */
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int color = getResources().getColor(R.color.default_title_indicator_selected_color);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(color);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(color);
        // Both sizes are converted from dp to pixels once, here, so the spacing maths in onMeasure
        // and onDraw works in pixels.
        paintStroke.setStrokeWidth(PamHelper.calculateDpToPx(1, context));
        radius = PamHelper.calculateDpToPx(4, context);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, which keeps a second listener from being
        // added to it.
        if (mViewPager == view) {
            return;
        }
        mViewPager = view;
        currentPage = view.getCurrentItem();
        view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // requestLayout is needed because the measured width depends on the new pager's page
        // count.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with 3 pages, a 4px radius and a 1px stroke: (4·3−2)·4 = 40px of circles plus
        // 1px of stroke plus padding; with 0 pages Math.max keeps the circle term at 0 instead of
        // −2 radii.
        int count = getPageCount();
        float stroke = paintStroke.getStrokeWidth();
        // Circles are 2 radii wide with 2 radii between them.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + Math.max(0, 4 * count - 2) * radius + stroke);
        // One circle's diameter plus the stroke width, so the outline is not clipped at the top
        // and bottom.
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
        // resolveSize lets an exact or at-most size from the parent override the computed one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the row in the padded area. Example: innerWidth 100, 3 pages and radius 4 give
        // (100−40)/2 + 4 = 34, so the centres are 34, 50 and 66.
        float startX = getPaddingLeft() + (innerWidth - (4 * count - 2) * radius) / 2 + radius;
        float centerY = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < count; i++) {
            // Centres are 4 radii apart: one diameter plus a gap of one diameter.
            float centerX = startX + i * 4 * radius;
            canvas.drawCircle(centerX, centerY, radius, paintStroke);
            if (i == currentPage) {
                // The fill is drawn over the outline, so the current page shows as a solid circle
                // of the same colour.
                canvas.drawCircle(centerX, centerY, radius, paintFill);
            }
        }
    }
}
