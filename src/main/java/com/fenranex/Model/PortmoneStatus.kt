/*
 * Lists the states the shared portmoneStatus value in Model can take.
 */
package com.fenranex.Model

enum class PortmoneStatus {
    OFF, ACTIVE, SUCCESS, FAILURE, MAINMENU
}
