/*
 * Lets a student type or scan a session code, looks it up in the Firestore "sessions" collection,
 * and goes to the student-info screen if it maps to a Session or to the expired screen otherwise.
 * The last code is kept in the companion's sessionId, so the field is refilled whenever the view
 * is rebuilt. A scanned result is picked up in onResume from DLReceiveActivity.qrParseString. The
 * found Session is stored in the activity-scoped DeepLinkFlowViewModel for later screens. Back
 * press and the local-flow button both start MainActivity and finish the current activity.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.google.firebase.firestore.FirebaseFirestore
import com.google.zxing.integration.android.IntentIntegrator

import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity
import fenvarel.android.imlabworld.com.heartisensestudent.R
import fenvarel.android.imlabworld.com.heartisensestudent.remote.Session

class DLJoinSessionFragment : Fragment() {

    /**
     * Obtained from requireActivity(), so it is the same instance the other fragments of this
     * activity see.
     */
    private lateinit var deepLinkFlowViewModel: DeepLinkFlowViewModel
    private lateinit var sessionUrlEditTextview : EditText
    /**
     * A new integrator is built on each tap; it is built with the activity, so the scan result is
     * handed to the activity rather than to this fragment.
     */
    private var qrScan: IntentIntegrator? = null

    /**
     * sessionId outlives any one fragment instance; it is written on every join attempt, including
     * a blank one, and read back in onCreateView.
     */
    companion object{
        lateinit var sessionId : String
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_deep_link_join_session, container, false)

        sessionUrlEditTextview = view.findViewById(R.id.et_session_code)

        // Only a non-empty remembered code refills the field, e.g. after leaving the expired
        // screen the last code "abc123" is shown again.
        if (sessionId.isNotEmpty()){
            sessionUrlEditTextview.setText(sessionId)
        }

        deepLinkFlowViewModel = ViewModelProviders.of(requireActivity()).get(DeepLinkFlowViewModel::class.java)

        view.findViewById<Button>(R.id.btn_join_session_join).setOnClickListener {
            getSessionInfoFromFirestore()
        }


        view.findViewById<LinearLayout>(R.id.fl_qrscan).setOnClickListener {
            qrScan = IntentIntegrator(activity)
            qrScan?.setOrientationLocked(true)
            qrScan?.setPrompt("scan qr")
            qrScan?.initiateScan()
        }

        view.findViewById<FrameLayout>(R.id.fl_dl_flow_to_local).setOnClickListener {
            startActivity(Intent(context, MainActivity::class.java))
            requireActivity().finish()
        }

        // Registered with viewLifecycleOwner below, so the callback is removed with this view and
        // does not stay active for other screens.
        val callback1 = object: OnBackPressedCallback(
            true // default to enabled
        ) {
            override fun handleOnBackPressed() {
                val intent =  Intent(context, MainActivity::class.java)
                startActivity(intent)
                requireActivity().finish()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback1)

        return view
    }

    fun getSessionInfoFromFirestore(){

        val etUrlString = sessionUrlEditTextview.text.toString()
        // Stored before the blank check, so clearing the field and tapping join also clears the
        // remembered code.
        sessionId = etUrlString

        if (etUrlString.isBlank()){ return }
        // A code with a slash names no document of the sessions collection: it is an unknown code.
        if (etUrlString.contains("/")) {
            view?.let { Navigation.findNavController(it).navigate(DLJoinSessionFragmentDirections.actionDLJoinSessionToDLSessionExpiredFragment()) }
            return
        }

        val firestore = FirebaseFirestore.getInstance()
        // The raw text is the document id, e.g. "abc123" reads sessions/abc123.
        val docRef = firestore.collection("sessions").document(etUrlString)

        // Only success is handled; if the read fails, no listener runs and the screen stays as it
        // is.
        docRef.get().addOnSuccessListener {
            // toObject gives null when the document does not exist, which sends the student to the
            // expired screen.
            if(it.toObject(Session::class.java)!=null){
                val session = it.toObject(Session::class.java)!!
                deepLinkFlowViewModel.sessionInfo = session

                // The code goes along as a navigation argument for the student-info screen.
                val action = DLJoinSessionFragmentDirections.actionDLJoinSessionToDLStudentInfoFragment(sessionId)
                // If the view was destroyed before the reply arrived, view is null and navigation
                // is skipped.
                view?.let { it1 -> Navigation.findNavController(it1).navigate(action) }
            }
            else{
                Log.e("DeepLinkJoinSession", "getSessionInfoFromFirestore : sessionId : $etUrlString" )

                val action = DLJoinSessionFragmentDirections.actionDLJoinSessionToDLSessionExpiredFragment()
                view?.let { it1 -> Navigation.findNavController(it1).navigate(action) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The scanned text is copied once and then cleared, so a later resume does not overwrite
        // what the student has since typed; it does not start a join by itself.
        if (DLReceiveActivity.qrParseString != null) {
            sessionUrlEditTextview.setText(DLReceiveActivity.qrParseString)
            DLReceiveActivity.qrParseString = null
        }
    }
}
