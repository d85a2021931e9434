/*
 * Produces a MAC address string for the device by scanning a fixed set of interface names, with
 * wlan0 first, and returns the placeholder "02:00:00:00:00:00" when none yields one. For each
 * candidate, getInterfaceMacAddress first tries to recover the MAC from an IPv6 address, then
 * falls back to the hardware address. isUnknownMacAddress decides when to move on to the next
 * interface. A separate connectivity check is also provided.
 */
package com.rallarel.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class NetworkHelper {
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            List<NetworkInterface> filteredInterfaces = new ArrayList<>();
            // Only interfaces with these exact names are considered; all others are ignored.
            List<String> allowedInterfaces = Arrays.asList("wlan0", "eth0", "rmnet0", "internal0");
            for (NetworkInterface networkInterface : interfaces) {
                if (allowedInterfaces.contains(networkInterface.getName())) {
                    filteredInterfaces.add(networkInterface);
                }
            }
            // Moves wlan0 to the front; Collections.sort is stable, so the other interfaces keep
            // their enumeration order.
            Collections.sort(filteredInterfaces, new Comparator<NetworkInterface>() {
                @Override
                public final int compare(NetworkInterface first, NetworkInterface second) {
                    return first.getName().equals("wlan0") ? -1 : second.getName().equals("wlan0") ? 1 : 0;
                }
            });
            for (NetworkInterface networkInterface : filteredInterfaces) {
                String macAddress = getInterfaceMacAddress(networkInterface);
                if (!isUnknownMacAddress(macAddress)) {
                    return macAddress;
                }
            }
        } catch (Exception e) {
        }
        // Also reached after any exception, or when every candidate gives an unknown address.
        return "02:00:00:00:00:00";
    }

    private static String getInterfaceMacAddress(final NetworkInterface networkInterface) {
        String macAddress = "02:00:00:00:00:00";
        // Only the first IPv6 address is examined, because of the break below.
        for (InetAddress ifaddr : Collections.list(networkInterface.getInetAddresses())) {
            if (ifaddr.getClass() == Inet6Address.class) {
                // Derive the MAC from an EUI-64 based link-local IPv6 address
                byte[] mac6Bytes = null;
                Inet6Address inetAddress6 = (Inet6Address) ifaddr;
                if (inetAddress6 != null) {
                    final byte[] addrBytes = inetAddress6.getAddress();
                    // Requires the fe80 link-local prefix (-2 is 0xFE, -128 is 0x80) and the ff:fe
                    // bytes that EUI-64 inserts at positions 11 and 12.
                    if (addrBytes != null && addrBytes.length == 16 && (addrBytes[0] == -2 && addrBytes[1] == -128 && addrBytes[11] == -1 && addrBytes[12] == -2)) {
                        // Flips the 0x02 bit of byte 8 and drops the ff:fe bytes; for example,
                        // fe80::211:22ff:fe33:4455 gives 00:11:22:33:44:55.
                        mac6Bytes = new byte[]{(byte) (addrBytes[8] ^ 2), addrBytes[9], addrBytes[10], addrBytes[13], addrBytes[14], addrBytes[15]};
                    }
                }
                // A non-matching address leaves mac6Bytes null, which formats to "" and so
                // triggers the hardware-address fallback.
                macAddress = formatMacAddress(mac6Bytes);
                break;
            }
        }
        if (isUnknownMacAddress(macAddress)) {
            try {
                macAddress = formatMacAddress(networkInterface.getHardwareAddress());
            } catch (SocketException socketException) {
                socketException.printStackTrace();
                macAddress = "02:00:00:00:00:00";
            }
        }
        return macAddress;
    }

    private static String formatMacAddress(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints each byte as two uppercase hex digits and treats negative values as
            // unsigned, so (byte) -1 gives "FF".
            buf.append(String.format("%02X:", b));
        }
        if (buf.length() > 0) {
            // Removes the trailing colon; an empty array gives "".
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    public static boolean isNetworkConnected(Context context) {
        // Checks only that active network info exists, not its connected state.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    public static boolean isUnknownMacAddress(String macAddress) {
        // The suffix test treats any address whose last five bytes are zero, such as
        // 00:00:00:00:00:00, as unknown.
        return macAddress.isEmpty() || macAddress.equals("02:00:00:00:00:00") || macAddress.endsWith(":00:00:00:00:00");
    }
}
