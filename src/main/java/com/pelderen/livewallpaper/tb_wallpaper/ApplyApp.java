/*
 * Shows a progress bar that fills from 0 to 100, one step every 50 ms, while a carousel of
 * promoted themes auto-scrolls, and then passes control to the subclass to apply the theme.
 * onCreateView inflates the layout, keeps the progress bar and the pager, and starts the tick
 * loop. onActivityCreated runs after it, fills the carousel from the activity's custom settings
 * and loads native content into native_container. When the host activity implements Listener, it
 * is told when the progress completes and when a promoted item is clicked. A carousel click clears
 * shouldApply, so the automatic applyTheme call at 100% is skipped and only the apply text is
 * left.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeNativeConfig;
import com.pelderen.livewallpaper.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class ApplyApp extends Fragment {
  Runnable mIncreaseProgress;
  private ProgressBar mProgress;
  private CarouselViewPager carouselViewPager;
  private Listener mListener;
  /**
   * Refilled from the activity's CustomSettings each time onActivityCreated runs; the adapter
   * reads it by page position.
   */
  private List<PromotedThemesResponse> promotedItems = new ArrayList<>();
  /**
   * Set back to true on every onCreateView and set false once a carousel item is clicked, which
   * turns off the automatic apply when the bar completes.
   */
  private boolean shouldApply = true;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The host must be a TmeAppCompatActivity, and its custom settings must be a CustomSettings;
    // any other type throws ClassCastException here.
    TmeAppCompatActivity activity = (TmeAppCompatActivity) getActivity();
    CustomSettings config = (CustomSettings) activity.getCustomSettings();
    // Clearing first stops a re-created activity from adding the items twice; with no settings or
    // no promoted themes the carousel stays empty.
    promotedItems.clear();
    if (config != null && config.promotedThemes != null) {
      promotedItems.addAll(config.promotedThemes);
    }
    CarouselAdapter adapter = new CarouselAdapter();
    carouselViewPager.startAutoScroll();
    carouselViewPager.setInterval(5000);
    carouselViewPager.setAutoScrollDurationFactor(50);
    carouselViewPager.setPageMargin((int) getResources().getDimension(R.dimen.carousel_item_margin));
    // With clipToPadding off, the pages beside the current one are drawn inside the left and right
    // padding.
    carouselViewPager.setClipToPadding(false);

    carouselViewPager.setPadding((int) getResources().getDimension(R.dimen.carousel_padding_left_right), 0, (int) getResources().getDimension(R.dimen.carousel_padding_left_right), 0);
    carouselViewPager.setAdapter(adapter);

    // mListener stays null when the host does not implement Listener.
    if (getActivity() instanceof Listener) {
      mListener = (Listener) getActivity();
    }


    // The native load is set up only when the inflated layout has a native_container.
    View nativeContainer = null;
    if (getView() != null) {
      nativeContainer = getView().findViewById(R.id.native_container);
    }
    if (nativeContainer != null) {
      TmeNativeConfig nativeConfig = new TmeNativeConfig()
              .setLocation(BaseMainActivity.LOCATION_NATIVE_MAIN)
              .setContainer((ViewGroup) nativeContainer);
      activity.loadNative(nativeConfig);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    shouldApply = true;

    View rootView = inflater.inflate(R.layout.apply_fragment, container, false);
    mProgress = Utils.castOrNull(rootView.findViewById(R.id.progress_bar), ProgressBar.class);

    carouselViewPager = rootView.findViewById(R.id.carousel_view_pager);

    if (mProgress != null) {
      mProgress.setProgress(0);
      mProgress.setSecondaryProgress(100);
      mProgress.setMax(100);
      // Each run either moves the bar up by one and posts itself again 50 ms later, or, at the
      // max, ends the loop; with a max of 100 that is 100 ticks, about 5 seconds. If the fragment
      // has lost its activity or view, the run does nothing and does not post again, so the loop
      // stops.
      mIncreaseProgress = new Runnable() {
        @Override
        public void run() {
          final Activity activity = getActivity();
          final View rootView = getView();

          if (activity != null && rootView != null) {
            int currentProgress = mProgress.getProgress();
            // If progress is already at the max, call listener and hide progress.
            if (currentProgress >= mProgress.getMax()) {
              // The listener is told first, then the card is hidden and the apply text is shown,
              // so the user can still apply by tapping even when the automatic apply was skipped.
              mListener.onWallpaperConfigured(ApplyApp.this);
              LinearLayout linearLayout = rootView.findViewById(R.id.card_layout);
              linearLayout.setVisibility(View.INVISIBLE);
              TextView applyTextView = rootView.findViewById(R.id.apply_tv);
              applyTextView.setVisibility(View.VISIBLE);
              applyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  applyTheme();
                }
              });

              if (shouldApply) {
                 applyTheme();
              }

            } else {
              // If not at the max, increase by 1.
              mProgress.setProgress(currentProgress + 1);
              final TextView progressText = Utils.castOrNull(rootView.findViewById(R.id.progress_text), TextView.class);
              if (progressText != null) {
                // Shows the value read before the increment, so the text runs from 0 to 99 while
                // the bar reaches 100.
                progressText.setText(activity.getResources().getString(R.string.progressbar_percent, currentProgress));
              }
              mProgress.postDelayed(mIncreaseProgress, 50);
            }
          }
        }
      };

      mProgress.postDelayed(mIncreaseProgress, 50);
    }
    return rootView;
  }

  /**
   * Called automatically at 100% unless a carousel item was clicked, and again on each tap of the
   * apply text.
   */
  protected abstract void applyTheme();

  public interface Listener {
    void goToPromotedItem(PromotedThemesResponse promotedItem, String promotedThemeOrigin);
    void onWallpaperConfigured(ApplyApp applyApp);
  }

  private class CarouselAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return promotedItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the inflated view itself as the page key, so an identity
      // comparison is enough.
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
      LayoutInflater inflater = LayoutInflater.from(getContext());

      View layout = inflater.inflate(R.layout.carousel_item, container, false);
      PromotedThemesResponse promotedItem = promotedItems.get(position);

      ImageView backgroundImageView = layout.findViewById(R.id.image_view_carousel);
      Picasso.with(getContext()).load(promotedItem.preview_image).into(backgroundImageView);

      layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes "ApplyWallpaper" as the origin, then turns off the automatic apply when the
            // bar completes.
            mListener.goToPromotedItem(promotedItems.get(position), "ApplyWallpaper");
          shouldApply = false;
        }
      });

      container.addView(layout);
      return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The object is the same view that instantiateItem added, so it can be removed directly.
      container.removeView((View) object);
    }

  }

}
