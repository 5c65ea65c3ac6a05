/*
 * Flips between the children of a ViewAnimator as a two-part 3D turn. The shown child rotates from
 * flat to edge-on. The next child, after a delay of half the duration, rotates from edge-on back
 * to flat. Both halves are FlipAnimation instances, which rotate a Camera about the X or Y axis
 * through the view's center. flipTransition installs the pair and moves to the next child with
 * wraparound; instantFlip clears both animations before moving.
 */
package com.sm.android.Anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Turns a ViewAnimator over to its other child, like a card turned over.
 */
public class AnimationFactory {

    /**
     * Total flip time in milliseconds: each half takes 150, and the incoming half starts at 150.
     */
    private static final long FLIP_DURATION = 300;

    public enum FlipDirection {
        LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM, BOTTOM_TOP
    }

    /**
     * Turns one half of the way: from 0 to 90 degrees for the side going out, from -90 to 0 for
     * the side coming in.
     */
    private static class FlipAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final boolean aroundX;
        private float centerX;
        private float centerY;

        FlipAnimation(float fromDegrees, float toDegrees, boolean aroundX) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.aroundX = aroundX;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The center is known only once the size is. Rotating about it, rather than about the
            // top-left corner, keeps the card in place while it turns.
            centerX = width / 2f;
            centerY = height / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear between the two bounds: from 0 to 90 at time 0.5 gives 45 degrees.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            android.graphics.Camera camera = new android.graphics.Camera();
            camera.save();
            if (aroundX) {
                camera.rotateX(degrees);
            } else {
                camera.rotateY(degrees);
            }
            camera.getMatrix(t.getMatrix());
            camera.restore();
            t.getMatrix().preTranslate(-centerX, -centerY);
            t.getMatrix().postTranslate(centerX, centerY);
        }
    }

    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
        boolean aroundX = direction == FlipDirection.TOP_BOTTOM || direction == FlipDirection.BOTTOM_TOP;
        // sign sets the turning direction: LEFT_RIGHT and TOP_BOTTOM turn toward +90, the other
        // two toward -90, and the incoming half starts from the opposite edge.
        float sign = (direction == FlipDirection.LEFT_RIGHT || direction == FlipDirection.TOP_BOTTOM) ? 1 : -1;

        Animation out = new FlipAnimation(0, 90 * sign, aroundX);
        out.setDuration(FLIP_DURATION / 2);
        out.setInterpolator(new AccelerateInterpolator());
        Animation in = new FlipAnimation(-90 * sign, 0, aroundX);
        in.setDuration(FLIP_DURATION / 2);
        in.setStartOffset(FLIP_DURATION / 2);
        in.setInterpolator(new DecelerateInterpolator());

        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
        // Moves to the next child with wraparound: child 1 of 2 goes to 0.
        viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % viewAnimator.getChildCount());
    }

    /**
     * Shows the other child without animation. With no child the modulo throws
     * ArithmeticException, which the callers handle.
     */
    public static void instantFlip(ViewAnimator viewAnimator) {
        viewAnimator.setInAnimation(null);
        viewAnimator.setOutAnimation(null);
        viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % viewAnimator.getChildCount());
    }
}
