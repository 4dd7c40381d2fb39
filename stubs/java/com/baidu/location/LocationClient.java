// Stand-in for the Baidu Location SDK's LocationClient: reads Android's LocationManager (GPS when
// the option opens GNSS, and the network provider) and reports each fix to the registered
// listeners on the main looper, in the option's coordinate type: "bd09ll" and "gcj02" are
// converted inside China, WGS84 is kept abroad, as the SDK does. Constructing one before the
// privacy consent throws, as the SDK does. A fix missing for lack of permission or provider is
// reported as a failure type.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In this stub the option's location mode is never read, so the network provider is asked even
 * under Device_Sensors, which in the SDK means the device's GPS alone, and GPS is skipped under
 * Hight_Accuracy unless openGnss is set. The option is read once in start, so a new option set
 * while started changes only the coordinate conversion until stop and start.
 */
public class LocationClient {
    private static boolean agreePrivacy = false;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener androidListener = this::report;
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new IllegalStateException("Baidu location SDK: privacy policy not agreed");
        }
        this.context = context;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (option.openGnss) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        Location last = null;
        boolean requested = false;
        try {
            for (String provider : providers) {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                manager.requestLocationUpdates(provider, option.minTime, option.minDistance, androidListener, Looper.getMainLooper());
                requested = true;
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            post(failure(BDLocation.TypeServerError, "no location permission"));
            return;
        }
        if (!requested) {
            post(failure(BDLocation.TypeCriteriaException, "no location provider enabled"));
        } else if (last != null) {
            Location first = last;
            new Handler(Looper.getMainLooper()).post(() -> report(first));
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(androidListener);
    }

    private void report(Location location) {
        if (!started) {
            return;
        }
        BDLocation fix = new BDLocation();
        fix.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        fix.locTypeDescription = "location ok";
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        if ("bd09ll".equals(option.coorType)) {
            LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
            lat = bd.latitude;
            lng = bd.longitude;
        } else if ("gcj02".equals(option.coorType)) {
            double[] gcj = CoordinateConverter.gpsToGcj02(lat, lng);
            lat = gcj[0];
            lng = gcj[1];
        }
        fix.latitude = lat;
        fix.longitude = lng;
        fix.speed = location.getSpeed() * 3.6f;
        if (location.hasBearing()) {
            fix.direction = location.getBearing();
        }
        // Altitude is copied into every fix whatever needAltitude says, whereas the SDK gives a
        // valid altitude for a non-GPS fix only after setIsNeedAltitude(true).
        fix.altitude = location.getAltitude();
        fix.radius = location.getAccuracy();
        deliver(fix);
    }

    private static BDLocation failure(int type, String description) {
        BDLocation fix = new BDLocation();
        fix.locType = type;
        fix.locTypeDescription = description;
        return fix;
    }

    private void post(BDLocation fix) {
        new Handler(Looper.getMainLooper()).post(() -> deliver(fix));
    }

    private void deliver(BDLocation fix) {
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
    }
}
