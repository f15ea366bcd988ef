package locales

import android.os.LocaleList
import androidx.annotation.RequiresApi
import java.util.Locale

/** The device's locales, most preferred first. */
class LocaleListHolder(val list: PlatformLocaleList) {
    companion object {
        /** For devices before API 24, which know a single locale. */
        fun create(locale: Locale) = LocaleListHolder(PlatformLocaleList(listOf(locale)))
    }
}

class PlatformLocaleList(private val locales: List<Locale>) {
    @RequiresApi(24)
    constructor(list: LocaleList) : this(List(list.size()) { list[it] })

    fun get(index: Int): Locale = locales[index]
}
