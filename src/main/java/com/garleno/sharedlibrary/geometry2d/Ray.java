/*
 * A ray given by an origin point and a direction angle in radians. Every method works in one
 * frame: l gives the distance along the direction, t the signed distance across it, and x, y and
 * xy map such a pair back to a point. The intersection methods solve for where another line meets
 * t = 0 and reject hits behind the origin.
 */
package com.garleno.sharedlibrary.geometry2d;

public class Ray {
    /**
     * Constructors copy coordinates into this object rather than keeping the caller's point.
     */
    public Point p = new Point();
    public double angle;

    public Ray() {

    }

    public Ray(double x, double y, double startAngle) {
        p.x = x;
        p.y = y;
        angle = startAngle;
    }

    public Ray(Line other) {
        p.x = other.p.x;
        p.y = other.p.y;
        angle = other.angle;
    }

    public Ray(Point point, double startAngle) {
        p.x = point.x;
        p.y = point.y;
        angle = startAngle;
    }

    /**
     * Projection of point − p onto the unit direction (cos angle, sin angle); negative values lie
     * behind the origin.
     */
    public double l(Point point) {
        return Math.cos(angle)*(point.x - p.x) + Math.sin(angle)*(point.y - p.y);
    }

    /**
     * Signed distance from the ray's line. With origin (0,0) and angle 0, the point (0,−1) gives t
     * = 1, so positive t is the right-hand side when y points up.
     */
    public double t(Point point) {
        return Math.sin(angle)*(point.x - p.x) - Math.cos(angle)*(point.y - p.y);
    }

    /**
     * Inverse of l and t: x(l(q), t(q)) and y(l(q), t(q)) give back q, because the two axes are
     * perpendicular unit vectors.
     */
    public double x(double along, double across)
    {
        return Math.cos(angle)*along + Math.sin(angle)*across + p.x;
    }

    public double y(double along, double across)
    {
        return Math.sin(angle)*along - Math.cos(angle)*across + p.y;
    }

    public Point xy(double along, double across) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Point(cos*along + sin*across + p.x, sin*along - cos*across + p.y);
    }

    /**
     * Exact floating-point equality, so only points lying exactly on the line count; the origin
     * itself touches.
     */
    public boolean touches(Point point) {
        return (t(point) == 0.00) && (l(point) >= 0);
    }

    /**
     * Solves t(other.p + s·d) = 0 for the distance s along other, giving s = t(other.p) /
     * sin(other.angle − angle); a zero sine means the two are parallel and returns null. Example:
     * a ray at (0,0) with angle 0 and a line through (2,3) at π/2 give s = −3 and the point (2,0),
     * whose l is 2, so it is returned.
     */
    public Point pointOfIntersection(Line other) {
        double denominator = Math.sin(other.angle - angle);
        if (denominator == 0.00)
        {
            return null;
        }
        else {
            double distance = ((other.p.x - p.x)*Math.sin(angle) - (other.p.y - p.y)*Math.cos(angle))/denominator;
            Point pointOfIntersection = new Point();
            pointOfIntersection.x = other.p.x + Math.cos(other.angle)*distance;
            pointOfIntersection.y = other.p.y + Math.sin(other.angle)*distance;
            // Rejects points behind the origin and accepts the origin itself.
            if (l(pointOfIntersection) >= 0)
            {
                return pointOfIntersection;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Also requires the hit to lie between the segment's ends as measured by other.l, with both
     * ends included.
     */
    public Point pointOfIntersection(LineSegment other) {
        Point pointOfIntersection = pointOfIntersection(other.getLine());
        if (pointOfIntersection != null)
        {
            double parallelComponent = other.l(pointOfIntersection);
            if ((parallelComponent >= 0) && (parallelComponent <= other.length()))
            {
                if (l(pointOfIntersection) >= 0)
                {
                    return pointOfIntersection;
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Same computation as pointOfIntersection, except that the strict l > 0 excludes the origin.
     */
    public Point pointOfProperIntersection(Line other) {
        double denominator = Math.sin(other.angle - angle);
        if (denominator == 0.00)
        {
            return null;
        }
        else {
            double distance = ((other.p.x - p.x)*Math.sin(angle) - (other.p.y - p.y)*Math.cos(angle))/denominator;
            Point pointOfIntersection = new Point();
            pointOfIntersection.x = other.p.x + Math.cos(other.angle)*distance;
            pointOfIntersection.y = other.p.y + Math.sin(other.angle)*distance;
            if (l(pointOfIntersection) > 0)
            {
                return pointOfIntersection;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Strict bounds exclude both segment ends as well as the ray origin.
     */
    public Point pointOfProperIntersection(LineSegment other) {
        Point pointOfIntersection = pointOfIntersection(other.getLine());
        if (pointOfIntersection != null)
        {
            double parallelComponent = other.l(pointOfIntersection);
            if ((parallelComponent > 0) && (parallelComponent < other.length()))
            {
                if (l(pointOfIntersection) > 0)
                {
                    return pointOfIntersection;
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }
}
