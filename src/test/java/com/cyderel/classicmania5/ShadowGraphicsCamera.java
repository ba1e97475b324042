package com.cyderel.classicmania5;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

/**
 * Host helper, not part of the app: Robolectric has no android.graphics.Camera, so its native
 * calls do nothing and getMatrix leaves the matrix as it was. This gives getMatrix what a device
 * gives for the turns about Z that the game makes (it passes 0 for X and Y), so that native
 * graphics mode draws the sprites where a device would.
 */
@Implements(Camera.class)
public class ShadowGraphicsCamera {
    private float degreesZ;
    private final ArrayDeque<Float> saved = new ArrayDeque<>();

    @Implementation
    protected void save() {
        saved.push(degreesZ);
    }

    @Implementation
    protected void restore() {
        degreesZ = saved.pop();
    }

    @Implementation
    protected void rotateZ(float degrees) {
        degreesZ += degrees;
    }

    @Implementation
    protected void getMatrix(Matrix matrix) {
        matrix.setRotate(-degreesZ);
    }
}
