/*
 * Two request body encodings, JSON or URL-encoded form.
 */
package com.fenranex.Processing

enum class ContentTypeMode{
    JSON,URLENCODED
}
