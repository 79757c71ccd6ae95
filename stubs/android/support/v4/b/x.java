// Stand-in for the support library's FragmentTransaction (shortened name x), which is also its
// back-stack entry (s.a_2). Ops run when the manager executes the commit, on a later main-looper pass.
package android.support.v4.b;

import java.util.ArrayList;

public class x implements s.a_2 {
    static class Op {
        boolean replace;
        int containerId;
        n fragment;
        String tag;
        final ArrayList<n> removed = new ArrayList<>();
    }

    final s mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    String mName;
    int mIndex = -1;

    x(s manager) {
        mManager = manager;
    }

    /** add */
    public x a(int containerViewId, n fragment) {
        return op(false, containerViewId, fragment, null);
    }

    /** add with a tag */
    public x a(int containerViewId, n fragment, String tag) {
        return op(false, containerViewId, fragment, tag);
    }

    /** replace: whatever the container holds is removed first */
    public x b(int containerViewId, n fragment, String tag) {
        return op(true, containerViewId, fragment, tag);
    }

    /** addToBackStack */
    public x a(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    /** commit; returns the back-stack entry id, or -1 when not added to the back stack */
    public int b() {
        return mManager.commit(this);
    }

    /** commitAllowingStateLoss; the same as b() here */
    public int c() {
        return mManager.commit(this);
    }

    /** back-stack entry id */
    @Override
    public int a() {
        return mIndex;
    }

    /** back-stack entry name */
    @Override
    public String d() {
        return mName;
    }

    private x op(boolean replace, int containerId, n fragment, String tag) {
        Op op = new Op();
        op.replace = replace;
        op.containerId = containerId;
        op.fragment = fragment;
        op.tag = tag;
        mOps.add(op);
        return this;
    }
}
