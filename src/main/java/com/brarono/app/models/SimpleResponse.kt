/*
 * Generic outcome: a success flag plus nullable message and error texts.
 */
package com.brarono.app.models

data class SimpleResponse(val success: Boolean, val message: String?, val error: String?)
