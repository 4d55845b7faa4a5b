/*
 * Keeps a RotateAnimation's elapsed time fixed while paused by moving its start time forward on
 * every frame, so the angle stays put and later frames continue from it.
 */
package app.calnoro;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * A rotation that pause() holds at its current angle and resume() continues from there.
 */
public class SpinAnimation extends RotateAnimation {
    private boolean paused = false;
    private long elapsedAtPause = -1;

    public SpinAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (paused) {
            if (elapsedAtPause < 0) {
                elapsedAtPause = currentTime - getStartTime();
            }
            // Example: an animation that started at 1000 records 3000 on its first paused frame at
            // 4000; at 5000 the start becomes 2000, so the elapsed time stays 3000.
            setStartTime(currentTime - elapsedAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        elapsedAtPause = -1;
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
