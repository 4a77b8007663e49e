/*
 * Runs the student side of a remote CPR training session. It turns manikin sensor broadcasts into
 * live LiveData readings and mirrors a per-packet snapshot to the Firebase Realtime Database. It
 * also follows the Firestore session document, whose state field drives training through READY,
 * SESSION_IN_PROGRESS and RESULT. On RESULT it scores the run, uploads the result to Firestore and
 * stores per-cycle rows locally. Callers set the session id, then call registerReceiver, which
 * creates the algorithm the receiver uses. Next comes joinChimeSession, which supplies the
 * realtime path and the meeting JSON the listener waits for, then startSessionSnapshotListener,
 * whose registration endSession later removes.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab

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
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AoKAlorithm
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AokSenseLib
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.BreathStroke
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.CompStroke
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSCPRAlgorithmUIResult
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSCPRResult
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentResultCycleDataModel
import fenvarel.android.imlabworld.com.heartisensestudent.deeplink.SessionResultAndScore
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

import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RemoteTabViewModel(application: Application) : AndroidViewModel(application) {
    val TAG = "RemoteTabViewModel"
    /**
     * Shared Firestore handle used for the session query, the single-session fetch and the result
     * upload; joinChimeSession and the RESULT branch instead call FirebaseFirestore.getInstance()
     * again.
     */
    val firestore = FirebaseFirestore.getInstance()

    /**
     * Plain Gson, used to parse the meeting JSON and to read the cycle JSON back in
     * hscprResultToSessionResult; the 4-decimal serializer lives only in getJsonFormattedCycle.
     */
    private val gson = Gson()
    /**
     * Stays null until joinChimeSession points it at "<sessionId>/<attendeeId>"; until then every
     * realtime write is skipped by the safe call.
     */
    var databaseReference: DatabaseReference? = null
    /**
     * Created by registerReceiver and replaced at the first SESSION_IN_PROGRESS; the receiver and
     * the RESULT branch read it, so they throw if registerReceiver has not run yet.
     */
    lateinit var aoKAlgorithm: AoKAlorithm
    /**
     * Assigned only when startSessionSnapshotListener runs with a non-empty session id; endSession
     * removes it and throws if it was never assigned.
     */
    lateinit var registration: ListenerRegistration
    private var bleDeviceInfoModel: BleDeviceInfoModel? = null
    var studentName: String? = null
    var studentEmail: String? = null
    /**
     * Set by joinChimeSession; while null, the listener ignores state changes, so training never
     * starts before the meeting is joined.
     */
    var meetingResponseJson: String? = null
    /**
     * Latest feedback code, -1 meaning none yet; both the compression path and the breath path
     * overwrite it, and each packet publishes it.
     */
    private var lastCprMessage = -1
    private var lastCprVolume = 0
    private var lastCprCpm = 0
    private var lastCprMaxDepth = 0
    private var lastScore = -1

    /**
     * Score text written with every realtime snapshot; it is filled on RESULT and cleared on READY
     * and SESSION_IN_PROGRESS.
     */
    private var lastScoreString = ""
    /**
     * Both fraction strings are filled by hscprResultToSessionResult and read right after it in
     * the RESULT branch to build the summary.
     */
    private var lastFractionHot = ""
    private var lastFractionSessionTime = ""

    /**
     * Becomes true in endSession and false again in startSessionSnapshotListener; while true, the
     * receiver stops writing realtime snapshots.
     */
    private var isCleared = false;

    /**
     * Each private MutableLiveData below is exposed through a read-only LiveData view and is
     * written only from this class.
     */
    private val _sessionId = MutableLiveData<String>()
    var sessionId: LiveData<String> = _sessionId
    private val _selectedFragment = MutableLiveData<RemoteFragmentNameEnum?>()
    var selectedFragment: LiveData<RemoteFragmentNameEnum?> = _selectedFragment
    private val _selectedSession = MutableLiveData<Session?>()
    var selectedSession: LiveData<Session?> = _selectedSession
    private val _instructorChimeID = MutableLiveData<String?>()
    var instructorChimeID: LiveData<String?> = _instructorChimeID

    /**
     * Press and breath mode are kept mutually exclusive by the receiver, which flips both flags
     * together whenever the algorithm's focus state changes.
     */
    private val _pressModeActivated = MutableLiveData<Boolean>()
    var pressModeActivated: LiveData<Boolean> = _pressModeActivated
    private val _recoilNeeded = MutableLiveData<Boolean>()
    var recoilNeeded: LiveData<Boolean> = _recoilNeeded
    private val _breathModeActivated = MutableLiveData<Boolean>()
    var breathModeActivated: LiveData<Boolean> = _breathModeActivated
    private val _depth = MutableLiveData<Int>()
    var depth: LiveData<Int> = _depth
    private val _maxDepth = MutableLiveData<Int>()
    var maxDepth: LiveData<Int> = _maxDepth
    private val _volume = MutableLiveData<Int>()
    var volume: LiveData<Int> = _volume
    private val _maxVolume = MutableLiveData<Int>()
    var maxVolume: LiveData<Int> = _maxVolume
    private val _isVolumeCorrect = MutableLiveData<Boolean>()
    var isVolumeCorrect: LiveData<Boolean> = _isVolumeCorrect
    private val _cpm = MutableLiveData<Int>()
    var cpm: LiveData<Int> = _cpm
    /**
     * Counted up by oneBreathCprTrainingViewUpdate while breathing, and reset to 0 when focus
     * returns to compressions.
     */
    private val _handsOffTime = MutableLiveData<Int?>()
    var handsOffTime: LiveData<Int?> = _handsOffTime
    private val _message = MutableLiveData<Int>()
    var message: LiveData<Int> = _message
    private val _result = MutableLiveData<SessionResult>()
    var result: LiveData<SessionResult> = _result
    private val _calc = MutableLiveData<CalculatedSessionResult>()
    var calc: LiveData<CalculatedSessionResult> = _calc
    private val _isSessionExpired = MutableLiveData<Boolean>()
    var isSessionExpired: LiveData<Boolean> = _isSessionExpired
    private val _showingResult = MutableLiveData<Boolean>()
    var showingResult: LiveData<Boolean> = _showingResult
    private val _sessionResultAndScore = MutableLiveData<SessionResultAndScore?>()
    var sessionResultAndScore: LiveData<SessionResultAndScore?> = _sessionResultAndScore

    /**
     * Keeps a repeated SESSION_IN_PROGRESS from rebuilding the algorithm mid-run; RESULT clears
     * it, so the next run starts from a fresh algorithm.
     */
    private var startTrainingTimerState = false
    private var studentDetailDbbHelperList: MutableList<StudentDetailDbbHelper> = mutableListOf()

    /**
     * Every value gets a non-null start, which the receiver's and the breath update's !! reads of
     * breathModeActivated, pressModeActivated, handsOffTime and maxVolume depend on.
     */
    init {
        _sessionId.value = ""
        _selectedFragment.value = null
        _selectedSession.value = null
        _instructorChimeID.value = null
        _pressModeActivated.value = true
        _recoilNeeded.value = false
        _breathModeActivated.value = false
        _depth.value = 0
        _maxDepth.value = 0
        _volume.value = 0
        _maxVolume.value = 0
        _isVolumeCorrect.value = false
        _cpm.value = 0
        _handsOffTime.value = 0
        _message.value = -1
        _result.value = SessionResult()
        _calc.value = CalculatedSessionResult()
        _isSessionExpired.value = false
        _showingResult.value = false
        _sessionResultAndScore.value = null
    }

    /**
     * Each packet carries two breath samples and four compression samples. Both breath samples go
     * through addPress, and the four compression samples go through addDistance right after the
     * second one. Time indices scale with the packet step: for TIME_STEP 5, breath samples get 10
     * and 11 and compression samples get 20 to 23. The values gathered are then published and
     * written as one realtime snapshot.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A") {
                val studentRealtimeData = StudentRealtimeData()
                val time_step =
                    intent.getIntExtra("com.imlabworld.bluetooth.le.TIME_STEP", 0)
                val arrayData = intent.getIntArrayExtra("com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA")
                val breathArrayData = intent.getIntArrayExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA")
                // The loops below index breath samples 0..1 and compression samples 0..3, so a
                // shorter or missing array would throw; such packets are dropped whole.
                if (arrayData == null || arrayData.size < 4 || breathArrayData == null || breathArrayData.size < 2) {
                    Log.w(TAG, "Ignoring data packet with missing or short sample arrays")
                    return
                }
                // last complete stroke depth, kept across the compression samples of this packet
                var maxDepth = -1
                Log.i(TAG, "BM:" + _breathModeActivated.value + " CM:" + _pressModeActivated.value + aoKAlgorithm.state + " B : " + breathArrayData[0] + "," + breathArrayData[1] + " C : " + arrayData[0] + "," + arrayData[1] + "," + arrayData[2] + "," + arrayData[3])
                var i = 0
                while (i < 2) {
                    val result = aoKAlgorithm.addPress(breathArrayData[i], time_step * 2 + i)

                    // On entering breath focus, the compression readouts are zeroed once and the
                    // mode flags flipped; every breath sample seen in this state then updates the
                    // breath view.
                    if (aoKAlgorithm.state == HSCPRAlgorithmFocusingState.BREATH) {
                        if (!breathModeActivated.value!!) {
                            Log.i(TAG, "Compress Mode -> Breath Mode")
                            _depth.value = 0
                            _cpm.value = 0
                            _breathModeActivated.value = true
                            _pressModeActivated.value = false
                        }
                        oneBreathCprTrainingViewUpdate(result)
                    }
                    // Compression samples are handled only once per packet, after both breath
                    // samples, so the algorithm sees the breath data of this step first.
                    if (i == 1) {
                        var j = 0
                        while (j < 4) {
                            val result = aoKAlgorithm.addDistance(arrayData[j], time_step * 4 + j)

                            if (aoKAlgorithm.state == HSCPRAlgorithmFocusingState.PRESS) {
                                if (!pressModeActivated.value!!) {
                                    Log.i(TAG, "Breath Mode -> Compress Mode")
                                    _handsOffTime.value = 0
                                    _breathModeActivated.value = false
                                    _pressModeActivated.value = true
                                }
                                if (result != null) {
                                    // Returning here leaves onReceive entirely, so the rest of the
                                    // packet is skipped and no realtime snapshot is written for
                                    // it.
                                    if (bleDeviceInfoModel == null) {
                                        return
                                    }
                                    _depth.value = result.depth
                                    val compStroke = result.stroke as CompStroke?
                                    val compStrokeFinish = result.completeStroke
                                    if (compStroke != null) {
                                        // A zero rate leaves the last positive rate on screen and
                                        // in the snapshot, so the readout does not flicker to 0
                                        // between strokes.
                                        val compressionRate = compStroke.cpm
                                        if (compressionRate > 0) {
                                            _cpm.value = compressionRate
                                            lastCprCpm = compressionRate
                                        }
                                        studentRealtimeData.cpm = lastCprCpm
                                        // The depth of a completed stroke is carried in the
                                        // packet-level maxDepth, so later samples of the same
                                        // packet that complete no stroke still report it.
                                        if (compStrokeFinish != null) {
                                            maxDepth = compStrokeFinish.maxDepth
                                        }
                                        if (maxDepth > 0) {
                                            lastCprMaxDepth = maxDepth
                                            _maxDepth.value = maxDepth

                                        }
                                        studentRealtimeData.depth = lastCprMaxDepth

                                        // Messages are computed for the manikin age and model, and
                                        // only the first entry of each list is used.
                                        val messageEnums = compStroke.getMessages(bleDeviceInfoModel!!.hsManikinAge, bleDeviceInfoModel!!.hsModelIdentifier.manikin)
                                        // _recoilNeeded ends up false exactly when the completed
                                        // stroke's first message is INSUFFICIENCY_OF_RECOILDEPTH,
                                        // and true otherwise. That recoil code can still be
                                        // replaced in lastCprMessage by the current stroke's
                                        // message just below.
                                        var showRecoilMessage = true
                                        val recoilMessageEnums = compStrokeFinish?.getMessages(bleDeviceInfoModel!!.hsManikinAge, bleDeviceInfoModel!!.hsModelIdentifier.manikin)
                                        if (recoilMessageEnums != null && !recoilMessageEnums.isEmpty()) {
                                            val recoilMessageEnum = recoilMessageEnums[0]
                                            if (recoilMessageEnum != null) {
                                                if (recoilMessageEnum == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH) {
                                                    showRecoilMessage = false
                                                    Log.i(TAG, "Recoil Message")
                                                    lastCprMessage = recoilMessageEnum.intValue
                                                }
                                            }
                                        }
                                        if (!messageEnums.isEmpty()) {
                                            val messageEnum = messageEnums[0]
                                            if (messageEnum != null) {
                                                // Message codes of -2 or lower are skipped, so the
                                                // previous code stays shown.
                                                if (messageEnum.intValue > -2) {
                                                    lastCprMessage = messageEnum.intValue
                                                }
                                            }
                                        }
                                        _recoilNeeded.value = showRecoilMessage
                                        if (maxDepth > 0) {
                                            _maxDepth.value = maxDepth
                                        }
                                    }
                                }
                            }
                            j++
                        }
                    }
                    i++
                }

                // The snapshot's cpm and depth are set only when a compression stroke was seen in
                // this packet; otherwise they keep whatever a new StudentRealtimeData holds.
                _message.value = lastCprMessage
                studentRealtimeData.message = lastCprMessage
                studentRealtimeData.state = aoKAlgorithm.state.toInt()
                studentRealtimeData.score = lastScoreString
                studentRealtimeData.handsofftime = _handsOffTime.value!!
                studentRealtimeData.volume = lastCprVolume

                // No writes happen after endSession, and none before joinChimeSession, while
                // databaseReference is still null.
                if (!isCleared) {
                    databaseReference?.setValue(studentRealtimeData)
                }
            }
        }
    }

    /**
     * Counts breath-view updates; every 20th call adds one to the hands-off readout.
     */
    private var breathTimerCount = 0
    /**
     * Stops a second upload if the session document is modified again while still in RESULT; READY
     * clears it for the next run.
     */
    private var isSessionResultUploaded: Boolean = false

    fun setSessionFromSessionId() {
        Log.d(TAG, "setSessionFromSessionId() : sessionId.value = ${sessionId.value}");
        // A null or empty id clears the selected session, and so does an id with a slash, which
        // names no document of the sessions collection. A failed fetch leaves the current session
        // unchanged.
        if (sessionId.value != null && sessionId.value != "" && !sessionId.value!!.contains("/")) {
            // The fetch is asynchronous, so selectedSession keeps its old value until the callback
            // runs. The RESULT branch reads selectedSession with !!, so it must be set by the time
            // a result arrives.
            firestore.collection("sessions").document(sessionId.value!!).get().addOnCompleteListener {
                if (it.isSuccessful) {
                    _selectedSession.value = it.result.toObject(Session::class.java)
                    Log.d(TAG, "setSessionFromSessionId() : it.result?.id = ${it.result.toObject(Session::class.java)?.id}");
                }
            }
        } else {
            _selectedSession.value = null
        }
    }

    /**
     * Realtime writes stop at once, and the Firestore listener is detached, so no later state
     * changes are handled.
     */
    fun endSession() {
        isCleared = true;
        Log.e(TAG, "endSessionCalled")
        registration.remove()

    }

    fun joinChimeSession(meetingResponseJson: String) {
        val uuid: String = AokSenseLib.getUUID(getApplication<Application>().applicationContext)
        this.meetingResponseJson = meetingResponseJson
        val meetingResponse: JoinMeetingResponse = gson.fromJson(meetingResponseJson, JoinMeetingResponse::class.java)
        val attendeeId = meetingResponse.joinInfo.attendeeResponse.attendee.attendeeId
        databaseReference = FirebaseDatabase.getInstance().getReference(sessionId.value.toString() + "/" + attendeeId)
        FirebaseFirestore.getInstance()
                .collection("sessions")
                .document(sessionId.value!!)
                .collection("participants")
                .document(studentEmail!!.replace(".", "") + uuid)
                .set(Participant(studentEmail!!, uuid, null, studentName!!, attendeeId, 0), SetOptions.merge())
    }


    /**
     * Listens on the sessions whose id field equals the current session id. ADDED changes only
     * pick up the instructor's chime id. MODIFIED changes also carry the expired flag and the
     * training state; a nonempty sessionId is required, or the selected session is cleared and no
     * listener is attached.
     */
    fun startSessionSnapshotListener() {
        isCleared = false;
        Log.d(TAG, "startSessionSnapshotListener() : sessionId.value = ${sessionId.value}");
        if (sessionId.value != null && sessionId.value != "") {
            val uuid: String = AokSenseLib.getUUID(getApplication<Application>().applicationContext)
            registration = firestore.collection("sessions")
                    .whereEqualTo("id", sessionId.value!!)
                    .addSnapshotListener { snapshots, e ->
                        if (e != null) return@addSnapshotListener
                        for (dc in snapshots!!.documentChanges) {
                            when (dc.type) {
                                DocumentChange.Type.ADDED -> {
                                    if (dc.document.getString("chimeId") != null) {
                                        _instructorChimeID.value = dc.document.getString("chimeId")
                                    }
                                }
                                DocumentChange.Type.MODIFIED -> {
                                    if (dc.document.getString("chimeId") != null) {
                                        _instructorChimeID.value = dc.document.getString("chimeId")
                                        // Expiry is only checked on modifications that also carry
                                        // a chime id.
                                        if (dc.document.getBoolean("expired") == true) {
                                            _isSessionExpired.value = true
                                        }
                                    }
                                    if (dc.document.getString("state") != null) {
                                        // This returns from the whole listener, so any remaining
                                        // changes in the same snapshot are skipped as well.
                                        if (bleDeviceInfoModel == null || meetingResponseJson == null) {
                                            return@addSnapshotListener
                                        }
                                        // READY clears the previous score and upload flag, ready
                                        // for a new run.
                                        if (dc.document.getString("state") == "READY") {
                                            lastScoreString = ""
                                            isSessionResultUploaded = false
                                            _showingResult.value = false
                                            // stop training
                                            Log.i(TAG, "session state : READY")
                                            lastScore = -1

                                        } else if (dc.document.getString("state") == "SESSION_IN_PROGRESS") {
                                            lastScoreString = ""
                                            _showingResult.value = false
                                            // start training
                                            Log.i(TAG, "session state : SESSION_IN_PROGRESS")
                                            // A fresh algorithm in press focus with breath
                                            // detection on replaces the one from registerReceiver,
                                            // but only on the first SESSION_IN_PROGRESS of a run.
                                            if (!startTrainingTimerState) {
                                                aoKAlgorithm = AoKAlorithm(getApplication<Application>().applicationContext, bleDeviceInfoModel)
                                                aoKAlgorithm.state = HSCPRAlgorithmFocusingState.PRESS
                                                aoKAlgorithm.setUseBreath(true)
                                            }
                                            startTrainingTimerState = true
                                        } else if (dc.document.getString("state") == "RESULT") {
                                            _showingResult.value = true
                                            // stop training and show result
                                            startTrainingTimerState = false
                                            val hscprResult = aoKAlgorithm.finish(getApplication<Application>().applicationContext)
                                            val sessionResult = hscprResultToSessionResult(hscprResult)
                                            val serial = studentEmail!!.replace(".", "") + uuid
                                            /**Firebase DB Session Result Update. */
                                            if (sessionResult == null) return@addSnapshotListener
                                            if (isSessionResultUploaded) return@addSnapshotListener

                                            // With ratio R = settingCompBreathRatio, compressions
                                            // are worth R points and breaths 100-R. The fraction
                                            // penalty takes (100 - scoreFraction)% of their sum.
                                            // Example: compression 80, breath 60, R 70, fraction
                                            // 90 gives comp 56, breath 18 and penalty (10*74)/100
                                            // = 7. The score is then 74-7 = 67, sent as
                                            // "67:56/70:18/30:-7(90%)".
                                            val compScore = (sessionResult.scoreCompression / 100f * selectedSession.value!!.settingCompBreathRatio).toInt()
                                            val fractionScore = (((100 - sessionResult.scoreFraction) * (compScore + (sessionResult.scoreBreath / 100f * (100 - selectedSession.value!!.settingCompBreathRatio)).toInt())) / 100f).toInt()
                                            // A fresh snapshot carrying only the score text is
                                            // written, so the other realtime fields take that
                                            // object's starting values.
                                            val studentRealtimeData = StudentRealtimeData();
                                            lastScore = (compScore + (sessionResult.scoreBreath / 100f * (100 - selectedSession.value!!.settingCompBreathRatio)).toInt()) - fractionScore
                                            lastScoreString = "$lastScore:$compScore/${selectedSession.value!!.settingCompBreathRatio}:${(sessionResult.scoreBreath / 100f * (100 - selectedSession.value!!.settingCompBreathRatio)).toInt()}/${100 - selectedSession.value!!.settingCompBreathRatio}:" + "-" + "$fractionScore(${sessionResult.scoreFraction}%)"
                                            studentRealtimeData.score = lastScoreString
                                            databaseReference?.setValue(studentRealtimeData)

                                            // Each result is stored twice: under the participant's
                                            // Data subcollection with a generated id, and in the
                                            // session's Results collection.
                                            FirebaseFirestore.getInstance().collection("sessions")
                                                    .document(sessionId.value!!)
                                                    .collection("participants")
                                                    .document(serial)
                                                    .collection("Data")
                                                    .document()
                                                    .set(sessionResult)
                                            FirebaseFirestore.getInstance()
                                                    .collection("sessions")
                                                    .document(sessionId.value!!)
                                                    .collection("Results")
                                                    .add(sessionResult)
                                            // The flag is set once the writes are issued, not when
                                            // they complete, so a failed write is not retried
                                            // here.
                                            isSessionResultUploaded = true


                                            // Summary for the result screen; compDepth is
                                            // scoreDepth divided by ten, so 52 becomes "5.2".
                                            _sessionResultAndScore.value = SessionResultAndScore(
                                                    compScore = "$compScore",
                                                    compDepth = (sessionResult.scoreDepth / 10f).toString(),
                                                    compAvgSpeed = sessionResult.scoreCompRate.toString(),
                                                    compRecoil = sessionResult.scoreRecoil.toString(),
                                                    breathScore = "${(sessionResult.scoreBreath / 100f * (100 - selectedSession.value!!.settingCompBreathRatio)).toInt()}",
                                                    breathAvgVolume = sessionResult.scoreVolume.toString(),
                                                    fractionScore = "$fractionScore",
                                                    fractionHot = lastFractionHot,
                                                    fractionSessionTime = lastFractionSessionTime,
                                                    overallScore = "$lastScore",
                                                    compBreathRatio = selectedSession.value!!.settingCompBreathRatio
                                            )

                                            // The local save goes to a background coroutine, so
                                            // the listener returns without waiting for the
                                            // database.
                                            val studentMainDbHelper =
                                                    aoKAlgorithm.getStudentMainDbHelper(getApplication<Application>().applicationContext, bleDeviceInfoModel)

                                            saveStudentData(hscprResult, studentMainDbHelper)
                                        }
                                    }
                                }
                            }
                        }
                    }
        } else {
            _selectedSession.value = null
        }
    }

    /**
     * Inserts the main row on the IO dispatcher and uses its returned id, as an Int, in one detail
     * row per cycle. The scope is not tied to this ViewModel, so the inserts continue after it is
     * cleared. studentDetailDbbHelperList is appended from that background thread.
     */
    fun saveStudentData(hscprResult: HSCPRResult, studentMainDbHelper: StudentMainDbHelper) {
        CoroutineScope(Dispatchers.IO).launch {
            val mastarID = StudentDataManager.getInstance(getApplication<Application>().applicationContext).getStudentMainRoomDb()
                    .studentMainDao().insertStudentMainDb(studentMainDbHelper).toInt()
            var studentResultCylceDataModel: ArrayList<StudentResultCycleDataModel> = hscprResult.getStudentResultCylceDataModel(bleDeviceInfoModel)
            for (i in studentResultCylceDataModel.indices) {
                val compressRate = studentResultCylceDataModel[i].compressRate
                val compressCPM = studentResultCylceDataModel[i].compressCPM
                val compressDepth = studentResultCylceDataModel[i].compressDepth
                val compressCorrectCount = studentResultCylceDataModel[i].compressCorrectCount
                val compressTotalCount = studentResultCylceDataModel[i].compressTotalCount
                val breathVolume = studentResultCylceDataModel[i].breathVolume
                val breathCorrectCount = studentResultCylceDataModel[i].breathCorrectCount
                val breathTotalCount = studentResultCylceDataModel[i].breathTotalCount
                // Hands-off time is truncated to a whole number for the detail row.
                val handOffTime = studentResultCylceDataModel[i].handOffTime.toInt()
                val compress_max_depth_array = studentResultCylceDataModel[i].compress_max_depth_array
                val compress_rate_array = studentResultCylceDataModel[i].compress_rate_array
                val compress_rate_cpm_array = studentResultCylceDataModel[i].compress_rate_cpm_array
                val compress_recoil_depth_array = studentResultCylceDataModel[i].compress_recoil_depth_array
                val breath_volume_array = studentResultCylceDataModel[i].breath_volume_array


                val studentDetailDbbHelper = StudentDetailDbbHelper(mastarID, compressRate, compressCPM, compressDepth, compressCorrectCount, compressTotalCount, breathVolume, breathCorrectCount, breathTotalCount, handOffTime)
                // The same scalars are passed again together with the per-stroke arrays, so the
                // row also carries the rate, depth, recoil and volume series.
                studentDetailDbbHelper.setArrayDataStudentDetailDbbHelper(mastarID, compressRate, compressCPM, compressDepth, compressCorrectCount, compressTotalCount, breathVolume, breathCorrectCount, breathTotalCount, handOffTime, compress_rate_array, compress_rate_cpm_array, compress_max_depth_array, compress_recoil_depth_array, breath_volume_array)

                StudentDataManager.getInstance(getApplication<Application>().applicationContext).getStudentDetailRoomDb().studentDetailDao().insertStudentDetailDb(studentDetailDbbHelper)
                studentDetailDbbHelperList.add(studentDetailDbbHelper)
            }
        }
    }

    /**
     * Returns null when the cycle JSON throws while being built or comes out empty (no cycles). The
     * RESULT branch then uploads nothing.
     */
    fun hscprResultToSessionResult(hscprResult: HSCPRResult): SessionResult? {
        val cycleJson: String;

        try {
            cycleJson = getJsonFormattedCycle(hscprResult)
        } catch (e: Exception) {
            return null
        }

        if (cycleJson == "" || cycleJson == "[]") {
            return null
        }

        // Depth and volume start as sums and are divided later. Recoil counts strokes with
        // recoilDepth below 10 and becomes a percentage: 8 of 10 gives 800/10 = 80.
        var compAvgRate = 0.0
        var compAvgDepth = 0
        var compAvgRecoil = 0
        var compCount = 0
        var inflateCount = 0
        var inflateAvgVolume = 0
        var compDurationSum = 0.0
        var handsOffAvg = 0.0



        // Start time of the first cycle, in seconds, since getJsonFormattedCycle divides
        // milliseconds by 1000.
        var SessionStart: Double? = null
        // The cycle JSON is read back through Gson, so the averages come from the same 4-decimal
        // values that get uploaded.
        for (cycle in gson.fromJson(cycleJson, Cycle::class.java)) {
            if (SessionStart == null) {
                SessionStart = cycle.startTime
            }

            var lastTime: Double? = null
            for (compArray in cycle.compArray) {
                compCount++
                compAvgDepth += compArray.maxDepth
                if (compArray.recoilDepth < 10) {
                    compAvgRecoil++
                }

                if (lastTime == null) {
                    // The first stroke of each cycle counts its own length, at least 0.55 s; later
                    // strokes count the gap between falling edges. Example: 0.5 s first stroke,
                    // then edges 10.0, 10.6 and 11.1, sum 0.55+0.6+0.5 = 1.65 s for 3 strokes, so
                    // the rate is 60/1.65*3 ≈ 109.
                    compDurationSum += Math.max(compArray.end - compArray.start, 0.55)
                } else {
                    compDurationSum += compArray.fallingEdgeTime - lastTime
                }
                lastTime = compArray.fallingEdgeTime
            }

            for (breathArray in cycle.breathArray) {
                inflateCount++
                inflateAvgVolume += breathArray.inhale
            }
            // Hands-off times are summed over cycles, not averaged.
            handsOffAvg += cycle.handsofftime
        }

        // Only the averages that have data are divided: breaths only, compressions only, or both.
        // With no strokes at all, every average stays 0.
        if (compCount != 0 || inflateCount != 0) {
            if (compCount == 0 && inflateCount != 0) {
                inflateAvgVolume /= inflateCount

                val currentTime = Calendar.getInstance().timeInMillis
                val FractionSessionTime = currentTime - SessionStart!!
            } else if (compCount != 0 && inflateCount == 0) {
                compAvgDepth /= compCount
                compAvgRecoil *= 100
                compAvgRecoil /= compCount

                compAvgRate = 60 / compDurationSum * compCount.toDouble()

                val currentTime = Calendar.getInstance().timeInMillis
                val FractionSessionTime = currentTime - SessionStart!!
            } else {
                compAvgDepth /= compCount


                compAvgRecoil *= 100
                compAvgRecoil /= compCount

                inflateAvgVolume /= inflateCount


                compAvgRate = 60 / compDurationSum * compCount.toDouble()
                val currentTime = Calendar.getInstance().timeInMillis
                val FractionSessionTime = currentTime - SessionStart!!
            }
        }
        val studentEmailFunction = studentEmail
        val studentNameFunction = studentName

        // Needs bleDeviceInfoModel, selectedSession, studentEmail and studentName non-null and
        // aoKAlgorithm initialized. These reads sit outside the try, so a missing one throws
        // instead of returning null. Scores come from the algorithm's result, while rate, depth,
        // recoil and volume are the averages above.
        val sessionResult = SessionResult(
                cycleJson,  /**Cycle */

                0, /** Version*/
                Timestamp(Calendar.getInstance().time), /**EndDate*/
                bleDeviceInfoModel!!.breathSensorCalibrationState, /** BreathSensorCalibrationState */
                false, /** isDebugMode */
                bleDeviceInfoModel!!.firmwareNumber, /**firmwareNumber*/
                bleDeviceInfoModel!!.modelNumber, /**modelNumber*/
                bleDeviceInfoModel!!.serialNumber, /**serialNumber*/
                0.0,  /**Lat*/
                0.0,  /**Lng*/
                bleDeviceInfoModel!!.hsModelIdentifier.manikin.stringValue, /**ScoreMode*/
                HSManikinAge.getIntValue(bleDeviceInfoModel!!.hsManikinAge),  /**scoreAge*/
                hscprResult.score.breath,
                "",     /**dateString*/
                compAvgRate.toInt() + 0,  /**scoreCompRate*/
                hscprResult.score.compression,
                (10 * (compAvgDepth / 10.0)).toInt() + 0,  /**scoreDepth*/
                hscprResult.score.fraction,
                hscprResult.score.overall + 0,
                compAvgRecoil,  /**scoreRecoil*/
                (inflateAvgVolume).toInt(),  /**scoreVolume*/
                selectedSession.value!!.settingCompBreathRatio, /**sessionRatio*/
                0, /**HandOff*/
                CPR_GUIDELINE.AHA_2020.rawValue, /**Guideline*/
                true, /**standardHR*/
                true, /**standardCR**/
                true,  /**standardBV*/
                true,  /**standardCD*/
                true,  /**standardFR**/
                Timestamp(aoKAlgorithm.evaluationStartTime), /**startDate*/
                studentEmailFunction!!,
                studentNameFunction!!,
                0)

        // The fraction strings are the summed hands-off time and the seconds from the first
        // cycle's start to endDate, both truncated, for example 59.5 becomes "59".
        lastFractionHot = handsOffAvg.toInt().toString();
        lastFractionSessionTime = "" + (sessionResult.endDate.seconds - SessionStart!!).toInt();


        return sessionResult;

    }

    /**
     * Builds one CycleItem per algorithm cycle, with stroke times turned from milliseconds into
     * seconds, and serializes the list. A result with no cycles gives "[]", which
     * hscprResultToSessionResult rejects.
     */
    fun getJsonFormattedCycle(hscprResult: HSCPRResult): String {
        val cycleItems: MutableList<CycleItem> = ArrayList()
        for (cycle in hscprResult.cycles) {
            val breathArrays: MutableList<BreathArray> = ArrayList()
            val compArrays: MutableList<CompArray> = ArrayList()
            for (breathStroke in cycle.breathStrokes) {
                breathArrays.add(BreathArray(breathStroke.end.time / 1000.0, breathStroke.inhale, breathStroke.start.time / 1000.0))
            }
            for (compStroke in cycle.compStrokes) {
                compArrays.add(CompArray(compStroke.end.time / 1000.0, compStroke.fallingEdgeTime.time / 1000.0, compStroke.maxDepth, compStroke.recoilDepth, compStroke.start.time / 1000.0))
            }
            cycleItems.add(CycleItem(breathArrays, compArrays, cycle.startTime.time / 1000.0, cycle.handsofftime, (cycle.startTime.time / 1000.0)))
        }

        //format double 4 decimals.
        val gsonBuilder = GsonBuilder()
        // Doubles are written with at most four decimals, rounded toward positive infinity. For
        // example 12.34561 becomes 12.3457 and 2.0 becomes 2. Locale.US keeps the decimal point a
        // dot so BigDecimal can parse it.
        gsonBuilder.registerTypeAdapter(object : TypeToken<Double>() {}.type, JsonSerializer { src: Double, typeOfSrc: Type, context: JsonSerializationContext ->
            val value = DecimalFormat("#.####", DecimalFormatSymbols(Locale.US))
            value.roundingMode = RoundingMode.CEILING
            val format = value.format(src)
            JsonPrimitive(BigDecimal(format))
        })

        return gsonBuilder.create().toJson(cycleItems)
    }

    /**
     * Registers for data broadcasts, then stores the device model and builds the algorithm in
     * press focus with breath detection on. The receiver reads both, so they must be set before
     * packets arrive.
     */
    fun registerReceiver(bleDeviceInfoModel: BleDeviceInfoModel) {
        getApplication<Application>().applicationContext.registerReceiver(broadcastReceiver, gattUpdateIntentFilter())
        this.bleDeviceInfoModel = bleDeviceInfoModel
        aoKAlgorithm = AoKAlorithm(getApplication<Application>().applicationContext, bleDeviceInfoModel)
        aoKAlgorithm.state = HSCPRAlgorithmFocusingState.PRESS
        aoKAlgorithm.setUseBreath(true)
    }

    /**
     * An exception from unregistering, such as a receiver that was never registered, is swallowed
     * so this can be called in any state.
     */
    fun unregisterReceiver() {
        try {
            getApplication<Application>().applicationContext.unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {
        }
    }

    private fun gattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A")
        return intentFilter
    }

    /**
     * Called once per breath sample while in breath focus, up to twice per packet, so hands-off
     * rises by one every 20 calls, or about 10 packets. Without a device model it only counts.
     * Without breath-sensor calibration it only logs.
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

        if (bleDeviceInfoModel!!.breathSensorCalibrationState) {
            if (hscprAlgorithmUIResult != null) {
                if (hscprAlgorithmUIResult.stroke != null) {
                    val breathStroke = hscprAlgorithmUIResult.stroke as BreathStroke
                    if (hscprAlgorithmUIResult.stroke!!.isValid) {
                        Log.i("Volume", "Valid")
                        // A finished valid stroke gets code 6 below the range, 7 above it, and 0
                        // inside. The range is 50 to 70 for an infant manikin and 400 to 600
                        // otherwise: an adult inhale of 350 gives 6, 650 gives 7 and 500 gives 0.
                        if (bleDeviceInfoModel!!.hsManikinAge == HSManikinAge.Infant) {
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
                        // During a stroke, correctness is judged from the stroke's inhale only
                        // when the live volume passes the stored maximum. _maxVolume then ends up
                        // holding that inhale.
                        if (_maxVolume.value!! < hscprAlgorithmUIResult.volume) {
                            _maxVolume.value = hscprAlgorithmUIResult.volume
                            _isVolumeCorrect.value = if (bleDeviceInfoModel!!.hsManikinAge == HSManikinAge.Infant) {
                                breathStroke.inhale in 50..70
                            } else {
                                breathStroke.inhale in 400..600
                            }
                            _maxVolume.value = breathStroke.inhale
                            lastCprVolume = breathStroke.inhale
                        }
                    }
                }
                // The live volume is published for every result, with or without a stroke.
                _volume.value = hscprAlgorithmUIResult.volume
            }
        } else {
            if (hscprAlgorithmUIResult != null) {
                Log.i("Volume", hscprAlgorithmUIResult.volume.toString() + " Stroke")
                if (hscprAlgorithmUIResult.stroke != null) {
                    Log.i("Volume", "Stroke")
                    if (hscprAlgorithmUIResult.stroke!!.isValid) {
                        Log.i("Volume", "Valid")
                        val breathStroke = hscprAlgorithmUIResult.stroke as BreathStroke
                        Log.i("Volume", breathStroke.inhale.toString() + " mL")
                    }
                }
            }
        }
    }

    /**
     * Must run before setSessionFromSessionId, joinChimeSession and startSessionSnapshotListener,
     * which all read this id.
     */
    fun setSessionId(sessionId: String) {
        _sessionId.value = sessionId
    }

    fun setSelectedFragment(selectedFragment: RemoteFragmentNameEnum) {
        _selectedFragment.value = selectedFragment
    }

    fun setSelectedSession(session: Session) {
        _selectedSession.value = session
    }

    /**
     * Lets the UI clear the expired flag after handling it; the listener only ever sets it to
     * true.
     */
    fun setIsSessionExpired(isSessionExpired: Boolean) {
        _isSessionExpired.value = isSessionExpired
    }
}
