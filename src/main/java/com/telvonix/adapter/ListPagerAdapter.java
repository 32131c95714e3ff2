package com.telvonix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.telvonix.fragment.BaseFragment;
import com.telvonix.fragment.PrepareListFragment;
import com.telvonix.fragment.ShopListFragment;

/**
 * Two fixed pages: index 0 is the prepare list and index 1 is the shop list. Both are created once
 * here; a page the fragment manager restored takes its place, so getItem returns the shown page.
 */
public class ListPagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = ListPagerAdapter.class.getSimpleName();
	Fragment array[];
	private BaseFragment.OnFragmentAttachedListener listener;

	public ListPagerAdapter(FragmentManager fm,BaseFragment.OnFragmentAttachedListener listener) {
		
		super(fm);
		this.listener = listener;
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
	public Object instantiateItem(ViewGroup container, int position) {
		// After a restore the fragment manager hands back its own page instead of getItem's.
		BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
		fragment.setOnFragmentAttachedListener(listener);
		array[position] = fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		// Must match the length of array.
		return 2;
	}

}
