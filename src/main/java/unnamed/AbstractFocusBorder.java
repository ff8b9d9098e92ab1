/*
 * Works out the on-screen rectangle of the focused or styled view in the border's parent
 * coordinates, then moves and resizes itself over it. Three paths set the frame: moveTo animates
 * from the last frame to the new target, onPreDraw snaps to a target that moved while no move
 * runs, and setVisible(true) snaps after a hide. Posted focus changes call follow and applyStyle
 * is called from outside; both replace the single target and undo the old target's scaling.
 * Subclasses supply the corner radius and the extra show and hide animators, and draw within
 * frameRect.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * The focus frame View behind FocusBorderView: it sits in the activity's content view and
 * follows the focused view (a global focus-change listener) or the view given to applyStyle,
 * which it scales by the style's two scales. The view is sized to the target's frame plus
 * paddingRect on each side (room for what subclasses draw around frameRect); moves are animated,
 * and show/hide sets its alpha. A move to a new focus or an applyStyle shows the frame.
 * setVisible(false) hides only a frame on the view the app styled (applyStyle) while the focus is
 * in it, e.g. a list item while its list scrolls, until the next move; any other focused view (a
 * tab, a button) stays framed, so the focus is never left unframed.
 */
public abstract class AbstractFocusBorder extends View implements FocusBorder,
        ViewTreeObserver.OnGlobalFocusChangeListener, ViewTreeObserver.OnPreDrawListener {

    /**
     * In milliseconds; used for both the frame move and the target's scale animation, so the two
     * end together.
     */
    private static final long MOVE_DURATION = 200;

    /** Room around the frame, per side, in px. */
    protected final RectF paddingRect = new RectF();
    /** The target's frame in this view's coordinates. */
    protected final RectF frameRect = new RectF();
    /** Scratch rectangle for drawing. */
    protected final RectF tempRect = new RectF();

    /**
     * The one view being framed, set by applyStyle or follow; it is kept until another view
     * replaces it, also while the border is hidden.
     */
    private View target;
    /**
     * True when target came through applyStyle, whose scale this class set and must undo; such a
     * target is framed at targetScaleX/Y and is never clipped to its visible part.
     */
    private boolean targetScaled;
    private float targetScaleX = 1f, targetScaleY = 1f;
    private boolean visible = true;
    /**
     * False until the first setFrame; until then the view stays transparent, and the first move
     * jumps to its target instead of animating.
     */
    private boolean hasFrame;
    /** The target's frame in the parent's coordinates (what the move animation interpolates). */
    private final RectF currentFrame = new RectF();
    /**
     * endFrame is scratch shared by moveTo, setVisible and onPreDraw; moveTo copies it into its
     * own end before animating.
     */
    private final RectF startFrame = new RectF();
    private final RectF endFrame = new RectF();
    private final RectF stepFrame = new RectF();
    /**
     * Scratch for getLocationInWindow, overwritten twice in each computeFrame call.
     */
    private final int[] location = new int[2];
    private final Rect visibleRect = new Rect();
    private AnimatorSet moveAnimator;
    /**
     * The last hide animation set; updateAlpha cancels it before showing or hiding again.
     */
    private Animator visibilityAnimator;

    /** The Builder's movement, delay, shadow and fade settings are taken and left unused. */
    protected AbstractFocusBorder(Context context, int movementAnimId, long moveAnimDelay, boolean drawShadow,
                                  long showHideAnimDur, RectF shadowWidth) {
        super(context);
        // Starts transparent; updateAlpha makes it opaque once there is a frame to show.
        setAlpha(0f);
        // Not focusable, so the border never takes the focus it follows.
        setFocusable(false);
        // Needed so that onDraw runs for subclasses even though this View has no background.
        setWillNotDraw(false);
        // Blur mask filters need software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Corner radius of the frame. */
    public abstract float getRoundRadius();

    /** Animators played with a move to a target at (x, y) of size w x h; null for none. */
    abstract List<Animator> createShowAnimators(float x, float y, int w, int h, Options params);

    /** Animators played when the border hides; null for none. */
    abstract List<Animator> createHideAnimators(float x, float y, int w, int h, Options params);

    @Override
    public void setVisible(boolean visible) {
        // Only a hide while attached looks up the focus; a show, or any call while detached, goes
        // straight to setting the flag.
        View focused = visible || !ViewCompat.isAttachedToWindow(this) ? null : getRootView().findFocus();
        // A hide is overridden when the focus is outside the styled target: the frame moves to the
        // focus and stays visible. Example: a list item is styled, focus jumps to a tab, then
        // setVisible(false) is called; the border follows the tab instead of hiding.
        if (focused != null && !(targetScaled && isInside(focused, target))) {
            follow(focused);
            return;
        }
        this.visible = visible;
        // A running move already heads for the live position, so the snap is done only when no
        // move is running.
        if (visible && target != null && (moveAnimator == null || !moveAnimator.isRunning())
                && computeFrame(target, endFrame)) {
            // Lists may have scrolled while hidden.
            setFrame(endFrame);
        }
        // Showing passes no animators; hiding passes the subclass's hide animators for the frame
        // as last placed.
        updateAlpha(visible ? null : createHideAnimators(currentFrame.left, currentFrame.top,
                (int) currentFrame.width(), (int) currentFrame.height(), null));
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void applyStyle(View v, FocusStyle style) {
        // Any other FocusStyle type gets scale 1, and createShowAnimators gets null options.
        Options options = style instanceof Options ? (Options) style : null;
        // Restoring only on a change keeps a restyled target from shrinking to 1 and growing
        // again.
        if (target != v) {
            restoreTargetScale();
        }
        target = v;
        visible = true;
        targetScaled = true;
        targetScaleX = options != null ? options.scaleX : 1f;
        targetScaleY = options != null ? options.scaleY : 1f;
        // computeFrame uses these requested scales rather than the view's current ones, so the
        // frame heads for the target's final size while the scale is still animating.
        v.animate().scaleX(targetScaleX).scaleY(targetScaleY).setDuration(MOVE_DURATION).start();
        moveTo(v, options);
    }

    /** Follows a focused view without styling it. */
    private void follow(View v) {
        // A followed view keeps its own scale; only a previously styled target is scaled back to
        // 1.
        if (target != v) {
            restoreTargetScale();
        }
        target = v;
        visible = true;
        targetScaled = false;
        moveTo(v, null);
    }

    private void restoreTargetScale() {
        if (target != null && targetScaled) {
            target.animate().scaleX(1f).scaleY(1f).setDuration(MOVE_DURATION).start();
        }
        targetScaled = false;
    }

    private void moveTo(final View v, Options options) {
        // When v is detached or zero-sized, or the border has no View parent, the move is dropped
        // and the frame stays where it was, though the caller has already changed target.
        if (!computeFrame(v, endFrame)) {
            return;
        }
        // A new move starts from wherever the cancelled one had reached, since currentFrame holds
        // its last step.
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        // On the first move ever, the frame is placed at once, so start and end coincide and only
        // the show animators play.
        if (!hasFrame) {
            setFrame(endFrame);
        }
        startFrame.set(currentFrame);
        // Each move keeps its own copy, because endFrame is shared scratch reused by later calls.
        final RectF end = new RectF(endFrame);
        List<Animator> animators = new ArrayList<>();
        ValueAnimator move = ValueAnimator.ofFloat(0f, 1f);
        move.setDuration(MOVE_DURATION);
        move.setInterpolator(new DecelerateInterpolator());
        move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // The target may still be moving (a list scrolling it into view): head for where it is now.
                computeFrame(v, end);
                // A linear blend by the decelerated fraction: start left 100, end left 300 and f
                // 0.5 give left 200.
                stepFrame.set(startFrame.left + (end.left - startFrame.left) * f,
                        startFrame.top + (end.top - startFrame.top) * f,
                        startFrame.right + (end.right - startFrame.right) * f,
                        startFrame.bottom + (end.bottom - startFrame.bottom) * f);
                setFrame(stepFrame);
            }
        });
        animators.add(move);
        // Subclass animators get the end frame as measured when the move starts, not the live one.
        List<Animator> extra = createShowAnimators(end.left, end.top, (int) end.width(), (int) end.height(), options);
        if (extra != null) {
            animators.addAll(extra);
        }
        moveAnimator = new AnimatorSet();
        moveAnimator.playTogether(animators);
        moveAnimator.start();
        // Shows the border if it is visible and a frame exists, and cancels any hide animation
        // still playing.
        updateAlpha(null);
    }

    /**
     * The frame v will have (scaled about its pivot) in the parent's coordinates; false when v or
     * this border is not laid out in a window.
     */
    private boolean computeFrame(View v, RectF out) {
        ViewParent borderParent = getParent();
        if (v == null || !(borderParent instanceof View) || !ViewCompat.isAttachedToWindow(v)
                || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        float sx = v == target && targetScaled ? targetScaleX : v.getScaleX();
        float sy = v == target && targetScaled ? targetScaleY : v.getScaleY();
        // The untransformed position of v in the window.
        float x, y;
        // Starting from the parent's location and adding left, scroll and translation gives v's
        // position without its own scale, which getLocationInWindow on v itself would include.
        ViewParent vp = v.getParent();
        if (vp instanceof View) {
            View p = (View) vp;
            p.getLocationInWindow(location);
            x = location[0] + v.getLeft() - p.getScrollX() + v.getTranslationX();
            y = location[1] + v.getTop() - p.getScrollY() + v.getTranslationY();
        } else {
            // Without a View parent, v's own window location is used as it is.
            v.getLocationInWindow(location);
            x = location[0];
            y = location[1];
        }
        ((View) borderParent).getLocationInWindow(location);
        // An unset pivot (reported as 0 before the first draw) means the view's centre.
        float pivotX = v.getPivotX() != 0 ? v.getPivotX() : v.getWidth() / 2f;
        float pivotY = v.getPivotY() != 0 ? v.getPivotY() : v.getHeight() / 2f;
        // Scaling about the pivot moves the left edge by pivot times (1 - scale): width 200, pivot
        // 100 and scale 1.1 put the left edge 10 px further left and make the width 220.
        float left = x - location[0] + pivotX * (1f - sx);
        float top = y - location[1] + pivotY * (1f - sy);
        out.set(left, top, left + v.getWidth() * sx, top + v.getHeight() * sy);
        // A followed view is framed where it can be seen (e.g. a long text in a scroll view).
        if (!(v == target && targetScaled) && v.getGlobalVisibleRect(visibleRect)) {
            visibleRect.offset(-location[0], -location[1]);
            out.intersect(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
        }
        return true;
    }

    /** Sizes and places this view so frameRect covers r (parent coordinates). */
    private void setFrame(RectF r) {
        currentFrame.set(r);
        hasFrame = true;
        // Example: a 200 x 100 frame with 12 px of padding on each side gives a 224 x 124 view.
        int w = Math.round(r.width() + paddingRect.left + paddingRect.right);
        int h = Math.round(r.height() + paddingRect.top + paddingRect.bottom);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Layout params are set only on a change, since setLayoutParams requests a new layout;
        // with no params yet, the size is left alone.
        if (lp != null && (lp.width != w || lp.height != h)) {
            lp.width = w;
            lp.height = h;
            setLayoutParams(lp);
        }
        // Translation is relative to the laid-out left edge: frame left 100, padding 12 and
        // getLeft 0 give translationX 88.
        setTranslationX(r.left - paddingRect.left - getLeft());
        setTranslationY(r.top - paddingRect.top - getTop());
    }

    /** Shows (visible with a frame) or hides, playing extra along. */
    private void updateAlpha(List<Animator> extra) {
        // Alpha jumps straight to its value; any fade is left to the extra animators.
        float alpha = visible && hasFrame ? 1f : 0f;
        if (visibilityAnimator != null) {
            visibilityAnimator.cancel();
            visibilityAnimator = null;
        }
        setAlpha(alpha);
        if (extra != null && !extra.isEmpty()) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(extra);
            set.start();
            visibilityAnimator = set;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept in step with the actual size after each layout, which follows the layout params set
        // in setFrame.
        frameRect.set(paddingRect.left, paddingRect.top, w - paddingRect.right, h - paddingRect.bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        getViewTreeObserver().addOnPreDrawListener(this);
        // Posted so the window's initial focus exists; it acts only if neither a focus change nor
        // applyStyle has set a target yet.
        post(new Runnable() {
            @Override
            public void run() {
                View focused = getRootView().findFocus();
                if (target == null && focused != null) {
                    follow(focused);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        getViewTreeObserver().removeOnPreDrawListener(this);
        // Cancelling stops running animators from resizing a view that is no longer in a window.
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        if (visibilityAnimator != null) {
            visibilityAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, final View newFocus) {
        // A cleared focus leaves the frame on the last target.
        if (newFocus == null) {
            return;
        }
        // Posted so listeners that style the new focus (applyStyle) and layout run first.
        post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, because focus may have moved on. A new focus inside
                // the current target (styled or followed) does not move the frame, so applyStyle's
                // choice wins.
                if (newFocus.hasFocus() && !isInside(newFocus, target)) {
                    follow(newFocus);
                }
            }
        });
    }

    /** True when v is container or lies inside it. */
    private static boolean isInside(View v, View container) {
        if (container == null) {
            return false;
        }
        // Walks up the parent chain until it reaches a parent that is not a View.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (p == container) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPreDraw() {
        // Keeps the frame on its target while lists scroll or the target moves or scales.
        if (target != null && hasFrame && (moveAnimator == null || !moveAnimator.isRunning())
                && computeFrame(target, endFrame) && !endFrame.equals(currentFrame)) {
            setFrame(endFrame);
        }
        // Always true, so drawing is never cancelled.
        return true;
    }

    /** Style values: the target's x and y scales. */
    public static class Options extends FocusStyle {
        /**
         * Defaults to 1, so plain Options leave the target's size unchanged.
         */
        protected float scaleX = 1f;
        protected float scaleY = 1f;
    }

    /** Common builder settings; FocusBorderView.Builder adds its own and attaches the border. */
    public static abstract class Builder {
        protected int movementAnimId;
        protected long moveAnimDelay;
        protected boolean drawShadow;
        protected long showHideAnimDur;
        protected RectF shadowWidth = new RectF();
    }
}
