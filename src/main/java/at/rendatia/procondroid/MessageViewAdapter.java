/*
 * Container fragment with two tabs in a ViewPager: the first is titled from the "Data" argument,
 * the second is "Verlauf". Page 0 is a MessageView and page 1 a HistoryView, and both receive the
 * same arguments Bundle. An outside caller sets the BMZ through refresh(String), which is
 * forwarded to every page registered in passTab1 or passTab2. The pages are registered in getItem
 * and again in instantiateItem, so pages restored by the pager still receive updates.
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

public class MessageViewAdapter extends Fragment implements refreshInterface {
    private String TabName="";
    private String BMZID="";
    private Context ctx;
    private PagerAdapter1 adapter;

    /**
     * Implemented by the pages; passItOn receives the container's current BMZID.
     */
    public interface PassCallToFragment {void passItOn(String BMZID);} // callback into the tab fragments
    /**
     * Set when the pager instantiates a page, new from getItem or restored from saved state; until
     * then refresh forwards nothing.
     */
    PassCallToFragment passTab1 = null;
    /**
     * Holds the page at position 1, or any other non-zero position that instantiateItem sees.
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
        // The tab count set here becomes the pager page count, so there are two pages and getItem
        // only sees positions 0 and 1.
        tabLayout.addTab(tabLayout.newTab().setText((TabName)));
        tabLayout.addTab(tabLayout.newTab().setText("Verlauf"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = view.findViewById(R.id.pager);
        //notice, that a ChildFragmentManager is used here !!!
        adapter = new PagerAdapter1(getChildFragmentManager(), tabLayout.getTabCount(), recvBundle);
        viewPager.setAdapter(adapter);
        // The two listeners keep pager and tabs in step: a swipe moves the tab indicator and a tap
        // moves the pager.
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
        // On first creation BMZID is still empty, so registered pages receive ""; MessageView then
        // keeps the BMZID from its arguments.
        refresh();
        return view;
    }

    /**
     * Only the share item is hidden here; the pages hide further items themselves.
     */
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
     * Inner class so that it can write the outer passTab fields. Both pages get the same Bundle
     * instance.
     */
    public class PagerAdapter1 extends FragmentStatePagerAdapter{
        int mNumOfTabs;
        private Bundle _initBundle ;

        public  PagerAdapter1(FragmentManager fm, int numOfTabs, Bundle initArgs) {
            super(fm);
            this.mNumOfTabs = numOfTabs;
            _initBundle = initArgs;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:
                    MessageView tab1 = new MessageView();
                    tab1.setArguments(_initBundle);
                    passTab1 = tab1;
                    return tab1;
                case 1:
                    HistoryView tab2 = new HistoryView();
                    tab2.setArguments(_initBundle);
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
