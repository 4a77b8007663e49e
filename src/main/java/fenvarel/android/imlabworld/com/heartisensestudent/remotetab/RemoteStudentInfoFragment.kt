/*
 * Collects a student's name and email for a remote session, saves them, then posts a join request
 * to a URL taken from resources and opens one of three screens based on the selected session's
 * state. onCreateView binds the view model shared with the activity, fills the fields from stored
 * values and wires the submit button to authenticate. authenticate runs on the main-thread scope,
 * shows the progress dialog and waits for joinMeeting, which does the HTTP POST on the IO
 * dispatcher and returns the body or null. onDestroyView cancels pending work and dismisses the
 * dialog, so the coroutine never outlives the view.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity
import fenvarel.android.imlabworld.com.heartisensestudent.R
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemoteStudentInfoFragment : Fragment() {
    /**
     * Set in onCreateView; the submit handler and authenticate both rely on it being set.
     */
    lateinit var remoteTabViewModel: RemoteTabViewModel
    val TAG = "RemoteStudentInfo"
    /**
     * Not tied to the fragment lifecycle; its children are cancelled by hand in onDestroyView.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Built on first use by showProgressDialog, reused afterwards, and cleared in onDestroyView.
     */
    private var mProgressDialog: ProgressDialog? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_remote_student_info, container, false)
        // Scoped to the activity, so every fragment of the same activity gets this same instance
        // and its state.
        remoteTabViewModel = ViewModelProviders.of(requireActivity()).get(RemoteTabViewModel::class.java)

        remoteTabViewModel.setSelectedFragment(RemoteFragmentNameEnum.RemoteStudentInfoFragment)
        // An empty string means the fragment was opened without a session argument, which the
        // check further down relies on.
        val sessionId = arguments?.getString("sessionId") ?: ""
        view.findViewById<TextView>(R.id.tv_session_name).text = "Selected Session : $sessionId"
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            Navigation.findNavController(it).navigateUp()
        }

        val etName: EditText = view.findViewById(R.id.et_name)
        val etEmail: EditText = view.findViewById(R.id.et_email)
        val studentSenseLib = StudentSenseLib()
        // Fills the fields with the name and email saved by an earlier submit.
        etName.setText(studentSenseLib.getSavedRemoteStudentName(context))
        etEmail.setText(studentSenseLib.getSavedRemoteStudentMail(context))

        view.findViewById<Button>(R.id.btn_submit).setOnClickListener {

           // A session must already be selected in the view model; otherwise only the invalid-code
           // message is shown.
           if ( (remoteTabViewModel.selectedSession.value != null )) {
               val name = etName.text.toString().trim()
               // The name and email are checked after trimming, so input made only of spaces is
               // rejected with the same message.
               if (name.isEmpty()) {
                   Toast.makeText(context, getString(R.string.makesure_nameemail), Toast.LENGTH_SHORT)
                       .show()
                   return@setOnClickListener
               }
               val etemail = etEmail.text.toString().trim()
               if (etemail.isEmpty()) {
                   Toast.makeText(context, getString(R.string.makesure_nameemail), Toast.LENGTH_SHORT)
                       .show()
                   return@setOnClickListener
               }

               // Both values are stored before the request is made, so they are kept even if
               // joining fails.
               studentSenseLib.setSavedRemoteStudentMail(context, etemail)
               studentSenseLib.setSavedRemoteStudentName(context, name)
               remoteTabViewModel.startSessionSnapshotListener()
               // The meeting id comes from the view model's sessionId, not from any field on this
               // screen.
               authenticate(remoteTabViewModel.sessionId.value, name, etemail)
           }else{
               Toast.makeText(context, getString(R.string.Msg_invalidsessioncode), Toast.LENGTH_SHORT)
                   .show()
           }
        }

        // With a session argument, the view model is given the id and its session before the view
        // is returned.
        if(sessionId !=""){
            (requireActivity() as MainActivity).showRemoteFragmentsOnViewFlipper()
            remoteTabViewModel.setSessionId(sessionId)
            remoteTabViewModel.setSessionFromSessionId()
            remoteTabViewModel.setIsSessionExpired(false)
        }

        return view
    }

    /**
     * Returns the launched Job; a resource URL that does not start with "http" ends it before the
     * dialog appears.
     */
    fun authenticate(meetingId: String?, attendeeName: String?, attendeeEmail: String?) = uiScope.launch {
        val meetingUrl = getString(R.string.test_url)
        if (!meetingUrl.startsWith("http")) {
            return@launch
        }
        showProgressDialog()

        val data = joinMeeting(meetingUrl, meetingId, attendeeName)
        // Null means either a status other than 200 or an exception inside joinMeeting's try
        // block.
        if (data == null) {
            hideProgressDialog()
            Toast.makeText(context, getString(R.string.text_expired), Toast.LENGTH_SHORT).show()
        } else {
            hideProgressDialog()
            Log.e("DLJoinSessionFragment", data!!)
            // The name and email are stored in the view model only after the join succeeds.
            remoteTabViewModel.studentName = attendeeName
            remoteTabViewModel.studentEmail = attendeeEmail
            remoteTabViewModel.joinChimeSession(data)
            // Expiry is checked first, so an expired session always goes to the expired screen
            // whatever its chimeId is.
            if (remoteTabViewModel.selectedSession.value!!.expired) {
                Log.e(TAG, "action RemoteStudentInfoFragment To RemoteSessionExpiredFragment , " + remoteTabViewModel.selectedSession.value.toString() )

                // Expired Session
                var send = RemoteStudentInfoFragmentDirections.actionRemoteStudentInfoFragmentToRemoteSessionExpiredFragment()
                // If the view is already gone, no navigation happens.
                view?.let { it1 -> Navigation.findNavController(it1).navigate(send) }
            } else if (remoteTabViewModel.selectedSession.value!!.chimeId.isNullOrBlank()) {

                // Session which requires ready to start session Fragment
                var send = RemoteStudentInfoFragmentDirections.actionRemoteStudentInfoFragmentToRemoteReadyToStartSessionFragment()
                view?.let { it1 -> Navigation.findNavController(it1).navigate(send) }

            } else {
                var send = RemoteStudentInfoFragmentDirections.actionRemoteStudentInfoFragmentToRemoteSessionFragment()
                view?.let { it1 -> Navigation.findNavController(it1).navigate(send) }
            }
        }
    }

    private suspend fun joinMeeting(
        url: String,
        meetingId: String?,
        attendeeName: String?
    ): String? {
        return withContext(ioDispatcher) {
            var meetingUrl = url
            // A missing trailing slash is added, so a base of "x/api" gives
            // "x/api/join?title=...".
            meetingUrl = if (meetingUrl.endsWith("/")) meetingUrl else "$meetingUrl/"
            // Each value is form-encoded, for example the name "Ann Lee" becomes "Ann+Lee".
            val urlStr = (meetingUrl + "join?title=" + encodeURLParam(meetingId) + "&name="
                    + encodeURLParam(attendeeName) + "&region=" + encodeURLParam("us-east-1"))
            val url = URL(urlStr)

            try {
                val response = StringBuffer()
                // For status codes of 400 and above, reading inputStream throws, and the catch
                // block returns null.
                with(url.openConnection() as HttpURLConnection) {
                    requestMethod = "POST"
                    doInput = true
                    doOutput = true

                    // Lines are joined with no separator, so line breaks in the body are lost.
                    BufferedReader(InputStreamReader(inputStream)).use {
                        var inputLine = it.readLine()
                        while (inputLine != null) {
                            response.append(inputLine)
                            inputLine = it.readLine()
                        }
                        it.close()
                    }

                    // Only 200 counts as success; any other code gives null even after the body
                    // was read.
                    if (responseCode == 200) {
                        return@withContext response.toString()
                    } else {
                        return@withContext null
                    }
                }
            } catch (exception: Exception) {
                return@withContext null
            }
        }
    }


    override fun onDestroyView() {
        // Cancels only the children, so the scope can still launch work if the view is created
        // again.
        uiScope.coroutineContext.cancelChildren()
        hideProgressDialog()
        // Dropping the dialog makes showProgressDialog build a new one with the current context
        // next time.
        mProgressDialog = null
        super.onDestroyView()
    }

    @Throws(UnsupportedEncodingException::class)
    fun encodeURLParam(string: String?): String {
        return URLEncoder.encode(string, "utf-8")
    }

    fun showProgressDialog() {
        // The dialog cannot be cancelled, so it stays up until hideProgressDialog is called.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setMessage(getString(R.string.wait))
        }
        mProgressDialog!!.show()
    }

    fun hideProgressDialog() {
        // Does nothing when no dialog exists or it is hidden, which lets onDestroyView call it at
        // any time.
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
    }
}
