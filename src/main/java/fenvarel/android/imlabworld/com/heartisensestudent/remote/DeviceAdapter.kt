/*
 * Lists Chime media devices through an ArrayAdapter, showing each device's string form with a
 * check mark on the active audio device; getView reuses the base row and only rewrites its text
 * and content description.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice

const val AUDIO_RECORDING_CONFIG_API_LEVEL = Build.VERSION_CODES.N // API level 24

class DeviceAdapter(
    context: Context,
    resource: Int,
    private val devices: List<MediaDevice>,
    private val audioVideo : AudioVideoFacade,
    private val audioManager: AudioDeviceManager
) : ArrayAdapter<MediaDevice>(context, resource, devices) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast requires the row layout resource to be a TextView, otherwise getView throws
        // ClassCastException.
        var newConvertView = super.getView(position, convertView, parent) as TextView
        newConvertView.contentDescription = devices[position].type.name
        // From API 24 the facade reports the active device; older versions ask the
        // AudioDeviceManager instead, matching by equals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newConvertView.text = if(audioVideo.getActiveAudioDevice() == devices[position]) "${devices[position]} ✓" else "${devices[position]}"
        } else {
            newConvertView.text = if(audioManager.activeAudioDevice == devices[position]) "${devices[position]} ✓" else "${devices[position]}"
        }
        return newConvertView
    }
}
