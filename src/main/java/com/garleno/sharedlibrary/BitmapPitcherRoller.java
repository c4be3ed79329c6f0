/*
 * Produces perspective-warped copies of a bitmap for given pitch and roll angles.
 * pitchAndRollExact builds a four-corner perspective matrix on each call. The constructor
 * precomputes a square grid of such bitmaps over evenly spaced angles, and pitchAndRollApproximate
 * returns the cached bitmap nearest the requested angles without drawing anything new.
 */
package com.garleno.sharedlibrary;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

public class BitmapPitcherRoller
{
    private Matrix transformationMatrix = new Matrix();
    /**
     * These scratch arrays and the matrix are reused by every exact call, so calls must not
     * overlap across threads.
     */
    private float[] srcPoints = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private float[] dstPoints = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    private Bitmap original;
    private Bitmap[][] stepCache;
    private int medianIndex;
    private double radiansPerStep;

    /**
     * Index medianIndex stands for 0 rad. For example, with 10 steps of 0.05 rad, index 12 is 0.1
     * rad and index 0 is -0.5 rad.
     */
    private double indexToRadians(int index)
    {
        return (index - medianIndex) * radiansPerStep;
    }

    private int radiansToIndex(double radians)
    {
        // Java's % keeps the dividend's sign, so this wraps angles of -π and above into [-π, π);
        // for example, 3π/2 becomes -π/2. Smaller angles stay below -π and are clamped to index 0.
        radians = (radians + (Math.PI)) % (2 * Math.PI) - Math.PI;

        // Rounds to the nearest step. With 0.05 rad per step and 10 steps, 0.12 rad gives 2.4,
        // which rounds to 2 and becomes index 12; 1.0 rad gives 30 and is clamped to 20.
        int result = ((int)Math.round((radians) / radiansPerStep)) + medianIndex;

        if (result < 0) {
            result = 0;
        }
        else if (result >= stepCache.length) {
            result = stepCache.length - 1;
        }

        return result;
    }

    public BitmapPitcherRoller(Bitmap original, int numSteps, double radiansPerStep)
    {
        this.original = original;
        // (2n+1)² bitmaps are built up front, for example 121 for n = 5, and each is a separate
        // new bitmap.
        stepCache = new Bitmap[2*numSteps + 1][2*numSteps + 1];
        medianIndex = numSteps;
        this.radiansPerStep = radiansPerStep;
        for (int pitchIndex = 0; pitchIndex < stepCache.length; pitchIndex++)
        {
            for (int rollIndex = 0; rollIndex < stepCache[0].length; rollIndex++)
            {
                stepCache[pitchIndex][rollIndex] = pitchAndRollExact(indexToRadians(pitchIndex), indexToRadians(rollIndex));
            }
        }
    }

    public Bitmap pitchAndRollApproximate(double pitchRadians, double rollRadians)
    {
        return stepCache[radiansToIndex(pitchRadians)][radiansToIndex(rollRadians)];
    }

    public Bitmap pitchAndRollExact(double pitchRadians, double rollRadians)
    {
        //Compute trigonometric functions.
        double cosYaw = cos(0);
        double sinYaw = sin(0);
        double cosPitch = cos(pitchRadians);
        double sinPitch = sin(pitchRadians);
        double cosRoll = cos(rollRadians);
        double sinRoll = sin(rollRadians);

        //Scene front direction.
        double fX = cosYaw * cosPitch;
        double fY = sinYaw * cosPitch;
        double fZ = sinPitch;

        //Scene up direction (without roll).
        double uX = -cosYaw * sinPitch;
        double uY = -sinYaw * sinPitch;
        double uZ = cosPitch;

        //Scene left direction (without roll).
        double lX = sinYaw;
        double lY = cosYaw;
        double lZ = 0;

        //Scene left direction (with roll).
        double LX = -sinRoll * uX + cosRoll * lX;
        double LY = -sinRoll * uY + cosRoll * lY;
        double LZ = -sinRoll * uZ + cosRoll * lZ;

        //Get four corners of source bitmap.
        srcPoints[0] = 0;
        srcPoints[1] = 0;
        srcPoints[2] = original.getWidth();
        srcPoints[3] = 0;
        srcPoints[4] = original.getWidth();
        srcPoints[5] = original.getHeight();
        srcPoints[6] = 0;
        srcPoints[7] = original.getHeight();

        //Calculate four corners of distorted destination bitmap.
        for (int index = 0; index < 8; index += 2)
        {
            //Get x and y relative to center of bitmap.
            double x = original.getHeight() / 2 - srcPoints[index + 1];
            double y = original.getWidth() / 2 - srcPoints[index];

            //Rotate x and y into the scene orientation.
            double xX = x * fX + y * LX;
            double xY = x * fY + y * LY;
            double xZ = x * fZ + y * LZ;

            //Reproject on 2D image plane.
            double perspectiveScaleFactor = 1 - xZ/original.getWidth();
            dstPoints[index    ] = original.getWidth()  / 2 - (float)(xY / perspectiveScaleFactor);
            dstPoints[index + 1] = original.getHeight() / 2 - (float)(xX / perspectiveScaleFactor);
        }

        // Four point pairs let setPolyToPoly solve a full perspective matrix, and createBitmap
        // then renders the original through it into a new bitmap.
        transformationMatrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), transformationMatrix, false);
    }
}
