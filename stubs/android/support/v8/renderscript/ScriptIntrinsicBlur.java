// Stand-in for the support RenderScript library: a box blur, each pixel the average of the
// (2r+1)x(2r+1) pixels around it, edges clamped, done as a horizontal then a vertical pass.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;
    private int radius;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation in) {
        input = in;
    }

    public void setRadius(float radius) {
        // The radius is rounded to a whole number and not range-checked here, while the library
        // throws unless the radius is above 0 and at most 25.
        this.radius = Math.round(radius);
    }

    public void destroy() {
    }

    public void forEach(Allocation out) {
        int w = input.type.width;
        int h = input.type.height;
        int[] rows = new int[w * h];
        for (int y = 0; y < h; y++) {
            blurLine(input.pixels, rows, y * w, 1, w);
        }
        for (int x = 0; x < w; x++) {
            blurLine(rows, out.pixels, x, w, h);
        }
    }

    // Averages each ARGB channel over radius pixels on either side along one row or column.
    private void blurLine(int[] src, int[] dst, int start, int step, int length) {
        int count = 2 * radius + 1;
        for (int i = 0; i < length; i++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = i - radius; k <= i + radius; k++) {
                int p = src[start + step * Math.min(Math.max(k, 0), length - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            dst[start + step * i] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
        }
    }
}
