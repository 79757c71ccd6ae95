/*
 * Shows a preview screen holding a GL preview view, an optional child fragment and a banner.
 * newInstance stores a Class in the arguments. onCreateView inflates the layout, creates that
 * class through its no-argument constructor and adds the result to the card container through
 * getFragmentManager. onActivityCreated asks the host activity to load a banner into the banner
 * holder and shows or hides the holder from the callback. onDestroy hands the preview view to
 * Utils.destroyRendererByReferrer.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;
import com.pelderen.livewallpaper.Utils;

public class PreviewFragment extends Fragment {
	private static final String TAG = PreviewFragment.class.getSimpleName();
	protected static final String STATE_CLASS = "fragmentClass";
	public static final String FRAGMENT_TAG = "FRAGMENT_TAG_PREVIEW";

	GLPreview mPreview = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.customize_preview, container, false);
		// Kept in a field so onDestroy can pass this same view to the renderer cleanup.
		mPreview = Utils.castOrNull(rootView.findViewById(R.id.preview), GLPreview.class);

		Bundle args = getArguments();
		if (args != null) {
			Class<?> fragmentClass = (Class<?>) args.getSerializable(STATE_CLASS);
			if (fragmentClass != null) {
				Fragment fragment = null;
				try {
					// Any failure here, such as a missing public no-argument constructor or an
					// abstract class, is only logged.
					fragment = (Fragment) fragmentClass.getConstructor().newInstance();
				} catch (Exception e) {
					Log.e(TAG, "create fragment from fragmentClass", e);
				}
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.add(R.id.fragment_customize_card_container, fragment);

				transaction.commit();
			}
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a TmeAppCompatActivity; any other host throws
		// ClassCastException here.
		TmeAppCompatActivity activity = (TmeAppCompatActivity) getActivity();
		// The lookup goes through getView, so it works only after onCreateView has returned; with
		// no view or no holder the banner is skipped.
		final ViewGroup container = (ViewGroup) findViewById(R.id.customize_banner_holder);
		if(container == null) {
			return;
		}
		activity.loadBanner(new TmeBannerConfig().setLocation(BaseMainActivity.LOCATION_BANNER_MAIN).setContainer(container)
		                                         .setCallback(new TmeBannerCallback() {
			                                         @Override
			                                         public void onReady() {
				                                         container.setVisibility(View.VISIBLE);
			                                         }

			                                         @Override
			                                         public void onError() {
				                                         container.setVisibility(View.GONE);
			                                         }
		                                         }));
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy while mPreview still holds the view found in onCreateView.
		Utils.destroyRendererByReferrer(mPreview);
		super.onDestroy();
	}

	private View findViewById(int id) {
		// Returns null instead of throwing when the view has not been created yet or is already
		// destroyed.
		return getView() != null ? getView().findViewById(id) : null;
	}

	public static PreviewFragment newInstance(Class<?> clazz) {
		PreviewFragment fragment = new PreviewFragment();

		Bundle args = new Bundle();
		// The class goes into the arguments bundle rather than a field, so it survives recreation
		// and onCreateView finds it under STATE_CLASS.
		args.putSerializable(STATE_CLASS, clazz);
		fragment.setArguments(args);

		return fragment;
	}
}
