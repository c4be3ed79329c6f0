/*
 * Models a polygon as an ordered list of vertices whose last vertex joins back to the first. It
 * answers point containment, winding direction, crossings with a line and a bounding-box centre.
 * The cut method combines several of these: it learns the winding from isClockwise, inserts a
 * point wherever the boundary crosses the cut line, and orders those crossings by position along
 * the line. It then walks the boundary to collect the pieces on each side of the line. Every
 * method reads the public points list directly, so callers fill it before calling, and results
 * reflect whatever it holds at that moment.
 */
package com.garleno.sharedlibrary.geometry2d;

import java.util.ArrayList;

public class Polygon {
    /**
     * Vertices in boundary order; neighbouring entries form edges, and the last entry joins back
     * to the first to close the shape.
     */
    public ArrayList<Point> points = new ArrayList<Point>();

    /**
     * Even-odd ray casting: a horizontal ray runs from the point toward increasing x, and each
     * edge it crosses toggles inside, so an odd number of crossings means inside. For the square
     * (0,0),(2,0),(2,2),(0,2) and the point (1,1), only edge (2,0)-(2,2) is crossed, at x = 2 > 1,
     * so the result is true. Points on the boundary, and polygons with fewer than three vertices,
     * give false.
     */
    public boolean encloses(Point point)
    {
        if (points.size() > 2)
        {
            boolean inside = false;
            // One segment object is reused, with its ends reassigned for each edge, so no segment
            // is allocated per edge.
            LineSegment perimeterLineSegment = new LineSegment(points.get(0), points.get(1));
            for (int i = 0; i < points.size(); i++)
            {
                // The last index forms the closing edge from the final vertex back to the first.
                if (i == points.size() - 1)
                {
                    perimeterLineSegment.a = points.get(points.size() - 1);
                    perimeterLineSegment.b = points.get(0);
                }
                else
                {
                    perimeterLineSegment.a = points.get(i);
                    perimeterLineSegment.b = points.get(i + 1);
                }

                // A point touching any edge returns false at once, before later edges are checked.
                // In the crossing test below, && stops at the first false test, so the division
                // only runs when the two end y values differ and never divides by zero.
                if (perimeterLineSegment.touches(point))
                {
                    return false;
                }
                else if (((perimeterLineSegment.a.y > point.y) != (perimeterLineSegment.b.y > point.y))
                        && (point.x < perimeterLineSegment.a.x + (point.y - perimeterLineSegment.a.y) * (perimeterLineSegment.b.x - perimeterLineSegment.a.x) / (perimeterLineSegment.b.y - perimeterLineSegment.a.y)))
                {
                    // An edge is crossed when its ends lie on different sides of the point's line,
                    // a vertex on that line counting as below it, and the crossing lies strictly
                    // ahead of the point. A vertex where the boundary crosses the ray is so counted
                    // once, and one where it only touches the ray twice or not at all.
                    if (inside == false)
                    {
                        inside = true;
                    }
                    else
                    {
                        inside = false;
                    }
                }
            }
            // Reached only after every edge has been checked without touching the point.
            return inside;
        }
        else
        {
            return false;
        }
    }

