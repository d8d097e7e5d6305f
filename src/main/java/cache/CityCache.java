package cache;

import com.meizu.cardwallet.data.snbdata.LntSupportCity;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities a transit operator serves, as its server last listed them, with the city it
 * recommends. The list counts as expired when none is held or it is older than a day.
 */
public class CityCache {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final long MAX_AGE = 24 * 60 * 60 * 1000L;
    private static final CityCache INSTANCE = new CityCache();

    private List<LntSupportCity> cities;
    private LntSupportCity recommendedCity;
    private long savedAt;

    public static CityCache getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isExpired() {
        // Also expired while no list was ever set.
        return cities == null || System.currentTimeMillis() - savedAt > MAX_AGE;
    }

    public synchronized List<LntSupportCity> getCities() {
        return cities == null ? null : new ArrayList<>(cities);
    }

    public synchronized void setCities(List<LntSupportCity> list) {
        cities = list == null ? null : new ArrayList<>(list);
        // Setting null still stamps the time, but isExpired stays true because cities is null.
        savedAt = System.currentTimeMillis();
    }

    public synchronized void setRecommendedCity(LntSupportCity city) {
        recommendedCity = city;
    }
}
