/*
 * Loads and saves the shared marketStatus flag in java.util.prefs, under this class's package
 * node. Loading yields false when nothing has been stored.
 */
package ua.com.fenranex.Processing

import com.fenranex.Model.marketStatus
import java.util.prefs.Preferences

class PreferencesHelper{
    val prefs: Preferences = Preferences.userNodeForPackage(PreferencesHelper::class.java)
    val PREF_MarketStatus ="market_status"

    fun loadMarketStatus()
    {
        marketStatus = prefs.getBoolean(PREF_MarketStatus, false)
    }
    fun saveMarketStatus(status:Boolean)
    {
        prefs.putBoolean(PREF_MarketStatus,status)
    }
}
