/*
 * Holds a mutable plane point with distance helpers and an in-circle test.
 */
package com.garleno.sharedlibrary.geometry2d;

public class Point
{
    public double x;
    public double y;

    public Point()
    {
    }

    public Point(double X, double Y)
    {
        x = X;
        y = Y;
    }

    public Point(Point other)
    {
        x = other.x;
        y = other.y;
    }

    public double distanceTo(Point other)
    {
        return Math.sqrt((other.x - x) * (other.x - x) + (other.y - y) * (other.y - y));
    }

    /**
     * Skips the square root for when only comparing distances.
     */
    public double distanceSquaredTo(Point other)
    {
        return (other.x - x) * (other.x - x) + (other.y - y) * (other.y - y);
    }

    /**
     * The third column, ax²−x²+ay²−y², differs from (ax−x)²+(ay−y)² only by multiples of the first
     * two columns, so the determinant is unchanged. It is positive when this point lies inside the
     * circle through a, b, c given counter-clockwise. Points on the circle return false. Example:
     * a=(1,0), b=(0,1), c=(-1,0) around (0,0) gives 2.
     */
    public boolean isInsideCircle(Point a, Point b, Point c)
    {
        //In-circle determinant of a, b, c taken relative to this point
        double r1c1 = a.x - x;
        double r1c2 = a.y - y;
        double r1c3 = a.x * a.x - x * x + a.y * a.y - y * y;

        double r2c1 = b.x - x;
        double r2c2 = b.y - y;
        double r2c3 = b.x * b.x - x * x + b.y * b.y - y * y;

        double r3c1 = c.x - x;
        double r3c2 = c.y - y;
        double r3c3 = c.x * c.x - x * x + c.y * c.y - y * y;

        return ( (r2c2*r3c3 - r2c3*r3c2)*r1c1 - (r2c1*r3c3 - r2c3*r3c1)*r1c2 + (r2c1*r3c2 - r2c2*r3c1)*r1c3 ) > 0.0;
    }
}
