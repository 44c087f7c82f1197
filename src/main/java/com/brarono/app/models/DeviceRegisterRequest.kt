/*
 * Carries a device token and a platform, which defaults to "android" when not given.
 */
package com.brarono.app.models

data class DeviceRegisterRequest(
    val token: String,
    val platform: String = "android"
)
