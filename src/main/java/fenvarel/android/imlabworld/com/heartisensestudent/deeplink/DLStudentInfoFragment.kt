/*
 * Collects a student's name and email for a session whose id comes from the fragment's "userName"
 * argument, then posts a join request to the test URL. The form is prefilled from saved values. On
 * submit, the entries are saved and authenticate runs on the main thread while joinMeeting does
 * the HTTP POST on the IO dispatcher. A successful response is written into the activity-scoped
 * DeepLinkFlowViewModel, and the fragment then navigates to session training. The session id is
 * kept in the static DLJoinSessionFragment.sessionId, which onCreateView writes and the submit
 * handler reads.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink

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
import fenvarel.android.imlabworld.com.heartisensestudent.R
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AokSenseLib
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DLStudentInfoFragment: Fragment() {

    /**
     * Work launched here resumes on the main thread, so authenticate can touch the dialog, the
     * view model and navigation directly after the request.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    private val ioDispatcher = Dispatchers.IO

    /**
     * Created on the first showProgressDialog call and reused after that.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Taken from the activity's provider, so other fragments in the same activity see the session
     * data that authenticate writes.
     */
    private lateinit var deepLinkFlowViewModel: DeepLinkFlowViewModel


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_dl_student_info, container, false)

        // A missing argument leaves an empty id, which is still displayed and later sent as the
        // title parameter.
        DLJoinSessionFragment.sessionId = arguments?.getString("userName") ?: ""
        rootView.findViewById<TextView>(R.id.tv_session_name).text = "Selected Session : ${DLJoinSessionFragment.sessionId}"
        Log.e("DeepLinkJoinSession", "sessionId : ${DLJoinSessionFragment.sessionId}")

        val etName = rootView.findViewById<EditText>(R.id.et_name)
        val etEmail = rootView.findViewById<EditText>(R.id.et_email)

        val hrUtil = StudentSenseLib()

        // Saved values prefill the form, and a successful submit overwrites them.
        etName.setText(hrUtil.getSavedRemoteStudentName(context))
        etEmail.setText(hrUtil.getSavedRemoteStudentMail(context))


        // This must be assigned before the submit button can reach authenticate, which writes to
        // the view model.
        deepLinkFlowViewModel = ViewModelProviders.of(requireActivity()).get(DeepLinkFlowViewModel::class.java)

        rootView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Input is trimmed first, so a name made only of spaces counts as empty and shows the
            // same toast as a blank field.
            val studentName = etName.text.toString().trim()
            if (studentName.isEmpty()) {
                Toast.makeText(context, getString(R.string.makesure_nameemail), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val studentEmail = etEmail.text.toString().trim()
            if (studentEmail.isEmpty()) {
                Toast.makeText(context, getString(R.string.makesure_nameemail), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The entries are saved before the request, so they persist even when the join fails.
            hrUtil.setSavedRemoteStudentMail(context, studentEmail)
            hrUtil.setSavedRemoteStudentName(context, studentName)

            authenticate(DLJoinSessionFragment.sessionId, studentName, studentEmail)
        }

        rootView.findViewById<ImageView>(R.id.iv_back).setOnClickListener { Navigation.findNavController(it).navigateUp() }

        // A UUID is generated only when none is stored yet.
        if (AokSenseLib.getUUID(context) == null) AokSenseLib.generateUUID(context)


        return rootView
    }

    /**
     * Returns the launched Job. If test_url does not start with "http", it returns quietly with no
     * dialog and no toast.
     */
    fun authenticate(meetingId: String?, attendeeName: String?, attendeeEmail: String?): Job {
        return uiScope.launch {
            val testUrl = getString(R.string.test_url)
            if (!testUrl.startsWith("http")) return@launch

            showProgressDialog()
            val meetingResponseJson = joinMeeting(testUrl, meetingId, attendeeName)

            // Null covers a non-200 status and any exception, and every such case shows the
            // expired message.
            if (meetingResponseJson == null) {
                hideProgressDialog()
                context?.let { Toast.makeText(it, it.getString(R.string.text_expired), Toast.LENGTH_SHORT).show() }
            } else {
                hideProgressDialog()
                Log.d("DLJoinSessionFragment", meetingResponseJson)

                // The shared view model is filled before navigating so the next screen can read
                // the session, student and response.
                deepLinkFlowViewModel.sessionID = meetingId
                deepLinkFlowViewModel.studentName = attendeeName
                deepLinkFlowViewModel.studentEmail = attendeeEmail
                deepLinkFlowViewModel.meetingResponseJson = meetingResponseJson
                deepLinkFlowViewModel.setFirestoreSessionChangeListener()
                (activity as? DLReceiveActivity)?.isSessionJoined = true
                (activity as? DLReceiveActivity)?.displayConnectBleList()

                val actionDLStudentInfoFragmentToSessionTraningFragment = DLStudentInfoFragmentDirections.actionDLStudentInfoFragmentToSessionTraningFragment()
                // Navigation is skipped if the fragment's view is gone by the time the response
                // arrives.
                view?.let { Navigation.findNavController(it).navigate(actionDLStudentInfoFragmentToSessionTraningFragment) }

            }
        }
    }

    private suspend fun joinMeeting(meetingUrl: String, meetingId: String?, attendeeName: String?): String?
            = withContext(ioDispatcher) {
        val urlToUse = if (meetingUrl.endsWith("/")) "$meetingUrl" else "$meetingUrl/"

        // For example, meetingId "Math 1" and name "Ann" give
        // title=Math+1&name=Ann&region=us-east-1.
        val url = URL("${urlToUse}join" + "?title=${encodeURLParam(meetingId)}" + "&name=${encodeURLParam(attendeeName)}" + "&region=${encodeURLParam("us-east-1")}")
        return@withContext try {
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doInput = true
            connection.doOutput = true

            // Response lines are joined without their line breaks.
            val responseStringBuffer = StringBuffer()
            BufferedReader(InputStreamReader(connection.inputStream)).use { bufferedReader ->
                var line = bufferedReader.readLine()
                while (line != null) {
                    responseStringBuffer.append(line)
                    line = bufferedReader.readLine()
                }
            }

            // Only status 200 returns the body. For an error status, HttpURLConnection's
            // inputStream throws, and the catch turns that into null.
            if (connection.responseCode == 200) responseStringBuffer.toString() else null

        } catch (exception: java.lang.Exception) {
            null
        }
    }

    /**
     * Encodes in form style with UTF-8, so a space becomes "+".
     */
    @Throws(UnsupportedEncodingException::class)
    fun encodeURLParam(string: String?): String
            = URLEncoder.encode(string, "utf-8")


    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it while the request runs.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog?.setCancelable(false)
            mProgressDialog?.setMessage(getString(R.string.wait))
        }
        mProgressDialog?.show()
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    fun hideProgressDialog() {
        mProgressDialog?.let { if (it.isShowing)  it.dismiss() }
    }

}
