// Stand-in for the support RenderScript library: a context handle that the other stand-ins take.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * The body is empty here, while the library's destroy tears down its context.
     */
    public void destroy() {
    }
}
