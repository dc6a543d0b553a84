/*
 * Realm model record pairing an integer id with a name.
 */
package com.fenranex

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class DataObject : RealmModel {
    var id: Int = 0
    var name: String = ""

}
