package com.app.med.Crickethub;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A device targeting SDK 28 shows a toast whose text is null as an empty one (the app's error
 * listeners pass Volley's message, which is null for a server error); Robolectric's shadow throws.
 */
@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {

    /**
     * Only the CharSequence overload is replaced. A null text becomes "", so the call returns a
     * toast instead of throwing.
     */
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
