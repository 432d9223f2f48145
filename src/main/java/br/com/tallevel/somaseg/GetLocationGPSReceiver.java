package br.com.tallevel.somaseg;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Answers a location request with the last known fix (GPS, else network) as the local
 * RECEIVE_GPS_HTTP broadcast. Every extra of the request travels back with latitude and longitude;
 * with no fix or no permission both are 0.0.
 */
public class GetLocationGPSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        double latitude = 0.0, longitude = 0.0;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location localizacao = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (localizacao == null) {
                localizacao = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (localizacao != null) {
                latitude = localizacao.getLatitude();
                longitude = localizacao.getLongitude();
            }
        }

        Intent resposta = new Intent(Constants.ACTION_RECEIVE_GPS_POSITION);
        if (intent.getExtras() != null) {
            resposta.putExtras(intent.getExtras());
        }
        resposta.putExtra("latitude", latitude);
        resposta.putExtra("longitude", longitude);
        LocalBroadcastManager.getInstance(context).sendBroadcast(resposta);
    }
}
