/*
 * Reads device network and memory facts: the Wi-Fi and eth0 MAC addresses, connectivity state and
 * subtype, the first non-loopback IPv4 address, and available RAM. Each public method is a
 * stateless static call. The connectivity helpers return false or 0 when the ConnectivityManager
 * or network info is missing, or when a Throwable is thrown. getMac and getLocalIp return null
 * when nothing is found.
 */
package com.pelraren.util.device

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import java.net.NetworkInterface
import java.net.SocketException
import java.util.regex.Pattern

object DeviceUtils {

    /**
     * 获取wifi的MAC地址
     *
     * @return
     */
    @JvmStatic
    fun getWifiMac(context: Context): String? {
        // WifiManager is taken from the application context; the result is null if the service,
        // the connection info or the MAC is unavailable.
        @SuppressLint("WifiManagerLeak") val wifi =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val info = wifi?.connectionInfo
        return info?.macAddress
    }

    /**
     * byte 转16进制
     * @param mac
     * @return
     */
    private fun convertToMac(mac: ByteArray): String {
        // Each byte is written as two lowercase hex digits, joined by colons; %x treats a negative
        // Byte as unsigned, so the bytes 0x00, 0x1A and -1 become "00:1a:ff".
        val sb = StringBuilder()
        for (i in mac.indices) {
            sb.append(String.format("%02x", mac[i]))
            if (i != mac.size - 1) {
                sb.append(":")
            }
        }
        return sb.toString()
    }

    /**
     * 获取有线网卡(eth0)的MAC地址
     *
     * @return
     */
    @JvmStatic
    fun getMac(): String? {
        var mac: String? = null
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val intf = networkInterfaces.nextElement()
                val name = intf.displayName
                // Matches on the display name rather than the interface name and stops at the
                // first eth0 found; if there is no eth0, mac stays null.
                if (name != null && "eth0" == name) {
                    mac = convertToMac(intf.hardwareAddress)
                    break
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        // Uppercased for output, so "00:1a:ff" becomes "00:1A:FF"; the result is null when there
        // is no eth0 or the enumeration threw.
        return mac?.toUpperCase()
    }

    /**
     * 网络是否可用
     *
     * @param context
     * @return 可用返回true,不可用返回false
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        var netConnected = false
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val networkInfo = manager?.activeNetworkInfo ?: return false
            netConnected = networkInfo.isConnected
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return netConnected
    }

    /**
     * 判断WIFI是否连接
     *
     * @param context
     * @return
     */
    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        var availableWifi = false
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val networkInfo =
                manager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI) ?: return false
            availableWifi = networkInfo.isConnected
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return availableWifi
    }


    /**
     * 获取当前网络的子类型
     *
     * @param context
     * @return 无可用网络时返回0
     */
    @JvmStatic
    fun getNetworkTypeConnected(context: Context): Int {
        var netType = 0
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val networkInfo = manager?.activeNetworkInfo ?: return 0
            // 0 is also the no-network result, so callers cannot tell it apart from a real subtype
            // of 0.
            netType = networkInfo.subtype
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return netType
    }


    /**
     * 获取本机ip地址
     * @return
     */
    @JvmStatic
    fun getLocalIp(): String? {
        val list = mutableListOf<String?>()
        try {
            val enumerationNetworkInterfaces = NetworkInterface.getNetworkInterfaces()
            val networkInterfaces = enumerationNetworkInterfaces.iterator()
            while (networkInterfaces.hasNext()) {
                val networkInterface = networkInterfaces.next()
                val inetAddresses = networkInterface.inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress = inetAddresses.nextElement()
                    // Loopback addresses are skipped here; IPv6 strings are kept but later fail
                    // matchIP.
                    if (!inetAddress.isLoopbackAddress) {
                        list.add(inetAddress.hostAddress)
                    }
                }

            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        if (list.size > 0) {
            for (i in list.indices) {
                val match = matchIP(list[i])
                if (match) {
                    return list[i]
                }
            }
        }
        return null
    }

    //Ip是否符合格式
    private fun matchIP(ip: String?): Boolean {
        val regex =
            "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"
        val p = Pattern.compile(regex)
        val m = p.matcher(ip)
        return m.matches()
    }

    /**
     * 获取当前可用内存，返回数据以MB为单位。
     *
     * @param context 可传入应用程序上下文。
     * @return 当前可用内存。
     */
    @JvmStatic
    fun getAvailMemory(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // availMem is in bytes, and integer division by 1,048,576 truncates to whole MB; for
        // example, 1,610,612,735 bytes gives 1535.
        return mi.availMem / (1024 * 1024)
    }

}
