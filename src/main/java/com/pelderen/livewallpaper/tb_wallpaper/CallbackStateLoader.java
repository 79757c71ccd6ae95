/*
 * Turns one Picasso image request into a small state machine. Picasso's target callbacks move
 * mState from READY through LOADING to SUCCESS or FAILED. Each change is reported to the listener
 * with the previous and current state, and the listener can then read the image through
 * getDrawable. Nothing sets the state back to READY, so each loader serves one request, and a
 * caller starts again by making a new instance.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

class CallbackStateLoader implements Target {

    enum LoaderState {
        READY, LOADING, SUCCESS, FAILED
    }

    interface OnStateChangeListener {
        void onLoaderStateChanged(
                LoaderState previous,
                LoaderState current
        );
    }

    // Picasso holds its targets weakly; a loader is kept here while its download runs, so the
    // answer still comes when the page that started it is gone.
    private static final Set<CallbackStateLoader> sLoading = new HashSet<>();

    /**
     * Stays READY until Picasso first calls back; callers compare it to tell whether a request has
     * started or finished.
     */
    LoaderState mState = LoaderState.READY;
    OnStateChangeListener mListener;
    Bitmap mBitmap;

    CallbackStateLoader(OnStateChangeListener listener) {
        mListener = listener;
    }

    private void changeState(LoaderState newState) {
        LoaderState previous = mState;
        mState = newState;
        if (mListener != null) {
            mListener.onLoaderStateChanged(previous, mState);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mBitmap = bitmap;
        // Removing a loader that was never added leaves the set unchanged; the set matches by
        // identity, since equals is not overridden.
        sLoading.remove(this);
        changeState(LoaderState.SUCCESS);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        sLoading.remove(this);
        changeState(LoaderState.FAILED);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        sLoading.add(this);
        changeState(LoaderState.LOADING);
    }

    /**
     * Wraps the last loaded bitmap; before SUCCESS, mBitmap is still null.
     */
    public BitmapDrawable getDrawable(Context context) {
        return new BitmapDrawable(context.getResources(), mBitmap);
    }

    public LoaderState getState() {
        return mState;
    }

}
