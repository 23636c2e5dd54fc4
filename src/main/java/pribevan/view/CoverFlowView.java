/*
 * Draws a horizontal carousel of bitmap covers, each with a faded mirror image below it. Every
 * cover keeps a virtual x offset from the centre, and the cover with the smallest absolute offset
 * is the top cover. Drags, flings and animations move all offsets by the same amount through
 * calculateCoverMove, then calculateCoverLoop moves the cover that left one edge to the far side
 * so the row wraps around. After a release, calculateCoverInertia slows the fling in steps posted
 * every animationInterval, then calculateCoverCorrection slides the nearest cover back to offset 0
 * and the listener hears that motion stopped. The covers array is sorted in place by three
 * comparators, so its order changes from call to call and only each cover's index field identifies
 * it.
 */
package pribevan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import telvolia.ks.library.util.AndroidUtils;

import pribevan.KidSongApp;

public class CoverFlowView extends View {

    public interface CoverFlowEventListener {
        public void onCoverClicked(CoverFlowView coverFlow, int center_cover_index);

        public void onCoverMoveStopped();
    }
    /**
     * The cover at this index starts at offset 0. The value also sets the half-width of the
     * viewport in covers and how fast side covers fade.
     */
    int centerCoverIndex = 2; // which cover is at center
    float centerCoverFontSize = 0;
    CoverFlowEventListener coverFlowEventListener;
    /**
     * Touch deltas and fling speeds are divided by this value, and draw multiplies screen
     * displacement by it; with 0.5, a 10 px drag adds 20 to every offset.
     */
    float offsetXFactor = 0.5f; // 实际移动的像素/手指移动的像素
    /**
     * For example, with a 600 px view, no gap and no padding, a cover is 500 px tall and its
     * reflection 100 px.
     */
    float reflectionRatio = 0.2f; // cover_height * (1+reflectionRatio) = total_height
    boolean showReflection = true;
    int reflectionGap = 0; // gap between cover and reflection
    /**
     * Scale falls by this factor per cover width away from centre: 0.7 one width away, 0.49 two
     * widths away.
     */
    float coverScaleFactor = 0.7f; // control how cover can scale off
    /**
     * Inertia, correction and animated steps are each posted 25 ms apart; the value is also the
     * time step in the inertia formula.
     */
    float animationInterval = 0.025f; // seconds
    /**
     * Given in dp and converted to pixels in Cover.getHeight.
     */
    int mPaddingTop = 0;

    public class Cover {
        public Bitmap bitmap_src;
        public Bitmap bitmap;
        public Bitmap reflectionBitmap;
        public String title;
        public int index;
        /**
         * Distance from the centre in virtual pixels: 0 is centred and negative is to the left.
         */
        private int virtualOffsetX = 0;

        /**
         * Cover对象
         * @param normaluBitmap 原始未选中图片
         * @param normalBmp_src 源图片（彩色）
         * @param title         文本
         * @param index         index
         */
        Cover(Bitmap normaluBitmap, Bitmap normalBmp_src, String title, int index) {
            this.title = title;
            this.bitmap = normaluBitmap;
            this.reflectionBitmap = createReflectionImage(normaluBitmap, reflectionRatio);
            this.index = index;
            // Posted because getWidth depends on the view's height, which is 0 until layout.
            post(new Runnable() { //wait until size measured
                public void run() {
                    initializeVirtualOffsetX();
                }
            });
        }

        void initializeVirtualOffsetX() {
            // For example, index 4 with centre 2 and width 200 gives 400.
            virtualOffsetX = (index - centerCoverIndex) * getWidth();
        }

        int getWidth() {
            return (int) (bitmap.getWidth() * getImageScaleFactor());
        }

        int getHeight() {
            // The view height minus gap and top padding is split between the cover and its
            // reflection.
            return (int) ((CoverFlowView.this.getHeight() - reflectionGap - AndroidUtils.dp2px( KidSongApp.getInstance(), mPaddingTop )) / (1 + reflectionRatio));
        }

        float getImageScaleFactor() {
            // The bitmap is scaled to fit the cover height, and width uses the same factor, so the
            // aspect ratio is kept.
            return (float) getHeight() / bitmap.getHeight();
        }

