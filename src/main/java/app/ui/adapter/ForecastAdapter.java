package app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves the given list by position: getCount() returns its size and getItem() returns one element.
 */
public class ForecastAdapter extends FragmentPagerAdapter {
	private List<Fragment> items;

	public ForecastAdapter(FragmentManager host, List<Fragment> items) {
		super(host);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Fragment getItem(int position) {
		return items.get(position);
	}

}
