// Stand-in for the support library's AppCompatActivity (shortened name e): a plain Activity with a
// fragment manager (s) whose fragments are destroyed with it, and Back popping the back stack first.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.b.s;

public class e extends Activity {
    private final s mFragments = new s(this);

    public s getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    public void onBackPressed() {
        if (mFragments.e() > 0) {
            mFragments.c();
            mFragments.b();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchDestroy();
    }
}
