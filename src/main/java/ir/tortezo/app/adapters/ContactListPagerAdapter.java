/*
 * Pager adapter whose page count is fixed by the size given to the constructor and whose tab
 * titles come from getPageTitle.
 */
package ir.tortezo.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ContactListPagerAdapter extends FragmentStatePagerAdapter {
    private Context ctx = null;
    private int size = 0;

    public ContactListPagerAdapter(FragmentManager fm, Context ctx, int size) {
        super(fm);
        this.ctx = ctx;
        this.size = size;
    }

    public Context getContext() {
        return ctx;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return null;
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 and 1 each get their own fixed title; any other position, including a
        // negative one, gets a third title.
        if (position == 0) {
            return "پزشکان";
        } else if (position == 1) {
            return "بیماران";
        }

        return "جستجو";
    }
}
