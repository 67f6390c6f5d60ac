package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelHoleIn;

/**
 * Rolls the ball of an ACCELHOLEIN by the accelerometer, one layout unit per m/s² a reading, kept
 * inside the control. Once it lies in a hole or a goal, that item's event runs (onHoleIn or
 * onGoalIn) and the game stops; the listener leaves at the next reading.
 */
public final class AccelHoleInSensorListener implements SensorEventListener {
    private final MOMLUIAccelHoleIn holeIn;

    public AccelHoleInSensorListener(MOMLUIAccelHoleIn holeIn) {
        this.holeIn = holeIn;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!MOMLUIAccelHoleIn.isRunning(holeIn)) {
            MOMLUIAccelHoleIn.getSensorManager(holeIn).unregisterListener(this);
            return;
        }
        AccelHoleInItem ball = MOMLUIAccelHoleIn.getObjectImage(holeIn);
        if (AccelHoleInItem.getImageView(ball) == null) {
            return;
        }
        // x grows as the device leans to its left, y as its top rises: the ball rolls the other way
        // and down.
        ball.x = Math.max(0, Math.min(holeIn.ctrlLayoutValues[2] - ball.width, ball.x - event.values[0]));
        ball.y = Math.max(0, Math.min(holeIn.ctrlLayoutValues[3] - ball.height, ball.y + event.values[1]));
        ball.place();
        if (!fell(ball, MOMLUIAccelHoleIn.getHoleImages(holeIn), "onHoleIn")) {
            fell(ball, MOMLUIAccelHoleIn.getGoalImages(holeIn), "onGoalIn");
        }
    }

    private boolean fell(AccelHoleInItem ball, ArrayList items, String eventName) {
        for (Object item : items) {
            AccelHoleInItem target = (AccelHoleInItem) item;
            if (target.contains(ball)) {
                MOMLUIAccelHoleIn.markStopped(holeIn);
                ((ControlHost) holeIn).fireEventWithScript(eventName, target.event);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
