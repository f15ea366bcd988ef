/*
 * Inflates R.layout.activity with the light theme forced: MODE_NIGHT_NO is set before
 * super.onCreate, so AppCompat uses the day theme from creation.
 */
package app.daltaria.cheediship.screens

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import ru.addons.master.R

class Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity)
    }
}
