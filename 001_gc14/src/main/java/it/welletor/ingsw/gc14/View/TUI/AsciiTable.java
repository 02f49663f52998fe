package it.welletor.ingsw.gc14.View.TUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Text table drawn with box characters. Every column has the same width: the widest cell plus one.
 */
public class AsciiTable {
    private final BorderStyle s;
    private final int cols;
    private final List<List<String>> rows = new ArrayList<>();
    private final List<Integer> separators = new ArrayList<>();

    public AsciiTable(BorderStyle s, int cols) {
        this.s = s;
        this.cols = cols;
    }

    public void addRow(String... cells) { rows.add(Arrays.asList(cells)); }
    //overload
    public void addRow(List<String> cells) { rows.add(cells); }

    /**
     * The header goes to the front and always gets a separator under it. Stored separator indices
     * do not shift, so add the header before calling addSeparator.
     */
    public void addHeader(String... cells) { rows.addFirst(Arrays.asList(cells)); separators.add(0); }

    /**
     * Puts a separator after the row added most recently. On an empty table this stores -1, which
     * never matches a row.
     */
    public void addSeparator() { separators.add(rows.size() - 1); }

    public String build() {
        StringBuilder sb = new StringBuilder();

        // Example: a widest cell of 7 columns gives 8, leaving room for the leading space. An
        // empty table gives 1.
        int maxWidth = rows.stream().mapToInt(x -> x.stream().mapToInt(AsciiTable::displayWidth).max().orElse(0)).max().orElse(0) + 1;

        // top border
        sb.append(hline(s.tl(), s.mt(), s.tr(), maxWidth)).append('\n');

        for (int i = 0; i < rows.size(); i++) {
            sb.append(s.v());
            for (String cell : rows.get(i)) {
                // Padding uses display width, so color codes and wide characters do not misalign
                // the borders.
                sb.append(rpad(" " + cell, maxWidth)).append(s.v());
            }
            sb.append('\n');
            // No separator after the last row, because the bottom border follows it.
            if (separators.contains(i) && i < rows.size() - 1)
                sb.append(hline(s.sl(), s.sx(), s.sr(), maxWidth)).append('\n');
        }

        sb.append(hline(s.bl(), s.mb(), s.br(), maxWidth));
        return sb.toString();
    }

    private String hline(String l, String m, String r, int maxWidth) {
        StringBuilder sb = new StringBuilder(l);
        for (int i = 0; i < cols; i++) {
            // Uses StringBuilder.repeat, which needs Java 21 or later.
            sb.repeat(Objects.requireNonNull(s.h()), maxWidth);
            if (i < cols - 1) sb.append(m);
        }
        return sb.append(r).toString();
    }

    /**
     * Never truncates. Content wider than w is returned as is.
     */
    private static String rpad(String s, int w) {
        int dw = displayWidth(s);
        if (dw >= w) return s;
        return s + " ".repeat(w - dw);
    }

    /**
     * Compose two multiline strings side by side.
     * Pads the left block to a uniform max width so the right block stays aligned.
     */
    public static String sideBySide(List<String> left, List<String> right, int gap) {
        // Example: left lines 5 and 3 columns wide with gap 3 start every right line at column 8.
        // The shorter side is filled with blanks, and every output line ends with a newline.
        int leftWidth = left.stream().mapToInt(AsciiTable::displayWidth).max().orElse(0);

        int maxHeight = Math.max(left.size(), right.size());
        String padding = " ".repeat(gap);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < maxHeight; i++) {
            String l = i < left.size() ? left.get(i)  : " ".repeat(leftWidth);
            l = rpad(l, leftWidth);
            String r = i < right.size() ? right.get(i) : "";
            sb.append(l).append(padding).append(r).append('\n');
        }
        return sb.toString();
    }

    /** Returns the visible width of a string in a monospace terminal, accounting
     *  for wide/fullwidth characters (2 columns).
     *  ANSI color escape sequences are stripped first.
     */
    public static int displayWidth(String s) {
        // Strip ANSI escape sequences
        s = s.replaceAll("\u001B\\[[^m]*m", "");

        int w = 0;
        // Steps by code point, so a surrogate pair counts as one character.
        for (int i = 0; i < s.length();) {
            int cp = s.codePointAt(i);
            w += isWide(cp) ? 2 : 1;
            i += Character.charCount(cp);
        }
        return w;
    }

    /**
     * East Asian Wide / Fullwidth codepoint check.
     * Based on the Unicode EAW property ranges that cover practically all
     * characters that appear in terminal output.
     */
    private static boolean isWide(int cp) {
        // Ranges are checked in ascending order. Each "<" test returns false for the gap before
        // the next wide range.
        if (cp < 0x1100)  return false;
        if (cp <= 0x115F) return true;   // Hangul Jamo initial
        if (cp < 0x2E80)  return cp == 0x2B50 || cp == 0x2B55;
        if (cp <= 0x303E) return true;   // CJK Radicals through CJK Symbols
        if (cp < 0x3041)  return false;
        if (cp <= 0xA4CF) return true;   // Hiragana through Yi
        if (cp < 0xA960)  return false;
        if (cp <= 0xA97F) return true;   // Hangul Jamo Extended-A
        if (cp < 0xAC00)  return false;
        if (cp <= 0xD7AF) return true;   // Hangul Syllables
        if (cp < 0xF900)  return false;
        if (cp <= 0xFAFF) return true;   // CJK Compatibility Ideographs
        if (cp < 0xFE10)  return false;
        if (cp <= 0xFE1F) return true;   // Vertical Forms
        if (cp < 0xFE30)  return false;
        if (cp <= 0xFE6F) return true;   // CJK Compatibility Forms
        if (cp < 0xFF00)  return false;
        if (cp <= 0xFF60) return true;   // Fullwidth Forms
        if (cp < 0xFFE0)  return false;
        if (cp <= 0xFFE6) return true;   // Fullwidth signs
        if (cp < 0x1F004) return false;
        if (cp <= 0x1FAFF) return true;  // Emoji pictographs / symbols
        if (cp < 0x20000) return false;
        if (cp <= 0x3FFFD) return true;  // CJK Extension B–F
        return false;
    }
}
