/*
 * Appends a half circle to a Path, with left and right as the two ends of its diameter. The arc is
 * drawn as two cubic Béziers, each covering a quarter circle. The path's current point should
 * already be at left, and it ends at right; clockwise chooses which side the arc bulges to.
 */
package com.baidu.platformsdk.widget.swipecaptchaview;

import android.graphics.Path;
import android.graphics.PointF;

public class DrawHelperUtils {

    public static void drawPartCircle(PointF left, PointF right, Path path, boolean clockwise) {
        PointF center = new PointF(
            left.x + (right.x - left.x) / 2, left.y + (right.y - left.y) / 2
        );

        // Radius is half the distance from left to right.
        float r = (float) Math.sqrt(Math.pow(center.x - left.x, 2) + Math.pow(center.y - left.y, 2));

        float roundX, roundY, roundToX, roundToY, pointToX, pointToY;

        // The control-point distance used to approximate a quarter circle with one cubic Bézier.
        float controlOffset = 0.55191505f * r;
        // Vertical diameter. E.g. left (0,0) and right (0,20) give center (0,10), r 10, sign +1.
        // Clockwise, the first curve ends at (10,10), bulging toward larger x.
        if (left.x == right.x) {
            boolean leftToRight = right.y - left.y > 0;
            int sign = leftToRight ? 1 : -1;
            if (clockwise) {
                path.cubicTo(left.x + controlOffset * sign, left.y,
                    center.x + sign * r, center.y - controlOffset * sign,
                    center.x + sign * r, center.y);
                roundX = center.x + sign * r;
                roundY = center.y + controlOffset * sign;

                roundToX = right.x + controlOffset * sign;
                roundToY = right.y;

                pointToX = right.x;
                pointToY = right.y;
            } else {
                path.cubicTo(left.x - controlOffset * sign, left.y,
                    center.x - sign * r, center.y - controlOffset * sign,
                    center.x - sign * r, center.y);
                roundX = center.x - sign * r;
                roundY = center.y + controlOffset * sign;

                roundToX = right.x - controlOffset * sign;
                roundToY = right.y;

                pointToX = right.x;
                pointToY = right.y;
            }
        } else {
            // Any pair with different x lands here. E.g. left (0,0) and right (20,0) give sign +1;
            // clockwise, the first curve ends at (10,-10), toward smaller y.
            boolean topToBottom = right.x - left.x > 0;
            int sign = topToBottom ? 1 : -1;
            if (clockwise) {
                path.cubicTo(left.x, left.y - controlOffset * sign,
                    center.x - sign * controlOffset, center.y - r * sign,
                    center.x, center.y - r * sign);
                roundX = center.x + controlOffset * sign;
                roundY = center.y - r * sign;

                roundToX = right.x;
                roundToY = right.y - controlOffset * sign;

                pointToX = right.x;
                pointToY = right.y;
            } else {
                path.cubicTo(left.x, left.y + controlOffset * sign,
                    center.x - sign * controlOffset, center.y + r * sign,
                    center.x, center.y + r * sign);
                roundX = center.x + controlOffset * sign;
                roundY = center.y + r * sign;

                roundToX = right.x;
                roundToY = right.y + controlOffset * sign;

                pointToX = right.x;
                pointToY = right.y;
            }
        }
        // The second quarter runs from the arc's midpoint to right, using the control points
        // chosen above.
        path.cubicTo(roundX, roundY, roundToX, roundToY, pointToX, pointToY);
    }
}
