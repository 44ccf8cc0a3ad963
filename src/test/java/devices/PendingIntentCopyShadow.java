/*
 * Intercepts PendingIntent.getService and passes the parent shadow a copy of the caller's Intent.
 */
package devices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Android hands a copy of the intent to the system when a service PendingIntent is made, so the
 * caller may reuse its Intent object for the next one, as the widgets do; Robolectric (the app's
 * host here) keeps the caller's object instead. This one gives it a copy.
 */
@Implements(PendingIntent.class)
public class PendingIntentCopyShadow extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        // The copy is made before the parent stores it, so later changes to the caller's object,
        // such as the next widget's extras, leave this PendingIntent as it was.
        return ShadowPendingIntent.getService(context, requestCode, new Intent(intent), flags);
    }
}
