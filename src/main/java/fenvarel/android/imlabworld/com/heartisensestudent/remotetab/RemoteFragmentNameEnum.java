/*
 * Plain constants with no fields or behavior; RemoteSetSessionIdFragment sets the first one when
 * its view is created.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab;

/** The screens of the remote tab; RemoteTabViewModel's selectedFragment holds the one shown. */
public enum RemoteFragmentNameEnum {
    RemoteSetSessionIdFragment,
    RemoteStudentInfoFragment,
    RemoteBleScanAndConnectFragment,
    RemoteSessionFragment
}
