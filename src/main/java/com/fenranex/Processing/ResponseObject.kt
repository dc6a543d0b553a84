/*
 * An HTTP-style status code paired with the raw response text.
 */
package com.fenranex.Processing

class ResponseObject(val statusCode: Int, val responseString: String )
