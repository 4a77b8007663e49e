/*
 * Runs a remote CPR training screen: it joins a Chime meeting built from the join-response JSON
 * held in the activity-shared RemoteTabViewModel and binds the student's own camera tile and the
 * instructor's tile into two render views. It also draws live compression and breath feedback from
 * that view model's LiveData onto a vertical canvas view. A view flipper switches between the
 * meeting page (child 0) and a BLE scan page (child 1). Tapping a scanned manikin asks
 * MainActivity's bleService to connect, and BleDeviceViewModel's connection state then swaps the
 * manikin panel and feedback views in or out. onCreateView must run before onViewCreated, because
 * it creates the binding and the view models that the meeting setup reads, and
 * clearChimeAndViewModel undoes that setup on expiry or destruction. Signal changes for the
 * instructor are appended to an in-memory log, which is written to a text file in the public
 * Downloads folder when the fragment is destroyed.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab

import android.app.AlertDialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeLevel
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionCredentials
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.utils.logger.ConsoleLogger
import com.amazonaws.services.chime.sdk.meetings.utils.logger.LogLevel
import com.google.gson.Gson

import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity
import fenvarel.android.imlabworld.com.heartisensestudent.R
import fenvarel.android.imlabworld.com.heartisensestudent.databinding.FragmentRemoteSessionBinding
import fenvarel.android.imlabworld.com.heartisensestudent.remote.AudioDeviceManager
import fenvarel.android.imlabworld.com.heartisensestudent.remote.DeviceAdapter
import fenvarel.android.imlabworld.com.heartisensestudent.remote.data.JoinMeetingResponse
import fenvarel.android.imlabworld.com.heartisensestudent.remote.data.RosterAttendee
import fenvarel.android.imlabworld.com.heartisensestudent.remote.model.MeetingModel
import fenvarel.android.imlabworld.com.heartisensestudent.remote.model.MeetingSessionModel
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRMessages
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinManufacturer
import fenvarel.android.imlabworld.com.heartisensestudent.traning.BleDeviceScanAdapter
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The four SDK observer interfaces are registered on the AudioVideoFacade in onViewCreated, once a
 * meeting session exists, and removed again in clearChimeAndViewModel.
 */
