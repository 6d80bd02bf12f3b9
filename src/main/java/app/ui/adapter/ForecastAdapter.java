package app.ui.adapter;

import b.a.a.a.d_2;
import b.a.a.a.g_2;
import b.a.a.a.j;

import java.util.List;

/**
 * Serves the given list by position: a() returns its size and c() returns one element.
 */
public class ForecastAdapter extends j {
	private List<d_2> items;

	public ForecastAdapter(g_2 host, List<d_2> items) {
		super(host);
		this.items = items;
	}

	@Override
	public int a() {
		return items.size();
	}

	@Override
	public d_2 c(int position) {
		return items.get(position);
	}

}
