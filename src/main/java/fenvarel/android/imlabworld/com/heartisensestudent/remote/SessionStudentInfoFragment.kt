/*
 * Collects a student's name and email, checks them, saves them through StudentSenseLib, and then
 * asks the server to join the session, passing its reply to the listener. A submit click runs
 * authenticate on a main-thread coroutine scope. That shows a non-cancelable progress dialog, and
 * joinMeeting then sends an HTTP POST on the IO dispatcher. When the reply comes back, the
 * fragment either shows an expiry toast or calls the listener with
 * REMOTE_SESSION_STUDENT_INFO_ENTER. The session id lives in the companion object, so every
 * instance shares it and the latest newInstance call wins.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import fenvarel.android.imlabworld.com.heartisensestudent.R
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SessionStudentInfoFragment: Fragment() {
    private lateinit var nameEditText: EditText
    private lateinit var emailEditText: EditText
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Only newInstance sets this. A fragment built any other way keeps it null, and the submit
     * branch then does nothing.
     */
    var iSessionStudentInfoFragment: ISessionStudentInfoFragment? = null


    /**
     * CoroutineScope adds its own Job here, so cancelling the scope in onDestroy stops every
     * coroutine launched in it, and the scope can't launch new ones afterwards.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    private val ioDispatcher = Dispatchers.IO

    interface ISessionStudentInfoFragment {
        fun iSessionStudentInfoFragment(system_enums: SYSTEM_ENUMS, name: String?, email: String?, jsonResponse: String?)
    }

    companion object {
        /**
         * Kept in the companion object rather than per instance, so it outlives any single
         * fragment and is overwritten by each later newInstance call.
         */
        private var sessionId: String? = null

        @JvmStatic
        fun newInstance(iSessionStudentInfoFragment: ISessionStudentInfoFragment?, _sessionId: String?): SessionStudentInfoFragment {
            val instance = SessionStudentInfoFragment()

            instance.iSessionStudentInfoFragment = iSessionStudentInfoFragment
            sessionId=_sessionId

            return instance
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_session_student_info, container, false)

        nameEditText=view.findViewById(R.id.fragment_session_student_info_name_edittextview)
        emailEditText=view.findViewById(R.id.fragment_session_student_info_email_edittextview)

        // Fills both fields with the values saved by the last valid submit, so a returning student
        // doesn't have to type them again.
        val studentSenseLib=StudentSenseLib()
        nameEditText.setText(studentSenseLib.getSavedRemoteStudentName(context))
        emailEditText.setText(studentSenseLib.getSavedRemoteStudentMail(context))

        view.findViewById<View>(R.id.fragment_session_student_info_close_button).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.fragment_session_student_info_submit_button).setOnClickListener(onClickListener)

        view.findViewById<ImageButton>(R.id.fragment_session_student_info_close_button).setOnClickListener{
            activity?.onBackPressed()
        }

        return view
    }

    override fun onDestroy() {
        // Cancels first, so a join reply that arrives later can't reach the listener or touch the
        // dialog of a destroyed fragment.
        uiScope.cancel()
        hideProgressDialog()
        super.onDestroy()
    }

    /**
     * The lambda reads emailRegex only when it runs. The property is declared further down, but it
     * is already set by the time any click happens.
     */
    private val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.fragment_session_student_info_close_button -> {
                iSessionStudentInfoFragment?.let{
                    it.iSessionStudentInfoFragment(SYSTEM_ENUMS.REMOTE_SESSION_STUDENT_INFO_CLOSE, null,null,null )
                }
            }
            R.id.fragment_session_student_info_submit_button -> {
                iSessionStudentInfoFragment?.let{

                    // The value is trimmed, so a name of only spaces counts as empty. Every failed
                    // check shows the same toast and returns before anything is saved.
                    val name = nameEditText.text.toString().trim()
                    if (name.isEmpty()) {
                        Toast.makeText(context, getString(R.string.makesure_nameemail), Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }

                    val email = emailEditText.text.toString().trim()
                    if (email.isEmpty()) {
                        Toast.makeText(context, getString(R.string.makesure_nameemail), Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }
                    if (!emailRegex.matcher(email).matches()) {
                        Toast.makeText(context, getString(R.string.makesure_nameemail), Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }

                    // The name and email are saved before the network call, so they stay stored
                    // even if joining then fails.
                    val studentSenseLib=StudentSenseLib()
                    studentSenseLib.setSavedRemoteStudentMail(context,email)
                    studentSenseLib.setSavedRemoteStudentName(context,name)

                    val url = getString(R.string.test_url)

                    authenticate(url,sessionId, name,email)
                }
            }
        }
    }

    /**
     * The part before @ is 1 to 256 letters, digits or + . _ % -. Then comes a domain label that
     * starts with a letter or digit, followed by one or more dot parts that each start with a
     * letter or digit. For example, "s.t@uni-x.edu" matches.
     */
    private val emailRegex = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+")

    private fun authenticate(url: String, meetingId: String?, attendeeName: String, email: String): Job {
        return uiScope.launch{
            // Only http(s) addresses are contacted; anything else is ignored
            if (!url.startsWith("http")) return@launch
            showProgressDialog()

            // Null covers every failure, whether it's an exception or a status other than 200, and
            // all of them are reported to the user as expired.
            val jsonResponse = joinMeeting(url, meetingId, attendeeName)
            if (jsonResponse == null) {
                hideProgressDialog()
                Toast.makeText(context, getString(R.string.text_expired), Toast.LENGTH_SHORT).show()
            } else {
                hideProgressDialog()
                iSessionStudentInfoFragment!!.iSessionStudentInfoFragment(SYSTEM_ENUMS.REMOTE_SESSION_STUDENT_INFO_ENTER, attendeeName, email, jsonResponse)
            }
        }
    }



    internal val MEETING_REGION = "us-east-1"
    private suspend fun joinMeeting(url: String, meetingId: String?, attendeeName: String): String? {
        return withContext(ioDispatcher){
            val attendeeUrl = if(url.endsWith("/")) url else "$url/"
            val url=URL("${attendeeUrl}join?title=${encodeURLParam(meetingId)}&name=${encodeURLParam(attendeeName)}&region=${encodeURLParam(MEETING_REGION)}")
            try {
                val stringBuilder = StringBuffer()
                // The POST sends no body, and all three values travel in the query string.
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doInput = true
                connection.doOutput = true
                // For an HTTP error status, getInputStream throws an IOException, which the catch
                // below turns into null.
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                reader.use {
                    var line = it.readLine()
                    while (line != null) {
                        // Lines are joined with no separators, so any newlines in the reply are
                        // lost.
                        stringBuilder.append(line)
                        line = it.readLine()
                    }
                }

                // The status is read only after the body has been read, and any 2xx status other
                // than 200 still gives null.
                if (connection.responseCode == 200) stringBuilder.toString() else null
            } catch (exception: Exception) {
                null
            }
        }
    }
    /**
     * Uses form encoding as UTF-8, so "Ana Li" becomes "Ana+Li" and reserved characters are
     * percent-escaped.
     */
    @Throws(UnsupportedEncodingException::class)
    fun encodeURLParam(string: String?): String {
        val encode = URLEncoder.encode(string, "utf-8")
        return encode
    }

    /**
     * The dialog is created once and then reused. Because it can't be cancelled, the user can't
     * dismiss it while a request is running.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setMessage(getString(R.string.wait))
        }
        mProgressDialog!!.show()
    }

    fun hideProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden, so both onDestroy and
        // authenticate can call it freely.
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
    }
}
