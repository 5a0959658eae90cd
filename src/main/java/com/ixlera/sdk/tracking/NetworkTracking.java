/*
 * Reads device identifiers: the Wi-Fi MAC when Wi-Fi is enabled, the Bluetooth adapter address
 * when an adapter exists, and a string of manufacturer, model and product. The first two return an
 * empty string when Wi-Fi is off or no adapter is present.
 */
package com.ixlera.sdk.tracking;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * get device details like mac adresses and device name
 */
public class NetworkTracking {

    private Context context;

    private static final String permissionsWifi[] = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.UPDATE_DEVICE_STATS, Manifest.permission.CHANGE_WIFI_STATE};

    public NetworkTracking(Context context) {
        this.context = context;
    }

    /**
     * get mac adress
     * @return
     */
    public String getWifiMacAdress(){
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the method returns an empty string without querying the connection.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            return wifiInfo.getMacAddress();
        }
        return "";
    }

    /**
     * get bluetooth mac adress
     * @return
     */
    public String getBluetoothMacAddress(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(mBluetoothAdapter != null){
            return mBluetoothAdapter.getAddress();
        }else{
            return "";
        }
    }

    /**
     * get full real name of device
     * @return
     */
    public String fullDeviceName(){
        // Joins the three build fields with semicolons, e.g. "Maker;Model;product".
        return Build.MANUFACTURER + ";"
                + Build.MODEL + ";" + Build.PRODUCT;
    }
}
