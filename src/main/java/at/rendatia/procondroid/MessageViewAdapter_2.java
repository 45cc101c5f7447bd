/*
 * Variant of the message container in which both pages are HistoryView. When "Data" contains
 * "Inspektion" the named tab is left out, leaving only "Verlauf" and a page count of 1. Otherwise
 * page 0 gets a copy of the arguments with "ActiveOnly" set to true, and page 1 gets the original
 * arguments. BMZ changes arrive through refresh(String) and are forwarded to registered pages
 * through this class's own PassCallToFragment, cast in instantiateItem.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class MessageViewAdapter_2 extends Fragment implements refreshInterface {
    private String TabName="";
    private String BMZID="";
    private Context ctx;
    private PagerAdapter1 adapter;

    /**
     * Separate from MessageViewAdapter.PassCallToFragment. HistoryView must implement both to be
     * assigned to these fields, which are set when the pager instantiates a page.
     */
    public interface PassCallToFragment {void passItOn(String BMZID);} // callback into the tab fragments
    PassCallToFragment passTab1 = null;
    /**
     * Stays null when "Inspektion" leaves only one page, so refresh then reaches only passTab1.
     */
    PassCallToFragment passTab2 = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.messageviewtab, container,false);
        // Lets onCreateOptionsMenu run so the share item is hidden while this container is shown.
        setHasOptionsMenu(true);
        Bundle recvBundle =this.getArguments();
        TabName = recvBundle.getString("Data");
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Example: "Data" set to "Inspektion" gives one tab, "Verlauf", and a pager count of 1.
        // Any other value gives two tabs, with that value as the first title.
        if (!TabName.contains("Inspektion"))
            tabLayout.addTab(tabLayout.newTab().setText((TabName)));
        tabLayout.addTab(tabLayout.newTab().setText("Verlauf"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = view.findViewById(R.id.pager);
        //notice, that a ChildFragmentManager is used here !!!
        adapter = new PagerAdapter1(getChildFragmentManager(), tabLayout.getTabCount(), recvBundle);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // On first creation BMZID is still empty, so registered pages receive "" until
        // refresh(String) is called from outside.
        refresh();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item ;
        item = menu.findItem(R.id.sharedata);
        item.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
    }


    // call it from outside
    @Override
    public void refresh(String TheBmzId){
        BMZID = TheBmzId;
        refresh(); //fill in new elements
    }

    @Override
    public void refresh() {

        // Only pages the pager has already created are informed.
        if (passTab1!=null)
            passTab1.passItOn(BMZID);
        if (passTab2!=null)
            passTab2.passItOn(BMZID);
    }

    @Override
    public String getTabName(){
        return TabName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Inner class so that it can set the outer passTab fields; it reads TabName from the outer
     * fragment as well.
     */
    public class PagerAdapter1 extends FragmentStatePagerAdapter{
        int mNumOfTabs;
        private Bundle _initBundle1 ;
        private Bundle _initBundle2 ;

        public  PagerAdapter1(FragmentManager fm, int numOfTabs, Bundle initArgs) {
            super(fm);
            this.mNumOfTabs = numOfTabs;
            // A copy, so adding "ActiveOnly" for page 0 does not alter the Bundle given to page 1
            // or the fragment's own arguments.
            _initBundle1 = new Bundle(initArgs);
            _initBundle2 = initArgs;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:
                    HistoryView tab1 = new HistoryView();
                    // When "Inspektion" is in the name, the only page shows the unmodified
                    // arguments, without "ActiveOnly".
                    if (!TabName.contains("Inspektion")) {
                        _initBundle1.putBoolean("ActiveOnly",true);
                        tab1.setArguments(_initBundle1);
                    }
                    else {
                        tab1.setArguments(_initBundle2);
                    }
                    passTab1 = tab1;
                    return tab1;
                case 1:
                    HistoryView tab2 = new HistoryView();
                    tab2.setArguments(_initBundle2);
                    passTab2 = tab2;
                    return tab2;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored from saved state skip getItem, so the callbacks are taken here.
            Object tab = super.instantiateItem(container, position);
            if (position == 0) passTab1 = (PassCallToFragment) tab;
            else passTab2 = (PassCallToFragment) tab;
            return tab;
        }
    }


} // end class
