/*
 * Static helpers for Android code: thread checks against the main looper's thread, a cached
 * process name read from /proc, package and storage queries, whole-file and asset reads decoded as
 * UTF-8, string saving, size formatting, hashing to hex, and MAC lookup by interface name. Most
 * I/O helpers catch the failure and report it as null, false or -1, and they close their streams
 * through IoUtil.closeQuietly in finally blocks. The only shared state is the main thread,
 * captured when Util is first used, and the process name, cached after its first successful read.
 */
package ashy.earl.common.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.os.StatFs
import android.text.TextUtils

import ashy.earl.common.app.App

import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.NetworkInterface
import java.net.SocketException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.text.Charsets

@Suppress("unused")
object Util {

    /**
     * Captured once when the object initializes; both thread checks compare by identity against
     * it.
     */
    private val sMainThread: Thread = Looper.getMainLooper().thread
    private var sProcessName: String? = null

    /**
     * Get current process name.
     */
    @JvmStatic
    fun currentProcessName(): String {
        // Fast path without the lock once a name has been cached.
        sProcessName?.let {
            return it
        }

        // The second check under the lock keeps concurrent first calls from reading the file
        // twice.
        synchronized(Util::class) {
            var processName: String? = sProcessName
            if (processName == null) {
                val pid = android.os.Process.myPid()
                // read process name by cmdline
                val cmdLineBytes = ByteArray(200)
                var fis: InputStream? = null
                try {
                    fis = FileInputStream("/proc/$pid/cmdline")
                    // At most 200 bytes are read, so a longer command line is cut off; an empty
                    // file makes read return -1, the loop never runs and an empty name is cached.
                    val length = fis.read(cmdLineBytes)
                    var index = 0
                    // cmdline is NUL-terminated
                    while (index < length && cmdLineBytes[index].toInt() != 0) {
                        index++
                    }
                    processName = String(cmdLineBytes, 0, index, Charsets.UTF_8)
                    sProcessName = processName
                } catch (e: IOException) {
                    // The fallback is not cached, so a later call tries the file again.
                    processName = "unknow-$pid"
                } finally {
                    IoUtil.closeQuietly(fis)
                }
            }
            return processName!!
        }
    }

    /**
     * Throw if not in main thread
     */
    @Throws(IllegalAccessError::class)
    @JvmStatic
    fun throwIfNotMainThread() {
        // check if current thread is main thread.
        if (sMainThread != Thread.currentThread()) {
            throw IllegalAccessError("This method must be access in Main thread, " +
                    "current is :${Thread.currentThread()}")
        }
    }

    @Throws(IllegalAccessError::class)
    @JvmStatic
    fun throwIfMainThread() {
        if (Thread.currentThread() == sMainThread) {
            throw IllegalAccessError("This method must be invoked not in main thread!")
        }
    }

