// Stand-in for the support library's FragmentTransaction, which is also its back-stack entry. Ops run
// when the manager executes the commit, on a later main-looper pass.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction implements FragmentManager.BackStackEntry {
    static class Op {
        boolean replace;
        int containerId;
        Fragment fragment;
        String tag;
        final ArrayList<Fragment> removed = new ArrayList<>();
    }

    final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    String mName;
    int mIndex = -1;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return op(false, containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return op(false, containerViewId, fragment, tag);
    }

    /** Whatever the container holds is removed first. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return op(true, containerViewId, fragment, tag);
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    /** Returns the back-stack entry id, or -1 when not added to the back stack. */
    public int commit() {
        return mManager.commit(this);
    }

    /** The same as commit() here. */
    public int commitAllowingStateLoss() {
        return mManager.commit(this);
    }

    @Override
    public int getId() {
        return mIndex;
    }

    @Override
    public String getName() {
        return mName;
    }

    private FragmentTransaction op(boolean replace, int containerId, Fragment fragment, String tag) {
        Op op = new Op();
        op.replace = replace;
        op.containerId = containerId;
        op.fragment = fragment;
        op.tag = tag;
        mOps.add(op);
        return this;
    }
}
