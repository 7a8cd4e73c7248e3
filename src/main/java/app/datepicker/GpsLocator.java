/*
 * Finds the device location through the system LocationManager and asks the user to open location
 * settings when neither GPS nor network is enabled. checkProviders must run first, because it
 * obtains locationManager and refreshes the two enabled flags that requestLocation reads. The
 * provider enable, disable and status callbacks re-run checkProviders, so the search repeats
 * whenever a provider changes. The result is kept in lastLocation.
 */
package app.datepicker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * GPS 自動定位工具
 */
public final class GpsLocator implements LocationListener {

    public final Context context;
    public LocationManager locationManager;
    public boolean gpsEnabled = false;
    public boolean networkEnabled = false;
    /**
     * Set only by requestLocation, which resets it to false at the start of each call.
     */
    public boolean locationFound = false;
    /**
     * Holds the last known fix from requestLocation and is then overwritten by each update
     * delivered to onLocationChanged; it may stay null.
     */
    public Location lastLocation;

    public GpsLocator(Context context) {
        this.context = context;
    }

    public static Context getContext(GpsLocator locator) {
        return locator.context;
    }

    public void requestLocation() {
        // Without fine or coarse location permission the call does nothing, and the previous state
        // is kept.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationFound = false;
        Criteria locationCriteria = new Criteria();
        // With enabledOnly true, this picks the best provider that is currently enabled under a
        // default Criteria.
        String providerName = locationManager.getBestProvider(locationCriteria, true);
        // Updates come back to this listener at most every 10000 ms and only after 10 m of
        // movement; this registration stays active even when a fallback below is used.
        locationManager.requestLocationUpdates(providerName, 10000, 10, this);
        lastLocation = locationManager.getLastKnownLocation(providerName);
        if (lastLocation != null) {
            locationFound = true;
            return;
        }
        // Each fallback runs only if the earlier provider had no last-known fix, and each adds
        // another update registration.
        if (gpsEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation != null) {
                locationFound = true;
                return;
            }
        }
        if (networkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this);
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastLocation != null) {
                locationFound = true;
            }
        }
    }

    public void checkProviders() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (gpsEnabled || networkEnabled) {
                    requestLocation();
                } else {
                    showGpsDialog();
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup or the location requests is printed and otherwise
            // ignored.
            e.printStackTrace();
        }
    }

    public void showGpsDialog() {
        AlertDialog.Builder settingsDialog = new AlertDialog.Builder(context);
        settingsDialog.setTitle("此功能需使用 GPS 定位");
        settingsDialog.setMessage("GPS 尚未開啟. 進入設定選單?");
        // The positive button opens the system location settings; the negative one only cancels
        // the dialog.
        settingsDialog.setPositiveButton("確定", new LocationSettingsListener(this));
        settingsDialog.setNegativeButton("取消", new DialogCancelListener(this));
        settingsDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onProviderDisabled(String provider) {
        checkProviders();
    }

    @Override
    public void onProviderEnabled(String provider) {
        checkProviders();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        checkProviders();
    }

}
