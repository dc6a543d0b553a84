/*
 * Pairs a numeric id with a name, one entry of organizationsPups.
 */
package com.fenranex.Model

class PupsObj constructor(
        val pupsId: Int,
        val pupsName: String
)
