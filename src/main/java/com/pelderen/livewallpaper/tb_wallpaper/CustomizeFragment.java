/*
 * Base page for the customize screens. It inflates one container layout, builds getElementCount
 * cards from card_holder and inserts each card at its index ahead of the container's own children.
 * It then lets the subclass fill every card through customizeElement. The more button forwards to
 * onClickMore. addElement and moveElement change the container and mElements together, so a card's
 * list index always matches its child index.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelderen.livewallpaper.Utils;

import java.util.ArrayList;

public abstract class CustomizeFragment extends Fragment {

    /**
     * Kept in the same order as the cards at the front of the container; null after onDestroy.
     */
    protected ArrayList<View> mElements;

    @Override
    public void onDestroy() {
        mElements = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_thumbnail, container, false);
        int size = getElementCount();

        mElements = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            View v = createElement(inflater, view, i);
            view.addView(v, i);
            mElements.add(i, v);
        }
        for (int i = 0; i < mElements.size(); i++) {
            if (mElements.get(i) != null) {
                customizeElement(i);
            }
        }

        Button more_button = view.findViewById(R.id.btn_more);
        more_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMore(v);
            }
        });

        return view;
    }

    protected View createElement(LayoutInflater inflater, ViewGroup parent, int id) {
        return createElement(inflater, parent, id, R.layout.card_holder);
    }

    protected View createElement(LayoutInflater inflater, ViewGroup parent, int id, int layoutID) {
        View v = inflater.inflate(layoutID, parent, false);
        // Keeps the low 24 bits; small card indices keep their value, so card 2 gets id 2.
        v.setId(0xFFFFFF & id);
        return v;
    }

    @Override
    public ViewGroup getView() {
        return Utils.castOrNull(super.getView(), ViewGroup.class);
    }

    /**
     * Does nothing until the view exists. The id must lie between 0 and the current card count.
     * The new card is set up by customizeElement only after it is in the list.
     */
    protected void addElement(int id) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup container = getView();
        if (container != null) {
            View el = createElement(inflater, container, id);
            container.addView(el, id);
            mElements.add(id, el);
            customizeElement(id);
        }
    }

    /**
     * Example: moving index 0 to 3 in a list of 3 removes the card, then lowers the target to 2
     * because the removal shortened the list, which places the card last.
     */
    protected void moveElement(int from, int to) {
        ViewGroup container = getView();
        if (container != null && from != to) {
            View el =  mElements.get(from);
            container.removeView(el);
            mElements.remove(el);

            if(from < to){
                --to;
            }

            container.addView(el, to);
            mElements.add(to, el);
        }
    }

    /* It's important that (0 <= index < getElementCount()) */
    protected abstract void customizeElement(int index);

    protected void onClickMore(View view){}
    /**
     * Before the view is built, a subclass that does not override this gets three cards.
     */
    protected int getElementCount() {
        return mElements != null
                ? mElements.size()
                : 3; // default
    }
}
