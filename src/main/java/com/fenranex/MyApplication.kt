/*
 * Initializes Realm at process start and installs a default configuration built with builder
 * defaults.
 */
package com.fenranex

import android.app.Application

import io.realm.Realm
import io.realm.RealmConfiguration

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        Realm.init(this)
        val config = RealmConfiguration.Builder()
            .build()

        Realm.setDefaultConfiguration(config)

    }
}
