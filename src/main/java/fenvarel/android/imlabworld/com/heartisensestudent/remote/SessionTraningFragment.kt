/*
 * Runs one student's side of a remote CPR training session: it joins an Amazon Chime meeting from
 * a join-response JSON, shows the local camera and the instructor's video, and feeds manikin
 * sensor packets from a local broadcast into AoKAlorithm for live feedback. The host must set
 * fields through newInstance before the view is built, since onCreateView needs bleDeviceInfoModel
 * and onViewCreated needs meetingResponseJson. onCreateView reads settings and builds the
 * algorithm. onViewCreated starts the meeting, writes the participant document, registers the
 * sensor receiver and listens to the session document. Each sensor packet is mirrored to the
 * Realtime Database under sessionID/attendeeId. The session document's state field drives the
 * round: READY resets the screen, SESSION_IN_PROGRESS starts a fresh algorithm, and RESULT scores
 * the round, shows the result panel and uploads to Firestore and Room.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import mideria.android.imlabworld.com.model.BreathArray
import mideria.android.imlabworld.com.model.CompArray
import mideria.android.imlabworld.com.model.Cycle
import mideria.android.imlabworld.com.model.CycleItem

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoPauseState
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionCredentials
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.utils.logger.ConsoleLogger
import com.amazonaws.services.chime.sdk.meetings.utils.logger.LogLevel
import com.google.firebase.Timestamp
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken

import fenvarel.android.imlabworld.com.heartisensestudent.R
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AoKAlorithm
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AokSenseLib
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.BreathStroke
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.CompStroke
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSCPRAlgorithmUIResult
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSCPRResult
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentResultCycleDataModel
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib
import fenvarel.android.imlabworld.com.heartisensestudent.deeplink.DeepLinkFlowViewModel
import fenvarel.android.imlabworld.com.heartisensestudent.remote.data.JoinMeetingResponse
import fenvarel.android.imlabworld.com.heartisensestudent.remote.model.MeetingModel
import fenvarel.android.imlabworld.com.heartisensestudent.remote.model.MeetingSessionModel
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRAlgorithmFocusingState
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRMessages
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS
import fenvarel.android.imlabworld.com.heartisensestudent.view.GraphView
import fenvarel.android.imlabworld.com.heartisensestudent.view.SingleVerticalView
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

/**
 * The three observer interfaces are registered on the meeting's AudioVideoFacade in onViewCreated,
 * so tile, audio/video and device events from the meeting arrive here.
 */
