/*
 * Gives the phone build its screen and fragment layout IDs. WEAR_APP is false, setWearFragment
 * does nothing, and no first-settings intent exists, so callers get the standard layouts.
 */
package com.app.realtimetracker;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class Wear {

    public static final boolean WEAR_APP = false;

    public static void setWearFragment(View view, int widget){

    }

    public static Intent getFirstSettingsIntent(Context context){
        // Always null on this build, so callers must not launch the result unchecked.
        return null;
    }

    public static int getParamsFragmentLayout(){
        return R.layout.params_fragment_layout;
    }

    public static int getSosFragmentLayout(){
        return R.layout.sosfragment;
    }

    public static int getOdometrFragmentLayout(){
        return R.layout.odometrfragment;
    }

    public static int getPermissionFragmentLayout(){
        return R.layout.permission_fragment_layout;
    }

    public static int getPermissionLayout(){
        return R.layout.permission_activity_layout;
    }

    public static int getMapFragmentLayout(){
        return R.layout.fragment_map_layout;
    }
}
