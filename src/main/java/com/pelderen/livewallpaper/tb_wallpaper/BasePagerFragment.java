/*
 * Base for a stepped customize pager in which each registered round button maps to a fragment
 * class, a target container, an interstitial location, a footer text and an analytics event. A
 * click shows that button's interstitial, then selectPage builds the fragment by reflection,
 * writes the footer, restyles the buttons, wires btn_next to the following step and stores the
 * current and furthest step. The step indices are static, shared across instances and read back
 * from preferences in onCreate. mButtonInfos is not created here, so it must be set before
 * initButton runs, and initButton needs the view to exist.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;

import java.lang.reflect.Constructor;

public class BasePagerFragment extends Fragment {

    protected static final String TAG = "Customize";
    protected static final String PREFERENCE_KEY_CURRENT_STEP = "current_step";
    protected static final String PREFERENCE_KEY_MAX_STEP = "max_step";

    /**
     * Static, so all instances share them; they are positions in mButtonInfos in button-id order,
     * not button ids.
     */
    protected static int mCurrentPageIdx = 0;
    protected static int mMaxPageIdx = 0;

    /**
     * Keyed by button view id; SparseArray keeps keys sorted, so step order follows ascending
     * button ids, not the order of initButton calls.
     */
    protected SparseArray<PageButtonInfo> mButtonInfos;

    protected TextView mFooter;
    protected TmeAppCompatActivity mActivity;

    /**
     * Container of the last fragment placed by setFragment, -1 before any; canSetDirectly uses it
     * to decide whether the elements container can be filled yet.
     */
    protected int mLastDestination = -1;


    protected static final int FRAGMENT_DESTINATION_PAGE = R.id.fragment_customize_container;
    protected static final int FRAGMENT_DESTINATION_ELEMENTS = R.id.fragment_customize_card_container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resumes at the furthest step reached, not the last one viewed;
        // PREFERENCE_KEY_CURRENT_STEP is written but not read here.
        mMaxPageIdx = Utils.getSharedPrefs(getContext()).getInt(PREFERENCE_KEY_MAX_STEP, 0);
        mCurrentPageIdx = mMaxPageIdx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_customize, container, false);
        if (ret != null) {
            mFooter = Utils.castOrNull(ret.findViewById(R.id.footer), TextView.class);
        }
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Button clicks use this to show interstitials; the cast requires the host to be a
        // TmeAppCompatActivity.
        mActivity = (TmeAppCompatActivity) getActivity();
    }

    protected void initButton(int buttonId, Class<?> fragmentClass, String interstitialLocation, int footerTextId, final Analytics.Event analyticsEvent) {
        // Shorthand that targets the elements container.
        initButton(buttonId, fragmentClass, FRAGMENT_DESTINATION_ELEMENTS, interstitialLocation, footerTextId, analyticsEvent);
    }

    protected void initButton(int buttonId, Class<?> fragmentClass, int fragmentDestination, String interstitialLocation, int footerTextId, final Analytics.Event analyticsEvent) {

        PageButtonInfo info = new PageButtonInfo();
        info.fragmentClass = fragmentClass;
        info.destination = fragmentDestination;
        info.interstitialLocation = interstitialLocation;
        info.footerTextId = footerTextId;
        info.analyticsEvent = analyticsEvent;

        // Stored before the view lookup, so an id missing from the layout still leaves an entry
        // when the exception is thrown.
        mButtonInfos.put(buttonId, info);

        final View view = findViewById(buttonId);
        if (view == null) {
            throw new IllegalStateException("invalid button for " + interstitialLocation);
        }
        // Buttons start disabled and unclickable; setActiveButton enables them as the user reaches
        // them.
        view.setEnabled(false);
        view.setClickable(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The info is looked up again at click time, so a later initButton for the same id
                // changes what the click does.
                final PageButtonInfo info = mButtonInfos.get(view.getId());
                if (info != null) {
                    mActivity.showInterstitial(info.interstitialLocation, new TmeInterstitialCallback() {
                        @Override
                        public void onClosed() {
                            selectPage(view.getId());
                        }
                    });
                }
            }
        });
    }

    protected void selectPage(int buttonId) {
        PageButtonInfo info = mButtonInfos.get(buttonId);
        if (info != null) {
            setFragment(info.fragmentClass, info.destination);

            if (mFooter != null) {
                // The footer gets the 1-based step: the button at sorted position 2 formats
                // footerTextId with 3.
                int idx = mButtonInfos.indexOfKey(buttonId) + 1;
                String pageText = getResources().getString(info.footerTextId, idx);

                Spanned ret;
                // The flags overload exists from API 24 (N); older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ret = Html.fromHtml(pageText, Html.FROM_HTML_MODE_COMPACT);
                } else {
                    ret = Html.fromHtml(pageText);
                }
                mFooter.setText(ret);
            }
            setActiveButton(findViewById(buttonId));

            mCurrentPageIdx = mButtonInfos.indexOfKey(buttonId);
            // The furthest step only grows: going back from step 3 to step 1 keeps it at 3.
            mMaxPageIdx = mCurrentPageIdx > mMaxPageIdx ? mCurrentPageIdx : mMaxPageIdx;

            SharedPreferences sp = Utils.getSharedPrefs(getContext());
            SharedPreferences.Editor spEditor = sp.edit();
            spEditor
                    .putInt(PREFERENCE_KEY_CURRENT_STEP, mCurrentPageIdx)
                    .putInt(PREFERENCE_KEY_MAX_STEP, mMaxPageIdx)
                    .apply();

        }
    }

    protected void setFragment(Class<?> fragmentClass, int destination) {
        // When the target cannot be filled yet, a PreviewFragment for the class goes into the page
        // container instead, and mLastDestination records the requested destination so the next
        // call for it places directly.
        if (!canSetDirectly(destination)) {

            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            PreviewFragment fragmentPreview = PreviewFragment.newInstance(fragmentClass);
            transaction.replace(FRAGMENT_DESTINATION_PAGE, fragmentPreview, PreviewFragment.FRAGMENT_TAG);
            transaction.commit();

            mLastDestination = destination;
        } else {
            Fragment thisFragment = null;
            try {
                // Needs a public no-argument constructor; on failure the error is logged and
                // nothing changes, including mLastDestination.
                Constructor declaredConstructor = fragmentClass.getConstructor();
                thisFragment = (Fragment) declaredConstructor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "create fragment from fragmentClass", e);
            }

            if (thisFragment != null) {
                FragmentTransaction transaction;
                // Placing into the elements container requires a PreviewFragment under its tag in
                // the child manager or this throws; the transaction is begun on the manager that
                // holds that fragment.
                if (destination == FRAGMENT_DESTINATION_ELEMENTS) {
                    Fragment f = this.getChildFragmentManager().findFragmentByTag(PreviewFragment.FRAGMENT_TAG);
                    if (!(f instanceof PreviewFragment)) {
                        throw new IllegalStateException("Found wrong fragment with tag");
                    }
                    transaction = f.getFragmentManager().beginTransaction();
                } else {
                    transaction = this.getChildFragmentManager().beginTransaction();
                }

                transaction.replace(destination, thisFragment, null);
                transaction.commit();

                mLastDestination = destination;
            }
        }
    }

    /**
     * The page container is always allowed; the elements container only right after an elements
     * placement. E.g. -1 then ELEMENTS gives false, after a PAGE placement ELEMENTS gives false,
     * after ELEMENTS it gives true.
     */
    protected boolean canSetDirectly(int destination) {
        if (mLastDestination == -1) {
            return destination == FRAGMENT_DESTINATION_PAGE;
        } else {
            if (destination == FRAGMENT_DESTINATION_PAGE) {
                return true;
            } else {
                return mLastDestination == destination;
            }
        }
    }

    /**
     * Walks buttons in sorted order: earlier ones become enabled and clickable, the active one is
     * enlarged, unclickable and shows btn_next, and the first one after it is enabled and made
     * btn_next's target. Later ones keep their state; if none follows, btn_next is hidden and
     * disabled.
     */
    protected void setActiveButton(View btnEnabled) {
        boolean bInitNext = true;

        Button btnNext = null;

        for (int i = 0; i < mButtonInfos.size(); ++i) {
            int key = mButtonInfos.keyAt(i);
            PageButtonInfo value = mButtonInfos.get(key);

            final View view = findViewById(key);
            if (view != null) {
                if (view == btnEnabled) {
                    view.setClickable(false);
                    // The event is tagged only when the button was still disabled, i.e. on the
                    // first visit to that step.
                    if (!view.isEnabled()) {
                        Analytics.tagEvent(value.analyticsEvent);
                    }
                    view.setEnabled(true);
                    setViewSize(view, R.dimen.round_page_btn_size_current);
                    btnNext = Utils.castOrNull(findViewById(R.id.btn_next), Button.class);
                    if (btnNext != null) {
                        btnNext.setVisibility(View.VISIBLE);
                        btnNext.setText(R.string.btn_next);
                    }
                    bInitNext = false;
                } else {
                    setViewSize(view, R.dimen.round_page_btn_size);
                    // Starts from the button's own enabled state, so buttons after the next one
                    // stay clickable only if an earlier visit enabled them.
                    view.setClickable(view.isEnabled());
                    if (bInitNext) {
                        view.setClickable(true);
                        view.setEnabled(true);
                    } else {
                        if (btnNext != null) {
                            btnNext.setEnabled(true);
                            btnNext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.callOnClick();
                                }
                            });
                            view.setClickable(true);
                            view.setEnabled(true);
                            // Clearing btnNext stops later buttons from being wired and keeps the
                            // hide step below from running.
                            btnNext = null;
                        }
                    }
                }
            }
        }

        // Still set only when the active button is the last one, so there is no next step.
        if (btnNext != null) {
            btnNext.setEnabled(false);
            btnNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns false after moving one step back, consuming the back press, and true on the first
     * step so the host handles it; e.g. at index 2 it selects index 1 directly, with no
     * interstitial.
     */
    public boolean customOnBackPressed() {
        if (mCurrentPageIdx > 0) {
            selectPage(mButtonInfos.keyAt(mCurrentPageIdx - 1));
            return false;
        } else {
            return true;
        }
    }

    protected void setViewSize(View view, int dimenRes) {
        ViewGroup.LayoutParams rawParams = view.getLayoutParams();
        int dimen = view.getContext().getResources().getDimensionPixelSize(dimenRes);
        // Layout is requested only when the size actually changes.
        if (rawParams.width != dimen || rawParams.height != dimen) {
            rawParams.width = dimen;
            rawParams.height = dimen;
            view.setLayoutParams(rawParams);
        }
    }

    protected View findViewById(int id) {
        // Null before the view is created or after it is destroyed; initButton throws on null.
        return getView() != null ? getView().findViewById(id) : null;
    }

    /**
     * Per-button settings stored by initButton and read on click and in selectPage.
     */
    protected static class PageButtonInfo {
        Class<?> fragmentClass;
        int destination;
        String interstitialLocation;
        int footerTextId;
        Analytics.Event analyticsEvent;
    }

}
