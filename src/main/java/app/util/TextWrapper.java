package app.util;

import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Splits a text into lines that fit a width when drawn with a paint, for views that draw text on
 * a canvas themselves. Lines break between words and at line breaks; a word wider than the width
 * is cut where it no longer fits.
 */
public class TextWrapper {

    public ArrayList<String> wrap(int width, String text, Paint paint) {
        ArrayList<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.trim().split("\\s+")) {
                if (word.isEmpty()) continue;
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (paint.measureText(candidate) <= width) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                // A word wider than the line is cut into pieces that fit.
                while (paint.measureText(word) > width) {
                    int count = Math.max(1, paint.breakText(word, true, width, null));
                    lines.add(word.substring(0, count));
                    word = word.substring(count);
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
