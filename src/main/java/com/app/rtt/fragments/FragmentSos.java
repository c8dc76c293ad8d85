/*
 * Shows the SOS button, with its layout taken from Wear.getSosFragmentLayout(). A press first lets
 * Commons.startFirstSetParamsActivity start a setup screen through activityResultLauncher. If that
 * returns false and Commons.checkPolicy returns true, an event with code 106 and value "0" goes to
 * Events.makeEvent with the stored "Service_start_type". A result for POLICY_SOS_REQUEST sends the
 * same event once Commons.isPolicy holds.
 */
package com.app.rtt.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Wear;
import com.app.rtt.events.Events;
import com.lib.logger.Logger;

public class FragmentSos extends Fragment {
    static final String Tag ="RTT_FragmentSos";
    private int page;
    private String title;
    private ImageView btn_sos;

    /**
     * Request code handed to Commons.checkPolicy and matched again in onActivityResult.
     */
    private static final int POLICY_SOS_REQUEST=5000;

    public static FragmentSos newInstance(int page, String title) {
        FragmentSos fragmentFirst = new FragmentSos();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        Logger.i(Tag,"page = "+page,false);
        return fragmentFirst;
    }

    /**
     * Registered as a field so it exists before the fragment is created, as registration requires;
     * its callback ignores the result.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
            }
    );
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(Tag,"page = "+page,false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(Wear.getSosFragmentLayout(), container, false);
        btn_sos = view.findViewById(R.id.btn_sos);
        btn_sos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i(Tag,"SOS button pressed",true);
                if(!Commons.startFirstSetParamsActivity(requireContext(), activityResultLauncher)) {
                    if (Commons.checkPolicy(FragmentSos.this, POLICY_SOS_REQUEST)) {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // Defaults to 0 when the start type has never been stored.
                        int Service_start_type = settings.getInt("Service_start_type", 0);
                        Events.makeEvent(getActivity(), Service_start_type, 106, String.valueOf(0));
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==POLICY_SOS_REQUEST&&Commons.isPolicy(getContext())){
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int Service_start_type= settings.getInt("Service_start_type",0);
            Events.makeEvent(getActivity(), Service_start_type,106, String.valueOf(0));
        }
    }
}
