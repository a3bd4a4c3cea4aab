/*
 * Animator update listener with two modes, and the constructor used decides the mode. Kind 0
 * passes each animated value to a DrawerView as its progress. Kind 1 invalidates the parent of the
 * view held by a CompatHolder, so that the parent redraws on every frame.
 */
package app.backup;

import android.animation.ValueAnimator;
import android.view.View;

import com.garrimex.fiokalite.DrawerView;

public final class DrawerAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public DrawerAnimListener(DrawerView drawerView) {
        this.kind = 0;
        this.target = drawerView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                ((DrawerView) this.target).setProgress((Float) valueAnimator.getAnimatedValue());
                return;
            default:
                ((View) ((View) ((CompatHolder) this.target).target).getParent()).invalidate();
                return;
        }
    }

    /**
     * Only the holder is kept, and the view argument is not stored. Kind 1 reads the view back
     * from the holder's target field.
     */
    public DrawerAnimListener(CompatHolder compatHolder, View view) {
        this.kind = 1;
        this.target = compatHolder;
    }
}
