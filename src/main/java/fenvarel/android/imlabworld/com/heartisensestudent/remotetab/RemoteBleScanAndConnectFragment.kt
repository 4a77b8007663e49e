/*
 * Shows a dialog-style screen that scans for nearby BLE advertisements, lists the devices whose
 * advertisement maps type 0x14 to "FEEA", and asks MainActivity's bleService to connect to the one
 * the user taps. Scanning starts in onCreateView and stops either on a tap or in onDestroyView,
 * both times through the same ScanCallbackClass instance. Connection state comes back through the
 * activity-scoped BleDeviceViewModel. Its observer hides the wait dialog and switches between the
 * search list and a card for the connected manikin, which setManikinViews fills in. Disconnecting
 * and leaving through the done button are only acted on while that state is true.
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
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity
import fenvarel.android.imlabworld.com.heartisensestudent.R
import fenvarel.android.imlabworld.com.heartisensestudent.databinding.FragmentRemoteBleScanAndConnectBinding
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinManufacturer
import fenvarel.android.imlabworld.com.heartisensestudent.traning.BleDeviceScanAdapter
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel
import kotlin.experimental.and

class RemoteBleScanAndConnectFragment : DialogFragment() {

    /**
     * Kept as a field because stopScan must receive the same callback object that startScan was
     * given, or the running scan is not matched.
     */
    private lateinit var scanCallbackClass: ScanCallbackClass
    private lateinit var bleDeviceScanAdapter: BleDeviceScanAdapter
    /**
     * Set only when the device has a Bluetooth adapter with an LE scanner. The row click reads it
     * without an isInitialized check because rows are added only by callbacks of a scan this
     * scanner started.
     */
    private lateinit var bluetoothLeScanner: BluetoothLeScanner
    /**
     * Created at the end of onCreateView, shown after a connect request and dismissed by the
     * connection-state observer.
     */
    private lateinit var connectionProgressDialog: ProgressDialog

    /**
     * Obtained per activity, so the same instance is shared with other fragments of that activity.
     */
    lateinit var remoteTabViewModel: RemoteTabViewModel
    lateinit var bleDeviceViewModel: BleDeviceViewModel
    lateinit var binding: FragmentRemoteBleScanAndConnectBinding

    /**
     * Tapping a row asks the activity's bleService to connect to that row's address, stops the
     * scan and shows a wait dialog that stays up until the connection state next changes.
     */
    private val deviceOnItemClickListener =
        AdapterView.OnItemClickListener { _, _, position, _ ->

            (activity as MainActivity).bleService.connect(
                bleDeviceScanAdapter.getBluetoothDevice(
                    position
                ).address
            )
            bluetoothLeScanner.stopScan(scanCallbackClass)
            showProgressDialog()
        }

    /**
     * Does nothing unless the view model reports a connection; otherwise it asks for confirmation
     * with the connected device's nickName in the message. The positive button hands over to
     * MainActivity.requestDisconnect, and the resulting state change reaches isConnectedObserver,
     * which brings the search list back.
     */
    private val disconnectOnClickListener = View.OnClickListener {

        if (bleDeviceViewModel.connectionStateInViewModel.value == true) {

            val msg = getString(
                R.string.Text_disconnect,
                bleDeviceViewModel.bluetoothDeviceMutableLiveData.value?.nickName
            )
            // With setCancelable(false) the dialog closes only through one of its two buttons.
            AlertDialog.Builder(context)
                .setTitle(R.string.Title_disconnect_manikin)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(
                    R.string.Action_disconnect
                ) { _, _ ->

                    (activity as MainActivity).requestDisconnect()

                }
                .setNegativeButton(
                    R.string.Action_cancel
                ) { dialogInterface, _ ->

                    dialogInterface.cancel()
                }
                .show()
        }
    }

    /**
     * Runs on every change of connectionStateInViewModel, and once on registration if a value is
     * already set, so the wait dialog is hidden whatever the outcome of a connect attempt.
     */
    private val isConnectedObserver = Observer<Boolean> { isConnected ->
        Log.e("DLReceiveActivity", "isConnectedObserver : onChanged : $isConnected")

        hideProgressDialog()

        // Comparing with true treats a null state like false, so the search list is shown.
        if (isConnected == true) {

            binding.llDeviceSearch.visibility = View.GONE
            binding.clTrainingManikin.visibility = View.VISIBLE

            // Full opacity marks the done button as usable; its click handler checks the same
            // state before navigating.
            binding.flDone.alpha = 1.0f

            // Expects bluetoothDeviceMutableLiveData to hold the device before the state turns
            // true; a null value makes the !! throw.
            setManikinViews(bleDeviceViewModel.bluetoothDeviceMutableLiveData.value!!)

        } else {

            binding.llDeviceSearch.visibility = View.VISIBLE
            binding.clTrainingManikin.visibility = View.GONE

            // Dimmed to 0.3 while disconnected; taps still reach flDone's listener, which ignores
            // them in that state.
            binding.flDone.alpha = 0.3f
        }
    }

    /**
     * Wires the view models and listeners, then starts a balanced-mode scan with no filter
     * criteria; the wait dialog is created last, which works because it is only shown after a row
     * tap.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_remote_ble_scan_and_connect, container, false
        )

        remoteTabViewModel = ViewModelProviders.of(requireActivity()).get(
            RemoteTabViewModel::class.java
        )

        // Records this screen as the selected one in the shared remote tab view model.
        remoteTabViewModel.setSelectedFragment(RemoteFragmentNameEnum.RemoteBleScanAndConnectFragment)

        bleDeviceViewModel = ViewModelProviders.of(requireActivity()).get(
            BleDeviceViewModel::class.java
        )

        // Tied to viewLifecycleOwner, so the observer is removed together with the view and stops
        // touching the binding after onDestroyView.
        bleDeviceViewModel.connectionStateInViewModel.observe(viewLifecycleOwner, isConnectedObserver)

        binding.listview.onItemClickListener = deviceOnItemClickListener

        // The adapter starts empty and is filled only by ScanCallbackClass.onScanResult.
        bleDeviceScanAdapter = BleDeviceScanAdapter(activity)

        binding.listview.adapter = bleDeviceScanAdapter

        binding.ivX.setOnClickListener {

        }

        // Navigates back only while connected.
        binding.flDone.setOnClickListener {

            if (bleDeviceViewModel.connectionStateInViewModel.value == true) {

                Navigation.findNavController(it).navigateUp()
            }
        }

        binding.btnDisconnect.setOnClickListener(disconnectOnClickListener)

        val bluetoothManager =
            requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // The ?. calls yield null when there is no adapter or it gives no LE scanner; then
        // bluetoothLeScanner stays uninitialized and no scan is started below.
        val scanner: BluetoothLeScanner? = bluetoothManager.adapter?.bluetoothLeScanner
        if (scanner != null) {
            bluetoothLeScanner = scanner
        }

        var scanSettings: ScanSettings = ScanSettings.Builder().setScanMode(
            ScanSettings.SCAN_MODE_BALANCED
        ).build()

        // A filter built with no criteria matches every advertisement; the selection of devices
        // happens in onScanResult instead.
        var filters: MutableList<ScanFilter?> = mutableListOf(android.bluetooth.le.ScanFilter.Builder().build())

        scanCallbackClass = ScanCallbackClass()
        if (::bluetoothLeScanner.isInitialized) {
            bluetoothLeScanner.startScan(filters, scanSettings, scanCallbackClass)
        }

        connectionProgressDialog = ProgressDialog(context)

        return binding.root
    }

    /**
     * Stops the scan before the view goes away so the callback no longer feeds the adapter.
     * stopScan throws IllegalStateException when Bluetooth has been turned off; that case is
     * logged and skipped so teardown still reaches super.onDestroyView.
     */
    override fun onDestroyView() {
        if (::bluetoothLeScanner.isInitialized) {
            try {
                bluetoothLeScanner.stopScan(scanCallbackClass)
            } catch (e: IllegalStateException) {
                Log.w("ScanResult", "stopScan skipped: Bluetooth is off")
            }
        }
        super.onDestroyView()
    }

    /**
     * Fills the connected-manikin card from one BleDeviceInfoModel. It takes the picture and
     * manufacturer from hsModelIdentifier, then sets the battery icon and the color ID badge.
     */
    private fun setManikinViews(bleDeviceInfoModel: BleDeviceInfoModel) {

        val tvManikinDeviceName = binding.tvManikinDeviceName
        val clTrainingManikin = binding.clTrainingManikin
        val ivManikin = binding.ivManikin
        val ivManikinManufacture = binding.ivManikinManufacture
        val tvManikinManufacturer = binding.tvManikinManufacturer
        val ivBattery = binding.ivBattery
        val rlColorIdNumber = binding.rlColorIdNumber
        val tvColorIdNumber = binding.tvColorIdNumber

        tvManikinDeviceName.text = bleDeviceInfoModel.nickName

        // With no hsModelIdentifier, the manikin and manufacturer views keep whatever state they
        // had; only the name, battery and color ID are updated.
        if (bleDeviceInfoModel.hsModelIdentifier != null) {

            clTrainingManikin.visibility = View.VISIBLE

            // Each listed manikin gets its own picture, except that Cube and Cube_pro share one,
            // as do LittleAnne and LittleAnneQCPR. Any other value falls to unknown_manikin.
            when (bleDeviceInfoModel.hsModelIdentifier.manikin) {

                HSManikin.TERi -> {

                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.geri)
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

                HSManikin.Brayden -> {

                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_brdn)
                }

                HSManikin.LittleAnneQCPR -> {

                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_anne_jr)
                }

                HSManikin.AmbuInstrument -> {

                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_ambu_inst)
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

                HSManikin.BasicBuddy -> {

                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.buddy)
                }

                HSManikin.Prompt -> {

                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.prompt)
                }

                HSManikin.BabyBuddy -> {

                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.buddy_baby)
                }

                HSManikin.PromptBaby -> {

                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.prompt_baby)
                }

                HSManikin.Anne -> {

                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_anne)
                }

                HSManikin.LittleAnne -> {

                    ivManikin.visibility = View.VISIBLE
                    ivManikin.setImageResource(R.drawable.manikin_anne_jr)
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

            // Resets the manufacturer image after the manikin switch, so the images set in the
            // Ambu branches above do not remain; only the manufacturer switch below decides what
            // is visible.
            ivManikinManufacture.visibility = View.INVISIBLE

            if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer != null) {

                // Laerdal, Ambu and Innosonian are shown as their enum name in text. Nasco,
                // ThreeBScientific, BestCPR, Prestan and IMLAB show a logo with the text hidden.
                when (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer) {

                    HSManikinManufacturer.Laerdal -> {

                        ivManikinManufacture.visibility = View.INVISIBLE
                        tvManikinManufacturer.visibility = View.VISIBLE
                        tvManikinManufacturer.text = bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                    }
                    HSManikinManufacturer.Nasco -> {
                        ivManikinManufacture.visibility = View.VISIBLE
                        ivManikinManufacture.setImageResource(R.drawable.nascohealthcare)
                        tvManikinManufacturer.visibility = View.INVISIBLE
                    }

                    HSManikinManufacturer.Ambu -> {

                        ivManikinManufacture.visibility = View.INVISIBLE
                        tvManikinManufacturer.visibility = View.VISIBLE
                        tvManikinManufacturer.text = bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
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

                    HSManikinManufacturer.Innosonian -> {
                        ivManikinManufacture.visibility = View.INVISIBLE
                        tvManikinManufacturer.visibility = View.VISIBLE
                        tvManikinManufacturer.text = bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                    }
                    HSManikinManufacturer.IMLAB -> {
                        ivManikinManufacture.visibility = View.VISIBLE
                        ivManikinManufacture.setImageResource(R.drawable.imlab_3060)
                        tvManikinManufacturer.visibility = View.INVISIBLE
                        tvManikinManufacturer.text=bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                    }

                    else -> {
                        // For any other manufacturer the text shows the manikin's enum name, not
                        // the manufacturer's.
                        ivManikinManufacture.visibility = View.INVISIBLE
                        var ManikinValue=bleDeviceInfoModel.hsModelIdentifier.manikin.toString()
                        Log.i("ManikinValue",ManikinValue)

                        tvManikinManufacturer.visibility = View.VISIBLE
                        tvManikinManufacturer.text = ManikinValue
                    }
                }

            } else {

                // A null manufacturer hides both the logo and the text.
                ivManikinManufacture.visibility = View.INVISIBLE
                tvManikinManufacturer.visibility = View.INVISIBLE
            }
        }

        // Only TERi hides the battery icon. A null identifier compares unequal to TERi, so the
        // icon is shown for it.
        if (bleDeviceInfoModel.hsModelIdentifier?.manikin == HSManikin.TERi) {

            ivBattery.visibility = View.GONE

        } else {

            ivBattery.visibility = View.VISIBLE
        }

        when {
            // Branches are tried in order with strict greater-than: 90 gives battery_100, 86 to 85
            // is the cut, 60 gives battery_75, 50 gives battery_25, and 15 or less, including 0
            // and negatives, gives battery_5. The drawable is set even when the icon is hidden.
            bleDeviceInfoModel.batteryLevel > 85 ->
                ivBattery.background =
                    AppCompatResources.getDrawable(requireContext(), R.drawable.battery_100)

            bleDeviceInfoModel.batteryLevel > 50 -> ivBattery.background =
                AppCompatResources.getDrawable(requireContext(), R.drawable.battery_75)

            bleDeviceInfoModel.batteryLevel > 15 -> ivBattery.background =
                AppCompatResources.getDrawable(requireContext(), R.drawable.battery_25)

            else -> ivBattery.background =
                AppCompatResources.getDrawable(requireContext(), R.drawable.battery_5)
        }

        // Devices without color ID support hide the badge whatever their color value.
        if (bleDeviceInfoModel.colorIdSupport) {

            if (bleDeviceInfoModel.color == 0) {

                rlColorIdNumber.visibility = View.INVISIBLE

            } else {

                rlColorIdNumber.visibility = View.VISIBLE

                // Color values 1 to 6 select round_color_id_0 to round_color_id_5, one lower than
                // the value; any other nonzero value leaves the badge with its previous background
                // while still showing the number.
                when (bleDeviceInfoModel.color) {

                    1 -> {
                        rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_0)
                    }
                    2 -> {
                        rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_1)
                    }
                    3 -> {
                        rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_2)
                    }
                    4 -> {
                        rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_3)
                    }
                    5 -> {
                        rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_4)
                    }
                    6 -> {
                        rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_5)
                    }
                }

                if (bleDeviceInfoModel.color == 0) {

                    tvColorIdNumber.visibility = View.INVISIBLE

                } else {

                    tvColorIdNumber.visibility = View.VISIBLE
                    // The badge text is the device's number, not its color.
                    tvColorIdNumber.text = bleDeviceInfoModel.number.toString()
                }
            }

        } else {

            rlColorIdNumber.visibility = View.INVISIBLE
        }
    }

    /**
     * Receives results from the scan started in onCreateView. A result is listed only if its
     * record has a device name and the parsed record maps type 0x14 to "FEEA". For those it walks
     * the raw bytes a second time to collect up to four bytes of type 0xFF data, and the third and
     * fourth of those go to the adapter with the device.
     */
    inner class ScanCallbackClass : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Advertisements without a name in the scan record are ignored, even when they would
            // pass the type check.
            if (result.scanRecord != null && result.scanRecord!!.deviceName != null) {
                Log.i("ScanResult", result.scanRecord!!.deviceName)
                var uuidMap: Map<Int, String> = ParseRecord(result.scanRecord!!.bytes);

                if (uuidMap.containsKey(0x14) && "FEEA".equals(uuidMap.get(0x14))) {
                    val spinnerPosition = bleDeviceScanAdapter.count
                    // Stays all zero when the record has no type 0xFF structure, so the adapter
                    // then receives 0 and 0.
                    var manufacturerData: ByteArray = ByteArray(4);

                    val slaveAdvData = result.scanRecord!!.bytes
                    var bDataLen: Byte = 0
                    var bDataType: Byte = 0
                    var bParseState = 0
                    var bDataCnt = 0
                    // Index of the last byte; the loop covers the whole record, including any
                    // padding after the last structure.
                    val bTotLen = slaveAdvData.size - 1

                    // walk the advertising structures: length byte, type byte, then data bytes
                    for (bCurrPos in 0..bTotLen) {
                        // State 0 expects a length byte, 1 a type byte, 2 data bytes. The length
                        // counts the type byte, so bDataCnt becomes 1 when the type is read and
                        // the structure ends once it reaches bDataLen. Example: 05 FF a b c d
                        // stores a, b, c, d at indices 0 to 3, bDataCnt reaches 5 after d, and the
                        // next byte is read as a new length.
                        if (bParseState == 0) {
                            //len
                            bDataLen = 0.inv().toByte() and slaveAdvData[bCurrPos]

                            Log.i("ParseData", bDataLen.toInt().toString() + " LEN");

                            bParseState = 1

                        } else if (bParseState == 1) {
                            //tag

                            bDataType = 0.inv().toByte() and slaveAdvData[bCurrPos]
                            bDataCnt++
                            Log.i("ParseData", bDataType.toInt().toString() + " TYPE");
                            bParseState = 2

                        } else if (bParseState == 2) {
                            // The index check keeps at most the first four data bytes of a type
                            // 0xFF structure and skips the rest; a later 0xFF structure overwrites
                            // the earlier bytes.
                            if (bDataType == 0xFF.toByte() && (bDataCnt - 1) in manufacturerData.indices) {

                                manufacturerData[bDataCnt - 1] = slaveAdvData[bCurrPos];
                                Log.i("ParseData", slaveAdvData[bCurrPos].toString() + " Input");
                            }

                            bDataCnt++;

                            if (bDataCnt >= bDataLen) {
                                bParseState = 0
                                bDataCnt = 0
                            }
                        }
                    }
                    // Called for each matching advertisement, so repeated advertisements of one
                    // device each reach addDevice; notifyDataSetChanged then redraws the list.
                    bleDeviceScanAdapter.addDevice(
                            result.device,
                            result.scanRecord!!.bytes,
                            manufacturerData[2].toInt(),
                            manufacturerData[3].toInt())
                    bleDeviceScanAdapter.notifyDataSetChanged()

                }
            }
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {

        }

        override fun onScanFailed(errorCode: Int) {

        }

        /**
         * Splits a raw advertising record into a map from structure type to its data as uppercase
         * hex, with bytes in reverse order: 03 14 EA FE gives 0x14 to "FEEA". A later structure of
         * the same type replaces an earlier one.
         */
        private fun ParseRecord(scanRecord: ByteArray): Map<Int, String> {
            val record: MutableMap<Int, String> = HashMap()
            var currentPos = 0
            while (currentPos < scanRecord.size) {
                // The length byte counts the type byte plus the data. A length of 0 ends parsing,
                // and so does a length byte of 0x80 or more, since it reads as negative after
                // toInt.
                val advertiseLen = scanRecord[currentPos++].toInt()
                if (advertiseLen <= 0)
                    break
                if (currentPos >= scanRecord.size)
                    break
                val advertiseType = scanRecord[currentPos++]
                // A type of 0 also ends parsing, as does a structure running past the end below.
                if (advertiseType.toInt() == 0)
                    break
                val dataEnd = currentPos + advertiseLen - 1
                // dataEnd equal to the size is allowed because copyOfRange's end index is
                // exclusive.
                if (dataEnd > scanRecord.size)
                    break
                val data = scanRecord.copyOfRange(currentPos, dataEnd)
                currentPos += advertiseLen - 1
                // A length of 1 has a type but no data and adds no entry.
                if (data.isEmpty()) continue
                val hexString = StringBuilder(data.size * 2)

                // Bytes are appended from last to first, which produces the reversed order in the
                // map's values.
                for (i in data.indices.reversed()) {
                    hexString.append(String.format("%02X", data[i]))
                }
                record[advertiseType.toInt()] = hexString.toString()
            }
            return record
        }

    }

    /**
     * The user cannot dismiss the dialog; it goes away only through hideProgressDialog, called
     * from isConnectedObserver.
     */
    private fun showProgressDialog() {

        connectionProgressDialog.setCancelable(false)
        connectionProgressDialog.setMessage(
            getString(
                R.string.wait
            )
        );
        connectionProgressDialog.show()
    }

    /**
     * Checking isShowing makes the call harmless when the observer fires with no connect pending,
     * such as on its first delivery.
     */
    private fun hideProgressDialog() {

        if (connectionProgressDialog.isShowing) {
            connectionProgressDialog.dismiss()
        }
    }
}