    /**
     * Is the [pkg]'s package debuggable.
     */
    @JvmStatic
    fun isDebuggable(context: Context, pkg: String): Boolean {
        return try {
            // An unknown package raises NameNotFoundException and counts as not debuggable.
            val appInfo = context.packageManager.getApplicationInfo(pkg, 0)
            (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * get available size
     * @param path the file path
     * @return available size, -1 for error.
     */
    @JvmStatic
    fun getAvailableSize(path: String): Long {
        return try {
            val fs = StatFs(path)
            // Converting to Long before multiplying keeps large volumes from overflowing Int; any
            // failure, such as a path StatFs rejects, yields -1.
            fs.availableBlocks.toLong() * fs.blockSize
        } catch (t: Throwable) {
            -1L
        }
    }

    /**
     * Loads the whole asset into memory through the app context's AssetManager; a missing or
     * unreadable asset gives null.
     */
    fun readAssets(name: String): String? {
        val am = App.getAppContext().assets

        var ins: InputStream? = null
        try {
            ins = am.open(name)

            val baos = ByteArrayOutputStream()
            val buf = ByteArray(8096)
            while (true) {
                val n = ins.read(buf)
                // A read of 0 or -1 ends the loop.
                if (n <= 0) {
                    break
                } else {
                    baos.write(buf, 0, n)
                }
            }

            return String(baos.toByteArray(), Charsets.UTF_8)
        } catch (e: IOException) {
            return null
        } finally {
            IoUtil.closeQuietly(ins)
        }
    }

    /**
     * Same whole-file UTF-8 read as readAssets, but from a file path; any IOException, including a
     * missing file, returns null.
     */
    @JvmStatic
    fun readAsString(path: String): String? {
        var fis: FileInputStream? = null
        val baos = ByteArrayOutputStream()
        val cache = ByteArray(8096)

        try {
            fis = FileInputStream(path)
            while (true) {
                val read = fis.read(cache)
                if (read <= 0) {
                    break
                }
                baos.write(cache, 0, read)
            }

            return String(baos.toByteArray(), Charsets.UTF_8)
        } catch (e: IOException) {
            return null
        } finally {
            IoUtil.closeQuietly(fis)
        }
    }

    /**
     * Save string to a file.
     * @param path The file path
     * @param content The content to write
     * @return Is save successfully.
     */
    fun saveString(path: String, content: String): Boolean {
        var fos: FileOutputStream? = null

        val data = content.toByteArray(Charsets.UTF_8)

        return try {
            val destFile = File(path)
            val parent = destFile.parentFile
            // try to create parent path; a bare name has none and goes in the working directory
            if (parent == null || parent.exists() || parent.mkdirs()) {
                // createNewFile returns false when it could not create the file, and the save then
                // reports failure; the stream is still closed in finally.
                if (!destFile.exists() && !destFile.createNewFile()) {
                    return false
                }
                // only create new file successfully to write
                fos = FileOutputStream(path)
                // FileOutputStream(path) truncates an existing file, so the new content replaces
                // the old content rather than appending to it.
                fos.write(data)
                true
            } else {
                false
            }
        } catch (e: IOException) {
            false
        } finally {
            IoUtil.closeQuietly(fos)
        }
    }

    /**
     * Equals, possibly with a null.
     */
    @JvmStatic
    fun equals(a: Any?, b: Any?) = if (a === b) {
        // same, include null
        true
    } else {
        (a != null) && a == b
    }

    /**
     * Test if a text is empty
     */
    fun isEmpty(str: String?): Boolean {
        return str == null || str.isEmpty()
    }

    /**
     * get a readable size string
     */
    @JvmStatic
    fun getHumanSize(size: Long): String {
        // Binary units, each step dividing by 1024: 1536 gives 1.50 kb and 5242880 gives 5.00 mb.
        // Sizes of 1024 GB or more, and negative sizes, are printed as plain bytes.
        val KB = 1024L
        val MB = KB * 1024L
        val GB = MB * 1024L
        return when {
            size < KB -> "$size bytes"
            // A fixed locale keeps the number format from changing with the device's locale.
            size < MB -> String.format(Locale.CHINA, "%.2f kb", size / KB.toFloat())
            size < GB -> String.format(Locale.CHINA, "%.2f mb", size / KB.toFloat() / KB)
            size < GB * 1024L -> String.format(Locale.CHINA, "%.2f gb", size / KB.toFloat() / KB / KB)
            else -> "$size bytes"
        }
    }

    @JvmStatic
    fun md5(message: String): String {
        return hashString(message, "MD5")
    }

    @JvmStatic
    fun hashString(message: String, algorithm: String): String {
        try {
            val messageDigest = MessageDigest.getInstance(algorithm)
            // Hashes the UTF-8 bytes and returns lowercase hex, two characters per digest byte, so
            // MD5 gives 32 characters; an unknown algorithm name becomes a RuntimeException.
            val hashedBytes = messageDigest.digest(message.toByteArray(charset = Charsets.UTF_8))
            return bytesToHexString(hashedBytes)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            throw RuntimeException(e)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            throw RuntimeException(e)
        }
    }

    @JvmStatic
    fun bytesToHexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        bytes.forEach {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 gives ff rather than
            // ffffffff; a single digit gets a leading zero, so 10 gives 0a.
            val hex = Integer.toHexString(0xFF and it.toInt())
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    @JvmStatic
    fun getWifiMac(): String? {
        return getMacByName("wlan0")
    }

    /**
     * Returns the MAC of the first interface whose display name equals name exactly, or null when
     * the name is empty, no interface matches or enumeration throws.
     */
    @JvmStatic
    fun getMacByName(name: String): String? {
        if (TextUtils.isEmpty(name)) {
            return null
        }

        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val iFace = interfaces.nextElement()
                if (name == iFace.displayName) {
                    try {
                        return convertMac(iFace.hardwareAddress)
                    } catch (e: SocketException) {
                        e.printStackTrace()
                        return null
                    }

                }
            }

        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return null
    }

    @JvmStatic
    private fun convertMac(hardwareAddress: ByteArray?): String? {
        // An interface without a hardware address reports null, which is passed through.
        if (hardwareAddress == null) {
            return null
        }

        val buf = StringBuilder()
        hardwareAddress.forEach {
            // Each byte becomes two uppercase hex digits plus a colon, and the last colon is
            // removed below, so bytes 0x00 and 0x1A give 00:1A.
            buf.append(String.format("%02X:", it))
        }
        if (buf.isNotEmpty()) {
            buf.deleteCharAt(buf.length - 1)
        }
        return buf.toString()
    }

    /**
     * Returns target unchanged when it is non-null, so the call can be used inline; otherwise it
     * throws with the given name in the message.
     */
    fun <T> throwIfNull(target: T, name: String): T {
        return target ?: throw NullPointerException("$name should not be null!")
    }
}
