/*
 * Lets the user pick a nearby Bluetooth LE kit and shows the manikin it reports, while a view
 * flipper switches between a navigation host (child 1) and the device search list (child 0).
 * onCreate binds DLBleService and starts an unfiltered LE scan, and ScanCallbackClass keeps only
 * advertisements whose type-0x14 record matches one value. Tapping a listed device stops the scan
 * and asks the bound service to connect. The connection-state LiveData observer then hands the
 * service's device model to DeepLinkFlowViewModel, enables sensor notifications and fills in the
 * manikin views through setManikinViews. Because that observer dereferences bleService, a
 * connected event needs the service binding to have completed first. QR scan results arriving in
 * onActivityResult are reduced to a code string kept in the companion object.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE
import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.zxing.integration.android.IntentIntegrator
import fenvarel.android.imlabworld.com.heartisensestudent.R
import fenvarel.android.imlabworld.com.heartisensestudent.databinding.ActivityDeeplinkReceiveBinding
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinManufacturer
import fenvarel.android.imlabworld.com.heartisensestudent.traning.BleDeviceScanAdapter
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel

/**
 * Holds the scan, binding and connection flags that the click listeners, the service connection
 * and the connection observer read and write between them.
 */
class DLReceiveActivity : AppCompatActivity() {

    private val SEGMENT_PROMOTION  = "promotion"
    private val KEY_CODE           = "code"

    private lateinit var binding: ActivityDeeplinkReceiveBinding

    /**
     * Activity-scoped view models from ViewModelProviders, so they survive configuration changes;
     * bleDeviceViewModel supplies the connection state that drives the observer.
     */
    private lateinit var deepLinkFlowViewModel: DeepLinkFlowViewModel
    private lateinit var bleDeviceViewModel: BleDeviceViewModel

    /**
     * Set by serviceConnection once binding completes and cleared in onServiceDisconnected, so it
     * is null until then; callers use !! or ?. depending on whether they assume a bound service.
     */
    var bleService: DLBleService? = null

    /**
     * True from onServiceConnected until onServiceDisconnected; the observer's disconnect branch
     * unbinds only while it is true.
     */
    private var isBleServiceConnected = false

    /**
     * Starts true so list taps connect; a tap clears it, which makes later taps no-ops, and a lost
     * connection sets it back to true.
     */
    var isBleScanning = true

    /**
     * Read only by the observer: while false, a lost connection is ignored instead of returning
     * the screen to the search list.
     */
    var isSessionJoined = false

    /**
     * Guards startScan in onCreate so one activity instance starts the scan only once.
     */
    private var isScanCalled = false

    /**
     * Created lazily by showProgressDialog and reused for every later show and hide.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Set when the user confirms a disconnect, so the observer's false branch returns early; the
     * next connected event skips the toast and clears it.
     */
    var isCloseConnectionRequested = false

    /**
     * lateinit because the adapter can return no LE scanner (for example with Bluetooth off);
     * every use checks isInitialized first.
     */
    private lateinit var bluetoothLeScanner: BluetoothLeScanner
    private lateinit var bleDeviceScanAdapter: BleDeviceScanAdapter

    private lateinit var scanCallbackClass: ScanCallbackClass

