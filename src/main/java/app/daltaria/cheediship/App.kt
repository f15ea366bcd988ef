package app.daltaria.cheediship

import android.app.Application
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import ru.addons.master.R

/**
 * AppMetrica is set up here because Application.onCreate runs once per process, before any
 * activity, so auto-tracking sees every screen.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()

        // Creating an extended library configuration.
        val config = YandexMetricaConfig.newConfigBuilder(
            applicationContext.getString(R.string.app_metrica_key))
            .build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
