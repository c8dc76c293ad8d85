/*
 * Gives typed access to the layout R.layout.odometr_wear_fragment, exposing only its
 * ConstraintLayout root because bind looks up no child views. The inflate overloads build the tree
 * and hand it to bind, which checks the root for null and casts it.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.app.realtimetracker.R;

public final class OdometrWearFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private OdometrWearFragmentBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OdometrWearFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OdometrWearFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout's own root is returned, not parent. parent must be
        // non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.odometr_wear_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OdometrWearFragmentBinding bind(@NonNull View rootView) {
        // This explicit check is the only null guard, since no child lookup runs here. A root of
        // any other class fails on the cast below with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new OdometrWearFragmentBinding((ConstraintLayout) rootView);
    }
}
