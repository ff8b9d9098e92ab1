/*
 * Defines a focus border that can be shown or hidden, queried for visibility, and given a
 * FocusStyle for a view. Nested factories create styles and builders backed by FocusBorderView,
 * and StyleProvider picks a style for each focus move.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;

public interface FocusBorder {
    void            setVisible(boolean visible);
    void            applyStyle(@NonNull View v, FocusStyle style);
    boolean         isVisible();

    class FocusStyleFactory{
        public static final FocusStyle create(float scaleX, float scaleY, float radius){
            // Returns one shared instance, so each call overwrites the previous style.
            return FocusBorderView.FocusParams.obtain(scaleX, scaleY, radius);
        }
    }

    class BuilderFactory{
        public final FocusBorderView.Builder newBuilder(){
            return new FocusBorderView.Builder();
        }
    }

    abstract class FocusStyle{}

    interface StyleProvider{
        FocusStyle styleFor(View fromView, View toView);
    }
}
