// Stand-in for the support RenderScript library: pixels are always 8-bit ARGB here.
package android.support.v8.renderscript;

public class Element {

    public static Element U8_4(RenderScript rs) {
        // This holds no element type information, unlike the library's Element.
        return new Element();
    }
}
