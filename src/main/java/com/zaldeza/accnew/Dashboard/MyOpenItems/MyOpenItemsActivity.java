/*
 * Shows the user's open items as four swipeable pages, with a back button that closes the screen.
 * OpenItemsPagerAdapter creates each page's fragment by position and takes the page title from the
 * same index. The titles array and the switch must therefore list the tabs in the same order.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.zaldeza.accnew.Dashboard.MyOpenItems.Actions.ActionsFragment;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Inbox.InboxFragment;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Learnings.OpenItemsLearningFragment;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Observations.OpenItemsObsFragment;
import com.zaldeza.accnew.R;

/**
 * The user's open items in four tabs: Observations, Learnings, Actions and Inbox.
 */
public class MyOpenItemsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_open_items);

        ImageView backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerOpenItems);
        viewPager.setAdapter(new OpenItemsPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * FragmentPagerAdapter keeps the fragments it has created in the fragment manager, so getItem
     * is called only when a page's fragment does not exist yet.
     */
    public class OpenItemsPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"Observations", "Learnings", "Actions", "Inbox"};

        public OpenItemsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 3 falls to the default branch and gives the Inbox. getCount keeps positions
            // in the range 0 to 3.
            switch (position) {
                case 0:
                    return new OpenItemsObsFragment();
                case 1:
                    return new OpenItemsLearningFragment();
                case 2:
                    return new ActionsFragment();
                default:
                    return new InboxFragment();
            }
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array, so a new tab needs both a title and a
            // case in getItem.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same index as getItem. For example, position 2 gives "Actions" and
            // ActionsFragment.
            return titles[position];
        }
    }
}
