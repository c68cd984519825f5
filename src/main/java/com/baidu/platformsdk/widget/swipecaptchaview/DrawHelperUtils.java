package com.baidu.platformsdk.widget.swipecaptchaview;

import android.graphics.Path;
import android.graphics.PointF;

public class DrawHelperUtils {

    /**
     * Appends a half circle from left to right, with that segment as its diameter, as two cubic
     * Béziers. The path's current point should already be at left. clockwise picks the side the
     * arc bulges to.
     */
    public static void drawPartCircle(PointF left, PointF right, Path path, boolean clockwise) {
        PointF center = new PointF(
            left.x + (right.x - left.x) / 2, left.y + (right.y - left.y) / 2
        );

        float r = (float) Math.sqrt(Math.pow(center.x - left.x, 2) + Math.pow(center.y - left.y, 2));

        float roundX, roundY, roundToX, roundToY, pointToX, pointToY;

        // 0.55191505 × r is the control-point offset that lets one cubic Bézier closely follow a
        // quarter circle. For example, r = 10 gives about 5.52.
        float part_2 = 0.55191505f * r;
        // A vertical diameter bulges along x. Any other diameter is handled as horizontal and
        // bulges along y.
        if (left.x == right.x) {
            boolean leftToRight = right.y - left.y > 0;
            int temp = leftToRight ? 1 : -1;
            if (clockwise) {
                path.cubicTo(left.x + part_2 * temp, left.y,
                    center.x + temp * r, center.y - part_2 * temp,
                    center.x + temp * r, center.y);
                roundX = center.x + temp * r;
                roundY = center.y + part_2 * temp;

                roundToX = right.x + part_2 * temp;
                roundToY = right.y;

                pointToX = right.x;
                pointToY = right.y;
            } else {
                path.cubicTo(left.x - part_2 * temp, left.y,
                    center.x - temp * r, center.y - part_2 * temp,
                    center.x - temp * r, center.y);
                roundX = center.x - temp * r;
                roundY = center.y + part_2 * temp;

                roundToX = right.x - part_2 * temp;
                roundToY = right.y;

                pointToX = right.x;
                pointToY = right.y;
            }
        } else {
            boolean topToBottom = right.x - left.x > 0;
            int temp = topToBottom ? 1 : -1;
            if (clockwise) {
                path.cubicTo(left.x, left.y - part_2 * temp,
                    center.x - temp * part_2, center.y - r * temp,
                    center.x, center.y - r * temp);
                roundX = center.x + part_2 * temp;
                roundY = center.y - r * temp;

                roundToX = right.x;
                roundToY = right.y - part_2 * temp;

                pointToX = right.x;
                pointToY = right.y;
            } else {
                path.cubicTo(left.x, left.y + part_2 * temp,
                    center.x - temp * part_2, center.y + r * temp,
                    center.x, center.y + r * temp);
                roundX = center.x + part_2 * temp;
                roundY = center.y + r * temp;

                roundToX = right.x;
                roundToY = right.y + part_2 * temp;

                pointToX = right.x;
                pointToY = right.y;
            }
        }
        // The second quarter runs from the arc's midpoint and ends exactly at right.
        path.cubicTo(roundX, roundY, roundToX, roundToY, pointToX, pointToY);
    }
}
