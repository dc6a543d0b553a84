/*
 * A success flag, numeric code and result text for a request.
 */
package com.fenranex.Processing

class StatusResponse(val status: Boolean, val code: Int, val result: String)
