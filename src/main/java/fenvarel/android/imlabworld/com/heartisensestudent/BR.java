/*
 * Integer ids for binding variables, named by the mapper's lookup table.
 */
package fenvarel.android.imlabworld.com.heartisensestudent;

public class BR {
  public static final int _all = 0;

  public static final int vm = 1;
}
