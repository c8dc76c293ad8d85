/*
 * Gives typed access to the views of the navigation header layout R.layout.nav_header_main: its
 * RelativeLayout root and five required child views. Either inflate overload builds the view tree
 * and passes it to bind. bind can also be called directly on a tree inflated elsewhere. It looks
 * up each child by ID in a fixed order and creates the instance only when all five are present. A
 * missing child ends the call with a NullPointerException naming that ID, and a root of another
 * class fails with ClassCastException.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class NavHeaderMainBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FloatingActionButton floatingActionButton;

    @NonNull
    public final RelativeLayout header;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final TextView serverText;

    @NonNull
    public final TextView textView;

    /**
     * This constructor is private, so instances come only from bind, which has already found every
     * view it passes.
     */
    private NavHeaderMainBinding(@NonNull RelativeLayout rootView,
                                 @NonNull FloatingActionButton floatingActionButton,
                                 @NonNull RelativeLayout header, @NonNull ImageView logo,
                                 @NonNull TextView serverText, @NonNull TextView textView) {
        this.rootView = rootView;
        this.floatingActionButton = floatingActionButton;
        this.header = header;
        this.logo = logo;
        this.serverText = serverText;
        this.textView = textView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no container to build the root's LayoutParams from, and
        // the root stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the root gets LayoutParams suited to that container.
        // attachToRoot stays false and attaching is done by hand below, so bind always receives
        // the layout's own root and not the parent.
        View root = inflater.inflate(R.layout.nav_header_main, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavHeaderMainBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break out of the labeled block it still holds
        // the ID that failed.
        int id;
        missingId:
        {
            id = R.id.floatingActionButton;
            // findChildViewById yields null when nothing under the root carries this ID. The
            // result is cast to the declared type on assignment, so a view of another class throws
            // ClassCastException rather than the message below.
            FloatingActionButton floatingActionButton = ViewBindings.findChildViewById(rootView, id);
            if (floatingActionButton == null) {
                break missingId;
            }

            id = R.id.header;
            RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.server_text;
            TextView serverText = ViewBindings.findChildViewById(rootView, id);
            if (serverText == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // This is reached only after all five lookups succeed. The cast of the root throws
            // ClassCastException if the root is not a RelativeLayout.
            return new NavHeaderMainBinding((RelativeLayout) rootView, floatingActionButton, header,
                    logo, serverText, textView);
        }
        // getResourceName turns the failing integer ID into its full package:type/entry name, so
        // the message names the view, for example ending in id/logo when only the logo is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
