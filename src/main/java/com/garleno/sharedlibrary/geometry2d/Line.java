/*
 * Represents an infinite directed line by a point and a direction angle, with a local frame. In
 * it, l is the signed distance from p along the direction and t the offset across it, positive to
 * the right. The l, t, x, y and xy methods convert between that frame and the plane, and the
 * intersection methods solve against another line or a segment.
 */
package com.garleno.sharedlibrary.geometry2d;

public class Line {
    public Point p;
    public double angle;

    public Line() {
        angle = 0;
        p = new Point();
    }

    public Line(double X, double Y, double Angle) {
        p = new Point();
        p.x = X;
        p.y = Y;
        angle = Angle;
    }

    public Line(Line other) {
        p = new Point();
        p.x = other.p.x;
        p.y = other.p.y;
        angle = other.angle;
    }

    public Line(Point P, double Angle) {
        p = new Point();
        p.x = P.x;
        p.y = P.y;
        angle = Angle;
    }

    public double l(double x, double y) {
        return Math.cos(angle) * (x - p.x) + Math.sin(angle) * (y - p.y);
    }

    public double l(Point c) {
        return Math.cos(angle) * (c.x - p.x) + Math.sin(angle) * (c.y - p.y);
    }

    /**
     * Positive to the right of the direction: with angle 0 and p at the origin, (0,-1) gives t =
     * 1.
     */
    public double t(Point c) {
        return Math.sin(angle) * (c.x - p.x) - Math.cos(angle) * (c.y - p.y);
    }

    /**
     * Inverse of l and t: x(l(c), t(c)) returns c.x.
     */
    public double x(double l, double t) {
        return Math.cos(angle) * l + Math.sin(angle) * t + p.x;
    }

    public double y(double l, double t) {
        return Math.sin(angle) * l - Math.cos(angle) * t + p.y;
    }

    public Point xy(double l, double t) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Point(cos * l + sin * t + p.x, sin * l - cos * t + p.y);
    }

    /**
     * Returns null when the sine of the angle difference is exactly zero, so parallel and
     * coincident lines both give null. Otherwise t is the distance along other where this line's
     * offset vanishes. With this at the origin, angle 0, and other at (2,-1), angle π/2, t = 1 and
     * the point is (2,0).
     */
    public Point pointOfIntersection(Line other) {
        double denominator = Math.sin(other.angle - this.angle);
        Point pointOfIntersection;
        if (denominator == 0.0)
            pointOfIntersection = null;//Lines are parallel. We don't know what this means in this context.
        else {
            double t = ((other.p.x - this.p.x) * Math.sin(this.angle) - (other.p.y - this.p.y) * Math.cos(this.angle)) / denominator;
            pointOfIntersection = new Point();
            pointOfIntersection.x = other.p.x + Math.cos(other.angle) * t;
            pointOfIntersection.y = other.p.y + Math.sin(other.angle) * t;
        }
        return pointOfIntersection;
    }

    /**
     * Keeps the crossing only if it lies between the segment's ends, both inclusive, measured from
     * other.a.
     */
    public Point pointOfIntersection(LineSegment other) {
        Point pointOfIntersection = pointOfIntersection(other.getLine());
        if (pointOfIntersection != null) {
            double parallelComponent = other.l(pointOfIntersection);
            if ((parallelComponent >= 0.0) && (parallelComponent <= other.length()))
                ;
            else
                pointOfIntersection = null;
        }
        return pointOfIntersection;
    }
}
