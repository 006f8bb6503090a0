/*
 * Sets a view's visibility when an animation starts and again when it ends, so a view can be made
 * visible as it starts animating or changed once the animation is over; repeats change nothing.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;
import android.view.animation.Animation;

final class XWebviewAnimationListener implements Animation.AnimationListener {

    /**
     * Either visibility value may be -1, which leaves the view's visibility unchanged at that
     * moment.
     */
    private int visibilityOnEnd;
    private int visibilityOnStart;
    private View view;
    private XWebview webview;

    public XWebviewAnimationListener(XWebview xwebview, View view, int visibilityOnStart, int visibilityOnEnd) {
        this.webview = xwebview;
        this.view = view;
        this.visibilityOnStart = visibilityOnStart;
        this.visibilityOnEnd = visibilityOnEnd;
    }

    public void onAnimationEnd(Animation a) {
        if(this.visibilityOnEnd != -1) {
            this.view.setVisibility(this.visibilityOnEnd);
        }
    }

    public void onAnimationRepeat(Animation a) {
    }

    public void onAnimationStart(Animation a) {
        if(this.visibilityOnStart != -1) {
            this.view.setVisibility(this.visibilityOnStart);
        }
    }
}
