/*
 * Keeps one process-wide holder of the device position, fed by the fused location provider. The
 * first getInstance call stores its context and runs start. If location permission is granted,
 * start seeds the position from the last known fix and then requests high-accuracy updates on the
 * main looper. Each fix goes through setActualPos, which stores it and sends a broadcast so
 * listeners can read it back through the getters. instanceStop cancels the updates and drops the
 * holder, so the next getInstance builds and starts a fresh one.
 */
package at.rendatia.procondroid;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

public class appLocation {
    private static appLocation instance;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private Context ctx;
    private Location actualPos;
    private String Provider;
    private double Accuracy;
    private boolean refreshed = false;

    private appLocation() {
    }

    /**
     * The context is used only when the holder is created; later calls return the existing holder
     * and ignore the argument.
     */
    public static appLocation getInstance(Context actctx) {
        if (instance == null) //if there is no instance available...
        {
            instance = new appLocation(); //create a new instance.
            instance.ctx = actctx;
            instance.start();
        }

        return instance;
    }

    public void instanceStop() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
        instance = null;
    }

    private void start() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // One result can carry several fixes; each triggers its own broadcast, and the
                // last one in the batch stays as position, provider and accuracy.
                for (Location location : locationResult.getLocations()) {
                    setActualPos(location);
                    Provider = location.getProvider();
                    Accuracy = location.getAccuracy();
                }
            }
        };

        // Without fine or coarse permission, neither the last-fix lookup nor the update request is
        // made, so the position stays null. The holder is still kept, so start is not retried
        // until instanceStop is called.
        if ((ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        LocationRequest locationRequest = LocationRequest.create();
        // Updates every 10000 ms, but fixes are accepted as often as every 5000 ms when they
        // arrive sooner.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        fusedLocationClient.getLastLocation().addOnSuccessListener(
                new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            // The seeded fix sets only the position; provider and accuracy stay
                            // null and zero until the first callback result.
                            setActualPos(location);
                        }
                    }
                });

        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                Looper.getMainLooper());
    }

    public void setActualPos(Location actualPos) {
        this.actualPos = actualPos;

        Intent myIntent = new Intent("android.intent.action.UPDATE");
        myIntent.putExtra("LocationUpdate", "Locupdate");
        ctx.sendBroadcast(myIntent);
        // Stays true once any fix arrives; nothing here resets it.
        refreshed = true;
    }

    public Location getActualPos() {
        return actualPos;
    }

    public boolean isLocStatlive() {
        return true;
    }

    public String getProvider() {
        return Provider;
    }

    public double getAccuracy() {
        return Accuracy;
    }


    public boolean isMockLocation() {
        // Any setting value other than "0", such as "1", counts as mock locations being allowed.
        return !Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }

    public boolean isRefreshed() {
        return refreshed;
    }
}
