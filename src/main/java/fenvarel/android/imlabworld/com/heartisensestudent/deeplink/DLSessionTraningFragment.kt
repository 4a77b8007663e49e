/*
 * Joins a video meeting built from a JSON join response held by the activity-scoped
 * DeepLinkFlowViewModel, shows the student's own camera and the instructor's, and renders live CPR
 * feedback published as LiveData by that view model and by the BLE view model. onCreateView
 * inflates the binding and registers every feedback observer; onViewCreated then builds the
 * meeting session, stores it on the activity-scoped MeetingSessionModel, registers this fragment
 * as device, audio-video and tile observer, and starts audio and video. Tile callbacks record each
 * tile in the fragment-scoped MeetingModel so the instructor's view can be bound whenever the
 * instructor id arrives. The leave dialog, the session-expired signal and onDestroy share one
 * teardown: unregister the view model's receiver, stop local video, then stop the session.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink

import android.app.AlertDialog
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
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
import com.google.gson.Gson

import fenvarel.android.imlabworld.com.heartisensestudent.R
import fenvarel.android.imlabworld.com.heartisensestudent.databinding.FragmentDlSessionTraningBinding
import fenvarel.android.imlabworld.com.heartisensestudent.remote.AudioDeviceManager
import fenvarel.android.imlabworld.com.heartisensestudent.remote.DeviceAdapter
import fenvarel.android.imlabworld.com.heartisensestudent.remote.data.JoinMeetingResponse
import fenvarel.android.imlabworld.com.heartisensestudent.remote.model.MeetingModel
import fenvarel.android.imlabworld.com.heartisensestudent.remote.model.MeetingSessionModel
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRMessages
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as the listener for its own meeting session's tile, audio-video and device events, so the
 * overrides below run as callbacks from that session.
 */
