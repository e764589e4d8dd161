/*
 * LinearLayout whose position can be read and set as a fraction of its own width or height,
 * through getter and setter pairs named in the form property animators use.
 */
package it.performer.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {
    @SuppressWarnings("unused")
    private static final String TAG = SlidingLinearLayout.class.getName();

    public SlidingLinearLayout (Context context) {
        super (context);
    }

    public SlidingLinearLayout (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    public float getXFraction () {
        final int width = getWidth ();
        // Width 400 and x 200 give 0.5; with zero width the raw x is returned instead.
        return width != 0 ? getX () / getWidth () : getX ();
    }

    public void setXFraction (final float xFraction) {
        final int width = getWidth ();
        // A fraction of -1 with width 400 sets x to -400; before the view has a width, x is set to
        // -9999.
        setX ((width > 0) ? (xFraction * width) : -9999);
    }

    public float getYFraction () {
        final int height = getHeight ();
        return height != 0 ? getY () / getHeight () : getY ();
    }

    public void setYFraction (final float yFraction) {
        final int height = getHeight ();
        // Works the same way as the x pair, using height.
        setY ((height > 0) ? (yFraction * height) : -9999);
    }
}
