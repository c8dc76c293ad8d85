/*
 * Supplies ViewPager pages from a list of fragment class names, creating each page by reflection
 * from the com.app.rtt.fragments package. Every item reports POSITION_NONE, so after updateCursor
 * a call to notifyDataSetChanged makes the pager drop all pages and rebuild them from the new
 * list.
 */
package com.app.realtimetracker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lib.logger.Logger;

import java.util.ArrayList;

public class Adapter_Pager extends FragmentStatePagerAdapter
{
    private static final String Tag = "RTT_PagerAdapter";

    private static int NUM_ITEMS = 3;
    private ArrayList<String> cursor;

    public Adapter_Pager(FragmentManager fragmentManager,  ArrayList<String> cursor)
    {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.cursor = cursor;
    }

    @Override
    public int getCount()
    {
        // The page count follows the list size; the fixed count of 3 applies only when no list was
        // passed.
        if(this.cursor != null)
        return this.cursor.size();
        else
            return NUM_ITEMS;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return "";
    }

    @Override
    public Fragment getItem(int position)
    {
        Logger.i(Tag, "getItem", false);

        String fragment_name = cursor.get(position);

        Class c = null;

        try
        {
            c = Class.forName("com.app.rtt.fragments." + fragment_name);
        }
        catch(ClassNotFoundException e)
        {
            Logger.e("getItem", "", e, false);
        }

        Fragment f = null;

        try
        {
            // If this throws InstantiationException or IllegalAccessException, the error is logged
            // and null is returned as the page.
            f = (Fragment) c.newInstance();
        }
        catch(InstantiationException ex)
        {
            Logger.e("getItem", "", ex, false);
        }
        catch(IllegalAccessException ex)
        {
            Logger.e("getItem", "", ex, false);
        }

        return f;
    }

    @Override
    public int getItemPosition(Object object) {

        Logger.i(Tag, "getItemPosition", false);
        return POSITION_NONE;
    }

    /**
     * Only swaps the list reference; the pager picks up the change once notifyDataSetChanged is
     * called.
     */
    public void updateCursor(ArrayList<String> cursor)
    {
        this.cursor = cursor;
    }
}
