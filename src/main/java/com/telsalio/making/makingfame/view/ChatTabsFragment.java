/*
 * Sets up a two-page ViewPager, Friends at 0 and Chats at 1, whose pages come from a
 * FragmentPagerAdapter, and ties a TabLayout to it for titles and switching.
 */
package com.telsalio.making.makingfame.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.messenger.possession.android.R;

/**
 * The Friends and Chats tabs. The pages live in the activity's fragment manager, where
 * MainActivity looks them up.
 */
public class ChatTabsFragment extends Fragment {

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Pages go into the manager returned by getFragmentManager, not the child manager;
        // FragmentPagerAdapter names them by pager id and position and reuses an existing fragment
        // instead of calling getItem again.
        viewPager.setAdapter(new TabsAdapter(getFragmentManager()));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * Works only after onCreateView has set viewPager; before that this throws
     * NullPointerException.
     */
    public void selectChatTab() {
        viewPager.setCurrentItem(1);
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 gives the chat list, so 1 is the Chats tab that
            // selectChatTab opens.
            return position == 0 ? new FragmentFriend() : new FragmentChatList();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_friends : R.string.tab_chats);
        }
    }
}
