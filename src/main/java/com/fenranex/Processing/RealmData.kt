/*
 * Saves one authorization record to the default Realm and reloads it into the shared `login` and
 * `password` globals. `saveAuthorizationData` updates the first stored record, or creates one, and
 * sets `remember`. `loadAuthorizationData` copies the credentials back only when both are
 * non-empty. On no record, blank fields or any exception, it clears both globals and returns
 * false.
 */
package com.fenranex.Processing

import com.fenranex.Model.AuthorizationData
import com.fenranex.Model.login
import com.fenranex.Model.password
import io.realm.Realm

fun saveAuthorizationData(login: String, password: String) {
    val realm : Realm = Realm.getDefaultInstance()
    // The existence check runs outside the transaction, and the record is fetched again inside it,
    // so any existing record is overwritten in place rather than duplicated.
    if(realm.where(AuthorizationData::class.java).findFirst() != null) {
        realm.executeTransaction { r->
            val auth = r.where(AuthorizationData::class.java).findFirst()
            auth?.login = login
            auth?.password = password
            auth?.remember = true
        }
    }
    else {
        realm.executeTransaction { r ->
            val auth = r.createObject(AuthorizationData::class.java)
            auth.login = login
            auth.password = password
            auth.remember = true
        }
    }
    // Closes only the instance opened here; each `getDefaultInstance` call must be paired with a
    // close.
    realm.close()
}
fun loadAuthorizationData():  Boolean {
    var realm : Realm? = null
    try {
        realm = Realm.getDefaultInstance()
        val authorizationData = realm.where(AuthorizationData::class.java).findFirst()
        if(authorizationData != null) {
            if (authorizationData.login.isEmpty() || authorizationData.password.isEmpty()){
                login = ""
                password = ""
                return false
            }
            login = authorizationData.login
            password = authorizationData.password
            return true
        }
        else {
            login = ""
            password = ""
            return false
        }
    }
    catch (e: Exception){
        login = ""
        password = ""
        return false
    }
    finally {
        // Runs on every return path, including the early returns and the catch.
        realm?.close()
    }
}
