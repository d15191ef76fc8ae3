/*
 * Orders map keys by their Float score, highest first: scores 0.5 and 0.2 give (0.2 − 0.5) × 1000
 * = −300, so 0.5 sorts ahead.
 */
package app.client.ui;

import java.util.Comparator;
import java.util.Map;

public class ScoreComparator implements Comparator {
    public final Map scores;

    public ScoreComparator(ReportDateCallback callback, Map data) {
        this.scores = data;
    }

    @Override
    public int compare(Object leftHandSide, Object rightHandSide) {
        return ((int) ((((Float) scores.get(rightHandSide)) - ((Float) scores.get(leftHandSide))) * 1000f));
    }
}
