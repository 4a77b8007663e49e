/*
 * Empty class with only a public no-argument constructor.
 */
package fenvarel.android.imlabworld.com.heartisensestudent;

public class DataBindingInfo {

    public DataBindingInfo() {

    }
}