class DLSessionTraningFragment : Fragment(),
    VideoTileObserver,
    AudioVideoObserver,
    DeviceChangeObserver {

    val TAG = "DLSessionTrainingFragment"
    val logger = ConsoleLogger(LogLevel.DEBUG)

    private lateinit var deepLinkFlowViewModel : DeepLinkFlowViewModel
    private lateinit var binding : FragmentDlSessionTraningBinding
    private lateinit var bleDeviceViewModel : BleDeviceViewModel
    private lateinit var meetingSessionModel: MeetingSessionModel
    private lateinit var meetingModel: MeetingModel
    private var credentials: MeetingSessionCredentials? = null
    private lateinit var audioVideo: AudioVideoFacade
    private lateinit var audioDeviceManager: AudioDeviceManager
    private lateinit var deviceListAdapter: DeviceAdapter
    /**
     * Used only to parse the join response JSON into JoinMeetingResponse before the session
     * configuration is built.
     */
    private val gson = Gson()
    /**
     * Main-dispatcher scope, so work launched from meeting callbacks can touch views and the tile
     * map on the UI thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Taken from the activity rather than the fragment, so the feedback values and the meeting
        // JSON are shared with the other screens of the same activity.
        deepLinkFlowViewModel = ViewModelProviders.of(requireActivity()).get(DeepLinkFlowViewModel::class.java)
        binding = DataBindingUtil.inflate<FragmentDlSessionTraningBinding>(inflater, R.layout.fragment_dl_session_traning, container, false)
            .apply {
                // Setting the lifecycle owner lets bindings driven by the vm variable refresh from
                // LiveData while the view is alive.
                lifecycleOwner = this@DLSessionTraningFragment
                vm = deepLinkFlowViewModel
            }
        // Closing takes the same confirmation path as the back button, so leaving always goes
        // through the dialog's teardown.
        binding.closeTextview.setOnClickListener {
            showLeaveSessionDialog()
        }
        // with param standard guideline, ageGroup, isProUser
        binding.verticalCanvasViewLayout.initUpdateCompressCPM(CPR_GUIDELINE.AHA_2020, HSManikinAge.Adult, false)

        // Every observer is tied to viewLifecycleOwner, so it receives values only while the view
        // is started and is removed when the view is destroyed; each one is a property defined
        // further down.
        deepLinkFlowViewModel.apply {
            pressModeActivated.observe (viewLifecycleOwner, pressModeActivatedObserver)
            breathModeActivated.observe (viewLifecycleOwner, breathModeActivatedObserver)
            depth.observe (viewLifecycleOwner, depthObserver)
            maxDepth.observe (viewLifecycleOwner, maxDepthObserver)
            cpm.observe (viewLifecycleOwner, cpmObserver)
            maxVolume.observe(viewLifecycleOwner, maxVolumeObserver)
            volume.observe(viewLifecycleOwner, volumeObserver)
            isVolumeCorrect.observe (viewLifecycleOwner, isVolumeCorrectObserver)
            handsOffTime.observe (viewLifecycleOwner, handsOffTimeObserver)
            recoilNeeded.observe (viewLifecycleOwner, recoilNeededObserver)
            message.observe(viewLifecycleOwner, messageObserver)
            instructorChimeID.observe(viewLifecycleOwner, chimeIdObserver)
            isSessionExpired.observe(viewLifecycleOwner, isSessionExpiredObserver)
            showingResult.observe(viewLifecycleOwner, showingResultObserver)
        }

        // The BLE view model is also activity-scoped; its connection state decides whether the
        // feedback area or the connect button is shown.
        bleDeviceViewModel = ViewModelProviders.of(requireActivity()).get(BleDeviceViewModel:: class.java)
        bleDeviceViewModel.connectionStateInViewModel.observe(viewLifecycleOwner, isConnectedObserver)

        // The cast requires the host activity to be a DLReceiveActivity; under any other host this
        // click throws ClassCastException.
        binding.btnConnectKit.setOnClickListener {
            (activity as DLReceiveActivity).displayConnectBleList()
        }
        // Enabled from the start, so while this view exists a back press opens the leave dialog
        // instead of popping the screen.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showLeaveSessionDialog()
            }
        }

        // Registering with viewLifecycleOwner removes the callback together with the view, so back
        // presses on later screens are not intercepted.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The session model is activity-scoped, so the expired page stops this meeting; the meeting
        // state lives only as long as this fragment.
        meetingSessionModel = ViewModelProviders.of(requireActivity()).get(MeetingSessionModel::class.java)
        meetingModel = ViewModelProviders.of(this).get(MeetingModel::class.java)

        meetingModel = ViewModelProviders.of(this).get(MeetingModel::class.java)

        // setting listener to change views
        binding.buttonMute.setImageResource(if(meetingModel.isMuted) R.drawable.ic_mute_on else R.drawable.ic_mute)
        binding.buttonMute.setOnClickListener {
            toggleMute()
        }
        binding.buttonCamera.setImageResource(if (meetingModel.isCameraOn) R.drawable.ic_camera_enabled else R.drawable.ic_camera_disabled)
        binding.buttonCamera.setOnClickListener { toggleVideo() }

        // A null configuration (no JSON, blank JSON or a parse failure) yields a null session
        // below.
        val configuration = createSessionConfiguration(deepLinkFlowViewModel.meetingResponseJson)
        val meetingSession =
            configuration?.let {
                logger.info(TAG, "Creating meeting session for meeting Id: ${deepLinkFlowViewModel.sessionID}")
                DefaultMeetingSession(it, logger, requireContext())
            }

        // Without a session the mute and camera buttons are disconnected and the method returns
        // before any meeting observer is added, so only the CPR feedback part of the screen
        // remains active.
        if (meetingSession == null) {
            Toast.makeText(requireContext(), "user_notification_meeting_start_error", Toast.LENGTH_LONG).show()
            binding.buttonMute.setOnClickListener(null)
            binding.buttonCamera.setOnClickListener(null)
            return
        } else {
            // Stored on the activity-scoped model so the leave, expiry and destroy paths can reach
            // the same session through meetingSession.
            meetingSessionModel.meetingSession = meetingSession
        }

        // Both getters read from meetingSessionModel, so they must run after the session has been
        // stored on it just above.
        credentials = getMeetingSessionCredentials()
        audioVideo = getAudioVideo()

        audioDeviceManager = AudioDeviceManager(audioVideo)
        setupDeviceListAdapter()

        // Observers are added before start() so the first device and tile callbacks already reach
        // this fragment.
        audioVideo.addDeviceChangeObserver(this)
        audioVideo.addAudioVideoObserver(this)
        // Bind the view to our video tiles
        audioVideo.addVideoTileObserver(this)
        // Start
        audioVideo.start()
        // Local video starts on join even if meetingModel.isCameraOn is false, so the camera icon
        // set above can show a state different from the actual camera.
        audioVideo.startLocalVideo()
        audioVideo.startRemoteVideo()
    }

    /**
     * Returns null instead of throwing, which lets onViewCreated handle blank and malformed input
     * the same way.
     */
    private fun createSessionConfiguration(response: String?): MeetingSessionConfiguration? {
        // A null, empty or whitespace-only response skips parsing entirely.
        if (response.isNullOrBlank()) {
            return null
        }
        var sessionConfig: MeetingSessionConfiguration? = null

        try {
            val joinMeetingResponse = gson.fromJson(response, JoinMeetingResponse::class.java)
            // Missing nested fields in the JSON surface here as exceptions and are caught below,
            // giving a null configuration rather than a crash.
            sessionConfig = MeetingSessionConfiguration(CreateMeetingResponse(joinMeetingResponse.joinInfo.meetingResponse.meeting),
                CreateAttendeeResponse(joinMeetingResponse.joinInfo.attendeeResponse.attendee), ::urlRewriter)
        } catch (exception: Exception) {
            // Only the message is logged; the caller sees just a null result.
            logger.error(TAG, "Error creating session configuration: ${exception.localizedMessage}")
        }
        return sessionConfig
    }

    /**
     * Builds the audio device list once at join time; onAudioDeviceChanged keeps it current
     * afterwards.
     */
    fun setupDeviceListAdapter() {
        val audioDevices = mutableListOf<MediaDevice>()
        // For example, a list of [speaker, wired headset, OTHER] keeps the first two and drops the
        // third.
        for (mediaDevice in audioVideo.listAudioDevices()) {
            // skip telecom devices as they are transient.
            if (mediaDevice.type == MediaDeviceType.OTHER) {
                continue
            }
            audioDevices.add(mediaDevice)
        }
        // The filtered list is kept on the fragment-scoped model and handed to the adapter as its
        // starting contents.
        meetingModel.currentMediaDevices = audioDevices
        deviceListAdapter =
            DeviceAdapter(
                requireContext(),
                android.R.layout.simple_list_item_1,
                meetingModel.currentMediaDevices,
                audioVideo,
                audioDeviceManager
            )
    }

    /**
     * Needs meetingSessionModel to be initialized, which happens only in onViewCreated.
     */
    fun getAudioVideo(): AudioVideoFacade {
        return meetingSessionModel.audioVideo
    }

    fun getMeetingSessionCredentials(): MeetingSessionCredentials {
        return meetingSessionModel.credentials
    }

    /**
     * Called by the meeting session for every new tile, whether local, remote or content share.
     */
    override fun onVideoTileAdded(tileState: VideoTileState) {
        // Hops onto the main thread because binding a view and mutating the tile map are UI-side
        // work.
        uiScope.launch {
            logger.info(
                TAG,
                "Video tile added, tileId: ${tileState.tileId}, " +
                        "attendeeId: ${tileState.attendeeId}, isContent ${tileState.isContent} " +
                        "with size ${tileState.videoStreamContentWidth}*${tileState.videoStreamContentHeight}"
            )
            // Kept so that chimeIdObserver can bind the instructor's tile when the id arrives later.
            meetingModel.currentVideoTiles[tileState.tileId] = MeetingModel.VideoTile(tileState)
            // The student's own tile always goes to the student view; a remote tile is bound only
            // if its attendee id equals the instructor id known at this moment.
            if (tileState.isLocalTile) {
                audioVideo.bindVideoView(binding.studentVideoRenderView, tileState.tileId)
            }
            else if(tileState.attendeeId == deepLinkFlowViewModel.instructorChimeID.value) {
                // Remote tiles from other attendees are stored but not shown on this screen.
                audioVideo.bindVideoView(binding.instructorVideoRenderView, tileState.tileId)
            }
        }
    }

    /**
     * Removal also runs on the main thread, keeping all tile map changes on one thread.
     */
    override fun onVideoTileRemoved(tileState: VideoTileState) {
        uiScope.launch {
            logger.info(
                TAG,
                "Video track removed, tileId: ${tileState.tileId}, attendeeId: ${tileState.attendeeId}"
            )
            // Dropping the entry stops chimeIdObserver from later binding a tile that no longer
            // exists.
            meetingModel.currentVideoTiles.remove(tileState.tileId)
        }
    }

    /**
     * Only logs; the render views are not resized here.
     */
    override fun onVideoTileSizeChanged(tileState: VideoTileState) {
        logger.info(
            TAG,
            "Video stream content size changed to ${tileState.videoStreamContentWidth}*${tileState.videoStreamContentHeight} for tileId: ${tileState.tileId}"
        )
    }

    /**
     * Branches on the current flag, calls the opposite mute action and swaps the icon, and only
     * then flips the flag, so each tap alternates between the two states.
     */
    private fun toggleMute() {
        if (meetingModel.isMuted) {
            audioVideo.realtimeLocalUnmute()
            binding.buttonMute.setImageResource(R.drawable.ic_mute)
        } else {
            audioVideo.realtimeLocalMute()
            binding.buttonMute.setImageResource(R.drawable.ic_mute_on)
        }
        // The flag must flip after the branch, because the branch reads the state from before the
        // tap.
        meetingModel.isMuted = !meetingModel.isMuted
    }

    /**
     * Same pattern as toggleMute: act on the current flag, update the icon, then invert the flag.
     */
    private fun toggleVideo() {
        if (meetingModel.isCameraOn) {
            audioVideo.stopLocalVideo()
            binding.buttonCamera.setImageResource(R.drawable.ic_camera_disabled)
        } else {
            audioVideo.startLocalVideo()
            binding.buttonCamera.setImageResource(R.drawable.ic_camera_enabled)
        }
        meetingModel.isCameraOn = !meetingModel.isCameraOn
    }

    /**
     * Lets code outside this fragment trigger the same confirmation as the back button and the
     * close text.
     */
    fun backPressEvent() {
        showLeaveSessionDialog()
    }

    /**
     * Not cancelable, so the dialog closes only through Leave or Cancel.
     */
    fun showLeaveSessionDialog() {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        // Leave runs the shared teardown and then navigates back to the join screen; Cancel only
        // dismisses.
        dialogBuilder.setTitle(R.string.title_leavesession)
            .setMessage(R.string.text_leavesession)
            .setCancelable(false)
            .setPositiveButton(
                R.string.action_leave
            ) { _, _ ->
                deepLinkFlowViewModel.unregisterReceiver()
                // Local video is stopped before the whole session is stopped; the safe calls skip
                // both when no session was stored.
                meetingSessionModel.meetingSession?.audioVideo?.stopLocalVideo()
                meetingSessionModel.meetingSession?.audioVideo?.stop()
                // If the view is already gone, navigation is skipped, but the teardown above has
                // still run.
                this.view?.let {
                    Navigation.findNavController(it).
                    navigate(DLSessionTraningFragmentDirections.
                    actionSessionTraningFragmentToDLJoinSession())
                } }
            .setNegativeButton(
                R.string.Action_cancel
            ) { dialog, _ ->
                dialog.cancel()
            }

        val dialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * Unlike the leave dialog, Leave here only stops the audio-video session; it neither
     * unregisters the receiver nor navigates.
     */
    fun showSessionExpiredDialog(){
        // Returns early once the fragment is detached, because requireContext would throw.
        if(context == null){
            return
        }
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder.setTitle(R.string.title_expired)
            .setMessage(R.string.text_expired)
            .setCancelable(false)
            .setPositiveButton(
                R.string.action_leave
            ) { dialog, _ ->
                audioVideo.stop()
            }

        val dialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * These audio and video session callbacks are required by AudioVideoObserver and are left
     * empty; this screen does not react to connection changes.
     */
    override fun onAudioSessionStartedConnecting(reconnecting: Boolean) {
    }

    override fun onAudioSessionStarted(reconnecting: Boolean) {
    }

    override fun onAudioSessionDropped() {
    }

    override fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus) {
    }

    override fun onAudioSessionCancelledReconnect() {
    }

    override fun onConnectionRecovered() {
    }

    override fun onConnectionBecamePoor() {
    }

    override fun onVideoSessionStartedConnecting() {
    }

    override fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus) {
    }

    override fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus) {
    }

    override fun onVideoTilePaused(tileState: VideoTileState) {
    }

    override fun onVideoTileResumed(tileState: VideoTileState) {
    }

    /**
     * The same teardown as the leave and expiry paths runs again when the fragment is destroyed,
     * so it may run after one of them already has.
     */
    override fun onDestroy() {
        super.onDestroy()

        deepLinkFlowViewModel.unregisterReceiver()
        meetingSessionModel.meetingSession?.audioVideo?.stopLocalVideo()
        meetingSessionModel.meetingSession?.audioVideo?.stop()
    }

    /**
     * Converts dp to whole pixels using the system display density rather than the fragment's own
     * resources.
     */
    private fun convertDpToPixel(dp: Float): Int {
        val resources = Resources.getSystem()
        val metrics = resources.displayMetrics
        // With 160 dpi as the baseline, 10 dp on a 480 dpi screen gives 10 * 3.0 = 30 px.
        val px = dp * (metrics.densityDpi / 160f)

        // toInt truncates, so 10.5 dp at 240 dpi (15.75 px) becomes 15.
        return px.toInt()
    }

    /**
     * Applies the same OTHER filter as setupDeviceListAdapter, so the adapter and model never hold
     * those devices.
     */
    override fun onAudioDeviceChanged(freshAudioDeviceList: List<MediaDevice>) {
        // Filter out telecom devices as they are transient.
        val audioDevices = mutableListOf<MediaDevice>()
        for (mediaDevice in freshAudioDeviceList) {
            if (mediaDevice.type == MediaDeviceType.OTHER) {
                continue
            }
            audioDevices.add(mediaDevice)
        }

        meetingModel.currentMediaDevices = audioDevices

        // Re-configure the audio device.
        // This will pick a more appropriate audio device.
        audioDeviceManager.reconfigureActiveAudioDevice()

        // The adapter was built with the earlier list; reassigning the model field does not change
        // the adapter's reference, so its contents are cleared and refilled from the new list.
        deviceListAdapter.clear()
        deviceListAdapter.addAll(meetingModel.currentMediaDevices)
        deviceListAdapter.notifyDataSetChanged()
    }

    /**
     * Passed as the URL rewriter of the session configuration; it returns each URL unchanged.
     */
    private fun urlRewriter(url: String): String {
        // You can change a url by `rewriting` here
        return url
    }

    /**
     * Caches the latest press-mode flag for handsOffTimeObserver, and on entering press mode
     * restores the compression canvas and labels that breath mode swapped.
     */
    private val pressModeActivatedObserver = Observer<Boolean> { isPress ->
        isPressMode = isPress
        if (isPress) {
            Log.e(TAG, "pressModeActivatedObserver : " + isPress)
            // Uses the same guideline, age group and pro flag as the initial setup in
            // onCreateView.
            binding.verticalCanvasViewLayout.initUpdateCompressCPM(CPR_GUIDELINE.AHA_2020, HSManikinAge.Adult, false)
            binding.tvCpm.text = getString(R.string.Feed_CPM)
            binding.tvCm.text = getString(R.string.Feed_depthUnit)
        }
    }

    /**
     * Switches the canvas to breath volume and relabels the two text fields; it does not touch
     * isPressMode, which only pressModeActivatedObserver sets.
     */
    private val breathModeActivatedObserver = Observer<Boolean> { isBreath ->
        if (isBreath == true) {
            Log.e(TAG, "breathModeActivatedObserver : " + isBreath)
            binding.verticalCanvasViewLayout.initUpdateBreathVolume(HSManikinAge.Adult)
            binding.tvCpm.text = getString(R.string.Feed_volumeUnit)
            binding.tvCm.text = getString(R.string.Feed_timeUnit)
            // depthTextview shows hands-off time in breath mode, so it is reset to "0" until the
            // first hands-off value arrives.
            binding.depthTextview.text = "0"
        }
    }

    /**
     * Starts true, so hands-off times are ignored until press mode is reported as false.
     */
    private var isPressMode = true

    /**
     * Drives the live depth bar only; the numeric text shows the maximum depth instead.
     */
    private val depthObserver = Observer<Int> { newValue ->
        binding.verticalCanvasViewLayout.updateCompressionDepth(newValue)
    }

    /**
     * Sets the canvas's maximum depth marker and writes the value as tenths with one decimal.
     */
    private val maxDepthObserver = Observer<Int> { newValue ->
        binding.verticalCanvasViewLayout.updateCompressionMaxDepth(newValue)
        // For example, 52 becomes 5.2f and is shown as "5.2"; 50 is shown as "5.0".
        binding.depthTextview.text = (newValue.toFloat()/10).toString()
    }

    /**
     * cpmTextview is shared: in breath mode maxVolumeObserver writes the maximum volume into it,
     * and the latest update wins.
     */
    private val cpmObserver = Observer<Int> { newValue ->
        binding.cpmTextview.text = newValue.toString()
    }

    /**
     * Forwards the recoil flag to the canvas without changing any text.
     */
    private val recoilNeededObserver = Observer<Boolean> { newValue ->
        binding.verticalCanvasViewLayout.updateCompressionRecoil(newValue)
    }

    /**
     * Drives the live breath volume on the canvas; the maximum is handled separately below.
     */
    private val volumeObserver = Observer<Int> { newValue ->
        binding.verticalCanvasViewLayout.updateBreathVolume(newValue)
    }


    /**
     * Cached so the volume-correct observer can redraw the maximum volume without a new value
     * arriving.
     */
    private var maxVolume = 0
    /**
     * Redraws with the cached correctness flag; e.g. a maxVolume of 500 after isVolumeCorrect
     * became true is drawn as (500, true).
     */
    private val maxVolumeObserver = Observer<Int> { newValue ->
        maxVolume = newValue
        binding.verticalCanvasViewLayout.updateBreathMaxVolume(maxVolume, isVolumeCorrect)
        binding.cpmTextview.text = newValue.toString()
    }

    /**
     * Cached for the same reason as maxVolume: both observers redraw using the pair of latest
     * values.
     */
    private var isVolumeCorrect = false
    /**
     * Re-sends the last maximum volume with the new flag, so the canvas updates whichever of the
     * two values arrives second.
     */
    private val isVolumeCorrectObserver = Observer<Boolean> { newValue ->
        isVolumeCorrect = newValue
        binding.verticalCanvasViewLayout.updateBreathMaxVolume(maxVolume, isVolumeCorrect)
    }


    /**
     * Writes the hands-off time only outside press mode, reusing the field that shows maximum
     * depth in press mode.
     */
    private val handsOffTimeObserver = Observer<Int> { newValue ->
        if (isPressMode == true){
            // Leaves depthTextview holding the maximum depth while compressions are being
            // measured.
            return@Observer
        }
        binding.depthTextview.text = newValue.toString()
        Log.e(TAG, "handsOffTimeObserver : " + newValue)
    }

    /**
     * Sets a default colour first, so every case other than -1 and GOOD keeps that colour; a value
     * matching no case keeps the old text with the default colour.
     */
    private val messageObserver = Observer<Int> { newValue ->
        binding.tvFeedback.setTextColor(activity!!.resources.getColor(R.color.hs_100))
        // The cases compare against each message's intValue, so the mapping follows HSCPRMessages
        // rather than fixed numbers here.
        when (newValue) {
            -1 -> {
                // -1 shows the ready message in black, before any scored feedback.
                binding.tvFeedback.text = getString(R.string.Msg_Ready)
                binding.tvFeedback.setTextColor(activity!!.resources.getColor(R.color.black_100))
            }
            // Only the GOOD message is shown in green; each other message uses the default colour
            // set above.
            HSCPRMessages.GOOD.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.GOOD.getStringValue(context)
                binding.tvFeedback.setTextColor(activity!!.resources.getColor(R.color.green_100))
            }
            HSCPRMessages.INSUFFICIENCY_OF_DEPTH.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.INSUFFICIENCY_OF_DEPTH.getStringValue(context)
            }
            HSCPRMessages.EXCESSIVE_DEPTH.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.EXCESSIVE_DEPTH.getStringValue(context)
            }
            HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH.getStringValue(context)
            }
            HSCPRMessages.SLOW_COMPRESSION_RATE.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.SLOW_COMPRESSION_RATE.getStringValue(context)
            }
            HSCPRMessages.FAST_COMPRESSION_RATE.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.FAST_COMPRESSION_RATE.getStringValue(context)
            }
            HSCPRMessages.INSUFFICIENCY_OF_INHALE.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.INSUFFICIENCY_OF_INHALE.getStringValue(context)
            }
            HSCPRMessages.EXCESSIVE_INHALE.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.EXCESSIVE_INHALE.getStringValue(context)
            }
            HSCPRMessages.FAST_RESPIRATION.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.FAST_RESPIRATION.getStringValue(context)
            }
            HSCPRMessages.SLOW_RESPIRATION.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.SLOW_RESPIRATION.getStringValue(context)
            }
        }

    }

    /**
     * A null state counts as disconnected because only an explicit true shows the feedback area.
     */
    private val isConnectedObserver= Observer<Boolean> { connection ->
        if (connection == true) {
            binding.llCpmAndCm.visibility = View.VISIBLE
            binding.verticalCanvasViewLayout.visibility = View.VISIBLE
            binding.btnConnectKit.visibility = View.GONE

            Log.e(TAG, "observer : binding.btnConnectKit.visibility = View.GONE")

        } else {
            // INVISIBLE keeps the feedback area's layout space, while the connect button is shown
            // in its place.
            binding.llCpmAndCm.visibility = View.INVISIBLE
            binding.verticalCanvasViewLayout.visibility = View.INVISIBLE
            binding.btnConnectKit.visibility = View.VISIBLE

            Log.e(TAG, "observer : binding.btnConnectKit.visibility = View.VISIBLE")

        }

    }

    /**
     * Binds the instructor view when the instructor id arrives after that attendee's tile has
     * already been added.
     */
    private val chimeIdObserver= Observer<String?> { observedId ->
        Log.e(TAG, "observer : observedId = " + observedId)
        // Walks the tiles recorded by onVideoTileAdded and not yet removed; with no tiles, nothing
        // is bound.
        for (mutableEntry in meetingModel.currentVideoTiles) {
            Log.e(TAG, "observer : tileId = " + mutableEntry.value.videoTileState.tileId)

            // A null id matches no tile; if several tiles share the id, each is bound in turn to
            // the same view.
            if (mutableEntry.value.videoTileState.attendeeId == observedId){
                audioVideo.bindVideoView(binding.instructorVideoRenderView, mutableEntry.value.videoTileState.tileId)
            }
        }

    }

    /**
     * On expiry runs the shared teardown, then moves to the expired screen; null or false does
     * nothing.
     */
    private val isSessionExpiredObserver = Observer<Boolean> { b ->
        if (b == true) {
            deepLinkFlowViewModel.unregisterReceiver()
            meetingSessionModel.meetingSession?.audioVideo?.stopLocalVideo()
            meetingSessionModel.meetingSession?.audioVideo?.stop()
            // Navigation only happens while the view exists; the teardown above runs either way.
            var action = DLSessionTraningFragmentDirections.actionSessionTraningFragmentToDLSessionExpiredFragment()
            this.view?.let {
                Navigation.findNavController(it)
                    .navigate(action)
            }
        }
    }

    /**
     * Anything other than an explicit true, including null, hides the result panel.
     */
    private val showingResultObserver = Observer<Boolean> { shouldShowingResult ->
        if (shouldShowingResult == true) {
            binding.sessionResultView.root.visibility = View.VISIBLE
        } else {
            binding.sessionResultView.root.visibility = View.GONE
        }
    }
}