    /**
     * Acts only while isBleScanning is true, so a second tap during a pending connection does
     * nothing.
     */
    private val deviceOnItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        if (isBleScanning) {
            // Connects by the MAC address of the tapped row, then stops the scan so no more rows
            // arrive while connecting.
            bleService!!.connect(bleDeviceScanAdapter.getBluetoothDevice(position).address)
            bluetoothLeScanner.stopScan(scanCallbackClass)
            isBleScanning = false
            // The wait dialog stays up until isConnectedObserver fires and calls
            // hideProgressDialog, whatever the reported state.
            showProgressDialog()
        }
    }

    /**
     * Does nothing unless the LiveData currently holds true; a null or false value means there is
     * nothing to disconnect.
     */
    private val disconnectOnClickListener = View.OnClickListener {

        if (bleDeviceViewModel.connectionStateInViewModel.value == true) {
            // Fills the nickname into the confirmation text;
            // deepLinkFlowViewModel.bleDeviceInfoModel must already be set, or !! throws.
            val message =
                getString(R.string.Text_disconnect, deepLinkFlowViewModel.bleDeviceInfoModel!!.nickName)
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.Title_disconnect_manikin)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.Action_disconnect
                ) { dialog, id ->

                    isCloseConnectionRequested = true

                    // The flag is set before disconnecting so the false event this triggers is not
                    // treated as an unexpected drop.
                    bleService?.disconnect()
                }
                .setNegativeButton(R.string.Action_cancel
                ) { dialog, id -> dialog.cancel() }
            builder.show()
        }
    }

    /**
     * Request code for the permission request in onCreate; onRequestPermissionsResult acts only on
     * results carrying this code.
     */
    val REQUEST_ENABLE_BT = 11

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // As MainActivity does at every start: a guideline of 8 or below (1 when none is stored yet,
        // as when a link is the app's first start) becomes AHA 2020, the guideline scores map by.
        val studentSenseLib = StudentSenseLib()
        if (CPR_GUIDELINE.getGuidelineFromRawInt(studentSenseLib.getGuideLine(this)).rawValue <= 8) {
            studentSenseLib.saveGuideLine(this, CPR_GUIDELINE.AHA_2020.rawValue)
        }

        // Asks again for the whole set if any one of the ten permissions is missing; the order of
        // the array matters because the result handler checks grantResults by index 0 to 9.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous, so onCreate goes on binding the service and starting
            // the scan before the user answers.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO
                ), REQUEST_ENABLE_BT
            )
        }

        // Data binding inflates the layout; all later view access goes through binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_deeplink_receive)

        deepLinkFlowViewModel = ViewModelProviders.of(this).get(DeepLinkFlowViewModel::class.java)


        bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel::class.java)

        // Observing with this activity as owner ties updates to its lifecycle, and LiveData
        // delivers the current value again once the activity becomes active.
        bleDeviceViewModel.connectionStateInViewModel.observe(this, isConnectedObserver)

        val gattServiceIntent = Intent(this, DLBleService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running; bleService stays null until
        // onServiceConnected runs on the main thread.
        bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)

        // Opens on the navigation host (child 1) rather than the device list.
        displayNavHostFragment()

        binding.listview.onItemClickListener = deviceOnItemClickListener

        // Rows are added only by ScanCallbackClass.onScanResult; the adapter starts empty.
        bleDeviceScanAdapter = BleDeviceScanAdapter(this)
        binding.listview.adapter = bleDeviceScanAdapter

        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val mBluetoothAdapter = bluetoothManager.adapter

        val scanner = mBluetoothAdapter.bluetoothLeScanner
        // Without a scanner the field stays uninitialized and no scan starts here.
        if (scanner != null) bluetoothLeScanner = scanner

        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build()

        // One empty filter matches every advertiser; the real selection happens in onScanResult.
        val bleDevices = listOf(ScanFilter.Builder().build())

        /* listener */
        scanCallbackClass = ScanCallbackClass()
        // Starts scanning only if a scanner exists and this instance has not started one yet.
        if (!isScanCalled && ::bluetoothLeScanner.isInitialized) {
            bluetoothLeScanner.startScan(bleDevices, settings, scanCallbackClass)
            isScanCalled = true
        }

        // The close button always returns to the navigation host, connected or not.
        binding.ivX.setOnClickListener {
            displayNavHostFragment()
        }

        // Done only leaves the list once a kit is connected; its alpha of 0.3 versus 1.0 signals
        // this state.
        binding.flDone.setOnClickListener {
            if (bleDeviceViewModel.connectionStateInViewModel.value == true) {
                displayNavHostFragment()
            }
        }

        binding.btnDisconnect.setOnClickListener(disconnectOnClickListener)

    }

    /**
     * Expects grantResults to follow the ten permissions in the order they were requested in
     * onCreate.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array (the request was interrupted) is skipped and neither branch runs.
        if (requestCode == REQUEST_ENABLE_BT && grantResults.isNotEmpty()) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                || grantResults[1] != PackageManager.PERMISSION_GRANTED
                || grantResults[2] != PackageManager.PERMISSION_GRANTED
                || grantResults[3] != PackageManager.PERMISSION_GRANTED
                || grantResults[4] != PackageManager.PERMISSION_GRANTED
                || grantResults[5] != PackageManager.PERMISSION_GRANTED
                || grantResults[6] != PackageManager.PERMISSION_GRANTED
                || grantResults[7] != PackageManager.PERMISSION_GRANTED
                || grantResults[8] != PackageManager.PERMISSION_GRANTED
                || grantResults[9] != PackageManager.PERMISSION_GRANTED
            ) {
                // Any single denial shows a non-cancellable dialog whose only button closes the
                // activity.
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Permission")
                    .setMessage("CPR add-on kit student need Bluetooth and Storage write permission")
                    .setCancelable(false)
                    .setPositiveButton(
                        "OK"
                    ) { dialog, id ->
                        finish()
                    }
                builder.show()
            } else if (::bluetoothLeScanner.isInitialized && isBleScanning) {
                bluetoothLeScanner.stopScan(scanCallbackClass)
                bluetoothLeScanner.startScan(
                    listOf(ScanFilter.Builder().build()),
                    ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(),
                    scanCallbackClass
                )
            }
        }
    }

    /**
     * Shows the navigation host, child 1 of the view flipper.
     */
    fun displayNavHostFragment() {
        binding.vfDeeplinkReceive.displayedChild = 1

    }

    /**
     * Shows the device search list, child 0 of the view flipper.
     */
    fun displayConnectBleList() {
        binding.vfDeeplinkReceive.displayedChild = 0
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the scan only if one exists and no device was picked, since a pick already stopped
        // it.
        if (::bluetoothLeScanner.isInitialized && isBleScanning) {
            bluetoothLeScanner.stopScan(scanCallbackClass)
        }

        // The service may already have been unbound by the observer, in which case unbindService
        // throws IllegalArgumentException; the catch only logs it.
        try {
            unbindService(serviceConnection)
        } catch (e : java.lang.Exception) {
            Log.e(LOG_TAG, "catch error : $e")
        }
    }

    private val serviceConnection : ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            // The cast assumes DLBleService returns its LocalBinder; the service object is then
            // used directly in this process.
            bleService = (service as DLBleService.LocalBinder).service
            // If the service cannot initialize with this activity, the activity finishes.
            if (!bleService!!.initialize(this@DLReceiveActivity)) {
                finish()
            }
            isBleServiceConnected = true
        }

        // Android calls this only when the service is lost unexpectedly, not after unbindService.
        override fun onServiceDisconnected(componentName: ComponentName) {
            bleService = null
            isBleServiceConnected = false
        }
    }

    /**
     * Builds one non-cancellable dialog on first use and shows the same instance afterwards.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setMessage(getString(R.string.wait))
        }
        mProgressDialog!!.show()
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * Runs on each change of the connection state; the progress dialog from a device tap is hidden
     * for either outcome.
     */
    private val isConnectedObserver = Observer<Boolean> {
        Log.e(LOG_TAG, "isConnectedObserver : onChanged : $it")
        hideProgressDialog()
        if (it == true) {
            // The toast is suppressed while a user-requested disconnect is still flagged, then the
            // flag is reset below.
            if (!isCloseConnectionRequested) {
                Toast.makeText(this, "Kit is connected", Toast.LENGTH_LONG).show()
                Log.e(LOG_TAG, "isConnectedObserver : Kit is connected")
            }

            isCloseConnectionRequested = false

            // Passes the service's device model to the flow view model before notifications start,
            // so incoming sensor data has a registered receiver.
            deepLinkFlowViewModel.registerReceiver(bleService!!.bleDeviceInfoModel)

            bleService!!.setSensoreNotify()

            // Swaps the search panel for the manikin card and makes the Done button look enabled.
            binding.llDeviceSearch.visibility = View.GONE
            binding.clTrainingManikin.visibility = View.VISIBLE
            binding.flDone.alpha = 1.0f
            // bleService.bleDeviceInfoModel must be non-null here or !! throws.
            setManikinViews(bleService!!.bleDeviceInfoModel!!)

        } else {
            // A drop the user asked for leaves the screen as it is and keeps the flag set.
            if (isCloseConnectionRequested) return@Observer
            // Before a session is joined a false value, including any initial one, changes
            // nothing.
            if (!isSessionJoined) return@Observer

            Toast.makeText(this, "isConnectedObserver : Connection with the kit is required", Toast.LENGTH_LONG).show()
            Log.e(LOG_TAG, "Connection with the kit is required")

            // Only a bound service is torn down: the receiver is unregistered and the binding
            // dropped.
            if (isBleServiceConnected) {
                // Makes list taps act again; the LE scan itself is not restarted in this branch.
                isBleScanning = true

                // unbindService does not call onServiceDisconnected, so bleService and
                // isBleServiceConnected keep their old values afterwards.
                try {
                    unbindService(serviceConnection)
                } catch (e : Exception) {
                    Log.e(LOG_TAG, "catch error : $e")
                }

                deepLinkFlowViewModel.unregisterReceiver()
            }

            // Shows the search panel again, hides the manikin card and dims Done to 0.3 so it
            // reads as disabled.
            binding.llDeviceSearch.visibility = View.VISIBLE
            binding.clTrainingManikin.visibility = View.GONE
            binding.flDone.alpha = 0.3f
        }
    }



    // Device scan callback.
    inner class ScanCallbackClass : ScanCallback() {
        /**
         * Ignores results without a scan record or without an advertised device name.
         */
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            if (result.scanRecord != null) {
                if (result.scanRecord!!.deviceName != null) {

                    Log.i("ScanResult", result.scanRecord!!.deviceName)
                    val sr: ByteArray = result.scanRecord!!.bytes
                    // ParseRecord maps each advertising record type to its data as a reversed hex
                    // string; only devices whose type-0x14 entry equals this value are listed.
                    val records = ParseRecord(sr)
                    if (records.containsKey(0x14))
                        if ("FEEA" == records[0x14]) {
                            bleDeviceScanAdapter.getCount()

                            // Walks the raw advertisement a second time to pull the first four
                            // data bytes of the type-0xFF record (manufacturer-specific data in
                            // the BLE advertising format) into arrResult.
                            var arrBytes = result.scanRecord!!.bytes
                            var arrResult = ByteArray(4)
                            var parseStage: Int = 0
                            var Length: Byte = 0
                            var DataType : Byte = 0
                            var idx = 0
                            // A small state machine: stage 0 reads a length byte, stage 1 the type
                            // byte, and any later stage consumes data bytes until idx reaches the
                            // length.
                            for (data in arrBytes) {
                                when (parseStage) {
                                    0 -> {
                                        Length = data
                                        Log.i("ParseData", "$Length LEN")
                                        parseStage = 1
                                    }
                                    // idx becomes 1 after the type byte, so the first data byte
                                    // lands in arrResult[0].
                                    1 -> {
                                        DataType = data
                                        Log.i("ParseData", "$DataType TYPE")
                                        idx++
                                        parseStage++
                                    }
                                    else -> {
                                        // For a type-0xFF record of length 6 (type plus five data
                                        // bytes), data bytes 1 to 4 fill arrResult[0] to
                                        // arrResult[3] and the fifth is skipped because idx-1
                                        // reaches 4.
                                        if (DataType == 0xFF.toByte() && idx - 1 < arrResult.size) {
                                            arrResult[idx-1] = data
                                            Log.i("ParseData", "$data Input")
                                        }
                                        // idx counts the type byte too, so idx >= Length is
                                        // reached after Length-1 data bytes, and the next byte is
                                        // read as a new length.
                                        idx++
                                        if (idx >= Length) {
                                            parseStage = 0
                                            idx = 0
                                        }
                                    }
                                }
                            }

                            // Bytes 2 and 3 of the manufacturer data become signed Ints, so 0x80
                            // to 0xFF arrive as negative numbers; with no type-0xFF record both
                            // stay 0.
                            bleDeviceScanAdapter.addDevice(result.device, result.scanRecord!!.bytes, arrResult[2].toInt(), arrResult[3].toInt())

                            bleDeviceScanAdapter.notifyDataSetChanged()
                        }
                }
            }
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
        }

        override fun onScanFailed(errorCode: Int) {
        }

        /**
         * Splits an advertisement into length-type-data records, keyed by type; a later record of
         * the same type replaces an earlier one.
         */
        private fun ParseRecord(scanRecord: ByteArray?): Map<Int, String> {
            val parsedRecord = HashMap<Int, String>()
            var idx = 0
            // A null argument throws here because of !!.
            while (idx < scanRecord!!.size) {
                if (scanRecord[idx].toInt() == 0)
                    break
                // The length byte counts the type byte plus the data bytes.
                val length = scanRecord[idx++].toInt()
                // Stops at a length that is zero or negative (bytes 0x80 and up read as signed) or
                // that runs past the end of the array; idx already points past the length byte, so
                // idx + length is the record's end.
                if (length < 1 || idx + length > scanRecord.size)
                    break
                // A zero type byte also ends parsing, which stops at zero padding.
                val itemType = scanRecord[idx++].toInt()
                if (itemType == 0)
                    break
                // Copies the length-1 data bytes after the type byte.
                val arrSegment = scanRecord.copyOfRange(idx, idx + length - 1)

                if (arrSegment.isNotEmpty()) {
                    // hex string of the segment, last byte first
                    val sb = StringBuilder(arrSegment.size * 2)
                    // Bytes are written last to first as two uppercase hex digits each; negative
                    // Bytes still format as two digits, so the record 0x03 0x14 0x12 0xAB becomes
                    // the entry 0x14 to "AB12".
                    for (x in (arrSegment.size-1) downTo 0)
                        sb.append("%02X".format(arrSegment[x]))
                    parsedRecord[itemType] = sb.toString()
                }
                // idx already sits on the first data byte, so adding length-1 moves it onto the
                // next length byte.
                idx += length - 1
            }
            return parsedRecord
        }
    }

    /**
     * Fills the connected-kit card from the device model; every branch sets visibility explicitly,
     * because the views keep state from earlier calls.
     */
    fun setManikinViews(bleDeviceInfoModel: BleDeviceInfoModel) {
        var ivManikin: ImageView = binding.ivManikin
        var ivManikinManufacture: ImageView = binding.ivManikinManufacture
        var tvManikinManufacturer: TextView = binding.tvManikinManufacturer
        var tvManikinDeviceName: TextView = binding.tvManikinDeviceName
        var ivBattery: ImageView = binding.ivBattery
        var rlColorIdNumber: RelativeLayout = binding.rlColorIdNumber
        var tvColorIdNumber: TextView = binding.tvColorIdNumber
        var clTrainingManikin: ConstraintLayout = binding.clTrainingManikin

        tvManikinDeviceName.text = bleDeviceInfoModel.nickName

        // Without a model identifier the manikin image and manufacturer views are left untouched,
        // while the name, battery and color ID below are still updated.
        if (bleDeviceInfoModel.hsModelIdentifier != null ) {
            clTrainingManikin.visibility = View.VISIBLE

            // Picks the manikin picture by comparing against each HSManikin value in turn; the
            // first match wins.
            if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.BasicBuddy) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.buddy)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.Prompt) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.prompt)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.PromptBaby) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.basic_billy_baby)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.AmbuBasic) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.ambu_man_basic_manikin)
                ivManikinManufacture.visibility = View.VISIBLE
                ivManikinManufacture.setImageResource(R.drawable.ambu_basic)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.AmbuSam) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.manikin_ambu)
                ivManikinManufacture.visibility = View.VISIBLE
                ivManikinManufacture.setImageResource(R.drawable.ambu_sam)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.AmbuJunior) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.ambu_junior_manikin)
                ivManikinManufacture.visibility = View.VISIBLE
                ivManikinManufacture.setImageResource(R.drawable.ambu_junior)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.AmbuBaby) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.ambu_baby_manikin)
                ivManikinManufacture.visibility = View.VISIBLE
                ivManikinManufacture.setImageResource(R.drawable.ambu_baby)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.ManCompression) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.ambu_man_compression_manikin)
                ivManikinManufacture.visibility = View.VISIBLE
                ivManikinManufacture.setImageResource(R.drawable.ambu_compression)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.ThreeBBasicBilly) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.basic_billy)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.BestCPR_Nurugo) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.nurugo)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.Prestan) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.prestan_ultralite)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.BabyBuddy) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.buddy_baby)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.PromptBaby) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.prompt_baby)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.Brayden) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.manikin_brdn)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.Anne) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.manikin_anne)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.LittleAnne) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.manikin_anne_jr)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.TERi) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.geri)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.LittleAnneQCPR) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.manikin_anne_jr)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.AmbuInstrument) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.manikin_ambu_inst)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.Cube) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.manikin_cb)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.Cube_pro) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.manikin_cb)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.BT_CPTA) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.manikin_bt)
            }
            else if (bleDeviceInfoModel.hsModelIdentifier.manikin == HSManikin.Actar_D_fib) {
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.manikin_actr)
            }
            else {
                // Any other manikin value gets the generic unknown-manikin picture.
                ivManikin.visibility = View.VISIBLE
                ivManikin.setImageResource(R.drawable.unknown_manikin)
            }

            // Hides the manufacturer logo before the manufacturer check, so logos set in the
            // manikin branches above stay visible only if the branch below turns the view on
            // again.
            ivManikinManufacture.visibility = View.INVISIBLE
            if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer != null) {
                // Nasco, ThreeBScientific, BestCPR, Prestan and IMLAB get a logo image; Ambu,
                // Laerdal and Innosonian show the enum's name as text instead.
                if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer == HSManikinManufacturer.Nasco) {
                    ivManikinManufacture.visibility = View.VISIBLE
                    ivManikinManufacture.setImageResource(R.drawable.nascohealthcare)
                    tvManikinManufacturer.visibility = View.INVISIBLE
                }
                else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer == HSManikinManufacturer.Ambu) {
                    ivManikinManufacture.visibility = View.INVISIBLE
                    tvManikinManufacturer.visibility = View.VISIBLE
                    tvManikinManufacturer.text = bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                }
                else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer == HSManikinManufacturer.ThreeBScientific) {
                    ivManikinManufacture.visibility = View.VISIBLE
                    ivManikinManufacture.setImageResource(R.drawable.three_b_logo)
                    tvManikinManufacturer.visibility = View.INVISIBLE
                }
                else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer == HSManikinManufacturer.BestCPR) {
                    ivManikinManufacture.visibility = View.VISIBLE
                    ivManikinManufacture.setImageResource(R.drawable.best_cpr_logo)
                    tvManikinManufacturer.visibility = View.INVISIBLE
                }
                else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer == HSManikinManufacturer.Prestan) {
                    ivManikinManufacture.visibility = View.VISIBLE
                    ivManikinManufacture.setImageResource(R.drawable.prestan_logo)
                    tvManikinManufacturer.visibility = View.INVISIBLE
                }
                else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer == HSManikinManufacturer.Laerdal) {
                    ivManikinManufacture.visibility = View.INVISIBLE
                    tvManikinManufacturer.visibility = View.VISIBLE
                    tvManikinManufacturer.text = bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                }
                else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer == HSManikinManufacturer.Innosonian) {
                    ivManikinManufacture.visibility = View.INVISIBLE
                    tvManikinManufacturer.visibility = View.VISIBLE
                    tvManikinManufacturer.text = bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                }
                else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer == HSManikinManufacturer.IMLAB) {
                    ivManikinManufacture.visibility = View.VISIBLE
                    ivManikinManufacture.setImageResource(R.drawable.imlab_3060)
                    tvManikinManufacturer.visibility = View.INVISIBLE
                    tvManikinManufacturer.text = bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString()
                }
                else {
                    // An unlisted manufacturer shows the manikin enum's name, not the
                    // manufacturer's, in the text view.
                    ivManikinManufacture.visibility = View.INVISIBLE
                    val manikinName = bleDeviceInfoModel.hsModelIdentifier.manikin.toString()
                    Log.i("ManikinValue", manikinName)
                    tvManikinManufacturer.visibility = View.VISIBLE
                    tvManikinManufacturer.text = manikinName
                }
            }
            else {
                // A null manufacturer hides both the logo and the text.
                ivManikinManufacture.visibility = View.INVISIBLE
                tvManikinManufacturer.visibility = View.INVISIBLE
            }
        }

        // The safe call makes a null identifier fall through to showing the battery icon; only
        // TERi hides it.
        if (bleDeviceInfoModel.hsModelIdentifier?.manikin == HSManikin.TERi)
            ivBattery.visibility = View.GONE
        else ivBattery.visibility = View.VISIBLE

        // Strict thresholds: above 85 shows full, 51 to 85 shows 75, 16 to 50 shows 25 and 15 or
        // below shows 5, so a level of 50 gets battery_25.
        if (bleDeviceInfoModel.batteryLevel > 85)
            ivBattery.background = resources.getDrawable(R.drawable.battery_100)
        else if (bleDeviceInfoModel.batteryLevel > 50)
            ivBattery.background = resources.getDrawable(R.drawable.battery_75)
        else if (bleDeviceInfoModel.batteryLevel > 15)
            ivBattery.background = resources.getDrawable(R.drawable.battery_25)
        else ivBattery.background = resources.getDrawable(R.drawable.battery_5)


        // Kits without color-ID support always hide the color badge.
        if (bleDeviceInfoModel.colorIdSupport) {
            if (bleDeviceInfoModel.color == 0)
                rlColorIdNumber.visibility = View.INVISIBLE
            else {
                rlColorIdNumber.visibility = View.VISIBLE
                // Colors 1 to 6 map to the round_color_id_0 to _5 backgrounds, one below the color
                // value; any other value keeps the badge visible with its previous background.
                when (bleDeviceInfoModel.color) {
                    1 -> rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_0)
                    2 -> rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_1)
                    3 -> rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_2)
                    4 -> rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_3)
                    5 -> rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_4)
                    6 -> rlColorIdNumber.setBackgroundResource(R.drawable.round_color_id_5)
                    else -> {
                    }
                }

                if (bleDeviceInfoModel.color == 0)
                    tvColorIdNumber.visibility = View.INVISIBLE
                else {
                    // The badge text shows the device's number, not its color value.
                    tvColorIdNumber.visibility = View.VISIBLE
                    tvColorIdNumber.text = bleDeviceInfoModel.number.toString()
                }
            }
        }
        else rlColorIdNumber.visibility = View.INVISIBLE
    }

    /**
     * Receives the ZXing scan result and reduces it to a code stored in qrParseString.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // IntentIntegrator returns null when the request code is not its own scan request, which
        // leads to the else branch.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // A cancelled scan has null contents and leaves qrParseString as it was.
            if (result.contents != null) {
                val contents = result.contents
                Log.e(LOG_TAG, contents)

                try {
                    if (contents.contains("/remote/")) {
                        // Keeps only the text after the last "/remote/", so "x/remote/ab12&k=1"
                        // first becomes "ab12&k=1".
                        val qrSplits = contents.split("/remote/")
                        qrParseString = qrSplits[qrSplits.size - 1]
                        Log.e(LOG_TAG, "contains(/remote/) : $qrParseString")

                        // Then drops everything from the first "&", giving "ab12" in that example.
                        if (qrParseString!!.contains("&")) {
                            val qrRemoveSplits = qrParseString!!.split("&")
                            qrParseString = qrRemoveSplits[0]
                            Log.e(LOG_TAG, "contains(nPercent) : $qrParseString")
                        }
                    }

                    else {
                        // Contents without "/remote/" are stored whole.
                        qrParseString = result.contents
                    }
                } catch (e: java.lang.Exception) {
                    // Any exception while splitting leaves an empty string, not null.
                    qrParseString = ""
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val LOG_TAG = "DLReceiveActivity"

        /**
         * Kept in the companion object, so the parsed code outlives this activity instance for the
         * lifetime of the process.
         */
        var qrParseString: String? = null
    }




}
