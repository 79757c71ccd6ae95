// Stand-in for the support library's Fragment: the lifecycle callbacks the app overrides, run for
// real by the FragmentManager stand-in.
package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;

    int mState = INITIALIZING;
    AppCompatActivity mActivity;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Bundle mArguments;
    View mView;
    int mContainerId;
    String mTag;

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /** The host activity, or null while the fragment is not attached. */
    public final AppCompatActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public View getView() {
        return mView;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    /** The manager this fragment was added to: the activity's, or the parent fragment's child manager. */
    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /** Manager for fragments placed inside this fragment's view. */
    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
        }
        return mChildFragmentManager;
    }

    public final Resources getResources() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mActivity.getResources();
    }

    // INITIALIZING -> CREATED
    void performAttach(FragmentManager manager) {
        mFragmentManager = manager;
        mActivity = manager.activity();
        onAttach(mActivity);
        onCreate(null);
        mState = CREATED;
    }

    // CREATED -> ACTIVITY_CREATED: the view is made, put in its container, then child fragments follow.
    void performCreateView(ViewGroup container) {
        mView = onCreateView(LayoutInflater.from(mActivity), container, null);
        if (mView != null) {
            container.addView(mView);
            onViewCreated(mView, null);
        }
        onActivityCreated(null);
        mState = ACTIVITY_CREATED;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.showViews();
        }
    }

    // ACTIVITY_CREATED -> CREATED (a removed fragment kept by the back stack stops here)
    void performDestroyView() {
        if (mState < ACTIVITY_CREATED) {
            return;
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.destroyViews();
        }
        onDestroyView();
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
        mState = CREATED;
    }

    // any state -> INITIALIZING
    void performDestroy() {
        performDestroyView();
        if (mState < CREATED) {
            return;
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchDestroy();
            mChildFragmentManager = null;
        }
        onDestroy();
        onDetach();
        mActivity = null;
        mFragmentManager = null;
        mState = INITIALIZING;
    }
}
