package fenvarel.android.imlabworld.com.heartisensestudent.remote

import android.os.Build

/**
 * Inlined into callers at compile time; compare against Build.VERSION.SDK_INT before using
 * recording-configuration APIs.
 */
const val AUDIO_RECORDING_CONFIG_API_LEVEL = Build.VERSION_CODES.N // API level 24
