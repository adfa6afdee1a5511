/*
 * Decides how the camera can be reached. Over Wi-Fi, it compares the DHCP server of the active
 * Wi-Fi network with a camera address. Over USB, it matches the vendor IDs of attached devices
 * against those listed in the device_filter XML resource. Both camera addresses default to fixed
 * constants, and the camera.host system property overrides both. Every method is static and
 * queries system services through the application instance on each call, with no cached state.
 */
package com.melsatra.insta360go.camera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoCameraDetector {

    private static Logger sLogger = Logger.getLogger(GoCameraDetector.class);

    /**
     * Element and attribute names read from the device_filter resource; only these elements
     * contribute vendor IDs.
     */
    private static final String XML_NODE_USB_DEVICE = "usb-device";
    private static final String XML_ATTR_VENDOR_ID = "vendor-id";
    private static final int DEVICE_XML_RES_ID = R.xml.device_filter;

    /**
     * Used only when camera.host is unset; if it is set, getWifiAPIp and getWifiP2pIp return the
     * same value.
     */
    public final static String CAMERA_SERVICE_WIFI_AP_IP = "192.168.42.1";
    public final static String CAMERA_SERVICE_WIFI_P2P_IP = "192.168.43.1";

    /**
     * The system property camera.host names the camera's address; the fixed address otherwise.
     */
    public static String getWifiAPIp() {
        return System.getProperty("camera.host", CAMERA_SERVICE_WIFI_AP_IP);
    }

    public static String getWifiP2pIp() {
        return System.getProperty("camera.host", CAMERA_SERVICE_WIFI_P2P_IP);
    }

    /**
     * True when the phone is on a Wi-Fi network whose DHCP server is the camera's P2P address.
     */
    public static boolean isConnectCameraWithWifiP2p() {
        return isWifiServedBy(getWifiP2pIp());
    }

    /**
     * Returns false when the active network is not Wi-Fi, when WifiManager or its DhcpInfo is
     * null, or when no server address is known (0). Otherwise it compares the dotted server
     * address with ip as strings.
     */
    private static boolean isWifiServedBy(String ip) {
        if (!isActiveNetworkWifi()) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) FrameworksApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.serverAddress == 0) {
            return false;
        }
        int address = dhcpInfo.serverAddress;
        String server = (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >> 24) & 0xff);
        return server.equals(ip);
    }

    /**
     * Parses the XML on every call. It returns true at the first attached device whose vendor ID
     * is listed, and false when no device is attached or the list is empty.
     */
    public static boolean isConnectCameraWithAdapter() {
        UsbManager manager = (UsbManager) FrameworksApplication.getInstance().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

        List<Integer> supportedUsbDeviceIdsList = getSupportedUsbDeviceIdsFromXml();
        sLogger.d("supportedUsbDeviceIdsList " + supportedUsbDeviceIdsList);
        for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
            UsbDevice device = entry.getValue();
            int vendorId = device.getVendorId();
            if (supportedUsbDeviceIdsList.contains(vendorId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app does not look for the camera's access point (always false), except when the camera.host setting points
     * the camera at a machine that serves the phone's Wi-Fi.
     */
    public static boolean isConnectCameraWithWifiAP() {
        return System.getProperty("camera.host") != null && isWifiServedBy(getWifiAPIp());
    }

    /**
     * No active network counts as not Wi-Fi.
     */
    public static boolean isActiveNetworkWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) FrameworksApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * Walks the resource's pull events until END_DOCUMENT and collects each vendor-id from a
     * usb-device start tag. Any exception is printed and yields an empty list, so the adapter
     * check then reports false. The parser is closed in every case.
     */
    private static List<Integer> getSupportedUsbDeviceIdsFromXml() {
        XmlResourceParser xmlPullParser = null;
        try {
            xmlPullParser = FrameworksApplication.getInstance().getResources().getXml(DEVICE_XML_RES_ID);
            List<Integer> supportedIdList = new ArrayList<>();
            while (xmlPullParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xmlPullParser.getEventType() == XmlResourceParser.START_TAG) {
                    if (XML_NODE_USB_DEVICE.equals(xmlPullParser.getName())) {
                        // A missing or unparsable attribute yields the default -1, which is
                        // skipped.
                        int vendorId = xmlPullParser.getAttributeIntValue(null, XML_ATTR_VENDOR_ID, -1);
                        if (vendorId != -1) {
                            supportedIdList.add(vendorId);
                        }
                    }
                }
                xmlPullParser.next();
            }
            return supportedIdList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (xmlPullParser != null) {
                xmlPullParser.close();
            }
        }
        return new ArrayList<>();
    }

}
