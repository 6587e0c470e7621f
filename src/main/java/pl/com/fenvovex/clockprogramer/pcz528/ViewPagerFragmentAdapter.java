/*
 * Serves ViewPager2 pages from an in-memory list of BasePczFragment instances: callers fill it
 * with addFragment before the pager asks for pages, getItemCount reports the list size, and
 * createFragment returns the stored instance at that position instead of building a new fragment.
 */
package pl.com.fenvovex.clockprogramer.pcz528;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.pcz528.page.BasePczFragment;

public class ViewPagerFragmentAdapter extends FragmentStateAdapter {
    private ArrayList<BasePczFragment> fragments = new ArrayList<>();

    public ViewPagerFragmentAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public BasePczFragment createFragment(int position) {
        return fragments.get(position);
    }

    public void addFragment(BasePczFragment fragment){
        fragments.add(fragment);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change the pages the
     * adapter reports.
     */
    public ArrayList<BasePczFragment> getFragments(){
        return fragments;
    }
}