        void draw(Canvas canvas) {
            canvas.save();

            float imageScaleFactor = getImageScaleFactor();
            int centerXInpixel = canvas.getWidth() / 2;
            // Centres the cover in the space above the reflection and gap.
            int centerYInpixel = (int) (canvas.getHeight() - (getHeight() * reflectionRatio + reflectionGap) - getHeight() / 2);

            // Distance from centre in cover widths; an offset of 300 with width 200 gives 1.5.
            double dragLevel = Math.abs(virtualOffsetX) / (double) getWidth();
            double scaleFactor = Math.pow(coverScaleFactor, dragLevel);
            // Alpha falls linearly to 0 at centerCoverIndex+1 widths; with index 2, a cover 1.5
            // widths away gets 0.5, so alpha 127.
            double darknessLevel = 1 - dragLevel / (centerCoverIndex+1);
            if (darknessLevel < 0) {
                darknessLevel = 0;
            }
            paint.setAlpha((int) (255 * darknessLevel));
            double offsetX = 0;
            // Sums shrinking steps, a full step per whole width and a fraction of the last. With
            // width 200 and dragLevel 1.5 this is 140 + 98×0.5 = 189, then ×0.5 gives 94.5 px.
            for (double offsetXFacor = getWidth() * coverScaleFactor, 
            		   dl = dragLevel; dl != 0; dl--, offsetXFacor *= coverScaleFactor) {
                if (dl <= 1) {
                    offsetX += offsetXFacor * dl;
                    break;
                } else {
                    offsetX += offsetXFacor;
                }
            }
            offsetX *= offsetXFactor;
            // dragLevel used the absolute offset, so the sign is restored here.
            if (virtualOffsetX < 0) {
                offsetX *= -1;
            }
            int bitmapLeft = centerXInpixel - (int) (getWidth() * scaleFactor / 2) + (int) offsetX;
            int bitmapTop = centerYInpixel - (int) (getHeight() * scaleFactor / 2);
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dstRect.set(0, 0, (int) (getWidth() * scaleFactor), (int) (getHeight() * scaleFactor));
            dstRect.offset(bitmapLeft, bitmapTop);

            // Covers wholly off the canvas sideways are skipped.
            if (dstRect.left <= canvas.getWidth()
                    && dstRect.right >= 0) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                if (showReflection) {
                    srcRect.set(0, 0, reflectionBitmap.getWidth(), reflectionBitmap.getHeight());
                    // The reflection gets the same image and drag scale and sits just below the
                    // cover, past the gap.
                    dstRect.set(0, 0, (int) (reflectionBitmap.getWidth() * imageScaleFactor * scaleFactor),
                            (int) (reflectionBitmap.getHeight() * imageScaleFactor * scaleFactor));
                    dstRect.offset(bitmapLeft, (int) (bitmapTop + getHeight() * scaleFactor + reflectionGap));
                    canvas.drawBitmap(reflectionBitmap, srcRect, dstRect, paint);
                }
            }
            canvas.restore();
        }
    }

    /**
     * Null before setupCoverFlow and after clearCoverFlow.
     */
    Cover[] covers;

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverFlowView(Context context) {
        super(context);
    }

    public void setOnTopCoverClickedListener(CoverFlowEventListener cfel) {
        this.coverFlowEventListener = cfel;
    }

    /**
     * texts needs at least bitmaps.length entries, and each cover's index is its starting
     * position.
     */
    public void setupCoverFlow(Bitmap[] bitmaps, String[] texts) {
        covers = new Cover[bitmaps.length];
        for (int i=0;i<covers.length;i++) {
            covers[i] = new Cover(bitmaps[i], bitmaps[i], texts[i], i);
        }
        postInvalidate();
    }

    public Cover[] getAllCover(){
        return covers;
    }

    public void clearCoverFlow() {
        covers = null;
        invalidate();
    }

    /**
     * 替换Cover
     * @param id             indexID
     * @param normal_bmp_src 源图
     * @param normal_bmp_un 未选中图
     * @param title         文本
     */
    public void replaceCover(int id, Bitmap normal_bmp_src, Bitmap normal_bmp_un, String title) {
        // Matches on the index field, not on array position, because sorting reorders the array;
        // the reflection is rebuilt from the new bitmap.
        for (int i=0;i<covers.length;i++) {
            if (covers[i].index == id) {
                covers[i].bitmap_src = normal_bmp_src;
                covers[i].bitmap = normal_bmp_un;
                covers[i].title = title;
                covers[i].reflectionBitmap = createReflectionImage(normal_bmp_un, reflectionRatio);
                postInvalidate();
                break;
            }
        }
    }

    /**
     * 获得Bitmap
     * @param id index
     * @return   bitmap
     */
    public Bitmap getCoverImage( int id ){
        if( covers[id]!=null )
        {
        }
        else
        {
        	return null;
        }
        for (int i=0;i<covers.length;i++) {
            if (covers[i].index == id) {
                return covers[i].bitmap;
            }
        }
        return null;
    }

    /**
     * Moves the covers with no animation, 100 virtual px per pass in one loop, until the target is
     * top within 100, then snaps it to exactly 0; it redraws once at the end.
     */
    public void setTopCover(int id) {
        boolean coverIsTop = false;
        while (!coverIsTop) {
            Cover topCover = getTopCover();
            if (topCover!=null) {
                if (topCover.index == id && Math.abs(topCover.virtualOffsetX)<100) {
                    coverIsTop = true;
                    int offset = -topCover.virtualOffsetX;
                    calculateCoverMove(offset);
                    calculateCoverLoop(offset);
                    if (coverFlowEventListener != null) {
                        coverFlowEventListener.onCoverMoveStopped();
                    }
                }else {
                    calculateCoverMove(100);
                    calculateCoverLoop(100);
                }
            }
        }
        postInvalidate();
    }

    /**
     * Moves 80 virtual px per step, negated when toLeft, re-posting itself every 25 ms until the
     * target is top within one step, then snaps it to 0.
     */
    public void setTopCoverWithAnimation(final int id, final boolean toLeft) {
        int stepSpeed = 80;
        if (toLeft) stepSpeed *= -1;
        Cover topCover = getTopCover();
        // The covers were cleared while this step was pending.
        if (topCover == null)
            return;
        if (topCover.index == id && Math.abs(topCover.virtualOffsetX) <= Math.abs(stepSpeed)) {
            // got id on top now
            calculateCoverMove(-topCover.virtualOffsetX);
            calculateCoverLoop(-topCover.virtualOffsetX);
            if (coverFlowEventListener != null) {
                coverFlowEventListener.onCoverMoveStopped();
            }
        } else {
            calculateCoverMove(stepSpeed);
            calculateCoverLoop(stepSpeed);
            postDelayed(new Runnable(){
                public void run() {
                    setTopCoverWithAnimation(id, toLeft);
                }
            }, (int) (animationInterval*1000));
        }
        postInvalidate();
    }

    public void gotoNext(boolean toLeft) {
        if (this.getTopCover()==null) {
            return;
        }
        int topCoverId = this.getTopCover().index;
        topCoverId++;
        // Wraps past the last cover to index 0.
        if (topCoverId==covers.length) {
            topCoverId = 0;
        }
        this.setTopCoverWithAnimation(topCoverId, toLeft);
    }

    public void gotoPrevious(boolean toLeft) {
        if (this.getTopCover()==null) {
            return;
        }
        int topCoverId = this.getTopCover().index;
        topCoverId--;
        if (topCoverId<0) {
            topCoverId = covers.length-1;
        }
        this.setTopCoverWithAnimation(topCoverId, toLeft);
    }

    public Cover getTopCover() {
        if (covers == null || covers.length == 0) {
            return null;
        }
        // Farthest covers sort first, so the last element is the one nearest the centre; the array
        // is left in this order.
        Arrays.sort(covers, coverZOrderComparator);
        return covers[covers.length-1];
    }

    public void removeCover(int id) {
        ArrayList<Cover> tempList = new ArrayList<Cover>();
        // Sorting by index first keeps the remaining covers in display order while they are
        // renumbered 0..n-1 and their offsets are reset around centerCoverIndex.
        Arrays.sort(covers, coverIndexComparator);
        for (int i=0;i<covers.length;i++) {
            if (covers[i].index != id) {
                tempList.add(covers[i]);
            }
        }
        covers = tempList.toArray(new Cover[0]);
        for (int i=0;i<covers.length;i++) {
            covers[i].index = i;
            covers[i].initializeVirtualOffsetX();
        }
        postInvalidate();
    }

    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Sorting descending by distance makes draw paint far covers first and the centre cover last,
     * on top.
     */
    private Comparator<Cover> coverZOrderComparator = new Comparator<Cover>() {
        public int compare(Cover c1, Cover c2) {
            if (Math.abs(c1.virtualOffsetX) > Math.abs(c2.virtualOffsetX)) {
                return -1;
            } else if (Math.abs(c1.virtualOffsetX) < Math.abs(c2.virtualOffsetX)) {
                return 1;
            } else {
                return 0;
            }
        }
    };
    /**
     * Sorts ascending by offset so calculateCoverLoop finds the leftmost cover at 0 and the
     * rightmost at the end.
     */
    private Comparator<Cover> coverOffsetComparator = new Comparator<Cover>() {
        public int compare(Cover c1, Cover c2) {
            return c1.virtualOffsetX - c2.virtualOffsetX;
        }
    };
    private Comparator<Cover> coverIndexComparator = new Comparator<Cover>() {
        public int compare(Cover c1, Cover c2) {
            return c1.index - c2.index;
        }
    };

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (covers != null) {
            try {
    			Arrays.sort(covers, coverZOrderComparator);

                for (int i =0; i < covers.length; i++) {
                    if (covers[i] != null)
                        covers[i].draw(canvas);
                }
			} catch (Exception e) { e.printStackTrace(); }
        }
    }

    GestureDetector gestureDetector;

    {// initializing gestureDetector
    	// Instance initializers run right after View's constructor, so getContext() is already
    	// set.
    	gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
    		
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > MAX_VELOCITY_X) {
                    // Speed is capped at 1600 with its sign kept, then scaled like drag deltas:
                    // 2000 becomes 1600, then 3200.
                    CoverFlowView.this.velocityX = MAX_VELOCITY_X * velocityX / Math.abs(velocityX);
                } else {
                    CoverFlowView.this.velocityX = velocityX;
                }
                CoverFlowView.this.velocityX = CoverFlowView.this.velocityX / offsetXFactor;
                return true;
            }
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap anywhere reports the cover nearest the centre.
                if (covers==null) {
                    return true;
                }

                Arrays.sort(covers, coverZOrderComparator);
                if (coverFlowEventListener != null && covers.length > 0) {
	                coverFlowEventListener.onCoverClicked(
	                		  CoverFlowView.this
	                		, covers[covers.length-1].index
	                );
                }
                
                return true;
            }
        });
    }
    
    private static float MAX_VELOCITY_X = 1600;
    private float velocityX;

    private float lastTouchX = Float.NaN;
    private int centerCoverOffsetX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // flings are picked up by gestureDetector, dragging is handled below
        gestureDetector.onTouchEvent(event);
        // Moves from any pointer but the first are ignored.
        if (event.getActionIndex()==0) { // only the first pointer
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // Clearing the speed means a plain drag with no fling gets no inertia on release.
                velocityX = 0;
                break;
            case MotionEvent.ACTION_UP:
                calculateCoverInertia();
                lastTouchX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                dx = (int)(dx / offsetXFactor);
                calculateCoverMove((int) dx);
                calculateCoverLoop((int) dx);
                invalidate();
                lastTouchX = event.getX();
                break;
            default:
                break;
            }
        }
        return true;
    }

    private void calculateCoverInertia() {
        // Acceleration is 960 against the current direction. With velocity 0 after a plain drag, 0
        // < 960×0.025 = 24, so motion stops at once and correction starts.
        final float acceleration = (velocityX > 0 ? -MAX_VELOCITY_X : MAX_VELOCITY_X) * 0.6f;
        if (Math.abs(velocityX) < acceleration * animationInterval) {
            velocityX = 0;
            if (coverFlowEventListener != null) {
                coverFlowEventListener.onCoverMoveStopped();
            }
            if (covers != null && covers.length > 0) {
                Arrays.sort(covers, coverZOrderComparator);
                // The nearest cover's offset becomes the distance the correction must remove.
                centerCoverOffsetX = covers[covers.length-1].virtualOffsetX;
                calculateCoverCorrection();
            }
        } else { //not break, give another roll
            postDelayed(new Runnable() {
                public void run() {
                    // Distance for one step is v·t + a·t²/2; with v = 3200, a = -960 and t = 0.025
                    // that is 80 - 0.3, so 79.
                    int dx = (int) (velocityX * animationInterval + acceleration * animationInterval * animationInterval / 2);
                    calculateCoverMove(dx);
                    calculateCoverLoop(dx);
                    invalidate();
                    velocityX += acceleration * animationInterval;
                    calculateCoverInertia();
                }
            }, (int) (animationInterval*1000));
        }
    }

    /**
     * Moves 16 virtual px per step toward 0 and cuts the last step short; for example 40 goes to
     * 24, then 8, then 0.
     */
    private void calculateCoverCorrection() {
        if (centerCoverOffsetX != 0) {
            postDelayed(new Runnable() {
                public void run() {
                    int dx = centerCoverOffsetX > 0 ? -1 : 1;
                    dx *= 16;
                    if (Math.abs(centerCoverOffsetX) <= Math.abs(dx)) {
                        dx = - centerCoverOffsetX;
                    }
                    centerCoverOffsetX += dx;
                    calculateCoverMove(dx);
                    calculateCoverLoop(dx);
                    invalidate();
                    calculateCoverCorrection();
                }
            }, (int) (animationInterval * 1000));
        }
    }

    private void calculateCoverMove(int dx) {
        if (covers != null) {
            for (int i=0;i<covers.length;i++) {
                covers[i].virtualOffsetX += dx;
            }
        }
    }

    /**
     * 把移出可视区一侧的封面接到另一侧，形成循环
     * @param dx 水平移动距离
     */
    private void calculateCoverLoop(int dx) {
        if (covers != null && covers.length > 0) {
            Arrays.sort(covers, coverOffsetComparator);
            // Edges sit at ± centerCoverIndex widths, measured with the first cover's width; width
            // 200 and index 2 give -400 and 400.
            int viewportLeftEdge = -centerCoverIndex * covers[0].getWidth(); // left edge in virtual offset
            int viewportRightEdge = -viewportLeftEdge; // right edge in virtual offset
            if (dx < 0) { // covers moving left
                // Moving left: if the leftmost cover has passed the left edge while the rightmost
                // is inside the right edge, the leftmost is moved to one width past the rightmost.
                if (covers[covers.length-1].virtualOffsetX < viewportRightEdge
                        && covers[0].virtualOffsetX < viewportLeftEdge)  { //if first cover is out of left edge
                    covers[0].virtualOffsetX = covers[covers.length-1].virtualOffsetX + covers[0].getWidth();
                }
            } else if (dx > 0) {
                if (covers[0].virtualOffsetX > viewportLeftEdge
                        && covers[covers.length-1].virtualOffsetX > viewportRightEdge) { //if last cover is out of right edge
                    covers[covers.length-1].virtualOffsetX = covers[0].virtualOffsetX - covers[0].getWidth();
                }
            }
        }
    }

    /**
     * 创建渐变图
     */
    Bitmap createReflectionImage(Bitmap originalImage, float reflectionRatio) {
        Matrix matrix = new Matrix();
        // The vertical flip mirrors the bottom part of the image; with height 500 and ratio 0.2 it
        // takes the 100 rows starting at row 400.
        matrix.preScale(1f,-1f);
        Bitmap reflectionImage = Bitmap.createBitmap(
                originalImage,
                0,
                (int) (originalImage.getHeight() * (1 - reflectionRatio)),
                originalImage.getWidth(),
                (int) (originalImage.getHeight() * reflectionRatio),
                matrix,
                false
        );
        Bitmap bitmapWithReflection = Bitmap.createBitmap(
                reflectionImage.getWidth()
                , reflectionImage.getHeight()
                , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(reflectionImage, 0, 0, null);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, bitmapWithReflection.getHeight(),
                0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps the reflection only as far as the gradient's alpha allows, so it fades from
        // alpha 0x70 at the top to fully transparent at the bottom.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, bitmapWithReflection.getWidth(),
                bitmapWithReflection.getHeight(), paint);
        // The flipped bitmap is no longer needed once it has been drawn into the result.
        reflectionImage.recycle();
        return bitmapWithReflection;
    }
}
