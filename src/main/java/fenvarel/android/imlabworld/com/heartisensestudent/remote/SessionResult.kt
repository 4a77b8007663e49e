/*
 * Holds one session's result as a remote record covering the kit, location, scores, settings and
 * student, with Firebase Timestamp dates.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote

import com.google.firebase.Timestamp

data class SessionResult(
    var cycles: String = "",
    var dataLossRatio: Int = 0,
    var endDate: Timestamp = Timestamp.now(),
    @JvmField var isCaliValid: Boolean = true,
    @JvmField var isFinishedByTimeout: Boolean = true,
    var kitFWRev: String = "",
    var kitModel: String = "",
    var kitSerial: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var manikin: String = "",
    var patient: Int = 0,
    var scoreBreath: Int = 0,
    var scoreComments: String = "",
    var scoreCompRate: Int = 0,
    var scoreCompression: Int = 0,
    var scoreDepth: Int = 0,
    var scoreFraction: Int = 0,
    var scoreOverall: Int = 0,
    var scoreRecoil: Int = 0,
    var scoreVolume: Int = 0,
    var settingCompBreathRatio: Int = 0,
    var settingDesiredCycle: Int = 0,
    var settingGuideline: Int = 0,
    var settingUseBreath: Boolean = true,
    var settingUseComp: Boolean = true,
    var settingUseCompRate: Boolean = true,
    var settingUseHandsOffTime: Boolean = true,
    var settingUseRecoil: Boolean = true,
    var startDate: Timestamp = Timestamp.now(),
    var studentEmail: String = "",
    var studentName: String = "",
    var version: Int = 0
)
