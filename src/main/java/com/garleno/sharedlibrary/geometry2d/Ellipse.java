/*
 * Models a rotated ellipse by its centre, rotation angle and semi-axes a and b, and converts
 * between plane points and the parametric angle p, where the local point is (a cos p, b sin p).
 * Membership and line intersections move points into the ellipse's own frame by translating to the
 * centre and rotating by -angle. trim builds on the intersection points to cut away the parts of
 * line segments that pass through the interior.
 */
package com.garleno.sharedlibrary.geometry2d;

import java.util.ArrayList;

public class Ellipse
{
    public double cx;
    public double cy;
    public double angle;
    public double a;
    public double b;

    public Ellipse(double cx, double cy, double angle, double a, double b)
    {
        this.cx = cx;
        this.cy = cy;
        this.angle = angle;
        this.a = a;
        this.b = b;
    }

    public Ellipse(Point center, double angle, double a, double b)
    {
        cx = center.x;
        cy = center.y;
        this.angle = angle;
        this.a = a;
        this.b = b;
    }

    /**
     * Returns the parametric angle of the ray from the centre through the point; atan2(a·yr, b·xr)
     * inverts xr = a cos p, yr = b sin p. For a=2, b=1, angle 0, the point (0,1) gives atan2(2,0)
     * = π/2.
     */
    public double p(double x, double y)
    {
        //Translate to center
        x -= cx;
        y -= cy;

        //Rotate
        double xr = x*Math.cos(-angle) - y*Math.sin(-angle);
        double yr = x*Math.sin(-angle) + y*Math.cos(-angle);

        return Math.atan2(a*yr, b*xr);
    }

    public double p(Point point)
    {
        return p(point.x, point.y);
    }

    /**
     * Returns the parameter where the tangent (-a sin p, b cos p) points along tangentAngle. With
     * angle 0 and tangentAngle π/2 it gives atan2(0, a) = 0, the point (a, 0), where the tangent
     * runs straight up.
     */
    public double p(double tangentAngle)
    {
        return Math.atan2(-b*Math.cos(tangentAngle-angle), a*Math.sin(tangentAngle-angle));
    }

    /**
     * Rotates the local point (a cos p, b sin p) by angle and shifts it to the centre.
     */
    public double x(double p)
    {
        return cx + a*Math.cos(p)*Math.cos(angle) - b*Math.sin(p)*Math.sin(angle);
    }

    public double y(double p)
    {
        return cy + a*Math.cos(p)*Math.sin(angle) + b*Math.sin(p)*Math.cos(angle);
    }

    public Point xy(double p)
    {
        return new Point(x(p), y(p));
    }

    public boolean strictlyInside(double x, double y)
    {
        // A zero axis leaves no interior and would make the test below divide by zero.
        if((a == 0.0)||(b == 0.0))
            return false;

        //Translate to center
        x -= cx;
        y -= cy;

        //Rotate
        double xr = x*Math.cos(-angle) - y*Math.sin(-angle);
        double yr = x*Math.sin(-angle) + y*Math.cos(-angle);

        // Strict inequality, so points on the boundary count as outside.
        return xr*xr/(a*a) + yr*yr/(b*b) < 1;
    }

    public boolean strictlyInside(Point point)
    {
        return strictlyInside(point.x, point.y);
    }

