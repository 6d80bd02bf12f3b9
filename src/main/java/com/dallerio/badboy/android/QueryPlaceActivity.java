/*
 * Lets the user pick a place on four linked wheels, from country down to village, and returns the
 * choice to the caller. Each level's entries come from a LocationDb child lookup keyed by the
 * entry chosen one level up. A chosen entry is turned back into its key by matching its name.
 * Finishing a scroll on one wheel reloads the level below, and each setup method loads the next
 * level in turn, so one change cascades down to the village wheel. The entry arrays and key maps
 * are shared fields that okParam and the country adapter read later.
 */
package com.dallerio.badboy.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.tianjiandao.android.R;

import app.service.LocationDb;

import java.util.Iterator;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 查询参数界面 --> 选择国家、省市县村联动菜单
 *
 */

public class QueryPlaceActivity extends Activity {
    private WheelView countryWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private WheelView villageWheel;

    // Scrolling flag
    private boolean scrolling;

    // 地区数据库
    LocationDb placeData;
    /**
     * Arrays back the wheels index for index, in the key iteration order of each map, and are
     * replaced whenever their parent level changes.
     */
    private LocationDb.LocationEntry[] countries;
    private LocationDb.LocationEntry[] cities;
    private LocationDb.LocationEntry[] districts;
    private LocationDb.LocationEntry[] villages;

    // 省市县对应关系
    private Map<Long, LocationDb.LocationEntry> countryMap = null;
    /**
     * Child maps by key; findKeyByName searches these to turn a selected entry back into the key
     * for the next level's lookup.
     */
    private Map<Long, LocationDb.LocationEntry> cityMap = null;
    private Map<Long, LocationDb.LocationEntry> districtMap = null;
    private Map<Long, LocationDb.LocationEntry> villageMap = null;

    /**
     * Picks the lookups that also pass parent names for the district and village levels; it starts
     * true and no method here changes it.
     */
    private boolean isNew = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("DBG", "isNew " + isNew);
        setContentView(R.layout.activity_query_place);
        placeData = LocationDb.getInstance(null);

        countryWheel = (WheelView) findViewById(R.id.country);
        cityWheel = (WheelView) findViewById(R.id.city);
        districtWheel = (WheelView) findViewById(R.id.xian);
        villageWheel = (WheelView) findViewById(R.id.cun);

        // Runs after the wheels are found because it fills every level down to villages, and
        // okParam needs all four arrays.
        loadRootCountries();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Key 0 holds the root level; only the first key its child map yields is used, and that key's
     * children become the country list. If key 0 has no children, nothing is loaded and the arrays
     * stay null.
     */
    private void loadRootCountries() {
        // 国家
        Iterator<Long> countryIt = placeData.loadChildren(
                Long.valueOf(0)).keySet().iterator();
        if (countryIt.hasNext()) {
            Long countryRoot = countryIt.next();
            countryMap = placeData.loadChildren(countryRoot);
            loadCountries(countryMap);
        }
    }

    /**
     * Linear scan returning the first key, in map iteration order, whose entry name equals name,
     * or -1 if none. With duplicate names only the first is reachable, and a miss passes -1 to the
     * next child lookup.
     */
    private long findKeyByName(String name, Map<Long, LocationDb.LocationEntry> list) {
        for (Long key : list.keySet()) {
            if (name.equals(list.get(key).name)) {
                return key.longValue();
            }
        }
        return -1;
    }

    /**
     * Fills countries in key order and preselects the last entry whose name contains the fixed
     * substring, or index 0 if none; matches at positions 2 and 4 give 4. loadRootCountries
     * ignores the returned first key.
     */
    private long loadCountries(Map<Long, LocationDb.LocationEntry> list) {
        countries = new LocationDb.LocationEntry[list.size()];
        long firstKey = -1;
        int preselected = 0;
        int i = 0;
        for (Long key : list.keySet()) {
            if (-1 == firstKey) {
                firstKey = key;
            }
            LocationDb.LocationEntry info = list.get(key);
            if (info.name.contains("衡阳")) {
                preselected = i;
            }
            countries[i++] = info;
        }
        setupCountryWheel(preselected);
        return firstKey;
    }

