/*
 * Offers a leave action after a session code fails. It unregisters the flow's receiver, stops
 * local video and the audio-video session in the activity-scoped MeetingSessionModel, then returns
 * to the join screen.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import fenvarel.android.imlabworld.com.heartisensestudent.R
import fenvarel.android.imlabworld.com.heartisensestudent.remote.model.MeetingSessionModel

class DLSessionExpiredFragment : Fragment() {

    private lateinit var deepLinkFlowViewModel: DeepLinkFlowViewModel
    private lateinit var meetingSessionModel: MeetingSessionModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        meetingSessionModel = ViewModelProviders.of(requireActivity()).get(MeetingSessionModel::class.java)
        deepLinkFlowViewModel = ViewModelProviders.of(requireActivity()).get(DeepLinkFlowViewModel::class.java)

        val view = inflater.inflate(R.layout.fragment_dl_session_expired, container, false)

        view.findViewById<TextView>(R.id.tv_leave_session).setOnClickListener {
            // Done before the stop calls, so the receiver is removed even if stopping throws.
            deepLinkFlowViewModel.unregisterReceiver()


            // Any exception from stopping is swallowed, so leaving always reaches navigation, e.g.
            // when no meeting was ever started.
            try {
                meetingSessionModel.audioVideo.stopLocalVideo()
                meetingSessionModel.audioVideo.stop()
            }
            catch (e:Exception){}

            val action = DLSessionExpiredFragmentDirections.actionDLSessionExpiredFragmentToDLJoinSession2()
            // The qualified this reaches the fragment's current view, not the local view variable
            // declared above.
            this@DLSessionExpiredFragment.view?.let { it1 -> Navigation.findNavController(it1).navigate(action) }
        }

        return view
    }


}
