/*
 * Runs a live CPR training session joined through a meeting. Manikin sensor broadcasts go into an
 * AoKAlorithm instance, become LiveData for the screen and are copied to a Firebase Realtime
 * Database node, while a Firestore listener follows the session document. Callers set sessionID,
 * meetingResponseJson, studentEmail and studentName first, then call registerReceiver, which
 * builds the algorithm and the realtime path, before setFirestoreSessionChangeListener, which
 * reuses that algorithm and the device model. Each broadcast packet gives two breath-volume
 * samples and four distance samples, the algorithm's state picks which views update, and each
 * packet ends in one realtime write. When the session state turns READY, SESSION_IN_PROGRESS or
 * RESULT, the listener resets scores, restarts the algorithm, or finishes it, scores and uploads
 * the result once and saves it to the local database. The private last* fields are shared between
 * the receiver and the listener.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import mideria.android.imlabworld.com.model.BreathArray
import mideria.android.imlabworld.com.model.CompArray
import mideria.android.imlabworld.com.model.Cycle
import mideria.android.imlabworld.com.model.CycleItem

import com.google.common.reflect.TypeToken
import com.google.firebase.Timestamp
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AoKAlorithm
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AokSenseLib
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.BreathStroke
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.CompStroke
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSCPRAlgorithmUIResult
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSCPRResult
import fenvarel.android.imlabworld.com.heartisensestudent.remote.CalculatedSessionResult
import fenvarel.android.imlabworld.com.heartisensestudent.remote.Participant
import fenvarel.android.imlabworld.com.heartisensestudent.remote.Session
import fenvarel.android.imlabworld.com.heartisensestudent.remote.SessionResult
import fenvarel.android.imlabworld.com.heartisensestudent.remote.data.JoinMeetingResponse
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRAlgorithmFocusingState
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRMessages
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentRealtimeData

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeepLinkFlowViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "DeepLinkFlowViewModel"
    fun getTAG(): String {
        return TAG
    }

    /**
     * Plain Gson used to read the meeting response and to parse the cycle JSON back. The JSON
     * itself is written by a separately configured Gson in getJsonFormattedCycle.
     */
    private val gson = Gson()

    /**
     * Holds the current Firestore snapshot listener so a later call, or onCleared, can remove it.
     */
    private var sessionListenerRegistration: ListenerRegistration? = null

    var sessionID: String? = null

    //student info
    var studentName: String? = null
    var studentEmail: String? = null

    /**
     * Set once the RESULT upload has happened, so repeated RESULT modifications do not upload
     * again. Only a READY state clears it for the next round.
     */
    var isSessionResultUploaded : Boolean = false

    //DataSet
    var studentDetailDbbHelperList: MutableList<StudentDetailDbbHelper> = mutableListOf()

    //algorithm
    lateinit var aoKAlgorithm: AoKAlorithm
    /**
     * Realtime node at "sessionID/attendeeID", for example "s1/a9". Each setValue replaces the
     * whole node: once per sensor packet, and once with a score-only object at RESULT.
     */
    lateinit var databaseReference: DatabaseReference
    var bleDeviceInfoModel: BleDeviceInfoModel? = null
    /**
     * Raw JSON of the meeting join response. It must be set before registerReceiver or
     * setFirestoreSessionChangeListener, because both parse it for the attendee id.
     */
    var meetingResponseJson: String? = null

    //lastScore
    private var lastCprMessage = -1
    private var lastScore = -1
    private var lastScoreString = ""
    private var lastCprMaxDepth = 0
    private var lastCprCpm = 0
    private var lastCprVolume = 0
    /**
     * Hands-off time and session duration, as strings, from the latest hscprResultToSessionResult
     * call. They are read right after it when SessionResultAndScore is built.
     */
    private var lastFractionHot = ""
    private var lastFractionSessionTime = ""

    /**
     * Must run before any broadcast can reach the receiver, since onReceive uses the lateinit
     * aoKAlgorithm and databaseReference assigned here. It also needs sessionID and
     * meetingResponseJson already set.
     */
    fun registerReceiver(bleDeviceInfoModel: BleDeviceInfoModel) {
        getApplication<Application>().applicationContext.registerReceiver(
            broadcastReceiver,
            gattUpdateIntentFilter()
        )
        this.bleDeviceInfoModel = bleDeviceInfoModel
        aoKAlgorithm =
            AoKAlorithm(getApplication<Application>().applicationContext, bleDeviceInfoModel)
        // A fresh algorithm starts focused on compressions with breath tracking on. The
        // SESSION_IN_PROGRESS branch repeats the same setup when it rebuilds the algorithm.
        aoKAlgorithm.state = HSCPRAlgorithmFocusingState.PRESS
        aoKAlgorithm.setUseBreath(true)
        val meetingResponse = Gson().fromJson(meetingResponseJson, JoinMeetingResponse::class.java)
        val attendeeID = meetingResponse.joinInfo.getAttendeeResponse().attendee.attendeeId
        databaseReference = FirebaseDatabase.getInstance().getReference(sessionID + "/" + attendeeID)
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, so
     * calling this twice, or before registerReceiver, is absorbed here. onCleared does not
     * unregister, so the owner has to call this.
     */
    fun unregisterReceiver() {
        try {
            getApplication<Application>().applicationContext.unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {
        }
    }

    override fun onCleared() {
        sessionListenerRegistration?.remove()
        super.onCleared()
    }

    /**
     * Listens only for the one data-notify action that onReceive checks for.
     */
    private fun gattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A")
        return intentFilter
    }

    /**
     * Receives sensor packets on the main thread, which is required for the LiveData .value writes
     * below.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A" == action) {
                val studentRealtimeData = StudentRealtimeData()
                // TIME_STEP numbers the packets. Sample indices are derived from it: with totcnt
                // 10, volume samples get 20 and 21 and distance samples get 40 to 43.
                val totcnt = intent.getIntExtra("com.imlabworld.bluetooth.le.TIME_STEP", 0)
                // A packet without either array extra makes these casts throw, because the results
                // are cast to non-null IntArray.
                val gattDataDistance: IntArray = intent.getIntArrayExtra("com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA") as IntArray
                val gattDataVolume: IntArray = intent.getIntArrayExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA") as IntArray
                // last known depth of a complete stroke, kept across the samples of this packet
                var completeMaxDepth = -1
                // Both volume samples are fed first. Only after the second one (i == 1) are the
                // four distance samples fed, so the order within a packet is fixed as two volume
                // samples, then four distance samples.
                for (i in 0..1) {
                    val hscprAlgorithmUIResult = aoKAlgorithm.addPress(
                        gattDataVolume.get(i),
                        totcnt * 2 + i
                    )
                    // When the algorithm switches to breath focus, the switch to breath mode
                    // happens once. Depth and rate readouts go to zero and the mode flags flip,
                    // then every breath sample updates the breath view.
                    if (aoKAlgorithm.getState().equals(HSCPRAlgorithmFocusingState.BREATH)) {
                        if (!breathModeActivated.value!!) {
                            Log.i(TAG, "Compress Mode -> Breath Mode")
                            _depth.value = 0
                            _cpm.value = 0
                            _breathModeActivated.value =true
                            _pressModeActivated.value =false
                        }
                        oneBreathCprTrainingViewUpdate(hscprAlgorithmUIResult)
                    }
                    // The distance loop runs once per packet, after both volume samples.
                    if (i == 1) {
                        for (ii in 0..3) {
                            val hscprAlgorithmUIResult2 =
                                aoKAlgorithm.addDistance(gattDataDistance.get(ii), totcnt * 4 + ii)
                            // When the algorithm switches back to compressions, the hands-off
                            // counter resets and the mode flags flip. This happens once per
                            // switch, because pressModeActivated is checked first.
                            if (aoKAlgorithm.getState().equals(HSCPRAlgorithmFocusingState.PRESS)) {
                                if (!pressModeActivated.value!!) {
                                    Log.i(TAG, "Breath Mode -> Compress Mode")
                                    _handsOffTime.value = 0
                                    _breathModeActivated.value =false
                                    _pressModeActivated.value = true
                                }
                                if (hscprAlgorithmUIResult2 != null) {
                                    // Returning here exits onReceive entirely, so this packet
                                    // makes no realtime write.
                                    if (bleDeviceInfoModel == null) {
                                        return
                                    }
                                    _depth.value = hscprAlgorithmUIResult2.depth
                                    val compStroke: CompStroke? =
                                        hscprAlgorithmUIResult2.stroke as CompStroke?
                                    val completeStroke: CompStroke? =
                                        hscprAlgorithmUIResult2.completeStroke
                                    if (compStroke != null) {
                                        //set Realtime DB
                                        if (compStroke.cpm > 0) {
                                            _cpm.value = compStroke.cpm
                                            lastCprCpm = compStroke.cpm
                                        }
                                        studentRealtimeData.cpm = lastCprCpm
                                        if (completeStroke != null) {
                                            completeMaxDepth = completeStroke.maxDepth
                                        }
                                        // Depth is only updated for a real complete stroke.
                                        // Otherwise the realtime depth keeps the last
                                        // complete-stroke value.
                                        if (completeMaxDepth > 0) {
                                            lastCprMaxDepth = completeMaxDepth
                                            _maxDepth.value = completeMaxDepth
                                        }
                                        studentRealtimeData.depth = lastCprMaxDepth
                                        val compMsgs: List<HSCPRMessages> =
                                            compStroke.getMessages(
                                                bleDeviceInfoModel!!.hsManikinAge,
                                                bleDeviceInfoModel!!.hsModelIdentifier.manikin
                                            )
                                        // Becomes false only when the complete stroke's first
                                        // message is insufficient recoil. That value then goes
                                        // into recoilNeeded, and the recoil message code becomes
                                        // the pending message.
                                        var recoilMessagePrinted = true
                                        if (completeStroke != null) {
                                            val recoilMessage: List<HSCPRMessages> =
                                                completeStroke.getMessages(
                                                    bleDeviceInfoModel!!.hsManikinAge,
                                                    bleDeviceInfoModel!!.hsModelIdentifier.manikin
                                                )
                                            if (!recoilMessage.isEmpty()) {
                                                val hscprMessages_r: HSCPRMessages = recoilMessage[0]
                                                if (hscprMessages_r != null && hscprMessages_r == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH) {
                                                    Log.i(TAG, "Recoil Message")
                                                    recoilMessagePrinted = false
                                                    lastCprMessage = hscprMessages_r.getIntValue()
                                                }
                                            }
                                        }
                                        // A compression-stroke message with a value above -2
                                        // replaces any recoil message chosen above, so it takes
                                        // precedence within one sample.
                                        if(!compMsgs.isEmpty()) {
                                            compMsgs.get(0)?.let {
                                                if (compMsgs[0]!!.getIntValue() > -2)
                                                    lastCprMessage = it.getIntValue()
                                            }
                                        }
                                        _recoilNeeded.value = recoilMessagePrinted
                                        if (completeMaxDepth > 0) {
                                            _maxDepth.value = completeMaxDepth
                                        }
                                    }
                                }
                            }
                            // After the fourth distance sample the packet's single realtime write
                            // is made, whatever the algorithm's state. The score field carries the
                            // last computed score string until a new session state clears it.
                            if (ii == 3) {
                                _message.value = lastCprMessage
                                studentRealtimeData.message = lastCprMessage
                                studentRealtimeData.state = aoKAlgorithm.getState().toInt()
                                studentRealtimeData.score = lastScoreString
                                studentRealtimeData.handsofftime = _handsOffTime.value!!
                                studentRealtimeData.volume = lastCprVolume
                                databaseReference.setValue(studentRealtimeData)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each private MutableLiveData below is exposed read-only. The two mode flags start as
     * compressions on and breaths off, and onReceive always flips them together.
     */
    private val _pressModeActivated = MutableLiveData<Boolean>(true)
    var pressModeActivated: LiveData<Boolean> = _pressModeActivated

    private val _recoilNeeded = MutableLiveData<Boolean>(false)
    var recoilNeeded: LiveData<Boolean> = _recoilNeeded

    private val _breathModeActivated = MutableLiveData<Boolean>(false)
    var breathModeActivated: LiveData<Boolean> = _breathModeActivated

    private val _depth = MutableLiveData<Int>(0)
    var depth: LiveData<Int> = _depth

    private val _maxDepth = MutableLiveData<Int>(0)
    var maxDepth: LiveData<Int> = _maxDepth

    private val _volume = MutableLiveData<Int>(0)
    var volume: LiveData<Int> = _volume

    private val _maxVolume = MutableLiveData<Int>(0)
    var maxVolume: LiveData<Int> = _maxVolume

    private val _isVolumeCorrect = MutableLiveData<Boolean>(false)
    var isVolumeCorrect: LiveData<Boolean> = _isVolumeCorrect

    private val _cpm = MutableLiveData<Int>(0)
    var cpm: LiveData<Int> = _cpm

    private val _handsOffTime = MutableLiveData<Int>(0)
    var handsOffTime: LiveData<Int> = _handsOffTime

    /**
     * Carries the last message code: -1 means none yet, 0 means a breath in range, and 6 and 7 are
     * set for too-small and too-large breaths.
     */
    private val _message = MutableLiveData<Int>(-1)
    var message: LiveData<Int> = _message

    private val _result = MutableLiveData<SessionResult>(SessionResult())
    var result: LiveData<SessionResult> = _result

    private val _calc = MutableLiveData<CalculatedSessionResult>(CalculatedSessionResult())
    var calc: LiveData<CalculatedSessionResult> = _calc

    /**
     * Stays null until the session listener sees a non-null chimeId on the session document.
     */
    private val _instructorChimeID = MutableLiveData<String>(null)
    var instructorChimeID: LiveData<String> = _instructorChimeID

    private val _isSessionExpired = MutableLiveData<Boolean>(false)
    var isSessionExpired: LiveData<Boolean> = _isSessionExpired

    private val _showingResult = MutableLiveData<Boolean>(false)
    var showingResult: LiveData<Boolean> = _showingResult

    /**
     * Null until the first RESULT upload builds the score breakdown.
     */
    private val _sessionResultAndScore = MutableLiveData<SessionResultAndScore>(null)
    var sessionResultAndScore: LiveData<SessionResultAndScore> = _sessionResultAndScore

    lateinit var sessionInfo : Session

    //Timer Count
    private var breathTimerCount = 0

    //Timer Training state
    private var startTrainingTimerState = false

    /**
     * Updates the breath-mode view for one volume sample. Each call also counts toward hands-off
     * time: every 20 calls add 1 to handsOffTime. Volume feedback is only produced when the
     * device's breath sensor is calibrated; otherwise it is only logged.
     */
    fun oneBreathCprTrainingViewUpdate(hscprAlgorithmUIResult: HSCPRAlgorithmUIResult?) {
        breathTimerCount++
        if (breathTimerCount >= 20) {
            _handsOffTime.value = _handsOffTime.value?.plus(1)
            breathTimerCount = 0
        }
        if (bleDeviceInfoModel == null) {
            return
        }
        // For a valid breath, inhale is checked against 50..70 for an infant manikin and 400..600
        // otherwise. Below the range gives message 6, above it gives 7, and inside it gives 0. For
        // example, 450 on an adult manikin gives 0 and marks the volume correct.
        if (bleDeviceInfoModel!!.breathSensorCalibrationState) {
            if (hscprAlgorithmUIResult != null) {
                if (hscprAlgorithmUIResult.stroke != null) {
                    val breathStroke: BreathStroke = hscprAlgorithmUIResult.stroke as BreathStroke
                    if (hscprAlgorithmUIResult.stroke.isValid) {
                        Log.i("Volume", "Valid")
                        if (bleDeviceInfoModel!!.hsManikinAge === HSManikinAge.Infant) {
                            if (breathStroke.inhale < 50) {
                                lastCprMessage = 6
                            } else if (breathStroke.inhale > 70) {
                                lastCprMessage = 7
                            } else {
                                lastCprMessage = 0
                                _isVolumeCorrect.value = true
                            }
                        } else {
                            if (breathStroke.inhale < 400) {
                                lastCprMessage = 6
                            } else if (breathStroke.inhale > 600) {
                                lastCprMessage = 7
                            } else {
                                lastCprMessage = 0
                                _isVolumeCorrect.value = true
                            }
                        }
                        _isVolumeCorrect.value = lastCprMessage == 0
                        _maxVolume.value = breathStroke.inhale
                        lastCprVolume = breathStroke.inhale
                    } else {
                        if (_maxVolume.value!! < hscprAlgorithmUIResult.volume) {
                            _maxVolume.value = hscprAlgorithmUIResult.volume

                            _isVolumeCorrect.value =  if (bleDeviceInfoModel!!.hsManikinAge === HSManikinAge.Infant) {
                                    breathStroke.inhale in 50..70
                                } else {
                                    breathStroke.inhale in 400..600
                                }
                            _maxVolume.value = breathStroke.inhale
                            lastCprVolume = breathStroke.inhale
                        }
                    }
                }
                // The live volume readout follows every result while calibrated, stroke or not.
                _volume.value = hscprAlgorithmUIResult.volume
            }
        } else {
            if (hscprAlgorithmUIResult != null) {
                Log.i("Volume", hscprAlgorithmUIResult.volume.toString() + " Stroke")
                if (hscprAlgorithmUIResult.stroke != null) {
                    Log.i("Volume", "Stroke")
                    if (hscprAlgorithmUIResult.stroke.isValid) {
                        Log.i("Volume", "Valid")
                        val stroke: BreathStroke =
                            hscprAlgorithmUIResult.stroke as BreathStroke
                        Log.i("Volume", stroke.inhale.toString() + " mL")
                    }
                }
            }
        }
    }

    // Firestore :  Session data observe
    fun setFirestoreSessionChangeListener() {
        // Needs sessionID, meetingResponseJson, studentEmail and studentName set, and
        // registerReceiver already called. State changes use aoKAlgorithm and bleDeviceInfoModel.
        // Returns quietly when sessionID is null.
        Log.i(TAG,"setInstructorChimeIdListener called : sessionID : " + sessionID)
        if(sessionID == null) return
        val meetingResponse = gson.fromJson(meetingResponseJson, JoinMeetingResponse::class.java)
        val attendeeID = meetingResponse.joinInfo.getAttendeeResponse().attendee.attendeeId
        val uuid = AokSenseLib.getUUID(getApplication<Application>().applicationContext)

        FirebaseFirestore.getInstance().collection("sessions")
            .document(sessionID!!)
            .collection("participants")
            .document(studentEmail!!.replace(".", "") + uuid)
            .set(Participant(studentEmail!!, uuid, null, studentName!!, attendeeID, 0),
                SetOptions.merge())

        // Removes any earlier listener first, so repeated calls do not stack listeners that would
        // each react to the same session changes.
        sessionListenerRegistration?.remove()
        sessionListenerRegistration = FirebaseFirestore.getInstance().collection("sessions").whereEqualTo("id", sessionID)
            .addSnapshotListener(EventListener<QuerySnapshot> { value, e ->
                if (e != null) {
                    return@EventListener
                }
                value!!.let {
                    for (docChange in it.documentChanges) {
                        when (docChange.type) {
                            // Firestore reports documents already present in the first snapshot as
                            // ADDED, so this picks up an existing chimeId at start-up.
                            DocumentChange.Type.ADDED -> {
                                Log.e(
                                    TAG,
                                    "setInstructorChimeIdListener : ADDED : chimeId : " + docChange.document.getString(
                                        "chimeId"
                                    )
                                )
                                if (docChange.document.getString("chimeId") != null) _instructorChimeID.value = docChange.document.getString("chimeId")
                            }
                            DocumentChange.Type.MODIFIED -> {
                                Log.e(
                                    TAG,
                                    "setInstructorChimeIdListener : MODIFIED : chimeId : " + docChange.document.getString(
                                        "chimeId"
                                    )
                                )
                                if (docChange.document.getString("chimeId") != null) {
                                    _instructorChimeID.value = docChange.document.getString("chimeId")
                                    // The expired flag is only read when the same change also
                                    // carries a chimeId.
                                    if(docChange.document.getBoolean("expired") == true)
                                        _isSessionExpired.value = true
                                }
                                if (docChange.document.getString("state") != null) {
                                    // This return leaves the whole callback, so any later document
                                    // changes in the same snapshot are skipped too.
                                    if(bleDeviceInfoModel == null) return@EventListener
                                    // READY clears the score string and the upload guard and hides
                                    // results, preparing the next round.
                                    if(docChange.document.getString("state") == "READY") {
                                        lastScoreString = ""
                                        isSessionResultUploaded = false
                                        _showingResult.value = false
                                        Log.i(TAG, "session state : " + "READY")
                                        lastScore = -1
                                    }else if(docChange.document.getString("state") == "SESSION_IN_PROGRESS"){
                                        lastScoreString = ""
                                        _showingResult.value = false
                                        Log.i(TAG, "session state : " + "SESSION_IN_PROGRESS")
                                        // startTrainingTimerState ensures a fresh algorithm is
                                        // built only on the first SESSION_IN_PROGRESS change.
                                        // Later modifications while in progress keep accumulating
                                        // strokes, and RESULT clears the flag for the next round.
                                        if(!startTrainingTimerState) {
                                            aoKAlgorithm = AoKAlorithm(
                                                getApplication<Application>().applicationContext,
                                                bleDeviceInfoModel!!
                                            )
                                            aoKAlgorithm.state = HSCPRAlgorithmFocusingState.PRESS
                                            aoKAlgorithm.setUseBreath(true)
                                        }
                                        startTrainingTimerState = true
                                    }else if(docChange.document.getString("state") == "RESULT"){
                                        _showingResult.value = true
                                        startTrainingTimerState = false
                                        // finish runs on every RESULT modification, even when the
                                        // upload guard below then skips the rest.
                                        val hscprResult = aoKAlgorithm.finish(getApplication<Application>().applicationContext)
                                        val sessionResult = hscprResultToSessionResult(hscprResult)
                                        val participantID = studentEmail!!.replace(".", "") + uuid
                                        if (sessionResult != null && !isSessionResultUploaded) {
                                            // The score is weighted 75 for compression and 25 for
                                            // breath, minus a share for the fraction. With
                                            // compression 80, breath 60 and fraction 90: 60 + 15 =
                                            // 75 overall, fractionScore 10, fractionTotal 7, score
                                            // 68. The string becomes "68:60/75:15/25:-7(90%)".
                                            val compressionScore = (sessionResult.scoreCompression / 100.0f * 75).toInt()
                                            val breathScore = (sessionResult.scoreBreath / 100.0f * 25).toInt()
                                            val fractionScore = (100 - sessionResult.scoreFraction)
                                            val overall = compressionScore + breathScore
                                            val fractionTotal = (fractionScore * overall / 100.0f).toInt()
                                            val score = overall - fractionTotal

                                            val scoreRealTime = StudentRealtimeData()
                                            lastScore = score
                                            lastScoreString = score.toString() + ":" + compressionScore.toString() + "/" +
                                                    "75:" + breathScore.toString() + "/" + "25:" + "-" +
                                                    fractionTotal + "(" + sessionResult.scoreFraction + "%)"
                                            scoreRealTime.score = lastScoreString
                                            // This replaces the realtime node with an object
                                            // carrying only the score string; its other fields
                                            // stay at their defaults.
                                            databaseReference.setValue(scoreRealTime)
                                            // upload final result
                                            FirebaseFirestore.getInstance().collection("sessions")
                                                .document(sessionID!!)
                                                .collection("participants")
                                                .document(participantID)
                                                .collection("Data")
                                                .document().set(sessionResult)
                                            FirebaseFirestore.getInstance().collection("sessions")
                                                .document(sessionID!!)
                                                .collection("Results").add(sessionResult)
                                            isSessionResultUploaded  = true;

                                            // Built after hscprResultToSessionResult, so
                                            // lastFractionHot and lastFractionSessionTime hold
                                            // this result's values. The depth score is divided by
                                            // 10 for display, so 52 shows as "5.2".
                                            _sessionResultAndScore.value = SessionResultAndScore(compressionScore.toString(), (sessionResult.scoreDepth / 10.0f).toString(), sessionResult.scoreCompRate.toString(), sessionResult.scoreRecoil.toString(), breathScore.toString(), sessionResult.scoreVolume.toString(), fractionTotal.toString(), lastFractionHot, lastFractionSessionTime, score.toString(), 75)

                                            var studentMainData = aoKAlgorithm.getStudentMainDbHelper(getApplication<Application>().applicationContext, bleDeviceInfoModel)
                                            saveStudentData(hscprResult,studentMainData!!)
                                        } else {
                                            // A null result or an earlier upload ends the callback
                                            // here, skipping the remaining changes in this
                                            // snapshot.
                                            return@EventListener
                                        }
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            })
    }

    /**
     * Runs in its own IO coroutine scope, so clearing the ViewModel does not cancel it. The main
     * row is inserted first, and its returned id becomes the key for every per-cycle detail row
     * inserted after it.
     */
    fun saveStudentData(hscprResult: HSCPRResult ,studentMainDbHelper:StudentMainDbHelper) {
        CoroutineScope(Dispatchers.IO).launch{
            val studentMainDb = StudentDataManager.getInstance(getApplication<Application>().applicationContext).getStudentMainRoomDb().studentMainDao()
                .insertStudentMainDb(studentMainDbHelper).toInt()
            var studentResultCylceData = hscprResult.getStudentResultCylceDataModel(bleDeviceInfoModel)
            // One detail row per cycle from the result. Each row is inserted and also appended to
            // studentDetailDbbHelperList, which keeps growing across saves.
            for (i in 0 until studentResultCylceData.size) {
                var studentDetailDbbHelper = StudentDetailDbbHelper(studentMainDb,studentResultCylceData.get(i).compressRate,studentResultCylceData.get(i).compressCPM,studentResultCylceData.get(i).compressDepth,studentResultCylceData.get(i).compressCorrectCount,studentResultCylceData.get(i).compressTotalCount,studentResultCylceData.get(i).breathVolume,
                    studentResultCylceData.get(i).breathCorrectCount,studentResultCylceData.get(i).breathTotalCount,studentResultCylceData.get(i).handOffTime.toInt()
                )
                studentDetailDbbHelper.setArrayDataStudentDetailDbbHelper(studentMainDb,studentResultCylceData.get(i).compressRate,studentResultCylceData.get(i).compressCPM,studentResultCylceData.get(i).compressDepth,studentResultCylceData.get(i).compressCorrectCount
                ,studentResultCylceData.get(i).compressTotalCount,studentResultCylceData.get(i).breathVolume,studentResultCylceData.get(i).breathCorrectCount,studentResultCylceData.get(i).breathTotalCount,
                    studentResultCylceData.get(i).handOffTime.toInt(),studentResultCylceData.get(i).compress_rate_array, studentResultCylceData.get(i).compress_rate_cpm_array, studentResultCylceData.get(i).compress_max_depth_array,
                    studentResultCylceData.get(i).compress_recoil_depth_array,studentResultCylceData.get(i).breath_volume_array)
                StudentDataManager.getInstance(getApplication<Application>().applicationContext).getStudentDetailRoomDb().studentDetailDao()
                    .insertStudentDetailDb(studentDetailDbbHelper)
                studentDetailDbbHelperList.add(studentDetailDbbHelper)
            }
        }
    }

    /**
     * Returns null when the cycles cannot be serialized or serialize to an empty string or list.
     */
    fun hscprResultToSessionResult(hscprResult: HSCPRResult): SessionResult? {
        var compressions = 0
        var releases = 0
        var breaths = 0
        var total = 0
        var depths = 0
        // dc_o sums compression timing in seconds and is later turned into the rate in
        // compressions per minute.
        var dc_o = 0.0
        var handsOffTotal = 0.0
        val str: String
        var startTimeMs: Double? = null
        try {
            str = getJsonFormattedCycle(hscprResult)
            // Rejecting "[]" guarantees at least one cycle, so startTimeMs is set in the loop and
            // the later non-null reads of it hold.
            if (str == "" || str == "[]") {
                return null
            }
        } catch (unused: Exception) {
            return null
        }
        // The cycles are parsed back from the same JSON string that is stored in the result, so
        // the totals are computed from the 4-decimal rounded times.
        for (cycleItem in gson.fromJson<Cycle>(str, Cycle::class.java)) {
            if (startTimeMs == null) {
                startTimeMs = cycleItem.startTime
            }
            var previousCompressionTime: Double? = null
            for (array in cycleItem.compArray) {
                compressions++
                depths += array.maxDepth
                // A compression counts as released when its recoil depth is under 10. With 18 such
                // strokes out of 20, the release rate is 18 * 100 / 20 = 90.
                if (array.recoilDepth < 10) {
                    releases++
                }
                // The first compression of each cycle adds its own duration, at least 0.55 s. Each
                // later one adds the gap since the previous falling edge. For example, 0.4 s, then
                // gaps of 0.5 and 0.5, gives dc_o = 1.55 and a rate of 60 / 1.55 * 3 ≈ 116.
                dc_o += if (previousCompressionTime == null) {
                    Math.max(array.end - array.start, 0.55)
                } else {
                    array.fallingEdgeTime - previousCompressionTime
                }
                previousCompressionTime = array.fallingEdgeTime
            }
            for (breathArray in cycleItem.breathArray) {
                breaths++
                total += breathArray.inhale
            }
            handsOffTotal += cycleItem.handsofftime
        }
        val iCompressionRate: Int
        val fCompressionCPM: Double
        val fCompressionDepth: Double
        val iBreathVolume: Int
        // The four branches keep divisions by zero out when there are no compressions or no
        // breaths. Each missing part gets zero for its averages.
        if (compressions == 0 && breaths == 0) {
            fCompressionCPM = 0.0
            iBreathVolume = 0
            fCompressionDepth = 0.0
            iCompressionRate = 0
        } else if (compressions == 0 && breaths != 0) {
            // Integer average: 1000 mL over 3 breaths gives 333.
            iBreathVolume = (total / breaths).toInt()
            Calendar.getInstance().getTimeInMillis()
            startTimeMs!!.toDouble()
            fCompressionCPM = 0.0
            fCompressionDepth = 0.0
            iCompressionRate = 0
        } else if (compressions != 0 && breaths == 0) {
            // depths / compressions is integer division before the divide by 10: 1050 over 20
            // gives 52, so the depth is 5.2. It is stored back as 52 below.
            fCompressionDepth = depths / compressions / 10.0
            iCompressionRate = ((releases * 100) / compressions)
            Calendar.getInstance().getTimeInMillis()
            startTimeMs!!.toDouble()
            iBreathVolume = 0
            fCompressionCPM = (60.0 / dc_o * compressions)
        } else {
            val iCompressionDepth2: Int = depths / compressions
            iCompressionRate = ((releases * 100) / compressions)
            iBreathVolume = ((total / breaths).toInt())
            Calendar.getInstance().getTimeInMillis()
            startTimeMs!!.toDouble()
            fCompressionCPM = 60.0 / dc_o * compressions
            fCompressionDepth = iCompressionDepth2 / 10.0
        }
        // The result's own timestamp is taken now, at scoring time. The evaluation start comes
        // from the algorithm.
        val date: Date = Calendar.getInstance().getTime()
        val timestamp = Timestamp(date)
        val breathSensorCalibrationState = bleDeviceInfoModel!!.breathSensorCalibrationState
        val firmwareNumber = bleDeviceInfoModel!!.firmwareNumber
        val modelNumber = bleDeviceInfoModel!!.modelNumber
        val serialNumber = bleDeviceInfoModel!!.serialNumber
        val stringValue: String = bleDeviceInfoModel!!.hsModelIdentifier.manikin.getStringValue()
        val intValue: Int = HSManikinAge.getIntValue(bleDeviceInfoModel!!.hsManikinAge)
        val breath: Int = hscprResult.score.breath
        val compression: Int = hscprResult.score.compression
        val fraction: Int = hscprResult.score.fraction
        val overall: Int = hscprResult.score.overall + 0
        // The guideline is always recorded as AHA 2020, whatever the device.
        val guideline: Int = CPR_GUIDELINE.AHA_2020.getRawValue()
        val evaluationStartTime: Date =
            aoKAlgorithm.getEvaluationStartTime()
        // The constructor is positional, so the order of these arguments must match
        // SessionResult's parameters. The flags, the 75 weight and the zeros are fixed for every
        // deep-link result.
        return SessionResult(
            str,
            0,
            timestamp,
            breathSensorCalibrationState,
            false,
            firmwareNumber,
            modelNumber,
            serialNumber,
            0.0,
            0.0,
            stringValue,
            intValue, breath,
            "", fCompressionCPM.toInt() + 0,
            compression,
            (10 * fCompressionDepth).toInt() + 0,
            fraction,
            overall,
            iCompressionRate, iBreathVolume,
            75, 0, guideline,
            true, true, true,
            true, true,
            Timestamp(evaluationStartTime), studentEmail!!, studentName!!, 0
        ).also {
            // Hands-off total is truncated to whole units. Session time is the result's end time
            // in seconds minus the first cycle's start; startTimeMs holds seconds, because
            // getJsonFormattedCycle divides by 1000.
            lastFractionHot = handsOffTotal.toInt().toString()
            lastFractionSessionTime = (it.endDate.seconds.toDouble() - startTimeMs!!).toInt().toString()
        }
    }

    /**
     * Turns each algorithm cycle into a CycleItem of breath and compression arrays with all times
     * in seconds (milliseconds / 1000.0). The cycle start time fills two slots. The list is
     * serialized to the JSON string that is stored in the session result and parsed again for the
     * totals.
     */
    fun getJsonFormattedCycle(hscprResult: HSCPRResult): String {
        val cyclesArray: ArrayList<CycleItem> = ArrayList()
        for (cycle in hscprResult.cycles) {
            val breathArray: ArrayList<BreathArray> = ArrayList()
            val compArray: ArrayList<CompArray> = ArrayList()
            for (breathStroke in cycle.breathStrokes) {
                breathArray.add(
                    BreathArray(
                        breathStroke.end.getTime() / 1000.0,
                        breathStroke.inhale,
                        breathStroke.start.getTime() / 1000.0
                    )
                )
            }
            for (compStroke in cycle.compStrokes) {
                compArray.add(
                    CompArray(
                        compStroke.end.getTime() / 1000.0,
                        compStroke.fallingEdgeTime.getTime() / 1000.0,
                        compStroke.maxDepth,
                        compStroke.recoilDepth,
                        compStroke.start.getTime() / 1000.0
                    )
                )
            }
            cyclesArray.add(
                CycleItem(
                    breathArray,
                    compArray,
                    cycle.startTime.getTime() / 1000.0,
                    cycle.handsofftime,
                    cycle.startTime.getTime() / 1000.0
                )
            )
        }
        val gsonBuilder = GsonBuilder()
        // Every Double is written as a JSON number with at most 4 decimals, rounded toward
        // positive infinity. For example, 12.00001 becomes 12.0001, -1.23456 becomes -1.2345, and
        // 2.0 becomes 2. The US locale keeps the decimal separator a dot on any device.
        gsonBuilder.registerTypeAdapter(
            object : TypeToken<Double?>() {}.getType(),
            JsonSerializer<Double> { src, typeOfSrc, context ->
                val df = DecimalFormat("#.####", DecimalFormatSymbols(Locale.US))
                df.roundingMode = RoundingMode.CEILING
                val finalValue = df.format(src)
                // Wrapping the text in BigDecimal makes Gson emit a number rather than a quoted
                // string, without reintroducing binary floating-point digits.
                val value: Number = BigDecimal(
                    finalValue
                )
                JsonPrimitive(value)
            }
        )
        val gson: Gson = gsonBuilder.create()
        return gson.toJson(cyclesArray)
    }
}