    /**
     * Returns zero, one or two points where the infinite line meets the boundary; one only when
     * the discriminant is exactly zero.
     */
    public ArrayList<Point> pointsOfIntersection(Line line)
    {
        //Translate to origin
        double x = line.p.x - cx;
        double y = line.p.y - cy;

        //Rotate
        double xr = x*Math.cos(-angle) - y*Math.sin(-angle);
        double yr = x*Math.sin(-angle) + y*Math.cos(-angle);
        double lineAngle = line.angle - angle;
        double cosl = Math.cos(lineAngle);
        double sinl = Math.sin(lineAngle);

        //Solve quadratic
        double a2 = a*a;
        double b2 = b*b;
        // Putting the local line point (xr + l·cos, yr + l·sin) into x²/a² + y²/b² = 1 gives qa·l²
        // + qb·l + qc = 0, with l the distance from line.p along the line.
        double qa = cosl*cosl/a2 + sinl*sinl/b2;
        double qb = 2*xr*cosl/a2 + 2*yr*sinl/b2;
        double qc = xr*xr/a2 + yr*yr/b2 - 1;
        double D = qb*qb - 4*qa*qc;
        ArrayList<Point> result = new ArrayList<>();
        if(D == 0.0)
        {
            double l = -0.5*qb/qa;
            result.add(line.xy(l, 0.0));
        }
        else if(D > 0.0)
        {
            double sqrtD = Math.sqrt(D);
            // Since qa > 0, the first root is the larger, so the first point added lies farther
            // along the line's direction than the second.
            double l1 = (-qb + sqrtD)/(2*qa);
            double l2 = (-qb - sqrtD)/(2*qa);
            result.add(line.xy(l1, 0.0));
            result.add(line.xy(l2, 0.0));
        }
        return result;
    }


    /**
     * Returns what remains of the segment outside the ellipse: nothing, one piece, two pieces, or
     * the original segment when the line misses or only touches.
     */
    public ArrayList<LineSegment> trim(LineSegment ls)
    {
        //If no intersections, or tangent to edge, return the whole line segment
        ArrayList<Point> poi = pointsOfIntersection(ls.getLine());
        ArrayList<LineSegment> result = new ArrayList<>();
        if(poi.size() == 2)
        {
            // l0 and l1 are the points' distances from ls.a toward ls.b. For the unit circle at
            // the origin and (-3,0)–(3,0), the roots 4 and 2 give (1,0) and (-1,0). So l0 = 4, l1
            // = 2, and the else branch returns (-3,0)–(-1,0) and (1,0)–(3,0).
            double l0 = ls.l(poi.get(0));
            double l1 = ls.l(poi.get(1));
            if(l0 < l1)
            {
                if( (l1 <= 0.0)||(l0 >= ls.length()))
                    result.add(ls);
                else if( (l0 <= 0.0)&&(l1 >= ls.length()))
                {
                    //Entirely inside the ellipse, nothing remains
                }
                else if( (l1 < ls.length())&&(l0 > 0.0) )
                {
                    result.add(new LineSegment(ls.a, poi.get(0)));
                    result.add(new LineSegment(poi.get(1), ls.b));
                }
                else if(l1 < ls.length())
                    result.add(new LineSegment(poi.get(1), ls.b));
                else
                    result.add(new LineSegment(ls.a, poi.get(0)));
            }
            else
            {
                // The cases run in order. A chord at or before ls.a or at or beyond ls.b keeps the
                // segment, and one covering the segment leaves nothing. One strictly inside splits
                // it, one covering only ls.a keeps exit-to-b, and one covering only ls.b keeps
                // a-to-entry.
                if( (l0 <= 0.0)||(l1 >= ls.length()))
                    result.add(ls);
                else if( (l1 <= 0.0)&&(l0 >= ls.length()))
                {
                    //Entirely inside the ellipse, nothing remains
                }
                else if( (l0 < ls.length())&&(l1 > 0.0) )
                {
                    result.add(new LineSegment(ls.a, poi.get(1)));
                    result.add(new LineSegment(poi.get(0), ls.b));
                }
                else if(l0 < ls.length())
                    result.add(new LineSegment(poi.get(0), ls.b));
                else
                    result.add(new LineSegment(ls.a, poi.get(1)));
            }
        }
        else
            result.add(ls);
        return result;
    }

    /**
     * Trims each segment in turn and concatenates the pieces in input order.
     */
    public ArrayList<LineSegment> trim(ArrayList<LineSegment> segments)
    {
        ArrayList<LineSegment> result = new ArrayList<>();
        for(int i = 0; i < segments.size(); i++)
        {
            ArrayList<LineSegment> subresult = trim(segments.get(i));
            for(int j = 0; j < subresult.size(); j++)
                result.add(subresult.get(j));
        }
        return result;
    }
}
