// Stand-in for the support library's Fragment under its full name; the same class as the shortened
// android.support.v4.b.n, which it extends.
package android.support.v4.app;

import android.support.v4.b.n;

public class Fragment extends n {
}
