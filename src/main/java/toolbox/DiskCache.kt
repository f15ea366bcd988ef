/*
 * Stores and reads cache entries as one file per key through DiskCacheHolder. get and put are
 * synchronized, so the cache and network threads sharing this instance do not interleave on a
 * file.
 */
package toolbox

import android.util.Log
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/** Answers kept on disk, a file per URL: the URL, the time it expires, then the body. */
class DiskCache(private val holder: DiskCacheHolder) {

    class Entry(val data: ByteArray, val expires: Long)

    /** The entry kept for the key, or null. */
    @Synchronized
    fun get(key: String): Entry? = try {
        DataInputStream(holder.file(key).inputStream()).use {
            // Different keys can share a file name, so a stored key that differs means no entry. A
            // missing or truncated file ends in IOException and null.
            if (it.readUTF() != key) return null
            val expires = it.readLong()
            Entry(ByteArray(it.readInt()).also(it::readFully), expires)
        }
    } catch (e: IOException) {
        null
    }

    @Synchronized
    fun put(key: String, entry: Entry) {
        try {
            DataOutputStream(holder.file(key).outputStream()).use {
                it.writeUTF(key)
                it.writeLong(entry.expires)
                it.writeInt(entry.data.size)
                it.write(entry.data)
            }
        } catch (e: IOException) {
            Log.w("DiskCache", "not kept: $key", e)
        }
    }
}