class RemoteSessionFragment :
    Fragment(),
    VideoTileObserver,
    AudioVideoObserver,
    DeviceChangeObserver,
    RealtimeObserver {
    val TAG ="RemoteSessionFragment"
    /**
     * Handed to DefaultMeetingSession as the SDK's logger, and also used here for info and error
     * lines tagged with TAG.
     */
    val logger = ConsoleLogger(LogLevel.DEBUG)
    private val gson = Gson()
    private lateinit var audioDeviceManager: AudioDeviceManager
    private var credentials: MeetingSessionCredentials? = null

    /**
     * Scoped to this fragment rather than the activity. It holds the roster, the map of known
     * video tiles, the filtered audio device list, and the mute and camera flags that the toggle
     * methods flip.
     */
    private lateinit var meetingModel: MeetingModel

    /**
     * Set only after a meeting session has been created in onViewCreated. toggleMute, toggleVideo
     * and clearChimeAndViewModel check isInitialized, because a failed configuration returns
     * before this is assigned.
     */
    private lateinit var audioVideo: AudioVideoFacade

    /**
     * Callbacks launch their work here so that edits to the tile map, the roster and the binding
     * happen on the main thread, whatever thread the SDK callback arrives on.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Held around each batch of roster edits in onAttendeesJoined and onSignalStrengthChanged, so
     * that one batch is applied whole before the next one starts.
     */
    private val mutex = Mutex()

    private lateinit var meetingSessionModel: MeetingSessionModel
    private lateinit var deviceListAdapter: DeviceAdapter

    private lateinit var remoteTabViewModel: RemoteTabViewModel
    private lateinit var binding: FragmentRemoteSessionBinding

    private lateinit var bleDeviceViewModel: BleDeviceViewModel

    /**
     * Starts true; while it is true, handsOffTimeObserver ignores its values, so the depth text
     * keeps showing depth rather than hands-off time.
     */
    private var isPressMode = true
    /**
     * Cached together with isVolumeCorrect because updateBreathMaxVolume needs both, and each
     * arrives from a separate LiveData; each observer passes its new value along with the last
     * known value of the other.
     */
    private var maxVolume : Int = 0
    private var isVolumeCorrect : Boolean = false

    private lateinit var bleDeviceScanAdapter : BleDeviceScanAdapter
    /**
     * Left unset when Bluetooth is off at view creation. The stopScan calls in onDestroy and
     * viewFlipperToChime therefore sit in try blocks that swallow the uninitialised-property
     * exception.
     */
    private lateinit var bluetoothLeScanner: BluetoothLeScanner
    /**
     * Replaced by a new instance on each viewFlipperToBleConnect call; stopScan is always called
     * with whichever instance was stored last.
     */
    private lateinit var scanCallbackClass: ScanCallbackClass

    /**
     * The clicked row's position is resolved through the scan adapter to a device, whose address
     * is handed to the activity's BLE service. Scanning then stops and a blocking progress dialog
     * appears, which isConnectedObserver hides on the next connection-state change.
     */
    private val deviceOnItemClickListener = AdapterView.OnItemClickListener{ parent,view,position,id ->
        val mainActivity = activity as MainActivity

        val device = bleDeviceScanAdapter.getBluetoothDevice(position)

        mainActivity.bleService.connect(device.address)

        bluetoothLeScanner.stopScan(scanCallbackClass)
        showProgressDialog()
    }


    /**
     * Not cancelable, so the user cannot dismiss the wait; only hideProgressDialog closes it.
     */
    private fun showProgressDialog() {
        connectionProgressDialog.setCancelable(false)
        connectionProgressDialog.setMessage(getString(R.string.wait))
        connectionProgressDialog.show()

    }

    /**
     * The isShowing guard matters because isConnectedObserver calls this on every change,
     * including the first delivery after observe, when no dialog was ever shown.
     */
    private fun hideProgressDialog(){
        if (connectionProgressDialog.isShowing)
            connectionProgressDialog.dismiss()
    }

    /**
     * Created once in onCreateView and reused for every connection attempt.
     */
    private lateinit var connectionProgressDialog : ProgressDialog
    private lateinit var btn : Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must exist before the observers below fire, since each of them writes into
        // binding views.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_remote_session, container, false)
        // share viewmodel through activity
        remoteTabViewModel = ViewModelProviders.of(requireActivity()).get(RemoteTabViewModel::class.java)
        // Tells the shared view model which remote-tab screen is now showing.
        remoteTabViewModel.setSelectedFragment(RemoteFragmentNameEnum.RemoteSessionFragment)

        // With this owner the layout's data-binding expressions on vm can observe its LiveData and
        // refresh themselves.
        binding.lifecycleOwner = this
        binding.vm = remoteTabViewModel

        // All observers use viewLifecycleOwner, so they detach when the view is destroyed, and
        // LiveData redelivers the latest values when a new view is created.
        remoteTabViewModel.depth.observe(viewLifecycleOwner,depthObserver)
        remoteTabViewModel.pressModeActivated.observe(viewLifecycleOwner, pressModeActivatedObserver)
        remoteTabViewModel.breathModeActivated.observe(viewLifecycleOwner,breathModeActivatedObserver)

        remoteTabViewModel.depth.observe(viewLifecycleOwner,depthObserver)
        remoteTabViewModel.maxDepth.observe(viewLifecycleOwner,maxDepthObserver)
        remoteTabViewModel.cpm.observe(viewLifecycleOwner,cpmObserver)
        remoteTabViewModel.maxVolume.observe(viewLifecycleOwner, maxVolumeObserver)
        remoteTabViewModel.volume.observe(viewLifecycleOwner, volumeObserver)
        remoteTabViewModel.isVolumeCorrect.observe(viewLifecycleOwner, isVolumeCorrectObserver)

        remoteTabViewModel.handsOffTime.observe(viewLifecycleOwner,handsOffTimeObserver)
        remoteTabViewModel.recoilNeeded.observe(viewLifecycleOwner,recoilNeededObserver)
        remoteTabViewModel.message.observe(viewLifecycleOwner,messageObserver)

        // The instructor's id can arrive after that attendee's video tile; this observer binds the
        // tile in that case, and onVideoTileAdded binds it in the opposite order.
        remoteTabViewModel.instructorChimeID.observe(viewLifecycleOwner, chimeIdObserver)
        remoteTabViewModel.isSessionExpired.observe(viewLifecycleOwner,isSessionExpiredObserver)
        remoteTabViewModel.showingResult.observe(viewLifecycleOwner,showingResultObserver)


        // share ble device information
        bleDeviceViewModel = ViewModelProviders.of(requireActivity()).get(BleDeviceViewModel::class.java)
        // Connection state drives which views are visible; see isConnectedObserver.
        bleDeviceViewModel.connectionStateInViewModel.observe(viewLifecycleOwner, isConnectedObserver)

        // These two models are scoped to this fragment rather than the activity, so the meeting
        // session and the meeting state belong to this screen alone.
        meetingSessionModel = ViewModelProviders.of(this).get(MeetingSessionModel::class.java)
        meetingModel = ViewModelProviders.of(this).get(MeetingModel::class.java)


        // Rows are filled by ScanCallbackClass while a scan runs.
        binding.listview.onItemClickListener = deviceOnItemClickListener
        bleDeviceScanAdapter = BleDeviceScanAdapter(activity)
        binding.listview.adapter = bleDeviceScanAdapter

        // Starts a BLE scan and shows the scan page, unless no scanner can be obtained.
        binding.btnConnectKit.setOnClickListener {
            viewFlipperToBleConnect()
        }
        // Goes back to the meeting page and stops any running scan.
        binding.ivX.setOnClickListener{
            viewFlipperToChime()
        }
        // Acts only once a manikin is connected; while it is disconnected, isConnectedObserver
        // also dims this button to alpha 0.3.
        binding.flDone.setOnClickListener{
            if(bleDeviceViewModel.connectionStateInViewModel.value==true)
            {
                viewFlipperToChime()
            }
        }

        binding.tvLeaveSession.setOnClickListener{
            // Leaving the screen destroys the fragment, and onDestroy then tears the meeting down
            // through clearChimeAndViewModel.
            Navigation.findNavController(it).navigateUp()
        }


        // Opens a confirmation dialog that is shown only while a manikin is connected.
        binding.btnDisconnect.setOnClickListener(disconnectOnClickListener)
        val bluetoothManager =
            requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // The platform returns no scanner while Bluetooth is off. In that case the scanner is
        // fetched again when scanning starts.
        bluetoothManager.adapter.bluetoothLeScanner?.let { bluetoothLeScanner = it }

        // Built with the fragment's context at view creation; showProgressDialog and
        // hideProgressDialog use only this instance.
        connectionProgressDialog = ProgressDialog(context)

        return binding.root
    }

    /**
     * Fills the manikin panel from the connected device's info in five steps: nickname, manikin
     * image, manufacturer logo or text, battery icon and colour-id badge. When hsModelIdentifier
     * is null, the image and manufacturer steps are skipped and those views keep their previous
     * state, but the battery and badge are still set.
     */
    private fun setManikinViews(bleDeviceInfoModel: BleDeviceInfoModel){
        val tvManikinDeviceName = binding.tvManikinDeviceName
        val clTrainingManikin = binding.clTrainingManikin
        val ivManikin = binding.ivManikin
        val ivManikinManufacture = binding.ivManikinManufacture
        val tvManikinManufacturer = binding.tvManikinManufacturer
        val ivBattery = binding.ivBattery
        val rlColorIdNumber = binding.rlColorIdNumber
        val tvColorIdNumber = binding.tvColorIdNumber

        tvManikinDeviceName.text = bleDeviceInfoModel.nickName
        if(bleDeviceInfoModel.hsModelIdentifier != null) {

            // The panel is made visible here only when the model is known; isConnectedObserver
            // also sets it visible before calling this.
            clTrainingManikin.visibility = View.VISIBLE

            // Each known model picks its own drawable, and several models share one; any model not
            // listed falls to the generic unknown-manikin image.
            when (bleDeviceInfoModel.hsModelIdentifier.manikin) {
                HSManikin.BasicBuddy -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.buddy)
                }
                HSManikin.Prompt -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.prompt)
                }
                HSManikin.AmbuBasic -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.ambu_man_basic_manikin)
                    ivManikinManufacture.visibility = View.VISIBLE
                    ivManikinManufacture.setImageResource(R.drawable.ambu_basic)
                }
                HSManikin.AmbuSam -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_ambu)
                    ivManikinManufacture.visibility = View.VISIBLE
                    ivManikinManufacture.setImageResource(R.drawable.ambu_sam)
                }
                HSManikin.AmbuJunior -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.ambu_junior_manikin)
                    ivManikinManufacture.visibility = View.VISIBLE
                    ivManikinManufacture.setImageResource(R.drawable.ambu_junior)
                }
                HSManikin.AmbuBaby -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.ambu_baby_manikin)
                    ivManikinManufacture.visibility = View.VISIBLE
                    ivManikinManufacture.setImageResource(R.drawable.ambu_baby)
                }
                HSManikin.ManCompression -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.ambu_man_compression_manikin)
                    ivManikinManufacture.visibility = View.VISIBLE
                    ivManikinManufacture.setImageResource(R.drawable.ambu_compression)
                }
                HSManikin.ThreeBBasicBilly -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.basic_billy)
                }
                HSManikin.BestCPR_Nurugo -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.nurugo)
                }
                HSManikin.Prestan -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.prestan_ultralite)
                }
                HSManikin.BabyBuddy -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.buddy_baby)
                }
                HSManikin.PromptBaby -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.prompt_baby)
                }
                HSManikin.Brayden -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_brdn)
                }
                HSManikin.Anne -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_anne)
                }
                HSManikin.LittleAnne -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_anne_jr)
                }
                HSManikin.TERi -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.geri)
                }
                HSManikin.LittleAnneQCPR -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_anne_jr)
                }
                HSManikin.AmbuInstrument -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_ambu_inst)
                }
                HSManikin.Cube -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_cb)
                }
                HSManikin.Cube_pro -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_cb)
                }
                HSManikin.BT_CPTA -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_bt)
                }
                HSManikin.Actar_D_fib -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_actr)
                }
                else -> {
                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.unknown_manikin)
                }
            }
            // This hides any manufacturer image set by the model branches above, so the visibility
            // of that view is decided only by the manufacturer switch below.
            ivManikinManufacture.visibility = View.INVISIBLE

            // With no manufacturer, both the logo and the text are hidden.
            if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer!=null) {
                when (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer) {
                    // Manufacturers with a bundled logo show that image and hide the text. The
                    // others show the enum's toString() as text instead.
                    HSManikinManufacturer.Nasco -> {
                        ivManikinManufacture.visibility = View.VISIBLE
                        ivManikinManufacture.setImageResource(R.drawable.nascohealthcare)
                        tvManikinManufacturer.visibility = View.INVISIBLE
                    }
                    HSManikinManufacturer.Ambu -> {
                        ivManikinManufacture.visibility = View.INVISIBLE
                        tvManikinManufacturer.visibility = View.VISIBLE
                        tvManikinManufacturer.text =
                            bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                    }

                    HSManikinManufacturer.ThreeBScientific -> {
                        ivManikinManufacture.visibility = View.VISIBLE
                        ivManikinManufacture.setImageResource(R.drawable.three_b_logo)
                        tvManikinManufacturer.visibility = View.INVISIBLE
                    }
                    HSManikinManufacturer.BestCPR -> {
                        ivManikinManufacture.visibility = View.VISIBLE
                        ivManikinManufacture.setImageResource(R.drawable.best_cpr_logo)
                        tvManikinManufacturer.visibility = View.INVISIBLE
                    }
                    HSManikinManufacturer.Prestan -> {
                        ivManikinManufacture.visibility = View.VISIBLE
                        ivManikinManufacture.setImageResource(R.drawable.prestan_logo)
                        tvManikinManufacturer.visibility = View.INVISIBLE
                    }
                    HSManikinManufacturer.Laerdal -> {
                        ivManikinManufacture.visibility = View.INVISIBLE
                        tvManikinManufacturer.visibility = View.VISIBLE
                        tvManikinManufacturer.text =
                            bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                    }
                    HSManikinManufacturer.Innosonian -> {
                        ivManikinManufacture.visibility = View.INVISIBLE
                        tvManikinManufacturer.visibility = View.VISIBLE
                        tvManikinManufacturer.text =
                            bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                    }

                    HSManikinManufacturer.IMLAB -> {
                        ivManikinManufacture.visibility = View.VISIBLE
                        ivManikinManufacture.setImageResource(R.drawable.imlab_3060)
                        tvManikinManufacturer.visibility = View.INVISIBLE
                        tvManikinManufacturer.text =
                            bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                    }
                    else -> {
                        ivManikinManufacture.visibility = View.INVISIBLE
                        // An unlisted manufacturer shows the manikin model's name, not the
                        // manufacturer's, in the text view; the value is also logged.
                        val manikinValue = bleDeviceInfoModel.hsModelIdentifier.manikin.toString()
                        Log.i("ManikinValue", manikinValue)
                        tvManikinManufacturer.visibility = View.VISIBLE
                        tvManikinManufacturer.text = manikinValue
                    }

                }
            }
            else{
                ivManikinManufacture.visibility = View.INVISIBLE
                tvManikinManufacturer.visibility = View.INVISIBLE
            }
        }

        // One model hides the battery icon entirely, and GONE also frees its layout space. The
        // background is still set below.
        if(bleDeviceInfoModel.hsModelIdentifier?.manikin == HSManikin.TERi){
            ivBattery.visibility = View.GONE
        } else {
            ivBattery.visibility = View.VISIBLE
        }

        // The comparisons are strict, so the thresholds are exclusive. For example, 90 picks
        // battery_100, 85 and 60 pick battery_75, 30 picks battery_25, and 15 or less picks
        // battery_5.
        if (bleDeviceInfoModel.batteryLevel > 85) {
            ivBattery.background = AppCompatResources.getDrawable(requireContext(), R.drawable.battery_100)
        } else if (bleDeviceInfoModel.batteryLevel > 50) {
            ivBattery.background = AppCompatResources.getDrawable(requireContext(), R.drawable.battery_75)
        } else if (bleDeviceInfoModel.batteryLevel > 15) {
            ivBattery.background = AppCompatResources.getDrawable(requireContext(), R.drawable.battery_25)
        } else {
            ivBattery.background = AppCompatResources.getDrawable(requireContext(), R.drawable.battery_5)
        }

        when{
            // Devices without colour-id support never show the badge.
            bleDeviceInfoModel.colorIdSupport ->{
                when {
                    // A colour of 0 hides the badge, while any other value shows it.
                    bleDeviceInfoModel.color == 0 -> {
                        rlColorIdNumber.visibility = View.INVISIBLE
                    }
                    else -> {
                        rlColorIdNumber.visibility = View.VISIBLE
                        when {
                            // Colours 1 to 6 map to drawables numbered one lower, so colour 3
                            // gives round_color_id_2. A value above 6 shows the badge but leaves
                            // its previous background in place.
                            bleDeviceInfoModel.color == 1 -> {
                                rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_0)
                            }
                            bleDeviceInfoModel.color == 2 -> {
                                rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_1)

                            }
                            bleDeviceInfoModel.color == 3 -> {
                                rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_2)
                            }
                            bleDeviceInfoModel.color == 4 -> {
                                rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_3)
                            }
                            bleDeviceInfoModel.color == 5 -> {
                                rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_4)
                            }
                            bleDeviceInfoModel.color == 6 -> {
                                rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_5)
                            }
                        }

                        when {
                            bleDeviceInfoModel.color == 0 -> {
                                tvColorIdNumber.visibility = View.INVISIBLE
                            }
                            else -> {
                                // The badge text is the device's number field, so colour 3 with
                                // number 7 shows "7" on the round_color_id_2 background.
                                tvColorIdNumber.visibility = View.VISIBLE
                                tvColorIdNumber.text = bleDeviceInfoModel.number.toString()
                            }
                        }
                    }
                }
            }
            else -> {
                rlColorIdNumber.visibility = View.INVISIBLE
            }
        }
    }
    // manikin disconnect 버튼 누를 시
    private val disconnectOnClickListener = View.OnClickListener {
        // Reading the LiveData value directly means that a null or false state does nothing at
        // all.
        if(bleDeviceViewModel.connectionStateInViewModel.value == true){
            //alert 창을 띄운다.
            //여기는 name, 연령, 몸무게 등 없으므로 그냥 블루투스 연결명으로 받는 형태
            val nickname = bleDeviceViewModel.bluetoothDeviceMutableLiveData.value?.nickName

            // The nickname is formatted into the Text_disconnect string resource; it is null when
            // no device info has been posted yet.
            val message = getString(R.string.Text_disconnect, nickname)

            val builder = AlertDialog.Builder(context)

            // The positive button does not change any views itself. The screen changes only when
            // the activity's disconnect makes connectionStateInViewModel go false and
            // isConnectedObserver runs.
            builder.setTitle(R.string.Title_disconnect_manikin)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.Action_disconnect, DialogInterface.OnClickListener { dialogInterface, _ ->
                    val mainActivity = activity as MainActivity
                    mainActivity.requestDisconnect()
                })
                .setNegativeButton(R.string.Action_cancel, DialogInterface.OnClickListener { dialogInterface, i ->
                    // 다이얼로그를 취소한다.
                    dialogInterface.cancel()
                })
            builder.show()
        }
    }

    /**
     * Every change, true or false, ends a pending connection wait first. True shows the feedback
     * views and the manikin panel and hides the connect button and the search list. Any other
     * value, including null, restores the search state and dims the Done button.
     */
    private val isConnectedObserver = Observer<Boolean> { isConnected ->
        Log.e(TAG,"isConnectedObserver : onChanged : $isConnected")
        hideProgressDialog()

        if(isConnected == true){
            Log.e(TAG,"observer : binding.btnConnectKit.visibility = View.GONE")
            binding.llCpmAndCm.visibility = View.VISIBLE
            binding.verticalCanvasViewLayout.visibility = View.VISIBLE
            binding.btnConnectKit.visibility = View.GONE
            binding.llDeviceSearch.visibility = View.GONE
            binding.clTrainingManikin.visibility = View.VISIBLE
            binding.flDone.alpha = 1f

            // Assumes that the device info LiveData is posted before the connection state turns
            // true; otherwise the !! throws here.
            val deviceInfo = bleDeviceViewModel.bluetoothDeviceMutableLiveData.value!!
            setManikinViews(deviceInfo)
        }
        else{
            Log.e(TAG,"observer : binding.btnConnectKit.visibility = View.VISIBLE")
            binding.llCpmAndCm.visibility = View.INVISIBLE
            binding.verticalCanvasViewLayout.visibility = View.INVISIBLE
            binding.btnConnectKit.visibility = View.VISIBLE
            binding.llDeviceSearch.visibility = View.VISIBLE
            binding.clTrainingManikin.visibility = View.GONE
            binding.flDone.alpha = 0.3f
        }
    }

    /**
     * Only the true case acts: it resets the canvas to compression mode for an adult and relabels
     * the two unit texts. A false value only updates isPressMode, and breathModeActivatedObserver
     * does the switch to breath mode.
     */
    private val pressModeActivatedObserver = Observer<Boolean> { pressModeActivated ->
        isPressMode = pressModeActivated
        if(isPressMode)
        {
            Log.e(TAG,"pressModeActivatedObserver : $pressModeActivated")
            binding.verticalCanvasViewLayout.initUpdateCompressCPM(CPR_GUIDELINE.AHA_2020, HSManikinAge.Adult, false)
            binding.tvCpm.text = getString(R.string.Feed_CPM)
            binding.tvCm.text = getString(R.string.Feed_depthUnit)
        }
    }
    private val breathModeActivatedObserver= Observer<Boolean> { breathModeActivated ->
        if(breathModeActivated ==true)
        {
            Log.e(TAG,"breathModeActivatedObserver : $breathModeActivated")

            // In breath mode the two value texts are reused: tvCpm labels volume and tvCm labels
            // time. depthTextview is reset to "0" because handsOffTimeObserver writes into it from
            // now on.
            binding.verticalCanvasViewLayout.initUpdateBreathVolume(HSManikinAge.Adult)
            binding.tvCpm.text = getString(R.string.Feed_volumeUnit)
            binding.tvCm.text = getString(R.string.Feed_timeUnit)
            binding.depthTextview.text = "0"
        }
    }

    private val depthObserver  = Observer<Int>{depth ->
        binding.verticalCanvasViewLayout.updateCompressionDepth(depth)
    }
    private val maxDepthObserver = Observer<Int> { maxDepth ->
        binding.verticalCanvasViewLayout.updateCompressionMaxDepth(maxDepth)
        // The value is divided by ten for display, so a maxDepth of 52 shows "5.2".
        binding.depthTextview.text = (maxDepth.toFloat()/10f).toString()

    }
    /**
     * The same text view shows the maximum volume in breath mode, because maxVolumeObserver writes
     * into it too; whichever fires last wins.
     */
    private val cpmObserver= Observer<Int> { cpm ->
        binding.cpmTextview.text = cpm.toString()
    }
    private val recoilNeededObserver = Observer<Boolean> { recoilNeeded ->
        binding.verticalCanvasViewLayout.updateCompressionRecoil(recoilNeeded)
    }
    private val volumeObserver = Observer<Int> { volume ->
        binding.verticalCanvasViewLayout.updateBreathVolume(volume)
    }
    private val maxVolumeObserver = Observer<Int> { maxVolume ->

        this.maxVolume = maxVolume
        // Redraws using the stored isVolumeCorrect, so the bar's correctness reflects the last
        // value received.
        binding.verticalCanvasViewLayout.updateBreathMaxVolume(this.maxVolume,this.isVolumeCorrect)
        binding.cpmTextview.text = maxVolume.toString()
    }

    private val isVolumeCorrectObserver = Observer<Boolean>{isCorrect ->
        this.isVolumeCorrect = isCorrect
        binding.verticalCanvasViewLayout.updateBreathMaxVolume(this.maxVolume,this.isVolumeCorrect)
    }

    /**
     * Hands-off time is shown only in breath mode, and a null value is shown as the text "null".
     */
    private val handsOffTimeObserver = Observer<Int?> { handsOffTime ->
        if(isPressMode) return@Observer

        binding.depthTextview.text = (handsOffTime).toString()
        Log.e(TAG,"handsOffTimeObserver : $handsOffTime")
    }

    /**
     * The colour is first reset to the default feedback colour. Only -1 (ready, black) and GOOD
     * (green) override it. A value matching no branch keeps the previous text but still gets the
     * default colour.
     */
    private val messageObserver  = Observer<Int> { message ->

        binding.tvFeedback.setTextColor(
            requireActivity().resources.getColor(R.color.hs_100)
        )
        when( message ){

            -1 -> {

                binding.tvFeedback.text = getString(R.string.Msg_Ready)
                binding.tvFeedback.setTextColor(
                    requireActivity().resources.getColor(R.color.black_100)
                )


            }
            HSCPRMessages.GOOD.intValue -> {

                binding.tvFeedback.text = HSCPRMessages.GOOD.getStringValue(context)
                binding.tvFeedback.setTextColor(
                    requireActivity().resources.getColor(R.color.green_100)
                )
            }

            HSCPRMessages.INSUFFICIENCY_OF_DEPTH.intValue -> {
                binding.tvFeedback.text = HSCPRMessages.INSUFFICIENCY_OF_DEPTH.getStringValue(context)
            }

            HSCPRMessages.EXCESSIVE_DEPTH.intValue        -> {
                binding.tvFeedback.text = HSCPRMessages.EXCESSIVE_DEPTH.getStringValue(context)
            }

            HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH.intValue    -> {
                binding.tvFeedback.text = HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH.getStringValue(context)
            }

            HSCPRMessages.SLOW_COMPRESSION_RATE.intValue  -> {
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
     * Scans the tiles already recorded by onVideoTileAdded and binds the one whose attendee id
     * matches the new instructor id. The map is filled only after audioVideo exists, so the loop
     * body never reaches an unset facade.
     */
    private val chimeIdObserver = Observer<String?> { observedId ->
        Log.e(TAG,"observer : observedId = $observedId")
        for(( _, tile) in meetingModel.currentVideoTiles) {
            Log.e(TAG,"observer : tileId = ${tile.videoTileState.tileId}")
            if(tile.videoTileState.attendeeId == observedId){
                audioVideo.bindVideoView(
                    binding.instructorVideoRenderView as VideoRenderView,
                    tile.videoTileState.tileId
                )
            }
        }
    }

    /**
     * The meeting is torn down before navigating to the expired screen. clearChimeAndViewModel
     * also runs later in onDestroy, so endSession is called again there.
     */
    private val isSessionExpiredObserver =Observer<Boolean>{isExpired ->
        if (isExpired == true) {
            clearChimeAndViewModel()
            Log.e(TAG,
                "action RemoteSessionFragment To RemoteSessionExpiredFragment , ${remoteTabViewModel.selectedSession.value}")
            val action = RemoteSessionFragmentDirections
                .actionRemoteSessionFragmentToRemoteSessionExpiredFragment()
            Navigation.findNavController(binding.root).navigate(action)
        }

    }
    private val showingResultObserver = Observer<Boolean>{showingResult ->
        if (showingResult == true) {
            // Shows or hides the result overlay; a null value counts as false and hides it.
            binding.sessionResultView.root.visibility = View.VISIBLE
        }
        else{
            binding.sessionResultView.root.visibility = View.GONE
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The icons are restored from meetingModel's flags, so they match the real mute and camera
        // state when the view is rebuilt.
        binding.buttonMute.setImageResource(
            if (meetingModel.isMuted) R.drawable.ic_mute_on
            else R.drawable.ic_mute
        )
        binding.buttonMute.setOnClickListener { toggleMute() }

        binding.buttonCamera.setImageResource(
            if (meetingModel.isCameraOn) R.drawable.ic_camera_enabled
            else R.drawable.ic_camera_disabled
        )
        binding.buttonCamera.setOnClickListener { toggleVideo() }

        // create session configuration
        val configuration = createSessionConfiguration(remoteTabViewModel.meetingResponseJson)

        // create meeting session using configuration
        val meetingSession = configuration?.let {
            // This runs only when the configuration was parsed; a null configuration skips session
            // creation.
            logger.info(TAG,
                "Creating meeting session for meeting Id: ${remoteTabViewModel.sessionId.value}")
            DefaultMeetingSession(
                it,
                logger
                , requireContext()
            )
        }

        // Handle meeting session fail
        if (meetingSession == null) {

            // The toast shows this literal text. Returning here leaves audioVideo unset, and every
            // later user of it checks for that.
            Toast.makeText(requireContext(), "user_notification_meeting_start_error",
                Toast.LENGTH_LONG).show()
            return
        } else {

            // Must come before the getters below, since getAudioVideo and
            // getMeetingSessionCredentials read from meetingSessionModel.
            meetingSessionModel.setMeetingSession(meetingSession)
        }

        credentials = getMeetingSessionCredentials()

        audioVideo = getAudioVideo()

        // AudioDeviceManager needs the facade, and setupDeviceListAdapter needs both, so this
        // order is fixed.
        audioDeviceManager = AudioDeviceManager(audioVideo)

        setupDeviceListAdapter()

        // The observers are registered before start() so that no early device, session or tile
        // callback is missed.
        audioVideo.addDeviceChangeObserver(this)
        audioVideo.addAudioVideoObserver(this)
        audioVideo.addVideoTileObserver(this)
        audioVideo.addRealtimeObserver(this)

        // This starts audio, then the local camera, then remote video. The camera is started
        // regardless of the restored isCameraOn flag.
        audioVideo.start()
        audioVideo.startLocalVideo()

        audioVideo.startRemoteVideo()

        // Stopping and restarting remote video makes the SDK resend remote tiles, which rebinds
        // them through onVideoTileAdded.
        binding.ivRefresh.setOnClickListener {
            Toast.makeText(context, "reload remote video", Toast.LENGTH_SHORT).show()
            audioVideo.stopRemoteVideo()
            audioVideo.startRemoteVideo()

        }


    }
    /*
     * Helper function to retrieve the configuration to create meeting session
     */
    private fun createSessionConfiguration(response: String?): MeetingSessionConfiguration? {
        // A null or blank response yields null, which onViewCreated treats as a failed meeting
        // start.
        if (response.isNullOrBlank()) return null
        val joinMeetingResponse: JoinMeetingResponse
        // Any parsing failure, or a nested field that Gson left null and that throws on access, is
        // caught, logged and turned into null instead of crashing.
        return try{
            joinMeetingResponse = gson.fromJson(response, JoinMeetingResponse::class.java)
            MeetingSessionConfiguration(
                CreateMeetingResponse(joinMeetingResponse.joinInfo.meetingResponse.meeting),
                CreateAttendeeResponse(joinMeetingResponse.joinInfo.attendeeResponse.attendee),
                ::urlRewriter
            )
        } catch (exception: Exception) {
            logger.error(TAG, "Error creating session configuration: ${exception.localizedMessage}")
            null
        }
    }

    private fun urlRewriter(url: String): String {
        // media urls are used unchanged
        return url
    }

    /**
     * Lists the current audio devices without those of type OTHER, stores the list in
     * meetingModel, and wraps it in a DeviceAdapter that is given the facade and the device
     * manager. audioVideo and audioDeviceManager must already be set.
     */
    fun setupDeviceListAdapter() {
        // update devices
        var free_channel = audioVideo.listAudioDevices()
        var devices = ArrayList<MediaDevice>()
        for( i in free_channel)
        {
            if(i.type !=MediaDeviceType.OTHER)
                devices.add(i)
        }
        meetingModel.currentMediaDevices = devices

        // create corresponding adapter
        deviceListAdapter = DeviceAdapter(requireContext(),
            android.R.layout.simple_list_item_1,
            meetingModel.currentMediaDevices,
            audioVideo,
            audioDeviceManager
        )
    }

    /**
     * Valid only after setMeetingSession has been called in onViewCreated.
     */
    fun getAudioVideo(): AudioVideoFacade = meetingSessionModel.audioVideo

    fun getMeetingSessionCredentials(): MeetingSessionCredentials = meetingSessionModel.credentials

    /**
     * Every tile is recorded first. The local tile goes to the student view and the instructor's
     * tile goes to the instructor view. Any other tile is paused once an instructor id is known,
     * and left running but unbound while it is not. For example, a tile arriving before the id is
     * set is only stored; chimeIdObserver binds it later if its attendee turns out to be the
     * instructor.
     */
    override fun onVideoTileAdded(tileState: VideoTileState) {
        uiScope.launch {
            logger.info(TAG, "Video tile added, tileId: ${tileState.tileId}, attendeeId: ${tileState.attendeeId}, isContent ${tileState.isContent} with size ${tileState.videoStreamContentWidth}*${tileState.videoStreamContentHeight}")
            // Kept so that chimeIdObserver can bind the instructor's tile when the id arrives later.
            meetingModel.currentVideoTiles[tileState.tileId] = MeetingModel.VideoTile(tileState)

            if(tileState.isLocalTile == true){
                audioVideo.bindVideoView(binding.studentVideoRenderView as VideoRenderView,tileState.tileId)


            }
            //tileState 의 attendee ID 가 instructor ID 와 같을 경우 instructor 를 그려준다.
            else if(tileState.attendeeId == remoteTabViewModel.instructorChimeID.value) {
                audioVideo.bindVideoView(binding.instructorVideoRenderView as VideoRenderView,tileState.tileId)

            }
            else if(!remoteTabViewModel.instructorChimeID.value.isNullOrBlank())
                // pause all other tiles once the instructor's id is known
                audioVideo.pauseRemoteVideoTile(tileState.tileId)


        }
    }

    override fun onVideoTileRemoved(tileState: VideoTileState) {
        uiScope.launch {
            // Keeps the map in step with the SDK's tiles, so chimeIdObserver never binds a tile
            // that is gone.
            meetingModel.currentVideoTiles.remove(tileState.tileId)
            audioVideo.unbindVideoView(tileState.tileId)
        }
    }
    override fun onVideoTileResumed(tileState: VideoTileState) {}
    override fun onVideoTilePaused(tileState: VideoTileState) {}

    override fun onVideoTileSizeChanged(tileState: VideoTileState) {
        // This is useful to initiate the first video size or when
        // a resolution for a tile is changed.
        logger.info(TAG,
            "Video stream content size changed to ${tileState.videoStreamContentWidth}*${tileState.videoStreamContentHeight} for tileId: ${tileState.tileId}")
    }
    /*
     * MUTE and UNMUTE
     */
    private fun toggleMute() {
        // Before a session exists there is nothing to mute, and the icon stays unchanged.
        if (!::audioVideo.isInitialized) return
        if (meetingModel.isMuted) {
            audioVideo.realtimeLocalUnmute()
            binding.buttonMute.setImageResource(R.drawable.ic_mute)
        } else {
            audioVideo.realtimeLocalMute()
            binding.buttonMute.setImageResource(R.drawable.ic_mute_on)
        }
        // The flag is flipped only after the SDK call and the icon change, so it always describes
        // the state just applied.
        meetingModel.isMuted = !meetingModel.isMuted
    }

    /*
     * START/STOP local video
     */
    private fun toggleVideo() {
        // With no session the camera flag and icon are left alone.
        if (!::audioVideo.isInitialized) return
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
     * The positive button stops local video and the whole audio/video session but stays on this
     * screen. The negative button only cancels the dialog.
     */
    fun showLeaveSessionDialog(){

        val builder = AlertDialog.Builder(requireContext())

        builder.setTitle(R.string.title_leavesession)
            .setMessage(R.string.text_leavesession)
            .setCancelable(false)
            .setPositiveButton(R.string.action_leave, DialogInterface.OnClickListener { dialogInterface, _ ->

                meetingSessionModel.audioVideo.stopLocalVideo()
                meetingSessionModel.audioVideo.stop()

            })
            .setNegativeButton(R.string.Action_cancel, DialogInterface.OnClickListener { dialogInterface, i ->
                // 다이얼로그를 취소한다.
                dialogInterface.cancel()
            })
        builder.show()
    }
    /**
     * Stops any running scan, writes the instructor signal log to a file, then tears down the
     * meeting. The try block covers a scanner or callback that was never set.
     */
    override fun onDestroy() {
        super.onDestroy()

        Log.e(TAG, "onDestroyCalled")
        try {
            bluetoothLeScanner.stopScan(scanCallbackClass)
        } catch (ignore: Exception) {

        }
        Log.e(TAG, "connection log : $connectionLog")
        val currentTime = Calendar.getInstance()
        // The hour and minute are joined without padding or a separator, so 9:05 gives "95" and
        // the file becomes test_log_95.txt.
        val timeStamp = currentTime.time.hours.toString()+currentTime.time.minutes.toString()
        // The file goes into the public Downloads folder. writeTextToFile opens it in overwrite
        // mode, so an earlier file with the same stamp is replaced.
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath +"/"+ "test_log" +"_"+ timeStamp +".txt"
        Log.d("Test", "path : $path")
        writeTextToFile(path)
        clearChimeAndViewModel()

    }
    /**
     * endSession runs on every call, even when no meeting was ever started. After that, the
     * observers are removed and local video, remote video and the session are stopped.
     */
    private fun clearChimeAndViewModel()
    {
        remoteTabViewModel.endSession()
        // No meeting was started when its configuration failed.
        if (!::audioVideo.isInitialized) return
        // The observers are removed before the session stops, so callbacks emitted while stopping
        // do not reach this fragment.
        audioVideo.removeAudioVideoObserver(this)
        audioVideo.removeDeviceChangeObserver(this)
        audioVideo.removeVideoTileObserver(this)
        meetingSessionModel.audioVideo.stopLocalVideo()
        meetingSessionModel.audioVideo.stopRemoteVideo()
        meetingSessionModel.audioVideo.stop()
    }

    /**
     * Uses the system display density, so on a 480 dpi screen 10dp becomes 10 × 3 = 30 pixels,
     * with any fraction truncated.
     */
    private fun convertDpToPixel(dp: Float) : Int{

        val density = Resources.getSystem().getDisplayMetrics().densityDpi;
        val pixel = (dp * (density / 160f)).toInt();
        return pixel
    }

    /**
     * Adds a placeholder roster entry for each new attendee, with a fixed name, not speaking, high
     * signal and not the active speaker. An id already in the roster is left as it is, so
     * duplicate join events change nothing.
     */
    override fun onAttendeesJoined(attendeeInfo: Array<AttendeeInfo>) {
        uiScope.launch {
            mutex.withLock {

                for ((attendeeId) in attendeeInfo) {
                    val currentRoster = meetingModel.currentRoster
                    if (currentRoster[attendeeId] == null) {
                        currentRoster[attendeeId] = RosterAttendee(
                            attendeeId,
                            "attendeeName",
                            VolumeLevel.NotSpeaking, SignalStrength.High, false
                        )
                    }
                }
            }
        }
    }
    /**
     * Each update is logged at once, and the roster is then edited on the main thread. Only
     * attendees already in the roster are updated; unknown ids are skipped. An update for the
     * instructor also shows the poor-connection icon for Low or None, hides it otherwise, and adds
     * a line to connectionLog.
     */
    override fun onSignalStrengthChanged(signalUpdates: Array<SignalUpdate>) {
        for( (attnedeeInfo,signal) in signalUpdates){
            Log.e(TAG,"onSignalStrengthChanged ${attnedeeInfo.attendeeId} $signal")
        }
        uiScope.launch {
            mutex.withLock {
                for ((attendeeInfo, newSignalStrength) in signalUpdates) {
                    val existingAttendee =
                        meetingModel.currentRoster[attendeeInfo.attendeeId] ?: continue

                    meetingModel.currentRoster[attendeeInfo.attendeeId] =
                        RosterAttendee(
                            existingAttendee.attendeeId,
                            existingAttendee.attendeeName,
                            existingAttendee.volumeLevel,
                            newSignalStrength,
                            existingAttendee.isActiveSpeaker
                        )

                    if(attendeeInfo.attendeeId == remoteTabViewModel.instructorChimeID.value )
                    {
                        binding.ivPoorConnection.visibility =
                            if(newSignalStrength ==SignalStrength.Low ||newSignalStrength ==SignalStrength.None )View.VISIBLE
                            else View.GONE
                        // The time fields are unpadded, so 14:07:03 appears as "14:7:3".
                        connectionLog += "\n ${Calendar.getInstance().time.hours.toString()}:${Calendar.getInstance().time.minutes}:${Calendar.getInstance().time.seconds} " +
                                "onSignalStrengthChanged ${attendeeInfo.attendeeId} $newSignalStrength"
                    }

                }

            }
        }

    }
    override fun onConnectionRecovered() {
    }
    override fun onConnectionBecamePoor() {
    }
    override fun onVolumeChanged(volumeUpdates: Array<VolumeUpdate>) {
    }
    /**
     * Grows for the fragment's lifetime, with one line per instructor signal change, and is
     * written out once in onDestroy.
     */
    private var connectionLog : String = ""


    /**
     * Leave, drop and mute events are ignored here, so this fragment does not remove roster
     * entries for departed attendees.
     */
    override fun onAttendeesLeft(attendeeInfo: Array<AttendeeInfo>) = Unit
    override fun onAttendeesDropped(attendeeInfo: Array<AttendeeInfo>) = Unit
    override fun onAttendeesMuted(attendeeInfo: Array<AttendeeInfo>) = Unit
    override fun onAttendeesUnmuted(attendeeInfo: Array<AttendeeInfo>) = Unit


    /** AudioDevice management **/

    // Device adapter listener on devices change
    override fun onAudioDeviceChanged(freshAudioDeviceList: List<MediaDevice>) {
        var devices = ArrayList<MediaDevice>()
        for( i in freshAudioDeviceList)
        {
            if(i.type !=MediaDeviceType.OTHER)
                devices.add(i)
        }

        meetingModel.currentMediaDevices = devices
        // Runs after the model list is replaced, so the manager chooses from the current devices.
        audioDeviceManager.reconfigureActiveAudioDevice()
        // update device list
        deviceListAdapter.clear()
        deviceListAdapter.addAll(meetingModel.currentMediaDevices)
        deviceListAdapter.notifyDataSetChanged()
    }

    override fun onAudioSessionStarted(reconnecting: Boolean) = Unit

    override fun onAudioSessionStartedConnecting(reconnecting: Boolean) {
    }
    override fun onVideoSessionStartedConnecting() {
    }
    override fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus) {
    }
    override fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus) {
    }
    override fun onAudioSessionDropped() {

    }
    override fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus) {
    }
    override fun onAudioSessionCancelledReconnect() {
    }



    /**
     * Writes the whole connection log in one go, replacing the file's contents. An empty log still
     * creates an empty file.
     */
    fun writeTextToFile(path: String) {
        val file = File(path)
        val writer = FileWriter(file, false) // true to append
        val bufferedWriter = BufferedWriter(writer)
        bufferedWriter.append(connectionLog)
        bufferedWriter.close()
    }



    /**
     * An inner class, so its callbacks can reach bleDeviceScanAdapter. Only results whose parsed
     * advertisement has the expected value at key 20 are added to the list.
     */
    inner class ScanCallbackClass : ScanCallback() {
        /**
         * Walks the advertisement as length-type-data records. The length counts the type byte
         * too, so each record carries length - 1 data bytes. For example, bytes 3, 0x16, 0xAA,
         * 0xBB give one record with key 22 and the text "BBAA". A later record with the same type
         * overwrites an earlier one.
         */
        private fun parseRecord(scanRecord: ByteArray): Map<Int, String> {
            val parsedRecords: MutableMap<Int, String> = HashMap()
            var index = 0
            while (index < scanRecord.size) {
                // Masking with 0xFF reads the length as unsigned, from 0 to 255, rather than as a
                // negative byte.
                val length = scanRecord[index++].toInt() and 0xFF
                //Zero value indicates that we are done with the record now
                if (length == 0) break
                //a record that runs past the end of the data cannot be read
                if (index + length > scanRecord.size) break
                // The type is not masked, so types of 0x80 and above become negative keys; 0xFF is
                // stored under -1.
                val type = scanRecord[index++].toInt()
                //if the type is zero, then we are past the significant section of the data,
                // and we are thus done
                if (type == 0) break
                // The end index is exclusive, so exactly length - 1 bytes are copied, starting
                // just after the type byte.
                val data = Arrays.copyOfRange(scanRecord, index, index + length - 1)
                // A record with length 1 has no data and is not stored.
                if (data.isNotEmpty()) parsedRecords[type] = convert(data)
                index += length - 1
            }
            return parsedRecords
        }

        /**
         * Formats the bytes as uppercase hex in reverse order, so the bytes 0x01, 0x02 give
         * "0201". Null or empty input gives an empty string.
         */
        private fun convert(bytes: ByteArray?): String {
            if (bytes == null || bytes.isEmpty()) return ""
            val result = StringBuilder(bytes.size * 2)
            for (i in bytes.indices.reversed()) {
                val value = bytes[i]
                result.append(String.format("%02X", value))
            }
            return result.toString()
        }

        /**
         * Unnamed advertisers are skipped before any parsing. Matching devices are walked a second
         * time to collect model bytes, and are then handed to the adapter.
         */
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            if(result.scanRecord == null)
                return
            else if(result.scanRecord!!.deviceName==null)
                return

            Log.i("ScanResult", result.scanRecord!!.deviceName)

            val bytes = result.scanRecord!!.bytes

            val parsedData = parseRecord(bytes)

            if (parsedData.containsKey(20) && parsedData[20] == "FEEA") {
                val curCount = bleDeviceScanAdapter.getCount()

                val data = result.scanRecord!!.bytes

                // A three-state walk over the same records: state 0 reads a length, state 1 reads
                // the type, and state 2 consumes payload bytes until count reaches the length.
                // count starts at 1 after the type byte, so payload byte n is at index n - 1.
                var length: Byte = 0
                var type: Byte = 0
                var count = 0
                val modelInfo = ByteArray(4)

                var i = 0
                var mainIndex = 0
                while (i < data.size) {
                    when {
                        mainIndex == 0 -> {
                            length = data[i]
                            Log.i("ParseData", length.toString() + " LEN")
                            mainIndex = 1
                        }
                        mainIndex == 1 -> {
                            type = data[i]
                            count++
                            Log.i("ParseData", type.toString() + " TYPE")
                            mainIndex = 2
                        }
                        mainIndex == 2 -> {
                            // manufacturer specific data (type 0xFF) holds the model info
                            if (type == 0xFF.toByte() && count - 1 < modelInfo.size) {
                                // The first four payload bytes of a 0xFF record fill modelInfo,
                                // and a later 0xFF record overwrites them. For example, 5, 0xFF,
                                // a, b, c, d gives modelInfo a, b, c, d.
                                modelInfo[count - 1] = data[i]
                                Log.i("ParseData", data[i].toString() + " Input")
                            }
                            count++
                            if (count >= length) {
                                // Resetting here makes the next byte read as the following
                                // record's length.
                                mainIndex = 0
                                count = 0
                            }
                        }
                    }
                    i++
                }
                // The third and fourth model bytes are passed as signed ints, so a byte of 0xF0
                // arrives as -16. Both stay 0 when no 0xFF record was found.
                bleDeviceScanAdapter.addDevice(result.device, result.scanRecord!!.bytes,modelInfo[2].toInt(),modelInfo[3].toInt())
                bleDeviceScanAdapter.notifyDataSetChanged()
            }
        }

        override fun onScanFailed(errorCode: Int) {
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
        }
    }

    /**
     * When Bluetooth was off at view creation, this fetches the scanner again; if it is still off,
     * the method returns without scanning or switching pages.
     */
    fun viewFlipperToBleConnect() {
        if (!::bluetoothLeScanner.isInitialized) {
            val bluetoothManager =
                requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothLeScanner = bluetoothManager.adapter.bluetoothLeScanner ?: return
        }
        val scanSettings: ScanSettings =
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build()
        val scanFilterList: MutableList<ScanFilter> = ArrayList()
        // One empty filter matches every advertiser, so all selection happens in onScanResult.
        scanFilterList.add(ScanFilter.Builder().build())
        scanCallbackClass = ScanCallbackClass()
        bluetoothLeScanner.startScan(scanFilterList, scanSettings, scanCallbackClass)

        // The scan page is shown only after scanning has started.
        binding.vfChimeOrBleConnect.displayedChild = 1
    }
    fun viewFlipperToChime() {
        binding.vfChimeOrBleConnect.displayedChild = 0
        // Swallows the uninitialised-property exception when no scan was ever started, so
        // returning to the meeting page always works.
        try {
            bluetoothLeScanner.stopScan(scanCallbackClass)
        } catch (ignore: Exception) {

        }
    }


}
