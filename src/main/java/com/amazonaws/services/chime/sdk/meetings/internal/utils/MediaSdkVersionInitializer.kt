package com.amazonaws.services.chime.sdk.meetings.internal.utils

/**
 * Supplies the Media SDK version string.
 */
internal object MediaSdkVersionInitializer : () -> String {

    /**
     * Compile-time constant, so callers that reference it directly get this value inlined.
     */
    const val CHIME_SDK_MEDIA_VERSION = "0.11.4"

    override fun invoke(): String = CHIME_SDK_MEDIA_VERSION
}
