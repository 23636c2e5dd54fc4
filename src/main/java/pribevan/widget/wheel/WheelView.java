/*
 * Draws a vertical picker from a WheelAdapter and moves its current item as the finger drags. The
 * GestureDetector feeds scroll distances into scrollBy, which accumulates a pixel offset and steps
 * currentItem each time a whole row height is passed. onDraw shifts the rows by the leftover
 * offset. On release, the leftover either counts as one more step or is dropped, and the rows
 * return to rest. setCurrentItem wraps indexes when cyclic and clamps them otherwise, and it does
 * nothing until an adapter with items is set.
 */
package pribevan.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直滚动的选择轮: 显示当前项及上下各两项，当前项带标签并高亮。
 * 上下拖动换项，松手后停在最近的一项; cyclic时首尾相接。
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private String label;
    private boolean cyclic;
    private int currentItem;
    private float scrollOffset; // 拖动中未满一项的偏移(像素)

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final GestureDetector gestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemPaint.setTextSize(sp);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(sp);
        currentPaint.setColor(0xFFE91E63);
        currentPaint.setFakeBoldText(true);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        // Each row is twice the text size. If 18sp comes to 36 px, rows are 72 px high and
        // onMeasure asks for 5*72 = 360 px of height.
        itemHeight = (int) (sp * 2);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which advances to later items.
                scrollBy(distanceY);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0)
            return;
        // Wrapping keeps negative indexes in range: with 10 items, -1 becomes 9 and 12 becomes 2.
        if (cyclic)
            index = ((index % count) + count) % count;
        else
            index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            currentItem = index;
            invalidate();
        }
    }

    /**
     * 手指向上移动distance像素，每满一项高度换到下一项
     */
    private void scrollBy(float distance) {
        scrollOffset += distance;
        // The cast truncates toward zero. With 72 px rows, an offset of 150 moves two items
        // forward and leaves 6, and an offset of -80 moves back one item and leaves -8.
        int steps = (int) (scrollOffset / itemHeight);
        if (steps != 0) {
            scrollOffset -= steps * itemHeight;
            int count = adapter == null ? 0 : adapter.getItemsCount();
            int target = currentItem + steps;
            // At a non-cyclic end the leftover is cleared, so the rows do not drift past the first
            // or last item.
            if (!cyclic && (target < 0 || target >= count))
                scrollOffset = 0;
            setCurrentItem(target);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops parents, such as the dragging drawer, from taking over a gesture that began on the
        // wheel.
        getParent().requestDisallowInterceptTouchEvent(true);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A leftover of more than half a row counts as one more step in its direction. With 72
            // px rows, 37 px steps on and 36 px stays.
            if (Math.abs(scrollOffset) > itemHeight / 2)
                setCurrentItem(currentItem + (scrollOffset > 0 ? 1 : -1));
            scrollOffset = 0;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for roughly eight digits of width (twice the width of "0000"), unless the parent's
        // spec fixes the size.
        int width = resolveSize((int) (itemPaint.measureText("0000") * 2), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        int count = adapter.getItemsCount();
        // Subtracting the leftover offset moves every row up while the finger moves up.
        float centerY = getHeight() / 2f - scrollOffset;
        // Shifts the baseline so each text is vertically centred on its row's middle.
        float textOffset = -(currentPaint.descent() + currentPaint.ascent()) / 2;
        // Runs i from -3 to 3: one extra row above and below the five visible rows covers rows
        // sliding in during a drag.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic)
                index = ((index % count) + count) % count;
            String text = adapter.getItem(index);
            // Outside a non-cyclic range the adapter gives null, and that row is left blank.
            if (text == null)
                continue;
            float y = centerY + i * itemHeight + textOffset;
            // Only the centre row gets the label and the highlighted bold paint.
            if (i == 0)
                canvas.drawText(label == null ? text : text + label, getWidth() / 2f, y, currentPaint);
            else
                canvas.drawText(text, getWidth() / 2f, y, itemPaint);
        }
    }
}
