/*
 * Holds one session record as a mutable data class, in which the nullable text and Firebase
 * Timestamp fields start as null and the setting fields start at fixed defaults.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote

import com.google.firebase.Timestamp

/**
 * Every parameter has a default, so Kotlin on the JVM also generates a no-argument constructor,
 * and an instance can be created empty and then filled property by property. The generated equals
 * and hashCode compare all of these fields.
 */
data class Session (
    var chimeId : String? = null,
    var dateTime : Timestamp? = null,
    var expired : Boolean = false,
    var id : String? = null,
    var instructorId : String? = null,
    var licenseBalancedTime : Timestamp? = null,
    var licenseId : String? = null,
    var sessionName : String? = null,
    var settingCompBreathRatio: Int = 75,
    var settingCompressionGuideSoundSpeed: Int = 110,
    var settingDesiredSets: Int = 0,
    var settingGuideline : Int = 14,
    var settingPatient: Int = 1,
    var settingShowFeedbackOnEvaluation : Boolean = true,
    var settingUseBreath: Boolean = true,
    var settingUseBreathVolume: Boolean = true,
    var settingUseComp: Boolean = true,
    var settingUseCompMaxDepth: Boolean = true,
    var settingUseCompRate: Boolean = true,
    var settingUseCompRecoilDepth: Boolean = true,
    var settingUseHandsOffTime: Boolean = true,
    var settingVersion: Int = 0,
    var state: String? = null,
    var version: Int = 0
)
