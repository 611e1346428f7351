/*
 * Supplies the three blog tabs to a fragment pager. Positions 0, 1 and 2 map to the home, useful
 * and result fragments, titled "Home", "Top" and "Result". getCount is fixed at 3, and any other
 * position falls back to the home fragment and an empty title.
 */
package com.welbebex.isub.blog;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabAdapter extends FragmentPagerAdapter {

    /**
     * The behavior flag is passed to FragmentPagerAdapter unchanged.
     */
    public TabAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0  : return new Blog_pageHome();
            case 1  : return new Blog_pageUseful();
            case 2  : return new Blog_pageResult();
        }
        return new Blog_pageHome();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0  : return "Home";
            case 1 : return "Top";
            case 2 : return "Result";
        }
        return "";
    }

}
