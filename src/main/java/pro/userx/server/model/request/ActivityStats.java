/*
 * Holds four int counters for an activity: screens, clicks, swipes and params. There is no
 * increment method, so callers read a count and write it back through its setter. The no-argument
 * constructor, which ActivityRequest.generate uses, starts all four counters at zero.
 */
package pro.userx.server.model.request;

import androidx.annotation.Keep;

import app.userx.core.FieldAlias;

public class ActivityStats {
    @FieldAlias(name = "screensCount")
    @Keep
    public int screensCount;

    @FieldAlias(name = "clicksCount")
    @Keep
    public int clicksCount;

    @FieldAlias(name = "swipesCount")
    @Keep
    public int swipesCount;

    @FieldAlias(name = "paramsCount")
    @Keep
    public int paramsCount;

    /**
     * Values are stored exactly as given with no range check, so negative counts are accepted.
     */
    public ActivityStats(int screensCount, int clicksCount, int swipesCount, int paramsCount) {
        this.screensCount = screensCount;
        this.clicksCount = clicksCount;
        this.swipesCount = swipesCount;
        this.paramsCount = paramsCount;
    }

    public ActivityStats() {}

    @Keep
    public int getScreensCount() {
        return screensCount;
    }

    @Keep
    public int getClicksCount() {
        return clicksCount;
    }

    @Keep
    public int getSwipesCount() {
        return swipesCount;
    }

    @Keep
    public int getParamsCount() {
        return paramsCount;
    }

    @Keep
    public void setScreensCount(int screensCount) {
        this.screensCount = screensCount;
    }

    @Keep
    public void setClicksCount(int clicksCount) {
        this.clicksCount = clicksCount;
    }

    @Keep
    public void setSwipesCount(int swipesCount) {
        this.swipesCount = swipesCount;
    }

    @Keep
    public void setParamsCount(int paramsCount) {
        this.paramsCount = paramsCount;
    }
}
