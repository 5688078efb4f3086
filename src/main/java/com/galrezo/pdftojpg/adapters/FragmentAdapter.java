/*
 * Supplies the two pages of a ViewPager, the all-PDF list at position 0 and the file manager at
 * position 1, with their tab titles.
 */
package com.galrezo.pdftojpg.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrezo.pdftojpg.activities.AllPdfFragment;
import com.galrezo.pdftojpg.activities.FileManagerFragment;

public class FragmentAdapter extends FragmentStatePagerAdapter {

    Context context;

    public FragmentAdapter(@NonNull FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returned only for positions other than 0 and 1, which the pager does not request while
        // getCount is 2.
        Fragment fragment = new Fragment();
        if (position == 0) {
            return new AllPdfFragment();
        } else if (position == 1) {
            return new FileManagerFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on each
        // notifyDataSetChanged, so new fragment instances are created.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "ALL PDF";
        } else {
            return "FILE MANAGER";
        }
    }

}
