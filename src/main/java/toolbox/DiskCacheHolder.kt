/*
 * Names each key's file by the hex of its hashCode (-1 gives ffffffff) and creates the folder when
 * needed.
 */
package toolbox

import android.content.Context
import java.io.File

/** The disk cache's folder, under the app's cache dir. */
class DiskCacheHolder(context: Context) {
    private val root = File(context.cacheDir, "http")

    fun file(key: String) = File(root.apply { mkdirs() }, Integer.toHexString(key.hashCode()))
}