    // 国家, 省市区联动
    private void setupCountryWheel(int index) {
        countryWheel.setVisibleItems(3);
        AbstractWheelTextAdapter adapter = new CountryAdapter(this);
        countryWheel.setViewAdapter(adapter);

        cityWheel.setVisibleItems(5);
        OnWheelScrollListener countryListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                // The city level is rebuilt only once the scroll settles, and that rebuild
                // cascades on to districts and villages.
                loadCities(cityWheel, countryWheel.getCurrentItem());
            }
        };
        countryWheel.addScrollingListener(countryListener);
        // The selection is set before loading cities because loadCities reads the country wheel's
        // current item; the argument 1 is not read there.
        countryWheel.setCurrentItem(index);
        loadCities(cityWheel, 1);
    }

    private void loadCities(WheelView wheel, int index) {
        wheel.setVisibleItems(5);
        // The country comes from the wheel's current item; the index parameter plays no part.
        String curCounty = countries[countryWheel.getCurrentItem()].name;
        long k = findKeyByName(curCounty, countryMap);
        cityMap = placeData.loadChildren(Long.valueOf(k));
        cities = new LocationDb.LocationEntry[cityMap.size()];
        int preselected = 0;
        int i = 0;
        for (Long key : cityMap.keySet()) {
            LocationDb.LocationEntry info = cityMap.get(key);
            // As with countries, the last name containing the fixed substring wins, otherwise
            // index 0.
            if (info.name.contains("耒阳")) {
                preselected = i;
            }
            cities[i++] = info;
        }
        setupCityWheel(preselected);
    }

    private void setupVillageWheel(int index) {
        Log.d("DBG", "InitCun");
        AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<LocationDb.LocationEntry>(this, villages);
        adapter.setTextSize(16);
        villageWheel.setViewAdapter(adapter);
        villageWheel.setCurrentItem(index);
    }

    /**
     * The district lookup key comes from matching the name, while the new-data query also sends
     * the district's displayName and the selected city name. As with districts, the wheel starts
     * at length / 2. A city with no districts has no villages.
     */
    private void loadVillages(WheelView wheel, int index) {
        wheel.setVisibleItems(1);
        if (districts.length == 0) {
            // An empty villages array is what okParam checks before substituting its placeholder
            // entry.
            villages = new LocationDb.LocationEntry[0];
            setupVillageWheel(0);
            return;
        }
        LocationDb.LocationEntry curDistrict = districts[districtWheel.getCurrentItem()];
        long k = findKeyByName(curDistrict.name, districtMap);
        if (isNew) {
            String cityName = cities[cityWheel.getCurrentItem()].name;
            villageMap = placeData.loadChildrenByCity(Long.valueOf(k),
                    curDistrict.displayName, cityName);
        } else {
            villageMap = placeData.loadChildren(Long.valueOf(k));
        }
        villages = new LocationDb.LocationEntry[villageMap.size()];
        int i = 0;
        for (Long key : villageMap.keySet()) {
            LocationDb.LocationEntry info = villageMap.get(key);
            villages[i++] = info;
        }
        setupVillageWheel(villages.length / 2);
    }

    private void setupCityWheel(int index) {
        // Each call gives a new adapter the current cities array, so the wheel shows the list just
        // loaded.
        AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<LocationDb.LocationEntry>(this, cities);
        adapter.setTextSize(16);
        cityWheel.setViewAdapter(adapter);

        districtWheel.setVisibleItems(1);
        OnWheelScrollListener cityListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                loadDistricts(districtWheel, cityWheel.getCurrentItem());
            }
        };
        cityWheel.addScrollingListener(cityListener);
        // Set before loadDistricts, which reads the city wheel's current item and ignores the
        // index argument.
        cityWheel.setCurrentItem(index);
        loadDistricts(districtWheel, 1);
    }

    private void loadDistricts(WheelView wheel, int index) {
        wheel.setVisibleItems(1);
        // Assumes cities holds an entry at the current index; a country with no cities would fail
        // here.
        String curCity = cities[cityWheel.getCurrentItem()].name;
        long k = findKeyByName(curCity, cityMap);
        if (isNew) {
            // With isNew, the city's name is sent along with its key.
            districtMap = placeData.loadChildrenWithParent(Long.valueOf(k),
                    curCity);
        } else {
            districtMap = placeData.loadChildren(Long.valueOf(k));
        }
        districts = new LocationDb.LocationEntry[districtMap.size()];
        int i = 0;
        for (Long key : districtMap.keySet()) {
            LocationDb.LocationEntry info = districtMap.get(key);
            districts[i++] = info;
        }
        // Starts at the middle: 5 districts give index 2, 4 also give 2, and 0 give 0.
        setupDistrictWheel(districts.length / 2);
    }

    private void setupDistrictWheel(int index) {
        AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<LocationDb.LocationEntry>(this, districts);
        adapter.setTextSize(16);
        districtWheel.setViewAdapter(adapter);

        villageWheel.setVisibleItems(1);
        OnWheelScrollListener districtListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                loadVillages(villageWheel, districtWheel.getCurrentItem());
            }
        };
        districtWheel.addScrollingListener(districtListener);
        // Set before loadVillages, which reads the district wheel's current item rather than its
        // index argument.
        districtWheel.setCurrentItem(index);
        loadVillages(villageWheel, 1);
    }

    public void CancelParam(View v) {
        finish();
    }

    /**
     * Returns the selection from all four wheels under result code 200. This needs the country and
     * city levels to hold an entry at their current index; an empty district or village level
     * gives "" for its name.
     */
    public void okParam(View v) {
        Intent intent = new Intent(QueryPlaceActivity.this, BaseQueryActivity.class);
        Bundle bundle = new Bundle();
        // Placeholder with key -1 and an empty name, so the bundle still gets district and village
        // names when a level is empty.
        LocationDb.LocationEntry none = new LocationDb.LocationEntry(-1, "", null, null);
        LocationDb.LocationEntry district = districts.length == 0 ? none : districts[districtWheel.getCurrentItem()];
        LocationDb.LocationEntry village = villages.length == 0 ? none : villages[villageWheel.getCurrentItem()];
        bundle.putString("csm", countries[countryWheel.getCurrentItem()].name);
        bundle.putString("sxm", cities[cityWheel.getCurrentItem()].name);
        bundle.putString("xzm", district.name);
        bundle.putString("cmc", village.name);
        bundle.putString("rbd", village.codes);
        bundle.putString("rbl", village.extra);
        intent.putExtras(bundle);
        // The caller tells this result apart by code 200; CancelParam finishes without setting any
        // result.
        setResult(200, intent);
        finish();
    }

    /**
     * Adapter for countries
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {

        /**
         * Constructor
         */
        protected CountryAdapter(Context context) {
            // Item text is placed in the country_name view of each country_layout row.
            super(context, R.layout.country_layout, 0);
            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // Reads the countries field live, so the adapter follows whatever array loadCountries
            // last stored.
            return countries.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return countries[index].name;
        }
    }
}
