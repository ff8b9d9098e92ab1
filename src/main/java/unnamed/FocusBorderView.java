/*
 * Draws a blurred glow and a thin outline around a rounded frame, and animates the corner radius
 * when the border is shown. The Builder converts sizes to pixels, creates the view and appends it
 * to a parent. onDraw paints the glow first, then the stroke, then the base class content. Show
 * animations come from FocusParams, whose single shared instance carries the target radius.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FocusBorderView extends AbstractFocusBorder {
    /**
     * These initial values are always replaced by the constructor's arguments.
     */
    private int      focusColor        = 0xFFFF0000;
    private float    blurRadius        = 20.0f;
    private int      strokeColor       = 0xFF444444;
    private float    strokeWidth       = 2.0f;

    private Paint    fillPaint         ;
    private Paint    strokePaint       ;

    private float    cornerRadius      = 0;

    private ObjectAnimator animator;

    private FocusBorderView(Context context, int movementAnimId, long moveAnimDelay, boolean drawShadow, long showHideAnimDur, RectF shadowWidth
            , int focusColor, float blurRadius, int strokeColor, float strokeWidth) {
        super(context, movementAnimId, moveAnimDelay, drawShadow, showHideAnimDur, shadowWidth);
        this.focusColor = focusColor;
        this.blurRadius = blurRadius;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;

        // Each side is padded by the blur plus the stroke width, for example 20 + 2 = 22 px, which
        // is how far the glow and outline reach past the frame.
        float sw = this.blurRadius + this.strokeWidth;
        paddingRect.set(sw, sw, sw, sw);
        // Must come after the fields are assigned, because the paints read them.
        initPaints();
    }

    private ObjectAnimator createRadiusAnimator(float targetRadius){
        // One animator is reused. Each run starts from the current radius, so an interrupted
        // animation continues without a jump.
        if(animator == null){
            // The property name roundRadius makes ObjectAnimator call setRoundRadius on every
            // frame.
            animator = ObjectAnimator.ofFloat(this,
                    "roundRadius", getRoundRadius(), targetRadius);
        }else{
            animator.setFloatValues(getRoundRadius(), targetRadius);
        }
        return animator;
    }

    private void drawBlur(Canvas canvas){
        if(blurRadius > 0){
            canvas.save();

            // With rounded corners, the inner part of the frame, inset by half the radius, is
            // excluded from drawing. For example, a radius of 16 insets 8 px per side.
            if(cornerRadius > 0){
                canvas.clipRect(0, 0, getWidth(), getHeight());
                tempRect.set(frameRect);
                tempRect.inset(cornerRadius / 2.f, cornerRadius / 2.f);
                canvas.clipRect(tempRect, Region.Op.DIFFERENCE);
            }

            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, fillPaint);

            canvas.restore();
        }
    }

    private void initPaints(){
        fillPaint = new Paint();
        fillPaint.setColor(focusColor);
        // OUTER blur paints only the halo outside the shape, not its interior.
        fillPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A 0.5 px normal blur softens the outline's edge.
        strokePaint.setMaskFilter(new BlurMaskFilter(.5f, BlurMaskFilter.Blur.NORMAL));
    }

    private void drawStroke(Canvas canvas){
        // The guard matters because a Paint stroke width of 0 would still draw a hairline.
        if(strokeWidth > 0){
            canvas.save();
            tempRect.set(frameRect);
            canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, strokePaint);
            canvas.restore();
        }
    }

    /**
     * Here are some setters and getters used by ObjectAnimator.
     */

    @Override
    public float getRoundRadius(){
        return cornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas){
        // The glow is drawn first so the stroke sits on top of it.
        drawBlur(canvas);
        drawStroke(canvas);

        super.onDraw(canvas);
    }

    public void setRoundRadius(float radius){
        // Unchanged values skip the redraw. Otherwise a redraw is scheduled for the next animation
        // frame.
        if(cornerRadius != radius){
            cornerRadius = radius;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    List<Animator> createShowAnimators(float x, float y, int w, int h, AbstractFocusBorder.Options params){
        // Options that are not FocusParams yield null, so this class adds no animators for them.
        if(params instanceof FocusParams){
            FocusParams fp = (FocusParams) params;
            List<Animator> animators = new ArrayList<>();
            animators.add(createRadiusAnimator(fp.targetRadius));
            return animators;
        }

        return null;
    }

    @Override
    List<Animator> createHideAnimators(float x, float y, int w, int h, AbstractFocusBorder.Options params){
        // Hiding adds no animators of its own.
        return null;
    }

    public static class FocusParams extends AbstractFocusBorder.Options{
        private float targetRadius = 0;

        FocusParams(){
        }

        /**
         * Mutates and returns a single shared instance, so a style obtained earlier changes when
         * obtain is called again.
         */
        public static FocusParams obtain(float scaleX, float scaleY, float radius){
            InstanceHolder.INSTANCE.scaleX = scaleX;
            InstanceHolder.INSTANCE.scaleY = scaleY;
            InstanceHolder.INSTANCE.targetRadius = radius;
            return InstanceHolder.INSTANCE;
        }

        private static class InstanceHolder{
            private static final FocusParams INSTANCE = new FocusParams();
        }
    }

    public static final class Builder extends AbstractFocusBorder.Builder{
        /**
         * All four default to 0: no glow and no stroke are drawn, and color 0 is fully
         * transparent.
         */
        private int      focusColor        = 0;
        private float    blurRadius        = 0;
        private int      strokeColor       = 0;
        private float    strokeWidth       = 0;

        public Builder setFocusColor(int focusColor) {
            this.focusColor = focusColor;
            return this;
        }

        public Builder setBlurRadius(int unit, float blurRadius) {
            // Uses the system display metrics. For example, unit DIP with a value of 10 at density
            // 2 gives 20 px.
            this.blurRadius = TypedValue.applyDimension(unit, blurRadius,
                    Resources.getSystem().getDisplayMetrics());
            return this;
        }

        public FocusBorder attachTo(Activity activity){
            if(activity == null){
                throw new NullPointerException("The activity cannot be null");
            }

            ViewGroup contentView =
                    activity.findViewById(android.R.id.content);

            return attachTo(contentView);
        }

        public FocusBorder attachTo(ViewGroup parent){
            if(parent == null){
                throw new NullPointerException("The FocusBorder parent cannot be null");
            }

            FocusBorderView border = new FocusBorderView(parent.getContext(), movementAnimId, moveAnimDelay,
                    drawShadow, showHideAnimDur, shadowWidth, focusColor, blurRadius, strokeColor, strokeWidth);
            // addView without an index appends the border as the last child, so it draws above the
            // siblings added before it.
            parent.addView(border, new ViewGroup.LayoutParams(1, 1));

            return border;
        }

        public Builder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setStrokeWidth(int unit, float strokeWidth) {
            // Converted the same way as the blur radius.
            this.strokeWidth = TypedValue.applyDimension(unit, strokeWidth,
                    Resources.getSystem().getDisplayMetrics());
            return this;
        }
    }
}
