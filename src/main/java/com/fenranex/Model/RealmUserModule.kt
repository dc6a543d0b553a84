/*
 * Realm module whose schema holds only AuthorizationData, for configurations storing just that
 * class.
 */
package com.fenranex.Model

import io.realm.annotations.RealmModule

@RealmModule(classes = arrayOf(AuthorizationData::class))
class RealmUserModule
