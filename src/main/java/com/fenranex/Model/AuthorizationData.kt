/*
 * A Realm-stored record of a login, a password and a remember flag; the no-argument constructor
 * gives empty strings with remember set to true.
 */
package com.fenranex.Model

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class AuthorizationData : RealmModel {

    var login: String

    var password: String

    var remember: Boolean

    constructor(login: String = "", password: String = "", remember: Boolean = true) {

        this.login = login;
        this.password = password;
        this.remember = remember;
    }

    constructor() : this("", "", true)
}
