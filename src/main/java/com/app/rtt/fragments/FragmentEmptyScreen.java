/*
 * Fragment that puts nothing on screen: newInstance stores the page number and title in its
 * argument Bundle and logs the page, onCreate only logs, and onCreateView supplies no view.
 */
package com.app.rtt.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lib.logger.Logger;

public class FragmentEmptyScreen extends Fragment {
    static final String Tag ="RTT_FragmentEmptyScreen";


    public static FragmentEmptyScreen newInstance(int page, String title) {
        FragmentEmptyScreen fragmentFirst = new FragmentEmptyScreen();
        Bundle args = new Bundle();
        // The keys "someInt" and "someTitle" must match whatever reads these arguments.
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        Logger.i(Tag,"page = "+page,false);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(Tag,"onCreate",false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // A null view leaves the fragment without any layout on screen.
        return null;
    }
}
