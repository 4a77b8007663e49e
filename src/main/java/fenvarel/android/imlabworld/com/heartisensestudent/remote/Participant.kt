/*
 * Holds one participant's profile fields, including a nullable Firebase Timestamp that starts as
 * null.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote

import com.google.firebase.Timestamp

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
data class Participant(
    var email: String = "",
    var kitSerial: String = "",
    var licenseBalancedTime: Timestamp? = null,
    var name: String = "",
    var studentId: String = "",
    var version: Int = 0
)
