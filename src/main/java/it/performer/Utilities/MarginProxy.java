/*
 * Lets a property animator drive a view's bottom margin: the getter reads it from the view's
 * layout params, and the setter writes it there and asks for a new layout.
 */
package it.performer.Utilities;

import android.view.View;
import android.view.ViewGroup;

/**
 * Exposes a view's bottom margin as a property for ObjectAnimator.
 */
public class MarginProxy {

    private View view;

    public MarginProxy(View view) {
        this.view = view;
    }

    public int getBottomMargin() {
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = bottomMargin;
        // Without requestLayout the changed margin would be stored but not applied on screen.
        view.requestLayout();
    }
}
