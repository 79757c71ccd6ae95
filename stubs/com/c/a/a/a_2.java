// Stand-in for a small resource-lookup helper library (shortened name com.c.a.a.a_2): the id of a
// drawable resource from its name.
package com.c.a.a;

import android.content.Context;

public class a_2 {
    /** The drawable's resource id, or 0 when there is no drawable by that name. */
    public static int a(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