class SessionTraningFragment:
    Fragment(),
    VideoTileObserver,
    AudioVideoObserver,
    DeviceChangeObserver
{

    // Host callback: it is called only from the leave and expired dialogs, and only with
    // REMOTE_JOIN_SESSION_ENTER_URL, after the algorithm is finished and audio/video is stopped.
    interface ISessionTraningFragment {
        fun iSessionTraningFragment(systemEnums: SYSTEM_ENUMS)
    }
    companion object {
        const val KEY_JOINED_SESSION_ID = "KEY_JOINED_SESSION_ID"
        const val KEY_NORMAL_TERMINATION = "KEY_NORMAL_TERMINATION"


        /**
         * Values are assigned straight to fields, not to an arguments Bundle. The caller must pass
         * a non-null bleDeviceInfoModel, because onCreateView dereferences it with !!. It must
         * also pass a parseable meetingResponseJson, or onViewCreated shows an error toast and
         * stops.
         */
        @JvmStatic
        fun newInstance(
            iSessionTrainingFragment: ISessionTraningFragment?,
            bleDeviceInfoModel: BleDeviceInfoModel?,
            sessionID: String,
            studentName: String,
            studentEmail: String,
            instructorRemonID : String?,
            meetingResponseJson : String?
        ): SessionTraningFragment = SessionTraningFragment().apply {
            iSessionTraningFragment = iSessionTrainingFragment
            this.sessionID = sessionID
            this.instructorRemonID = instructorRemonID
            this.bleDeviceInfoModel = bleDeviceInfoModel
            this.studentName = studentName
            this.studentEmail = studentEmail
            this.meetingResponseJson = meetingResponseJson
        }

        /**
         * Matches only the one action that the receiver's onReceive checks, so no other broadcast
         * reaches it.
         */
        private fun gattUpdateIntentFilter(): IntentFilter {
            return IntentFilter().apply {
               addAction("com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A")
            }
        }
    }
    // Nullable: both dialogs call it with ?., so with no host set, leaving only finishes the
    // algorithm and stops the meeting audio/video.
    var iSessionTraningFragment: ISessionTraningFragment? = null
    val TAG: String = "SessionTrainingFragment"

    var sessionID = "asdasdawd"
    var studentName = "6789"
    var studentEmail = "1234"

    var instructorID = "456"
    // Chime attendee id of the instructor. It starts from newInstance and is replaced whenever the
    // session document carries a chimeId. Remote video tiles are bound to the instructor view only
    // when their attendee id equals this value.
    var instructorRemonID: String? = null
    var meetingResponseJson: String? = null
    // This student's own Chime attendee id, read from the join JSON. It is the last segment of the
    // Realtime Database path and is stored in the participant document.
    var attendeeId: String? = null

    internal val logger = ConsoleLogger(LogLevel.DEBUG)
    private val gson = Gson()

    // Participant document created in onViewCreated; updateScoreToFirestore reuses its id, so it
    // must not be called before that write is set up.
    var docRef: DocumentReference? = null
    // Registration of the session-state snapshot listener; onDestroy removes it so no callbacks
    // touch views after the fragment is gone.
    private var sessionListener: ListenerRegistration? = null

    private lateinit var meetingSessionModel: MeetingSessionModel
    private lateinit var meetingModel: MeetingModel
    // Video tile callbacks launch on this Main scope so that binding and unbinding render views
    // runs on the UI thread.
    private val uiScope = CoroutineScope(Dispatchers.Main)

    private var credentials: MeetingSessionCredentials? = null
    private lateinit var audioVideo: AudioVideoFacade
    private lateinit var audioDeviceManager: AudioDeviceManager

    private lateinit var deviceListAdapter: DeviceAdapter
    var selectedParticipant: Participant? = null;
    private val db = FirebaseFirestore.getInstance()

    // Receives one detail row per cycle from saveStudentData; it is appended inside the IO
    // coroutine.
    var studentDetailDbbHelperList: MutableList<StudentDetailDbbHelper> = ArrayList()
    private lateinit var resultLinearLayout: LinearLayout
    // Seconds-like counter shown during breaths and sent as handsofftime; it goes up by one for
    // every 20 breath-state pressure samples and is reset to 0 whenever the algorithm is back in
    // PRESS.
    private var breathTime = 0
    // Counts calls to oneBreathCprTrainingViewUpdate; at 20 it rolls over and advances breathTime,
    // so 45 calls give breathTime 2 and a count of 5.
    private var breathTimerCount = 0

    // One-shot flag: the breath display is set up only on the first breath sample after
    // compressions; pressModeActivated plays the same role for the switch back.
    private var breathModeActivated = false
    private var messageTextView: TextView? = null
    private var cpmValueTextView: TextView? = null
    private var depthValueTextView: TextView? = null
    private var cpmAndMLTextView: TextView? = null
    private var depthAndSecTextView: TextView? = null
    // These last* values are resent with every Realtime Database update, so a packet that
    // completes no stroke still reports the most recent message, rate, depth and volume. The value
    // -1 means no message yet.
    private var lastCprMessage = -1
    private var lastCprCpm = 0
    private var lastCprMaxDepth = 0
    private var lastCprVolume = 0
     private var lastMaxBreath=0
    private lateinit var buttonCamera: ImageButton
    private lateinit var buttonMute: ImageButton

    var isMuted = false
    var isVideoOff = false

    // lastScore is reset to -1 on READY. lastScoreString stays empty until the first RESULT, and
    // from then on it rides along with every realtime update. mainScore keeps the previous round's
    // total until the next RESULT recomputes it.
    private var lastScore = -1
    private var mainScore = 0
    private var lastScoreString = ""
    var popup: PopupMenu? = null

    private var deepLinkFlowViewModel: DeepLinkFlowViewModel? = null

    private lateinit var studentFrameLayout: FrameLayout
    private lateinit var studentVideoRenderView: VideoRenderView
    private lateinit var instructorFrameLayout: FrameLayout
    private lateinit var instructorVideoRenderView: VideoRenderView
    private lateinit var singleVerticalView: SingleVerticalView
    private lateinit var expandStudentRendererImageView: ImageView
    private lateinit var expandInstructorRendererImageView: ImageView
    private lateinit var postureGuideImageView: ImageView
    // Posture guide image toggle. It is shown only while the student view is the expanded one, and
    // expanding the instructor view always hides the image.
    private var postureGuide = false
    private lateinit var postureGuideButton: Button
    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var constraintSet: ConstraintSet
    // Set by SESSION_IN_PROGRESS and cleared by RESULT. Repeated MODIFIED events during a round
    // therefore do not rebuild the algorithm and lose its collected strokes.
    private var startTrainingTimerState = false

    // instance variable
    private lateinit var graphView: GraphView
    private var cameraOffLinearLayout: LinearLayout? = null

    private lateinit var bottomInfoFrameLayout: FrameLayout
    // Raw guideline code from the settings. It is turned into a CPR_GUIDELINE for the vertical
    // view and stored as is in each SessionResult.
    private var nowGuideline = 0
    // Points the graph back at cycle index 0 and requests a new layout pass so the change is
    // drawn.
    private fun graphCycleInitUpdate() {
        val cycleNum = 0
        graphView.updateCycleIndex(cycleNum, true)
        graphView.requestLayout()
    }
    //save ble info
    private var bleDeviceInfoModel:BleDeviceInfoModel? = null

    //AokSense
    private var aoKAlgorithm: AoKAlorithm? = null
    // Set once the compression display has been set up after a switch to PRESS; cleared when the
    // breath display takes over.
    private var pressModeActivated = false
    // Compression share of the 100-point score: the stored ratio times 5. A setting of 14 gives
    // 70, so compressions are scored out of 70 and breaths out of 100 - 70 = 30.
    private var compBreathRaito = 0
    // These setting flags are read once in onCreateView and copied into every SessionResult.
    // settingUseBreath also decides whether a rebuilt algorithm tracks breaths.
    private var settingUseCompRate = false
    private var settingUseHandsOffTime = false
    private var settingUseBreath = false
    private var settingUseComp = false
    private var settingUseRecoil = false
    // Inflates the layout and binds views. It then reads the student settings, builds the first
    // AoKAlorithm in PRESS state and sets up the vertical gauge for compressions, with a separate
    // flag for Cube manikins.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_session_traning, container, false)
        // Created here because onViewCreated builds databaseReference from it right after the
        // meeting starts.
        firebaseDatabase = FirebaseDatabase.getInstance()

        messageTextView = rootView.findViewById(R.id.fragment_session_traning_feedback_textview)
        cpmValueTextView = rootView.findViewById(R.id.fragment_session_traning_cpm_textview)
        depthValueTextView = rootView.findViewById(R.id.fragment_session_traning_depth_textview)
        depthAndSecTextView =  rootView.findViewById(R.id.tv_cm)
        cpmAndMLTextView =  rootView.findViewById(R.id.tv_cpm)

        constraintLayout =  rootView.findViewById(R.id.fragment_session_training_parent_constraint_layout)
        constraintSet = ConstraintSet()
        // Snapshot of the XML constraints; both expand methods edit this copy and apply it back to
        // constraintLayout.
        constraintSet.clone(constraintLayout)


        studentFrameLayout = rootView.findViewById(R.id.fragment_session_training_student_framelayout)
        instructorFrameLayout = rootView.findViewById(R.id.fragment_session_training_instructor_framelayout)
        bottomInfoFrameLayout = rootView.findViewById(R.id.fragment_session_training_bottom_info_framelayout)
        singleVerticalView = rootView.findViewById(R.id.fragment_session_training_vertical_canvas_view_layout)
        postureGuideImageView = rootView.findViewById(R.id.fragment_session_training_posture_guide_image_view)
        resultLinearLayout =  rootView.findViewById(R.id.activity_session_progress_result_linearlayout)
        expandStudentRendererImageView = rootView.findViewById(R.id.fragment_session_traning_expand_student_renderer_imageview)
        // Expanding the student view shows the opposite expand icon and restores the posture guide
        // from its flag, since the guide is hidden while the instructor view is large.
        expandStudentRendererImageView.setOnClickListener {
            expandStudentRenderer()
            expandInstructorRendererImageView.visibility = View.VISIBLE
            expandStudentRendererImageView.visibility = View.GONE
            updatePostureGuideVisibility()
        }
        expandInstructorRendererImageView = rootView.findViewById(R.id.fragment_session_traning_expand_instructor_renderer_imageview)
        // Mirror of the student handler, except that the posture guide image is always hidden
        // while the instructor view fills the screen.
        expandInstructorRendererImageView.setOnClickListener {
            expandInstructorRenderer()
            expandStudentRendererImageView.visibility = View.VISIBLE
            expandInstructorRendererImageView.visibility = View.GONE
            postureGuideImageView.visibility = View.GONE
        }

        postureGuideButton = rootView.findViewById(R.id.fragment_session_training_posture_guide_button)
        // The label names the next action: with the guide off it reads guide_on, and with the
        // guide on it reads guide_off. The background and text colour switch with it.
        postureGuideButton.setOnClickListener {
            if (postureGuide) {
                // OFF
                postureGuide = false
                updatePostureGuideVisibility()
                postureGuideButton.text = getString(R.string.guide_on)
                postureGuideButton.background = getResources().getDrawable(R.drawable.radius100_gray_boarder)
                postureGuideButton.setTextColor(activity!!.resources.getColor(R.color.cigrey))
            } else {
                //ON
                postureGuide = true
                updatePostureGuideVisibility()
                postureGuideButton.text = getString(R.string.guide_off)
                 postureGuideButton.background = getResources().getDrawable(R.drawable.radius100_gray_rect)
                postureGuideButton.setTextColor(activity!!.resources.getColor(R.color.black_15))
            }
        }

        graphView = rootView.findViewById(R.id.fragment_session_training_graph_view)
        cameraOffLinearLayout = rootView.findViewById(R.id.fragment_session_training_camera_off_linear_layout)

        //aok sense added
        val studentSetting = StudentSenseLib()
        // Scales the stored ratio to points out of 100; see compBreathRaito.
        compBreathRaito = studentSetting.getCompBreathRatio(context) * 5
        nowGuideline = studentSetting.getGuideLine(context)
        settingUseBreath = studentSetting.getUseBreath(context)
        settingUseComp = studentSetting.getUseComp(context)
        settingUseCompRate = studentSetting.getUseCompRate(context)
       settingUseHandsOffTime = studentSetting.getUseHandsofftime(context)
        settingUseRecoil = studentSetting.getUseRecoil(context)

        // This local shadows the field but is the same object, so the manikin default and the age
        // set below also change the field that the receiver and the RESULT handler read. It throws
        // if newInstance was given null.
        var bleDeviceInfoModel = bleDeviceInfoModel!!
        // A model with no manikin is treated as Anne before the algorithm is built. Both branches
        // then construct AoKAlorithm the same way.
        if (bleDeviceInfoModel.hsModelIdentifier.manikin == null) {
            Log.e("SessionTraning","manikin == null")
            bleDeviceInfoModel.hsModelIdentifier.manikin = HSManikin.Anne
                aoKAlgorithm = AoKAlorithm(
                    activity, bleDeviceInfoModel
                )
        } else {
                aoKAlgorithm = AoKAlorithm(
                    activity, bleDeviceInfoModel
                )
        }
        // The algorithm starts on compressions. The receiver looks at its state after every sample
        // to pick the breath or compression display.
        aoKAlgorithm!!.setState(HSCPRAlgorithmFocusingState.PRESS)
        aoKAlgorithm!!.setUseBreath(studentSetting.getUseBreath(context))

        // Patient age comes from the saved patient setting string. It selects gauge ranges and,
        // for Infant, the 50 to 70 breath range instead of 400 to 600.
        bleDeviceInfoModel.hsManikinAge = HSManikinAge.getEnumFromString(
            studentSetting.getPatient(
                context
            )
        )
        // Cube and Cube_pro pass true to the gauge setup and have breath tracking turned off
        // below. Other manikins keep the breath setting applied just above.
        if (bleDeviceInfoModel.hsModelIdentifier.manikin != HSManikin.Cube &&
            bleDeviceInfoModel.hsModelIdentifier.manikin != HSManikin.Cube_pro) {
            //vertical view settings
            Log.e("SessionTraining","hsManikinAge : " + bleDeviceInfoModel.hsManikinAge)
            singleVerticalView.initUpdateCompressCPM(
                CPR_GUIDELINE.getGuidelineFromRawInt(
                        nowGuideline
                ), bleDeviceInfoModel.hsManikinAge, false
            )
        } else {
            //vertical view settings
            singleVerticalView.initUpdateCompressCPM(
                CPR_GUIDELINE.getGuidelineFromRawInt(
                    nowGuideline
                ), bleDeviceInfoModel.hsManikinAge, true
            )
            aoKAlgorithm!!.setUseBreath(false)
        }

        studentVideoRenderView = rootView.findViewById(R.id.fragment_session_training_student_video_render_view)
        instructorVideoRenderView = rootView.findViewById(R.id.fragment_session_training_instructor_video_render_view)
        // view init

        rootView.findViewById<TextView>(R.id.fragment_session_traning_close_textview).setOnClickListener {
            showLeaveSessionDialog()
        }
        return rootView
    }
    // Builds and starts the Chime session. If the configuration cannot be built, it shows a toast,
    // detaches the mute and camera handlers and returns. In that case the receiver, the
    // participant document, databaseReference and the Firestore listener are never set up.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("testt","onViewCreated : meetingResponseJson received : " + (meetingResponseJson != null))
        // Both view models are scoped to this fragment, so the meeting session and the mute/camera
        // flags live exactly as long as it does.
        meetingSessionModel = ViewModelProviders.of(this).get(MeetingSessionModel::class.java)
        meetingModel = ViewModelProviders.of(this).get(MeetingModel::class.java)
        buttonMute = view.findViewById(R.id.buttonMute)
        // Icons start from the model's flags, which toggleMute and toggleVideo treat as the source
        // of truth.
        buttonMute.setImageResource(if (meetingModel.isMuted()) R.drawable.ic_mute_on else R.drawable.ic_mute)
        buttonMute.setOnClickListener {
            toggleMute()

        }
        buttonCamera = view.findViewById(R.id.buttonCamera)
        buttonCamera.setImageResource(if (meetingModel.isCameraOn()) R.drawable.ic_camera_enabled else R.drawable.ic_camera_disabled)
        buttonCamera.setOnClickListener {
            toggleVideo()

        }


        // Yields null for a null, blank or unparseable join JSON; in any of these cases no session
        // is created.
        val configuration = createSessionConfiguration(meetingResponseJson)
        val session = configuration?.let {
            logger.info(TAG, "Creating meeting session for meeting Id: " + sessionID)
            DefaultMeetingSession(it, logger, context!!)
        }
        if (session == null) {
            Toast.makeText(
                    context!!, "user_notification_meeting_start_error",
                    Toast.LENGTH_LONG
            ).show()
            buttonMute.setOnClickListener(null)
            buttonCamera.setOnClickListener(null)
            return
        } else {
            // The session has to be stored in the model first, because getAudioVideo and
            // getMeetingSessionCredentials read it from there on the next lines.
            session?.let {
                meetingSessionModel.setMeetingSession(it)
            }
        }

        credentials = getMeetingSessionCredentials()
        audioVideo = getAudioVideo()
        // Order matters: AudioDeviceManager needs audioVideo, and setupDeviceListAdapter needs
        // both.
        audioDeviceManager = AudioDeviceManager(audioVideo)
        setupDeviceListAdapter()

        // Add Observers and Start
        audioVideo.addDeviceChangeObserver(this)
        audioVideo.addAudioVideoObserver(this)
        audioVideo.addVideoTileObserver(this)
        audioVideo.start()
        audioVideo.startLocalVideo()
        audioVideo.startRemoteVideo()

        // Get Attendee ID
        val attendeeIdTemp = gson.fromJson(meetingResponseJson, JoinMeetingResponse::class.java).getJoinInfo().getAttendeeResponse().getAttendee().getAttendeeId()
        attendeeId = attendeeIdTemp

        // Every sensor packet and every result is written to this one node, sessionID/attendeeId,
        // each write replacing the previous value.
        databaseReference = firebaseDatabase!!.getReference("$sessionID/$attendeeId")

        //generate student UUID
        val studentUuid = AokSenseLib.getUUID(context)

        // Save Student
        Log.d("testt","SavedStudentId == null : create new participant")
            docRef = db.collection("sessions").document(sessionID).collection("participants").document(
                studentEmail.replace(
                    ".",
                    ""
                ) + studentUuid
            )
            // Save Student
            val participant = Participant(
                studentEmail,
                studentUuid,
                null,studentName, attendeeId!!, 0
            )
            selectedParticipant = participant
            // Merge keeps fields that are already on the document, such as a score written in an
            // earlier round, when the student joins again.
            docRef!!.set(participant, SetOptions.merge())
                .addOnCompleteListener { }

        // The receiver is registered as not exported, so only broadcasts from this app deliver
        // sensor packets. onDestroy unregisters it.
        ContextCompat.registerReceiver(
            activity!!,
            broadcastReceiver,
            gattUpdateIntentFilter(),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Only MODIFIED changes are acted on. The first snapshot, which reports the session
        // document as ADDED, is ignored, so the screen waits for the next state change.
        sessionListener = db.collection("sessions").whereEqualTo("id", sessionID)
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    return@addSnapshotListener
                }

                // When Firestore reports no error, the snapshot is non-null, which is why the
                // early return above comes before this !!.
                for (dc in snapshot!!.documentChanges) {
                    when (dc.type) {
                        DocumentChange.Type.MODIFIED -> {
                            // Displaying Expiration Dialog
                            if (dc.document.getString("chimeId") != null &&
                                dc.document.getBoolean("expired") == true
                            ) {
                                showSessionExpiredDialog()
                            }

                            // Rendering Instructor's Screen
                            if (dc.document.getString("chimeId") != null) {
                                instructorRemonID = dc.document.getString("chimeId")
                                for (entry in meetingModel.getCurrentVideoTiles().entries) {
                                    val attendeeId = entry.value.getVideoTileState().getAttendeeId()
                                    if (attendeeId == instructorRemonID) {
                                        audioVideo.bindVideoView(
                                            instructorVideoRenderView,
                                            entry.value.getVideoTileState().getTileId()
                                        )
                                    }
                                }
                            }

                           // If there is new data for remote, view UI
                            if (dc.document.getString("state") != null) {
                                // READY hides the result panel and shows the student video again.
                                // Resetting lastScore marks that no score belongs to the coming
                                // round yet.
                                if (dc.document.getString("state") == "READY") {
                                    lastScore = -1
                                    resultLinearLayout.visibility = View.GONE
                                    studentFrameLayout.visibility = View.VISIBLE
                                } else if (dc.document.getString("state") == "SESSION_IN_PROGRESS") {
                                    resultLinearLayout.visibility = View.GONE
                                    studentFrameLayout.visibility = View.VISIBLE
                                    // Re-arms the one-time uploads for the next RESULT.
                                    isUploaded = false
                                    // A fresh algorithm drops the strokes of the previous round.
                                    // It is built only on the first IN_PROGRESS event of a round,
                                    // and breath tracking is on only if the setting allows it and
                                    // the manikin is not a Cube type.
                                    if (startTrainingTimerState == false) {
                                        aoKAlgorithm = AoKAlorithm(activity,bleDeviceInfoModel)
                                        aoKAlgorithm!!.setState(HSCPRAlgorithmFocusingState.PRESS)
                                        aoKAlgorithm!!.setUseBreath(settingUseBreath &&
                                            bleDeviceInfoModel!!.hsModelIdentifier.manikin != HSManikin.Cube &&
                                            bleDeviceInfoModel!!.hsModelIdentifier.manikin != HSManikin.Cube_pro)
                                    }
                                    startTrainingTimerState = true
                                } else if (dc.document.getString("state") == "RESULT") {
                                    // Any later MODIFIED event while state is still RESULT runs
                                    // this block again. The Firestore uploads are guarded by
                                    // isUploaded, as is saveStudentData. The score writes are not
                                    // guarded.
                                    startTrainingTimerState = false
                                    // Putting the algorithm into FINISH before finish() ends
                                    // sampling. If finish() or the DB helper returns null, the
                                    // whole scoring block is skipped and nothing is shown or
                                    // uploaded.
                                    aoKAlgorithm!!.setState(HSCPRAlgorithmFocusingState.FINISH)
                                    val result = aoKAlgorithm!!.finish(activity)
                                    val studentMainDbHelper =
                                        aoKAlgorithm!!.getStudentMainDbHelper(activity, bleDeviceInfoModel)

                                    if (result != null && studentMainDbHelper != null) {

                                    result.getStudentResultCylceDataModel(bleDeviceInfoModel)
                                    // Cycle data as JSON with times in epoch seconds. It is parsed
                                    // back below for the statistics and stored unchanged as the
                                    // first SessionResult field.
                                    var jsonFormattedCycle = getJsonFormattedCycle(result)

                                            // Running totals over every cycle. The compression
                                            // fields drive depth, recoil rate and rate per minute;
                                            // the breath fields drive the average inhale;
                                            // handOffTotal is the summed per-cycle hands-off time.
                                            var compressCorrectTotal = 0
                                            var compressMaxDepthTotal = 0
                                            var compressRateTotalSecond = 0.0
                                            var compressCount = 0
                                            var breathRateTotal = 0
                                            var breathCount = 0
                                            var handOffTotal = 0.0
                                            var sessionStartTime : Double? = null


                                            val gSon = gson.fromJson(jsonFormattedCycle, Cycle::class.java)
                                            for(cycleItem in gSon){
                                                // The first cycle's start time becomes the session
                                                // start used for the elapsed time and the hands-off
                                                // percentage.
                                                if(sessionStartTime == null){
                                                    sessionStartTime = cycleItem.startTime
                                                }
                                                // Each stroke adds a time span. The first stroke
                                                // adds its own duration, at least 0.55; each later
                                                // stroke adds the gap from the previous stroke's
                                                // falling edge to its own. With a first stroke
                                                // lasting 0.3 and falling edges at 10.0, 10.5 and
                                                // 11.0, the total is 0.55 + 0.5 + 0.5 = 1.55.
                                                var compRateSecond : Double? = null
                                                for(compArray in cycleItem.compArray){
                                                    compressCount++
                                                    compressMaxDepthTotal += compArray.maxDepth

                                                    // A stroke counts toward the recoil rate only when
                                                    // its recoilDepth is below 10.
                                                    if(compArray.recoilDepth < 10) {
                                                        compressCorrectTotal++
                                                    }
                                                    if(compRateSecond == null){
                                                        compRateSecond = Math.max(compArray.end - compArray.start, 0.55)
                                                    }else{
                                                        compRateSecond = compArray.fallingEdgeTime - compRateSecond
                                                    }

                                                    compressRateTotalSecond += compRateSecond
                                                    compRateSecond = compArray.fallingEdgeTime
                                                }
                                                for(breathArray in cycleItem.breathArray){
                                                    breathCount++
                                                    breathRateTotal += breathArray.inhale
                                                }
                                                handOffTotal += cycleItem.handsofftime
                                            }


                                            val breathAvg : Int
                                            val compressDepth : Double
                                            val compressCorrectRate : Int
                                            val handOffTime : Double
                                            val compressCPM : Double
                                            // The branches keep every division away from a zero
                                            // count. When there are neither compressions nor
                                            // breaths, every figure is 0, handOffTime included.
                                            if(compressCount == 0 && breathCount == 0) {
                                                compressDepth = 0.0
                                                compressCorrectRate = 0
                                                breathAvg = 0
                                                handOffTime = 0.0
                                                compressCPM = 0.0
                                            }else if(compressCount == 0 && breathCount != 0) {
                                                breathAvg = breathRateTotal/breathCount
                                                compressDepth = 0.0
                                                // In each non-empty branch, handOffTime is the
                                                // wall-clock time from the first cycle's start to
                                                // now, in seconds. It is the denominator of the
                                                // hands-off percentage, not the hands-off total.
                                                var sessionEndTime = Calendar.getInstance().timeInMillis/1000.0
                                                compressCorrectRate = 0
                                                handOffTime = sessionEndTime - sessionStartTime!!
                                                compressCPM = 0.0
                                            }else if(compressCount != 0 && breathCount == 0) {
                                                breathAvg = 0
                                                // The first division is between Ints and truncates
                                                // before scaling: a depth total of 1534 over 30
                                                // strokes gives 51, then 5.1.
                                                compressDepth = compressMaxDepthTotal / compressCount / 10.0
                                                // Whole percent, truncated: 27 correct recoils out
                                                // of 30 give 2700 / 30 = 90.
                                                compressCorrectRate = (compressCorrectTotal * 100) / compressCount
                                                var sessionEndTime = Calendar.getInstance().timeInMillis/1000.0
                                                handOffTime = sessionEndTime - sessionStartTime!!
                                                // Strokes per minute from the summed spans: 3
                                                // strokes over 1.55 s give 60 / 1.55 * 3, about
                                                // 116.1, stored later as 116.
                                                compressCPM = (60.0/compressRateTotalSecond) * compressCount

                                            }else{
                                                breathAvg = breathRateTotal/breathCount
                                                compressDepth = compressMaxDepthTotal / compressCount / 10.0
                                                compressCorrectRate = (compressCorrectTotal * 100) / compressCount
                                                var sessionEndTime = Calendar.getInstance().timeInMillis/1000.0
                                                handOffTime = sessionEndTime - sessionStartTime!!
                                                compressCPM = (60.0/ compressRateTotalSecond)*compressCount
                                            }

                                    val now: Date = Calendar.getInstance().time

                                    // End of the round as a Firestore Timestamp. Its seconds field
                                    // is also used below for the displayed session length.
                                    val endDate: Timestamp = Timestamp(now)
                                    val breathSensorCalibrationState =
                                        bleDeviceInfoModel!!.breathSensorCalibrationState
                                    val firmwareNumber = bleDeviceInfoModel!!.firmwareNumber
                                    val modelNumber = bleDeviceInfoModel!!.modelNumber
                                    val serialNumber = bleDeviceInfoModel!!.serialNumber
                                    var modelIdentifyIDA = bleDeviceInfoModel!!.hsModelIdentifier.manikin.getStringValue();
                                    var modelIdentifyIDB = HSManikinAge.getIntValue(bleDeviceInfoModel!!.hsManikinAge);

                                    val maxScoreBreath: Int =
                                        studentMainDbHelper.breath_main_score

                                    // The algorithm's own evaluation start is stored as the start
                                    // timestamp, separate from the first cycle's start used for
                                    // durations.
                                    var startDate  = aoKAlgorithm!!.evaluationStartTime
                                    var startTimestamp = Timestamp(startDate) // Start Time Stamp

                                    // Fields are positional and must follow SessionResult's
                                    // constructor order. mainScore here is still the previous
                                    // round's total; scoreOverall is overwritten once the new
                                    // total is known.
                                    var sessionResult = SessionResult (
                                                jsonFormattedCycle,
                                                0,
                                                endDate,
                                                breathSensorCalibrationState,
                                                false,
                                                firmwareNumber,
                                                modelNumber,
                                                serialNumber,
                                                0.0,
                                                0.0,
                                                modelIdentifyIDA,
                                                modelIdentifyIDB,
                                                maxScoreBreath,
                                              "",
                                                compressCPM.toInt(),
                                                studentMainDbHelper.compress_main_score,
                                                compressDepth.toInt(),
                                                studentMainDbHelper.hand_off_time_main_score,
                                                mainScore,
                                                0,
                                                breathAvg,
                                            compBreathRaito,
                                                0,
                                        nowGuideline,
                                        settingUseBreath,
                                        settingUseComp,
                                        settingUseCompRate,
                                        settingUseHandsOffTime,
                                        settingUseRecoil,
                                            startTimestamp,
                                        studentEmail,
                                       studentName,
                                        0
                                    )

                                            // Sub-scores scale percentage scores to the configured
                                            // split. With a compression score of 80 and
                                            // compBreathRaito 70, this gives 56; a breath score of
                                            // 90 with 30 breath points gives 27.
                                            val compressScore: Int =
                                                (sessionResult.scoreCompression / 100f *
                                                        compBreathRaito).toInt()
                                            val breathScore: Int =
                                                (sessionResult.scoreBreath / 100f *
                                                        (100 - compBreathRaito)).toInt()
                                    view.findViewById<TextView>(R.id.result_compress_correct_count).text = compressScore.toString()
                                    view.findViewById<TextView>(R.id.result_compress_total_count).text = " /" + compBreathRaito
                                    view.findViewById<TextView>(R.id.result_compress_depth).text = compressDepth.toString()
                                    view.findViewById<TextView>(R.id.result_compress_rate).text = sessionResult.scoreCompRate.toString()

                                            view.findViewById<TextView>(R.id.result_breath_main_score).text = breathScore.toString()
                                            view.findViewById<TextView>(R.id.result_breath_main_max).text = " / " + (100-compBreathRaito).toString()
                                    view.findViewById<TextView>(R.id.result_breath_volume).text = sessionResult.scoreVolume.toString()

                                            // The penalty is the share of points missing from
                                            // scoreFraction. With scoreFraction 90 and 56 + 27 =
                                            // 83 points, (10 * 83) / 100 = 8.3, truncated to 8 and
                                            // shown as -8.
                                            val fractionScore = ((100 - sessionResult.scoreFraction) * (compressScore + breathScore) / 100f).toInt()
                                    view.findViewById<TextView>(R.id.result_hand_off_time_main_score).text = "-" + fractionScore
                                    // Share of the session with hands on the chest: 12 s of
                                    // hands-off time in a 120 s session gives (1 - 0.1) * 100 =
                                    // 90.
                                    val percentage : Int = ((1 - handOffTotal / handOffTime) * 100).toInt()
                                    view.findViewById<TextView>(R.id.result_hand_off_time_main_score_percent).text = " (" + percentage.toString() + "%)"
                                    view.findViewById<TextView>(R.id.result_hand_off_time).text = handOffTotal.toString()

                                    // Session length in whole seconds: the end timestamp's seconds
                                    // minus the first cycle's start time.
                                    view.findViewById<TextView>(R.id.result_sesssion_time).text = (sessionResult.endDate.seconds - sessionStartTime!!).toInt().toString()
                                    view.findViewById<TextView>(R.id.result_compress_recoil_rate).text = compressCorrectRate.toString()

                                            // Total shown and stored: 56 + 27 - 8 = 75 in the
                                            // running example.
                                            mainScore = compressScore + breathScore - fractionScore
                                            sessionResult.scoreOverall = mainScore
                                            view.findViewById<TextView>(R.id.result_total_score_textview).text = mainScore.toString()

                                            resultLinearLayout.visibility = View.VISIBLE
                                            studentFrameLayout.visibility = View.INVISIBLE
                                    updateScoreToFirestore(mainScore)
                                            val realtimeData = StudentRealtimeData()
                                            lastScore = mainScore
                                    // Compact score line for the instructor side; the running
                                    // example gives "75:56/70:27/30:-8(90%)". It is resent with
                                    // every later sensor packet.
                                    lastScoreString = "${lastScore}:${compressScore}/${compBreathRaito}:${breathScore}/${100 - compBreathRaito}:-${fractionScore}(${sessionResult.scoreFraction}%)"
                                    realtimeData.score = lastScoreString

                                    // This result write holds only the score; the next sensor
                                    // packet replaces the node with live values plus the same
                                    // score string.
                                    databaseReference!!.setValue(realtimeData)

                                            // Same id as the participant document created in
                                            // onViewCreated: email without dots plus the UUID
                                            // captured there.
                                            val studentUuid = studentEmail.replace(".", "") +
                                                    studentUuid
                                    if(isUploaded == false) {
                                        // Each round adds a new auto-id document both under the
                                        // participant's Data and under the session's Results.
                                        db.collection("sessions").document(sessionID)
                                            .collection("participants").document(studentUuid)
                                            .collection("Data").document().set(sessionResult)

                                        db.collection("sessions").document(sessionID)
                                            .collection("Results").add(sessionResult)
                                        // Inserts new Room rows once per round, with the uploads.
                                        saveStudentData(result, studentMainDbHelper)
                                        isUploaded = true
                                    }
                                    }
                                }
                            }
                        }

                        else -> {}
                    }
                }
            }

    }

    // Yields null for null or blank JSON. Parsing errors and configuration errors are caught and
    // logged and also give null, so the caller has a single failure check.
    private fun createSessionConfiguration(responseJson: String?): MeetingSessionConfiguration? {
        return if (responseJson == null || responseJson.isNullOrBlank()) {
            null
        } else {

            try {
                val extractedResponsed = gson.fromJson(responseJson, JoinMeetingResponse::class.java)
                return MeetingSessionConfiguration(
                        CreateMeetingResponse(extractedResponsed.getJoinInfo().getMeetingResponse().getMeeting()),
                        CreateAttendeeResponse(extractedResponsed.getJoinInfo().getAttendeeResponse().getAttendee()),
                ) { url: String ->
                    // Rewrite the media url
                    urlRewriter(url)
                }
            } catch (exception: Exception) {
                logger.error(
                        TAG,
                        "Error creating session configuration: ${exception.localizedMessage}"
                )
                null
            }
        }
    }



    private fun urlRewriter(url: String): String {
        // Media urls are used unchanged
        return url
    }

    // Refreshes the model's device list, leaving out OTHER devices, and builds an adapter over
    // that list. onAudioDeviceChanged later swaps its contents. audioVideo and audioDeviceManager
    // must already be set.
    fun setupDeviceListAdapter() {
        meetingModel.setCurrentMediaDevices(
            audioVideo.listAudioDevices().filterNot { it.type == MediaDeviceType.OTHER }
        )
        deviceListAdapter = DeviceAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1,
            meetingModel.getCurrentMediaDevices(),
            audioVideo,
            audioDeviceManager
        )
    }
    fun getAudioVideo(): AudioVideoFacade {
        return meetingSessionModel.getAudioVideo()
    }
    // Get the [MeetingSessionCredentials] from the [MeetingSessionModel].
    fun getMeetingSessionCredentials(): MeetingSessionCredentials {
        return meetingSessionModel.getCredentials()
    }

    // Audio and video session state changes are accepted and ignored; drops and reconnects change
    // nothing on screen.
    override fun onAudioSessionStarted(reconnecting: Boolean) {
    }

    override fun onAudioSessionDropped() {
    }

    override fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus) {
    }

    override fun onAudioSessionStartedConnecting(reconnecting: Boolean) {
    }

    override fun onAudioSessionCancelledReconnect() {
    }

    override fun onConnectionBecamePoor() {
    }

    override fun onConnectionRecovered() {
    }

    override fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus) {
    }

    override fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus) {
    }

    override fun onVideoSessionStartedConnecting() {
    }


    // VideoTileObserver Implementation
    override fun onVideoTileAdded(tileState: VideoTileState) {
        // Runs on the main thread through uiScope, since it binds a render view.
        uiScope.launch {
            logger?.info(
                TAG, "Video tile added, tileId: ${tileState.tileId}, attendeeId: ${tileState.attendeeId}, isContent ${tileState.isContent} with size " +
                    "${tileState.videoStreamContentWidth}*${tileState.videoStreamContentHeight}"
            )

            // Local tile goes to the student view, the instructor's tile to the instructor view
            if (tileState.isLocalTile) {
                audioVideo.bindVideoView(studentVideoRenderView, tileState.tileId)
            }else  {
                // A remote tile is shown only when it belongs to instructorRemonID. Tiles from
                // other attendees, or arriving before the id is known, stay unbound until the
                // session listener rebinds them.
                if(tileState.attendeeId.equals(instructorRemonID)) {
                    audioVideo.bindVideoView(instructorVideoRenderView, tileState.tileId)
                }
            }
        }
    }

    // Unbinding on the main thread releases whichever render view held the removed tile.
    override fun onVideoTileRemoved(tileState: VideoTileState) {
        uiScope.launch {
            audioVideo.unbindVideoView(tileState.tileId)
        }
    }

    override fun onVideoTilePaused(tileState: VideoTileState) {
        val pauseState = tileState.getPauseState()
        if (pauseState == VideoPauseState.PausedForPoorConnection) {
        }
    }

    override fun onVideoTileResumed(tileState: VideoTileState) {
    }

    // Only logs; render views are not resized when the stream size changes.
    override fun onVideoTileSizeChanged(tileState: VideoTileState) {
        logger?.info(TAG, "Video stream content size changed to ${tileState.videoStreamContentWidth}*${tileState.videoStreamContentHeight} for tileId: ${tileState.tileId}")
    }

    // Picks the action from the model flag, switches the icon, then flips the flag, so the button
    // and the model stay in step across repeated taps.
    private fun toggleMute() {

        if (meetingModel.isMuted()) {
            audioVideo.realtimeLocalUnmute()
            buttonMute.setImageResource(R.drawable.ic_mute)

        } else {
            audioVideo.realtimeLocalMute()
            buttonMute.setImageResource(R.drawable.ic_mute_on)
        }
        meetingModel.setMuted(!meetingModel.isMuted())
    }

    // Same pattern as toggleMute: the model flag picks start or stop of the local camera and is
    // flipped afterwards.
    private fun toggleVideo() {
        if (meetingModel.isCameraOn()) {
            audioVideo.stopLocalVideo()
            buttonCamera.setImageResource(R.drawable.ic_camera_disabled)
        } else {
            audioVideo.startLocalVideo()
            buttonCamera.setImageResource(R.drawable.ic_camera_enabled)
        }
        meetingModel.setCameraOn(!meetingModel.isCameraOn())


    }

    // Guards the Firestore uploads and the Room insert so each round stores its result once. It is
    // cleared on SESSION_IN_PROGRESS and set after the first RESULT pass.
    var isUploaded = false
    // Only the score field is changed on the participant document; the RESULT branch calls this on
    // every pass.
    private fun updateScoreToFirestore(score: Int) {
        val collectionReference: CollectionReference =         db.collection("sessions").document(sessionID).collection("participants")
        // This writes to the email plus UUID participant document created in onViewCreated.
        // update() fails if that document does not exist.
        val documentReference = collectionReference.document(docRef!!.id)
        documentReference.update("score", score)
    }


    // Flattens the algorithm's cycles into CycleItem lists, turning Date values into epoch seconds
    // (milliseconds / 1000.0). It serialises them with a Double adapter that rounds up to four
    // decimals.
    fun getJsonFormattedCycle(hscprResult: HSCPRResult) : String {
        val cyleItemList : ArrayList<CycleItem> = ArrayList<CycleItem>()
        for(cycle in hscprResult.cycles){
            val breathArrayList : ArrayList<BreathArray> = ArrayList<BreathArray>()
            val compArrayList : ArrayList<CompArray> = ArrayList<CompArray>()
            for (breathArray in cycle.breathStrokes){
                breathArrayList.add(BreathArray(breathArray.end.time / 1000.0,
                        breathArray.inhale,
                        breathArray.start.time / 1000.0))
            }
            for (compArray in cycle.compStrokes){
                compArrayList.add(CompArray(compArray.end.time / 1000.0,
                        compArray.fallingEdgeTime.time / 1000.0,
                        compArray.maxDepth,
                        compArray.recoilDepth,
                        compArray.start.time / 1000.0))
            }
            cyleItemList.add(CycleItem(breathArrayList, compArrayList, cycle.startTime.time / 1000.0, cycle.handsofftime, cycle.startTime.time / 1000.0))
        }

        // A local TypeToken subclass supplies the runtime Type for Double, so the serializer below
        // is registered for that type.
        class CycleTypeToken: TypeToken<Double>()
        val builder = GsonBuilder()
        builder.registerTypeAdapter(CycleTypeToken().type,
                JsonSerializer<Double>{ src, typeOfSrc , context ->
                    val df = DecimalFormat("#.####", DecimalFormatSymbols(Locale.US))
                    df.roundingMode = RoundingMode.CEILING
                    val finalValue = df.format(src )
                    /**
                     * Wrapping the formatted text in a BigDecimal makes the JSON hold a plain
                     * number with the rounded digits instead of a string.
                     */
                    val num =  BigDecimal(finalValue)
                    JsonPrimitive(num)
                })

        val gson = builder.create()

        return gson.toJson(cyleItemList)
    }

    //Bluetooth
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        // All of a packet's results are collected into one StudentRealtimeData, so the remote side
        // sees a single update per packet.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A" == action) {
                val realtimeData = StudentRealtimeData()
                val timeStep = intent.getIntExtra(
                        "com.imlabworld.bluetooth.le.TIME_STEP", 0
                )
                val compArray = intent.getIntArrayExtra(
                        "com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA"
                )
                val pressureArray =
                    intent.getIntArrayExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA")
                if (compArray == null || pressureArray == null ||
                    compArray.size < 4 || pressureArray.size < 2) {
                    return
                }
                // max depth of the last completed stroke, kept across the samples of this packet
                var depth = -1
                // Pressure sample indices continue from the time step: timeStep 10 gives indices
                // 20 and 21. The breath display is updated only while the algorithm reports
                // BREATH.
                for (i in 0..1) {
                    val tmp_result = aoKAlgorithm!!.addPress(
                        pressureArray[i], i + timeStep * 2
                    )
                    if (aoKAlgorithm!!.state === HSCPRAlgorithmFocusingState.BREATH) {
                        // The first breath sample after compressions zeroes both numbers and
                        // switches the gauge to breath volume for the patient age.
                        if (!breathModeActivated) {
                            breathModeActivated = true
                            pressModeActivated = false
                            depthValueTextView!!.text = "0"
                            cpmValueTextView!!.text = "0"

                            singleVerticalView.initUpdateBreathVolume(bleDeviceInfoModel!!.hsManikinAge)

                        }
                        oneBreathCprTrainingViewUpdate(
                                tmp_result, realtimeData
                        )
                    }
                }
                // Compression sample indices are j + timeStep * 4, so timeStep 10 gives 40 to 43.
                // Every sample taken in PRESS state clears the breath timer.
                for (j in 0..3) {
                    val tmp_result_2 =
                        aoKAlgorithm!!.addDistance(compArray[j], j + timeStep * 4)
                    if (aoKAlgorithm!!.state === HSCPRAlgorithmFocusingState.PRESS) {
                        breathTime = 0
                        breathModeActivated = false
                        // The first compression sample after breaths sets up the gauge again, with
                        // the same Cube rule as onCreateView, and restores the depth and rate
                        // labels and colours.
                        if (!pressModeActivated) {
                            if ((bleDeviceInfoModel!!.hsModelIdentifier.manikin == HSManikin.Cube ||
                                            bleDeviceInfoModel!!.hsModelIdentifier.manikin == HSManikin.Cube_pro)) {
                                //vertical view settings
                                singleVerticalView.initUpdateCompressCPM(
                                    CPR_GUIDELINE.getGuidelineFromRawInt(nowGuideline), bleDeviceInfoModel!!.hsManikinAge, true)
                            } else {
                                //vertical view settings
                                singleVerticalView.initUpdateCompressCPM(
                                    CPR_GUIDELINE.getGuidelineFromRawInt(nowGuideline), bleDeviceInfoModel!!.hsManikinAge, false)
                            }
                            // text view initialize
                            depthValueTextView!!.setTextColor(
                                ContextCompat.getColor(context, R.color.black_100)
                            )
                            cpmValueTextView!!.setTextColor(
                                ContextCompat.getColor(context, R.color.black_100)
                            )

                            depthAndSecTextView!!.text = getString(R.string.Feed_depthUnit)
                            cpmAndMLTextView!!.text = getString(R.string.Feed_CPM)

                            depthAndSecTextView!!.setTextColor(
                                ContextCompat.getColor(context, R.color.black_100)
                            )
                            cpmAndMLTextView!!.setTextColor(
                                ContextCompat.getColor(context, R.color.black_100)
                            )
                            pressModeActivated = true
                        }
                        if (tmp_result_2 != null) {
                            // The value stored in cpm is the result's current depth; it drives
                            // updateCompressionDepth at the end of this block.
                            val cpm = tmp_result_2.depth
                            Log.d(
                                "testt",
                                "hscprAlgorithmUIResult.depth : ${tmp_result_2.depth}"
                            )
                            val compStroke = tmp_result_2.stroke as CompStroke?
                            val completedCompStroke: CompStroke? =
                                tmp_result_2.completeStroke
                            // The display is updated only while a stroke is in progress. The rate
                            // text changes only for a positive rate, and the depth shown comes
                            // only from a completed stroke.
                            if (compStroke != null) {
                                val rate = compStroke.cpm
                                if (rate > 0) {
                                    cpmValueTextView!!.text = rate.toString()
                                    lastCprCpm = rate + 1
                                }
                                realtimeData.cpm = lastCprCpm
                                if (completedCompStroke != null) {
                                    depth = completedCompStroke.maxDepth
                                }
                                // Depth is shown in tenths of the raw unit: a maxDepth of 52 is
                                // displayed as 5.2.
                                if (depth > 0) {
                                    lastCprMaxDepth = depth
                                    depthValueTextView!!.text = (depth / 10.0f).toString()
                                }
                                realtimeData.depth = lastCprMaxDepth
                                val strokeMessageList: List<HSCPRMessages> =
                                        compStroke.getMessages(
                                                bleDeviceInfoModel!!.hsManikinAge,
                                                bleDeviceInfoModel!!.hsModelIdentifier.manikin
                                        )
                                var completedCompStrokeMessageList: List<HSCPRMessages>
                                var isValid = true

                                // A completed stroke whose first message is insufficient recoil
                                // shows the recoil text and marks the gauge invalid. The current
                                // stroke's message handled next can still replace the text.
                                if (completedCompStroke != null) {
                                    completedCompStrokeMessageList =
                                            completedCompStroke.getMessages(
                                                    bleDeviceInfoModel!!.hsManikinAge,
                                                    bleDeviceInfoModel!!.hsModelIdentifier.manikin
                                            )
                                    if (completedCompStrokeMessageList.isNotEmpty()) {
                                        if (completedCompStrokeMessageList[0] == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH) {
                                                Log.i(
                                                    "Correct",
                                                    "Recoil Message"
                                                )
                                                messageTextView!!.setText(R.string.Msg_RecoilNeeded)
                                                messageTextView!!.setTextColor(
                                                    activity!!.resources.getColor(
                                                        R.color.hs_100
                                                    )
                                                )
                                                lastCprMessage = completedCompStrokeMessageList[0].getIntValue(activity)
                                                isValid = false
                                        }
                                    }
                                }

                                if (strokeMessageList.isNotEmpty()) {
                                    // Only the first message counts. GOOD is drawn green and every
                                    // other message in hs_100; recoil also marks the stroke
                                    // invalid.
                                    when (strokeMessageList[0]) {
                                        HSCPRMessages.GOOD -> {
                                            Log.i(
                                                "Correct",
                                                "Good Message"
                                            )
                                            messageTextView!!.text = strokeMessageList[0].getStringValue(activity)
                                            messageTextView!!.setTextColor(
                                                activity!!.resources.getColor(
                                                    R.color.green_100
                                                )
                                            )
                                        }
                                        HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH -> {
                                            Log.i(
                                                    "Correct",
                                                    "Recoil Message"
                                            )
                                            messageTextView!!.setText(R.string.Msg_RecoilNeeded)
                                            messageTextView!!.setTextColor(
                                                activity!!.resources.getColor(
                                                    R.color.hs_100
                                                )
                                             )
                                            isValid = false
                                        }
                                        else -> {
                                            Log.i(
                                                "Correct",
                                                "else Message " + strokeMessageList[0].getStringValue(activity)
                                            )
                                            messageTextView!!.text = strokeMessageList[0].getStringValue(activity)
                                            messageTextView!!.setTextColor(
                                                activity!!.resources.getColor(
                                                    R.color.hs_100
                                                )
                                            )
                                        }
                                    }
                                    // Message codes of -2 or less are not stored, so
                                    // lastCprMessage keeps the previous code.
                                    if (strokeMessageList[0].getIntValue(activity) > -2) {
                                        lastCprMessage = strokeMessageList[0].getIntValue(
                                            activity
                                        )
                                    }
                                }
                                singleVerticalView.updateCompressionRecoil(isValid)
                                if (depth > 0) {
                                    singleVerticalView.updateCompressionMaxDepth(depth)
                                }
                                singleVerticalView.updateCompressionDepth(cpm)
                            }
                        }
                    }
                }
                // Closing snapshot for this packet: the latest message, the algorithm state, the
                // score line, the breath timer and the last breath volume. It replaces the node at
                // databaseReference.
                realtimeData.message = lastCprMessage
                realtimeData.state = aoKAlgorithm!!.state.toInt()
                realtimeData.score = lastScoreString
                realtimeData.handsofftime = breathTime
                realtimeData.volume = lastCprVolume
                databaseReference!!.setValue(realtimeData)
            }
        }
    }

    //refactoring for breath training
    fun oneBreathCprTrainingViewUpdate(
        hscprAlgorithmUIResult: HSCPRAlgorithmUIResult?,
        realtimeData: StudentRealtimeData
    ) {
        breathTimerCount++
        if(breathTimerCount >= 20) {
            breathTime++
            breathTimerCount = 0
        }
        Log.i("testtt","oneBreathCprTrainingViewUpdate called " + hscprAlgorithmUIResult)
        if (bleDeviceInfoModel!!.breathSensorCalibrationState) {
            if (hscprAlgorithmUIResult != null) {
                depthValueTextView!!.text = breathTime.toString()
                depthValueTextView!!.setTextColor(
                    ContextCompat.getColor(context!!, R.color.black_100)
                )
                // Once the breath timer passes 9, the number turns hs_100 as a warning.
                if(breathTime > 9) {
                    depthValueTextView!!.setTextColor(
                        ContextCompat.getColor(context!!, R.color.hs_100)
                    )
                }
                depthAndSecTextView!!.text = getString(R.string.Feed_timeUnit)
                depthAndSecTextView!!.setTextColor(
                    ContextCompat.getColor(context!!, R.color.black_100)
                )

                cpmAndMLTextView!!.text = getString(R.string.Feed_volumeUnit)
                cpmAndMLTextView!!.setTextColor(
                    ContextCompat.getColor(context!!, R.color.black_100)
                )

                if (hscprAlgorithmUIResult.stroke != null) {
                    val breathStroke =
                        hscprAlgorithmUIResult.stroke as BreathStroke
                    Log.i("testvolume", "${hscprAlgorithmUIResult.volume} / inhale : ${breathStroke.inhale}")
                    Log.i("Volume", "Stroke")
                    // A completed, valid breath is graded by its inhale volume. For infants the
                    // ranges are under 50, 50 to 70 and over 70; for other ages they are under
                    // 400, 400 to 600 and over 600. Codes 6, 0 and 7 go to lastCprMessage; an
                    // adult inhale of 450 is graded GOOD.
                    if (hscprAlgorithmUIResult.stroke.isValid) {
                        Log.i("Volume", "Valid")
                        messageTextView!!.visibility = View.VISIBLE
                        cpmValueTextView!!.visibility = View.VISIBLE
                        var isValid = true
                        if (bleDeviceInfoModel!!.hsManikinAge == HSManikinAge.Infant) {
                            if (breathStroke.inhale < 50) {
                                lastCprMessage = 6 //"VENT_TOO_WEAK"
                                messageTextView!!.setText(R.string.Msg_VentWeak)
                                messageTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.hs_100
                                    )
                                )
                                cpmValueTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.hs_100
                                    )
                                )
                                cpmValueTextView!!.text = breathStroke.inhale.toString()
                                isValid = false
                            } else if (breathStroke.inhale <= 70) {
                                lastCprMessage = 0 //GOOD
                                messageTextView!!.setText(R.string.Msg_Good)
                                messageTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.green_100
                                    )
                                )
                                cpmValueTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.black_100
                                    )
                                )
                                cpmValueTextView!!.text = breathStroke.inhale.toString()
                                isValid = true
                            } else {
                                lastCprMessage = 7 //"VENT_TOO_STRONG"
                                messageTextView!!.setText(R.string.Msg_VentStrong)
                                messageTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.hs_100
                                    )
                                )
                                cpmValueTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.hs_100
                                    )
                                )
                                cpmValueTextView!!.text = breathStroke.inhale.toString()
                                isValid = false
                            }
                        } else {
                            if (breathStroke.inhale < 400) {
                                lastCprMessage = 6 //"VENT_TOO_WEAK"
                                messageTextView!!.setText(R.string.Msg_VentWeak)
                                messageTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.hs_100
                                    )
                                )
                                cpmValueTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.hs_100
                                    )
                                )
                                cpmValueTextView!!.text = breathStroke.inhale.toString()
                                isValid = false
                            } else if (breathStroke.inhale <= 600) {
                                lastCprMessage = 0 //GOOD
                                messageTextView!!.setText(R.string.Msg_Good)
                                messageTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.green_100
                                    )
                                )
                                cpmValueTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.black_100
                                    )
                                )
                                cpmValueTextView!!.text = breathStroke.inhale.toString()
                                isValid = true
                            } else {
                                lastCprMessage = 7 //"VENT_TOO_STRONG"
                                messageTextView!!.setText(R.string.Msg_VentStrong)
                                messageTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.hs_100
                                    )
                                )
                                cpmValueTextView!!.setTextColor(
                                    activity!!.resources.getColor(
                                        R.color.hs_100
                                    )
                                )
                                cpmValueTextView!!.text = breathStroke.inhale.toString()
                                isValid = false
                            }
                        }
                        var cycleTotalCount = 0
                        var cycleCorrectCount = 0
                        if (hscprAlgorithmUIResult.cycleCount(bleDeviceInfoModel!!.hsManikinAge) != null) {
                            cycleTotalCount =
                                (hscprAlgorithmUIResult.cycleCount(
                                    bleDeviceInfoModel!!.hsManikinAge
                                )["count"] as Int)
                            cycleCorrectCount =
                                (hscprAlgorithmUIResult.cycleCount(
                                    bleDeviceInfoModel!!.hsManikinAge
                                )["correct"] as Int)
                        }
                        // Storing the graded inhale as the peak lets the in-progress branch below
                        // move the max marker only when a later reading is higher.
                        lastMaxBreath = breathStroke.inhale
                        singleVerticalView.updateBreathMaxVolume(breathStroke.inhale, isValid)
                        lastCprVolume = breathStroke.inhale
                    }else{
                        // While a breath is still in progress, the max marker moves only when the
                        // live volume beats the stored peak. Its validity uses the same ranges as
                        // above, so an adult inhale of 350 is drawn as invalid.
                        if(lastMaxBreath < hscprAlgorithmUIResult.volume){
                            lastMaxBreath = hscprAlgorithmUIResult.volume

                            var isValid = true
                            if (bleDeviceInfoModel!!.hsManikinAge == HSManikinAge.Infant) {
                                if(breathStroke.inhale < 50 || breathStroke.inhale > 70) {
                                    isValid = false
                                }
                            }else{
                                if(breathStroke.inhale < 400|| breathStroke.inhale > 600) {
                                    isValid = false
                                }
                            }
                            singleVerticalView.updateBreathMaxVolume(breathStroke.inhale, isValid)

                            lastCprVolume = breathStroke.inhale

                        }
                    }
                }
                // The live volume bar is updated on every call that has a result, whether or not a
                // stroke is present.
                singleVerticalView.updateBreathVolume(hscprAlgorithmUIResult.volume)
            }
        } else {
            // Without calibration no volumes are graded: the gauge shows 1000 while a stroke
            // exists and 0 otherwise.
            if (hscprAlgorithmUIResult != null) {
                if (hscprAlgorithmUIResult.curCycle != null) {
                    val cycleNumView =
                        activity!!.resources.getString(R.string.Set_cycle) + hscprAlgorithmUIResult.curCycle.cycleNum
                }
                Log.i("Volume", "${hscprAlgorithmUIResult.volume} Stroke")
                if (hscprAlgorithmUIResult.stroke != null) {
                    Log.i("Volume", "Stroke")
                    if (hscprAlgorithmUIResult.stroke.isValid) {
                        Log.i("Volume", "Valid")
                        val breathStroke =
                            hscprAlgorithmUIResult.stroke as BreathStroke
                        Log.i("Volume", breathStroke.inhale.toString() + " mL")
                    }
                    singleVerticalView.updateBreathVolume(1000)
                } else {
                    singleVerticalView.updateBreathVolume(0)
                }
            }
        }
    }

    // Converts dp to whole pixels from the system display density: 114 dp at 480 dpi gives 114 * 3
    // = 342 px.
    private fun convertDpToPixel(dp: Float): Int {
        return (dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f)).toInt()
    }

    // Shrinks the instructor view to a 114 by 228 dp inset at the bottom start and stretches the
    // student view over the parent, leaving 100 dp at the bottom. The overlays are brought to the
    // front and the small surface is set as the media overlay so it draws above the large one.
    private fun expandStudentRenderer() {
        // for Instructor
        constraintSet.constrainWidth(R.id.fragment_session_training_instructor_framelayout, convertDpToPixel(114f))
        constraintSet.constrainHeight(R.id.fragment_session_training_instructor_framelayout, convertDpToPixel(228f))

        constraintSet.clear(R.id.fragment_session_training_instructor_framelayout, ConstraintSet.TOP)
        constraintSet.connect(R.id.fragment_session_training_instructor_framelayout, ConstraintSet.START,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.START, 0)
        constraintSet.clear(R.id.fragment_session_training_instructor_framelayout, ConstraintSet.END)
        constraintSet.connect(R.id.fragment_session_training_instructor_framelayout, ConstraintSet.BOTTOM,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.BOTTOM, 0)

        // for Student
        constraintSet.constrainWidth(R.id.fragment_session_training_student_framelayout, 0)
        constraintSet.constrainHeight(R.id.fragment_session_training_student_framelayout, 0)

        constraintSet.connect(R.id.fragment_session_training_student_framelayout, ConstraintSet.TOP,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.TOP, 0)
        constraintSet.connect(R.id.fragment_session_training_student_framelayout, ConstraintSet.START,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.START, 0)
        constraintSet.connect(R.id.fragment_session_training_student_framelayout, ConstraintSet.END,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.END, 0)
        constraintSet.connect(R.id.fragment_session_training_student_framelayout, ConstraintSet.BOTTOM,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.BOTTOM, convertDpToPixel(100f))


        instructorFrameLayout.bringToFront()
        bottomInfoFrameLayout.bringToFront()
        singleVerticalView.bringToFront()
        messageTextView!!.bringToFront()

        (instructorVideoRenderView as SurfaceView).setZOrderMediaOverlay(true)
        (studentVideoRenderView as SurfaceView).setZOrderMediaOverlay(false)

        constraintSet.applyTo(constraintLayout);

    }

    // Mirror of expandStudentRenderer with the two frames swapped: the student view becomes the
    // small inset and the instructor view fills the screen.
    private fun expandInstructorRenderer() {
        // for Student
        constraintSet.constrainWidth(R.id.fragment_session_training_student_framelayout, convertDpToPixel(114f))
        constraintSet.constrainHeight(R.id.fragment_session_training_student_framelayout, convertDpToPixel(228f))

        constraintSet.clear(R.id.fragment_session_training_student_framelayout, ConstraintSet.TOP)
        constraintSet.connect(R.id.fragment_session_training_student_framelayout, ConstraintSet.START,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.START, 0)
        constraintSet.clear(R.id.fragment_session_training_student_framelayout, ConstraintSet.END)
        constraintSet.connect(R.id.fragment_session_training_student_framelayout, ConstraintSet.BOTTOM,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.BOTTOM, 0)

        // for Instructor
        constraintSet.constrainWidth(R.id.fragment_session_training_instructor_framelayout, 0)
        constraintSet.constrainHeight(R.id.fragment_session_training_instructor_framelayout, 0)

        constraintSet.connect(R.id.fragment_session_training_instructor_framelayout, ConstraintSet.TOP,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.TOP, 0)
        constraintSet.connect(R.id.fragment_session_training_instructor_framelayout, ConstraintSet.START,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.START, 0)
        constraintSet.connect(R.id.fragment_session_training_instructor_framelayout, ConstraintSet.END,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.END, 0)
        constraintSet.connect(R.id.fragment_session_training_instructor_framelayout, ConstraintSet.BOTTOM,
            R.id.fragment_session_training_parent_constraint_layout, ConstraintSet.BOTTOM, convertDpToPixel(100f))

        studentFrameLayout.bringToFront()
        bottomInfoFrameLayout.bringToFront()
        singleVerticalView.bringToFront()
        messageTextView!!.bringToFront()

        (studentVideoRenderView as SurfaceView).setZOrderMediaOverlay(true)
        (instructorVideoRenderView as SurfaceView).setZOrderMediaOverlay(false)

        constraintSet.applyTo(constraintLayout);

    }

    private fun updatePostureGuideVisibility() {
        if (postureGuide) {
            postureGuideImageView.visibility = View.VISIBLE
        } else {
            postureGuideImageView.visibility = View.GONE
        }

    }

    // firebaseDatabase is set in onCreateView and databaseReference in onViewCreated. The receiver
    // and the RESULT branch use databaseReference with !!, so both depend on the meeting having
    // started.
    private var firebaseDatabase: FirebaseDatabase? = null
    private var databaseReference: DatabaseReference? = null
    // Runs on the IO dispatcher. The main row is inserted first because its returned row id, cast
    // to Int, links every detail row; then one detail row is inserted per cycle model.
    fun saveStudentData(
            hscprResult: HSCPRResult,
            studentMainDbHelper: StudentMainDbHelper
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // insert studentMainDbHelper to DB
            val studentMainId: Int = StudentDataManager
                    .getInstance(activity)
                    .getStudentMainRoomDb()
                    .studentMainDao()
                    .insertStudentMainDb(studentMainDbHelper)
                    .toInt()
            val studentResultCylceDataModelList: ArrayList<StudentResultCycleDataModel> = hscprResult.getStudentResultCylceDataModel(bleDeviceInfoModel)
            // The range is empty when the list is empty, so a round with no cycles stores only the
            // main row.
            for (j in 0..(studentResultCylceDataModelList.size - 1)) {
                val compressRate = studentResultCylceDataModelList[j].compressRate
                val compressCPM = studentResultCylceDataModelList[j].compressCPM
                val compressDepth = studentResultCylceDataModelList[j].compressDepth
                val compressCorrectCount = studentResultCylceDataModelList[j].compressCorrectCount
                val compressTotalCount = studentResultCylceDataModelList[j].compressTotalCount
                val breathVolume = studentResultCylceDataModelList[j].breathVolume
                val breathCorrectCount = studentResultCylceDataModelList[j].breathCorrectCount
                val breathTotalCount = studentResultCylceDataModelList[j].breathTotalCount
                val handOffTime: Int = studentResultCylceDataModelList[j].handOffTime.toInt()
                val compress_max_depth_array = studentResultCylceDataModelList[j].compress_max_depth_array
                val compress_rate_array = studentResultCylceDataModelList[j].compress_rate_array
                val compress_rate_cpm_array = studentResultCylceDataModelList[j].compress_rate_cpm_array
                val compress_recoil_depth_array = studentResultCylceDataModelList[j].compress_recoil_depth_array
                val breath_volume_array = studentResultCylceDataModelList[j].breath_volume_array
                val studentDetailDbbHelper = StudentDetailDbbHelper(
                        studentMainId,
                        compressRate,
                        compressCPM,
                        compressDepth,
                        compressCorrectCount,
                        compressTotalCount,
                        breathVolume,
                        breathCorrectCount,
                        breathTotalCount,
                        handOffTime
                )
                // The per-stroke arrays are attached on top of the summary fields passed to the
                // constructor, so the inserted row carries both.
                studentDetailDbbHelper.setArrayDataStudentDetailDbbHelper(studentMainId, compressRate, compressCPM, compressDepth, compressCorrectCount, compressTotalCount, breathVolume, breathCorrectCount, breathTotalCount, handOffTime, compress_rate_array, compress_rate_cpm_array, compress_max_depth_array, compress_recoil_depth_array, breath_volume_array)

                StudentDataManager
                        .getInstance(activity)
                        .getStudentDetailRoomDb()
                        .studentDetailDao()
                        .insertStudentDetailDb(studentDetailDbbHelper)
                studentDetailDbbHelperList.add(studentDetailDbbHelper)
            }

            }
    }

    // Back presses from the host lead to the same confirmation as the close label.
    fun backPressEvent() {
        showLeaveSessionDialog()
    }
    // The dialog cannot be dismissed by tapping outside it. Leaving finishes the algorithm, stops
    // Chime audio and video and sends the host back to the enter-URL screen; cancel just closes
    // it.
    fun showLeaveSessionDialog() {
        val dialogBuild: AlertDialog.Builder = AlertDialog.Builder(requireContext())

        dialogBuild.setTitle(R.string.title_leavesession)
                .setMessage(R.string.text_leavesession)
                .setCancelable(false)
                .setPositiveButton(
                        R.string.action_leave,
                        DialogInterface.OnClickListener { dialog, which ->
                            aoKAlgorithm?.finish(requireContext())
                            audioVideo.stop()
                            iSessionTraningFragment?.iSessionTraningFragment(SYSTEM_ENUMS.REMOTE_JOIN_SESSION_ENTER_URL)
                        })
                .setNegativeButton(
                        R.string.Action_cancel,
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.cancel()
                        })
        dialogBuild.show()
    }
    // Returns without a dialog when the fragment has no context. The only button leaves the
    // session the same way as the leave dialog.
    fun showSessionExpiredDialog() {
        var contextTemp = when (context) {
            null-> return
            else -> context
        }
        val dialogBuild: AlertDialog.Builder = AlertDialog.Builder(contextTemp!!)
        dialogBuild.setTitle(R.string.title_expired)
                .setMessage(R.string.text_expired)
                .setCancelable(false)
                .setPositiveButton(
                        R.string.action_leave,
                        DialogInterface.OnClickListener { dialog, which ->
                            aoKAlgorithm?.finish(requireContext())
                            audioVideo.stop()
                            iSessionTraningFragment?.iSessionTraningFragment(SYSTEM_ENUMS.REMOTE_JOIN_SESSION_ENTER_URL)

                        })
        dialogBuild.show()
    }
    override fun onStop() {
        super.onStop()
    }
    // Removes the session listener and stops local video and the whole meeting. The receiver is
    // unregistered inside try, because it was never registered when onViewCreated stopped early,
    // and unregistering then throws.
    override fun onDestroy() {
        super.onDestroy()
        sessionListener?.remove()
        meetingSessionModel.getMeetingSession()?.audioVideo?.stopLocalVideo()
        meetingSessionModel.getMeetingSession()?.audioVideo?.stop()

        try {
            activity!!.unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {
        }
        Log.d("testt","onDestroy Ended")

    }
    // Replaces the device list shown by the adapter and re-picks the active audio device whenever
    // the system reports a change.
    override fun onAudioDeviceChanged(freshAudioDeviceList: List<MediaDevice>) {
            // Keep only the routable audio devices
            meetingModel.setCurrentMediaDevices(freshAudioDeviceList.filterNot { it.type == MediaDeviceType.OTHER })

            // Need to reconfigure each time the list of audio devices change to account for changes.
            audioDeviceManager.reconfigureActiveAudioDevice()

            deviceListAdapter.clear()
            deviceListAdapter.addAll(meetingModel.getCurrentMediaDevices())
            deviceListAdapter.notifyDataSetChanged()

    }

}