    /**
     * Shoelace sum: each edge adds (x2 − x1)(y2 + y1), which totals twice the signed area with its
     * sign reversed, so a positive total means clockwise when y increases upward. For
     * (0,0),(0,1),(1,1),(1,0), only the edge (0,1)→(1,1) gives a non-zero term, 1·2 = 2, so the
     * result is true. A zero total, as from collinear vertices, also returns true, and an empty
     * list fails at points.get(-1).
     */
    public boolean isClockwise()
    {
        // Starting from the last vertex lets the first iteration handle the closing edge.
        Point previousPoint = points.get(points.size() - 1);
        double sumArea = 0;

        for (int i = 0; i < points.size(); i++)
        {
            Point currentPoint = points.get(i);

            sumArea += (currentPoint.x - previousPoint.x)*(currentPoint.y + previousPoint.y);

            previousPoint = currentPoint;
        }

        if (sumArea >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Collects the places where the boundary passes from one side of the line to the other, judged
     * by the sign of line.t at each vertex and its two neighbours. An edge whose ends have
     * strictly opposite signs adds its computed crossing point. A vertex exactly on the line (t ==
     * 0) adds itself only when its previous and next neighbours lie strictly on opposite sides.
     * Results follow vertex order, not order along the line, and an empty polygon gives an empty
     * list.
     */
    public ArrayList<Point> pointsOfIntersection(Line line)
    {
        ArrayList<Point> pois = new ArrayList<Point>();

        for (int i = 0; i < points.size(); i++)
        {
            Point currentPoint = points.get(i);
            Point nextPoint;
            if (i == points.size() - 1)
            {
                nextPoint = points.get(0);
            }
            else
            {
                nextPoint = points.get(i + 1);
            }
            Point previousPoint;
            if (i == 0)
            {
                previousPoint = points.get(points.size() - 1);
            }
            else
            {
                previousPoint = points.get(i - 1);
            }

            // Only comparisons with zero are used, and exactly zero means the vertex lies on the
            // line.
            double previousT = line.t(previousPoint);
            double currentT = line.t(currentPoint);
            double nextT = line.t(nextPoint);

            // Each edge is examined once, from its first end, so a crossing edge adds exactly one
            // point here, not one from each of its vertices.
            if (currentT < 0)
            {
                if (nextT < 0)
                {
                    //nothing
                }
                else if (nextT > 0)
                {
                    //add new point
                    LineSegment perimeterSegment = new LineSegment(currentPoint, nextPoint);
                    // The crossing is found by intersecting the line with the edge's whole line,
                    // not the bounded segment.
                    Point poi = line.pointOfIntersection(perimeterSegment.getLine());
                    pois.add(poi);
                }
                else
                {
                    //nothing
                }
            }
            else if (currentT > 0)
            {
                if (nextT < 0)
                {
                    //add new point
                    LineSegment perimeterSegment = new LineSegment(currentPoint, nextPoint);
                    Point poi = line.pointOfIntersection(perimeterSegment.getLine());
                    pois.add(poi);
                }
                else if (nextT > 0)
                {
                    //nothing
                }
                else
                {
                    //nothing
                }
            }
            else
            {
                //current point is on line
                if (nextT < 0)
                {
                    // Example: previous t = +1, current 0, next −2 adds the vertex itself.
                    // Previous +1 and next +3 is only a touch and adds nothing, and a neighbour on
                    // the line means an edge runs along it, which adds nothing either.
                    if (previousT < 0)
                    {
                        //nothing
                    }
                    else if (previousT > 0)
                    {
                        //add this point
                        pois.add(currentPoint);
                    }
                    else
                    {
                        //nothing
                    }
                }
                else if (nextT > 0)
                {
                    if (previousT < 0)
                    {
                        //add this point
                        pois.add(currentPoint);
                    }
                    else if (previousT > 0)
                    {
                        //nothing
                    }
                    else
                    {
                        //nothing
                    }
                }
                else
                {
                    //nothing
                }
            }
        }

        return pois;
    }

    /**
     * Splits the polygon along cutLine into pieces on either side of it, in three passes. First it
     * builds augmentedPolygon, the boundary with crossing points inserted, along with parallel
     * lists that flag crossing entries and record which piece has claimed each entry. Next it
     * sorts the crossings by distance along the line. Last, from each unclaimed vertex strictly
     * off the line, it traces a closed piece by following the boundary and jumping along the cut
     * line between neighbouring crossings.
     */
    public ArrayList<Polygon> cut(Line cutLine)
    {
        // The tracing pass uses the winding to choose which neighbouring crossing to jump to.
        boolean clockwise = isClockwise();

        ArrayList<Polygon> pieces = new ArrayList<Polygon>();
        // augmentedPolygon, vertexPieces and isIntersectionPoint stay index-aligned: every add to
        // one is matched by an add to the other two.
        ArrayList<Point> augmentedPolygon = new ArrayList<Point>();
        ArrayList<Boolean> isIntersectionPoint = new ArrayList<Boolean>();
        // Null until a trace claims the entry; a claimed entry cannot start a new piece.
        ArrayList<Polygon> vertexPieces = new ArrayList<Polygon>();
        // Indices into augmentedPolygon of the entries flagged as crossings, later reordered by
        // position along cutLine.
        ArrayList<Integer> intersectionPointIndices = new ArrayList<Integer>();

        for (int i = 0; i < points.size(); i++)
        {
            Point currentPoint = points.get(i);
            Point previousPoint;
            if (i == 0)
            {
                previousPoint = points.get(points.size() - 1);
            }
            else
            {
                previousPoint =points.get(i - 1);
            }
            Point nextPoint;
            if (i == points.size() - 1)
            {
                nextPoint = points.get(0);
            }
            else
            {
                nextPoint = points.get(i + 1);
            }

            double previousT = cutLine.t(previousPoint);
            double currentT = cutLine.t(currentPoint);
            double nextT = cutLine.t(nextPoint);

            // Each vertex is copied as it stands. When its outgoing edge has ends strictly on
            // opposite sides, the computed crossing point is appended straight after it, so every
            // crossing sits between the two vertices of its edge.
            if (currentT < 0)
            {
                if (nextT < 0)
                {
                    //add current point
                    augmentedPolygon.add(currentPoint);
                    vertexPieces.add(null);
                    isIntersectionPoint.add(false);
                }
                else if (nextT > 0)
                {
                    //add intersection point
                    Point poi = cutLine.pointOfIntersection((new LineSegment(currentPoint, nextPoint)).getLine());
                    augmentedPolygon.add(currentPoint);
                    vertexPieces.add(null);
                    isIntersectionPoint.add(false);
                    augmentedPolygon.add(poi);
                    vertexPieces.add(null);
                    isIntersectionPoint.add(true);
                    intersectionPointIndices.add(augmentedPolygon.size() - 1);
                }
                else
                {
                    //add current point
                    augmentedPolygon.add(currentPoint);
                    vertexPieces.add(null);
                    isIntersectionPoint.add(false);
                }
            }
            else if (currentT > 0)
            {
                if (nextT < 0)
                {
                    //add intersection point
                    Point poi = cutLine.pointOfIntersection((new LineSegment(currentPoint, nextPoint)).getLine());
                    augmentedPolygon.add(currentPoint);
                    vertexPieces.add(null);
                    isIntersectionPoint.add(false);
                    augmentedPolygon.add(poi);
                    vertexPieces.add(null);
                    isIntersectionPoint.add(true);
                    intersectionPointIndices.add(augmentedPolygon.size() - 1);
                }
                else if (nextT > 0)
                {
                    //add current point
                    augmentedPolygon.add(currentPoint);
                    vertexPieces.add(null);
                    isIntersectionPoint.add(false);
                }
                else
                {
                    //add current point
                    augmentedPolygon.add(currentPoint);
                    vertexPieces.add(null);
                    isIntersectionPoint.add(false);
                }
            }
            else
            {
                //current point is on line
                if (nextT < 0)
                {
                    // A vertex on the line is kept and flagged as a crossing unless both
                    // neighbours lie strictly on the same side, where the boundary only touches
                    // the line. It is also flagged when a neighbour lies on the line, so the ends
                    // of an edge running along the cut line become crossings.
                    if (previousT < 0)
                    {
                        //add this point
                        augmentedPolygon.add(currentPoint);
                        vertexPieces.add(null);
                        isIntersectionPoint.add(false);
                    }
                    else if (previousT > 0)
                    {
                        //add this point
                        augmentedPolygon.add(currentPoint);
                        vertexPieces.add(null);
                        isIntersectionPoint.add(true);
                        intersectionPointIndices.add(augmentedPolygon.size() - 1);
                    }
                    else
                    {
                        //add this point
                        augmentedPolygon.add(currentPoint);
                        vertexPieces.add(null);
                        isIntersectionPoint.add(true);
                        intersectionPointIndices.add(augmentedPolygon.size() - 1);
                    }
                }
                else if (nextT > 0)
                {
                    if (previousT < 0)
                    {
                        //add this point
                        augmentedPolygon.add(currentPoint);
                        vertexPieces.add(null);
                        isIntersectionPoint.add(true);
                        intersectionPointIndices.add(augmentedPolygon.size() - 1);
                    }
                    else if (previousT > 0)
                    {
                        //add this point
                        augmentedPolygon.add(currentPoint);
                        vertexPieces.add(null);
                        isIntersectionPoint.add(false);
                    }
                    else
                    {
                        //add this point
                        augmentedPolygon.add(currentPoint);
                        vertexPieces.add(null);
                        isIntersectionPoint.add(true);
                        intersectionPointIndices.add(augmentedPolygon.size() - 1);
                    }
                }
                else
                {
                    // When the vertex and both its neighbours all lie on the line, the vertex is
                    // left out entirely, and only the ends of that run, flagged above, remain.
                    if (previousT < 0)
                    {
                        //add this point
                        augmentedPolygon.add(currentPoint);
                        vertexPieces.add(null);
                        isIntersectionPoint.add(true);
                        intersectionPointIndices.add(augmentedPolygon.size() - 1);
                    }
                    else if (previousT > 0)
                    {
                        //add this point
                        augmentedPolygon.add(currentPoint);
                        vertexPieces.add(null);
                        isIntersectionPoint.add(true);
                        intersectionPointIndices.add(augmentedPolygon.size() - 1);
                    }
                    else
                    {
                        //this line is on the cutline
                    }
                }
            }
        }

        //sort intersection points by increasing L
        for (int i = 0; i < intersectionPointIndices.size(); i++)
        {
            // Selection sort by cutLine.l. For l values 5, 1, 3, the first pass swaps 5 and 1 to
            // give 1, 5, 3, and the second swaps 5 and 3 to give 1, 3, 5. Afterwards, adjacent
            // entries are neighbouring crossings along the line, which the tracing pass steps
            // between.
            double minL = cutLine.l(augmentedPolygon.get(intersectionPointIndices.get(i)));
            int minLIndex = i;
            for (int j = i + 1; j < intersectionPointIndices.size(); j++)
            {
                double along = cutLine.l(augmentedPolygon.get(intersectionPointIndices.get(j)));
                if (along < minL)
                {
                    minL = along;
                    minLIndex = j;
                }
            }
            int temp = intersectionPointIndices.get(i);
            intersectionPointIndices.set(i, intersectionPointIndices.get(minLIndex));
            intersectionPointIndices.set(minLIndex, temp);
        }

        ArrayList<Integer> intersectionPointOrdering = new ArrayList<Integer>(augmentedPolygon.size());
        for (int i = 0; i < augmentedPolygon.size(); i++)
        {
            intersectionPointOrdering.add(0);
        }
        for (int i = 0; i < intersectionPointIndices.size(); i++)
        {
            intersectionPointOrdering.set(intersectionPointIndices.get(i), i + 1);
        }

        // Each unclaimed, non-crossing entry starts a piece. An unflagged entry with t exactly
        // zero, such as a touching vertex, matches neither side branch and starts nothing.
        for (int i = 0; i < augmentedPolygon.size(); i++)
        {
            if (vertexPieces.get(i) == null)
            {
                if (!isIntersectionPoint.get(i))
                {
                    //the code below will rely on there being at least one more point
                    Point startingPoint = augmentedPolygon.get(i);
                    // Positive-side trace. Take the augmented list A(+), X1, B(−), C(−), X2, D(+),
                    // where X1 and X2 are crossings, and suppose the jump from X1 selects X2. The
                    // trace adds A and X1, sees that B is on the other side, jumps along the line
                    // to X2, then follows D back to A, giving the piece A, X1, X2, D.
                    if (cutLine.t(startingPoint) > 0)
                    {
                        Polygon piece = new Polygon();
                        pieces.add(piece);
                        vertexPieces.set(i, piece);
                        piece.points.add(startingPoint);
                        int currentPointIndex;
                        if (i == augmentedPolygon.size() - 1)
                        {
                            currentPointIndex = 0;
                        }
                        else
                        {
                            currentPointIndex = i + 1;
                        }
                        Point currentPoint = augmentedPolygon.get(currentPointIndex);
                        // The loop ends on reference equality, when the walk returns to the very
                        // Point object it started from.
                        while (currentPoint != startingPoint)
                        {
                            // Marking an entry claims it, so vertices already in this piece never
                            // start another trace; crossing entries can be added to more than one
                            // piece.
                            vertexPieces.set(currentPointIndex, piece);
                            piece.points.add(currentPoint);
                            int nextPointIndex = currentPointIndex + 1;
                            if (nextPointIndex == augmentedPolygon.size())
                            {
                                nextPointIndex = 0;
                            }
                            // At a crossing, the trace stays on the boundary only if the next
                            // entry is an ordinary vertex on this same side; otherwise it runs
                            // along the cut line instead.
                            if (isIntersectionPoint.get(currentPointIndex))
                            {
                                if (!isIntersectionPoint.get(nextPointIndex) && (cutLine.t(augmentedPolygon.get(nextPointIndex)) > 0))
                                {
                                    currentPointIndex = nextPointIndex;
                                    currentPoint = augmentedPolygon.get(currentPointIndex);
                                }
                                else
                                {
                                    // Finds the current crossing's position in the sorted order
                                    // and moves to a neighbour: the next one along the line when
                                    // clockwise, the previous one otherwise.
                                    for (int j = 0; j < intersectionPointIndices.size(); j++)
                                    {
                                        if (intersectionPointIndices.get(j) == currentPointIndex)
                                        {
                                            if (clockwise)
                                            {
                                                currentPointIndex = intersectionPointIndices.get(j + 1);
                                            }
                                            else
                                            {
                                                currentPointIndex = intersectionPointIndices.get(j - 1);
                                            }
                                            break;
                                        }
                                    }
                                    currentPoint = augmentedPolygon.get(currentPointIndex);
                                }
                            }
                            else
                            {
                                currentPointIndex = nextPointIndex;
                                currentPoint = augmentedPolygon.get(currentPointIndex);
                            }
                        }
                    }
                    else if (cutLine.t(startingPoint) < 0)
                    {
                        // Negative-side trace. In the example above, starting from B it gives B,
                        // C, X2, then jumps to X1 and returns to B.
                        Polygon piece = new Polygon();
                        pieces.add(piece);
                        vertexPieces.set(i, piece);
                        piece.points.add(startingPoint);
                        int currentPointIndex;
                        if (i == augmentedPolygon.size() - 1)
                        {
                            currentPointIndex = 0;
                        }
                        else
                        {
                            currentPointIndex = i + 1;
                        }
                        Point currentPoint = augmentedPolygon.get(currentPointIndex);
                        while (currentPoint != startingPoint)
                        {
                            vertexPieces.set(currentPointIndex, piece);
                            piece.points.add(currentPoint);
                            int nextPointIndex = currentPointIndex + 1;
                            if (nextPointIndex == augmentedPolygon.size())
                            {
                                nextPointIndex = 0;
                            }
                            if (isIntersectionPoint.get(currentPointIndex))
                            {
                                if (!isIntersectionPoint.get(nextPointIndex) && (cutLine.t(augmentedPolygon.get(nextPointIndex)) < 0))
                                {
                                    currentPointIndex = nextPointIndex;
                                    currentPoint = augmentedPolygon.get(currentPointIndex);
                                }
                                else
                                {
                                    for (int j = 0; j < intersectionPointIndices.size(); j++)
                                    {
                                        if (intersectionPointIndices.get(j) == currentPointIndex)
                                        {
                                            // These directions are the opposite of the
                                            // positive-side trace, because this piece lies on the
                                            // other side of the line.
                                            if (clockwise)
                                            {
                                                currentPointIndex = intersectionPointIndices.get(j - 1);
                                            }
                                            else
                                            {
                                                currentPointIndex = intersectionPointIndices.get(j + 1);
                                            }
                                            break;
                                        }
                                    }
                                    currentPoint = augmentedPolygon.get(currentPointIndex);
                                }
                            }
                            else
                            {
                                currentPointIndex = nextPointIndex;
                                currentPoint = augmentedPolygon.get(currentPointIndex);
                            }
                        }
                    }
                }
            }
        }

        // Pieces hold the same vertex objects as this polygon, not copies.
        return pieces;
    }

    /**
     * Centre of the axis-aligned bounding box, not the area centroid. For (0,0),(4,0),(0,2), x
     * spans 0..4 and y spans 0..2, giving (2,1). An empty polygon gives (0,0).
     */
    public Point getCenter()
    {
        double minx = 0.0;
        double maxx = 0.0;
        double miny = 0.0;
        double maxy = 0.0;
        if (points.size() > 0) {
            minx = points.get(0).x;
            maxx = minx;
            miny = points.get(0).y;
            maxy = miny;

            for (int i = 1; i < points.size(); i++) {
                if (points.get(i).x < minx) {
                    minx = points.get(i).x;
                }
                if (points.get(i).x > maxx) {
                    maxx = points.get(i).x;
                }
                if (points.get(i).y < miny) {
                    miny = points.get(i).y;
                }
                if (points.get(i).y > maxy) {
                    maxy = points.get(i).y;
                }
            }
        }
        return new Point((maxx + minx)/2, (maxy + miny)/2);
    }
}
