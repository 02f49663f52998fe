/*
 * Holds the box-drawing glyphs `AsciiTable` uses for its borders. `tl`/`mt`/`tr` draw the top
 * edge, `sl`/`sx`/`sr` draw the row separators, `bl`/`mb`/`br` draw the bottom edge, `h` fills the
 * horizontal runs and `v` divides the cells. The only style is ROUNDED.
 */
package it.welletor.ingsw.gc14.View.TUI;

public enum BorderStyle {
    /**
     * Arguments follow the constructor's parameter order; in this style the separator glyphs `sl`,
     * `sr` and `sx` repeat `ml`, `mr` and `x`.
     */
    ROUNDED("╭","╮","╰","╯","─","│","├","┤","┬","┴","┼","├","┤","┼");

    private final String tl;
    private final String tr;
    private final String bl;
    private final String br;
    private final String h;
    private final String v;
    private final String ml;
    private final String mr;
    private final String mt;
    private final String mb;
    private final String x;
    private final String sl;
    private final String sr;
    private final String sx;

    BorderStyle(String tl, String tr, String bl, String br, String h, String v, String ml, String mr, String mt, String mb, String x, String sl, String sr, String sx) {
        this.tl = tl;
        this.tr = tr;
        this.bl = bl;
        this.br = br;
        this.h = h;
        this.v = v;
        this.ml = ml;
        this.mr = mr;
        this.mt = mt;
        this.mb = mb;
        this.x = x;
        this.sl = sl;
        this.sr = sr;
        this.sx = sx;
    }

    public String tl() {
        return tl;
    }

    public String tr() {
        return tr;
    }

    public String bl() {
        return bl;
    }

    public String br() {
        return br;
    }

    public String h() {
        return h;
    }

    public String v() {
        return v;
    }

    public String mt() {
        return mt;
    }

    public String mb() {
        return mb;
    }

    public String sl() {
        return sl;
    }

    public String sr() {
        return sr;
    }

    public String sx() {
        return sx;
    }
}
