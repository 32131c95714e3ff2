package com.telvonix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvonix.fragment.BaseFragment;
import com.telvonix.fragment.PrepareListFragment;
import com.telvonix.fragment.ShopListFragment;

/**
 * Two fixed pages: index 0 is the prepare list and index 1 is the shop list. Both are created once
 * here and always returned as the same instances.
 */
public class ListPagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = ListPagerAdapter.class.getSimpleName();
	Fragment array[];

	public ListPagerAdapter(FragmentManager fm,BaseFragment.OnFragmentAttachedListener listener) {
		
		super(fm);
		PrepareListFragment preapre = new PrepareListFragment();
		preapre.setOnFragmentAttachedListener(listener);
		ShopListFragment shop = new ShopListFragment();
		shop.setOnFragmentAttachedListener(listener);

		array = new Fragment[] { preapre, shop };
	}

	@Override
	public Fragment getItem(int index) {
		return array[index];
	}

	@Override
	public int getCount() {
		// Must match the length of array.
		return 2;
	}

}
