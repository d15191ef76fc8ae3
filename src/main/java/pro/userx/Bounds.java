/*
 * Holds four int coordinates, x1, y1, x2 and y2, with plain getters and setters. Nothing keeps
 * them in order, so x1 may exceed x2.
 */
package pro.userx;

import androidx.annotation.Keep;

import app.userx.core.FieldAlias;

public class Bounds {
    @FieldAlias(name = "x1")
    @Keep
    public int x1;

    @Keep
    @FieldAlias(name = "y1")
    public int y1;

    @Keep
    @FieldAlias(name = "x2")
    public int x2;

    @Keep
    @FieldAlias(name = "y2")
    public int y2;

    public Bounds() {
    }

    public Bounds(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Keep
    public int getX1() {
        return x1;
    }

    @Keep
    public int getX2() {
        return x2;
    }

    @Keep
    public int getY1() {
        return y1;
    }

    @Keep
    public int getY2() {
        return y2;
    }

    @Keep
    public void setX1(int x1) {
        this.x1 = x1;
    }

    @Keep
    public void setX2(int x2) {
        this.x2 = x2;
    }

    @Keep
    public void setY1(int y1) {
        this.y1 = y1;
    }

    @Keep
    public void setY2(int y2) {
        this.y2 = y2;
    }
}
