/*
 * An immutable user profile, fully set by its constructor. email and phoneNumber may be null. Each
 * has its own confirmed flag, which the constructor stores without checking it against whether the
 * value is present.
 */
package com.fenranex.Model

class CurrentUserObj {

    constructor(id: Int, firstName: String, lastName: String, email: String?, emailConfirmed: Boolean, phoneNumber: String?, phoneNumberConfirmed: Boolean, registrationType: Int) {

        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.emailConfirmed = emailConfirmed;
        this.phoneNumber = phoneNumber;
        this.phoneNumberConfirmed = phoneNumberConfirmed;
        this.registrationType = registrationType;
    }

    val id: Int
    val firstName: String
    val lastName: String
    val email: String?
    val emailConfirmed: Boolean
    val phoneNumber: String?
    val phoneNumberConfirmed: Boolean
    val registrationType: Int
}
