/*
 * Stand-in for droidcharts (net.droidsolutions.droidcharts), written for this project with only
 * the members its code uses. An area to draw in.
 */
package net.droidsolutions.droidcharts.awt;

public abstract class Rectangle2D {

    public abstract double getX();

    public abstract double getY();

    public abstract double getWidth();

    public abstract double getHeight();

    public static class Double extends Rectangle2D {

        private final double mX, mY, mWidth, mHeight;

        public Double(double x, double y, double width, double height) {
            mX = x;
            mY = y;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public double getX() {
            return mX;
        }

        @Override
        public double getY() {
            return mY;
        }

        @Override
        public double getWidth() {
            return mWidth;
        }

        @Override
        public double getHeight() {
            return mHeight;
        }
    }
}
