/*
 * Gives a list of CycleItem entries one named type for the whole list.
 */
package mideria.android.imlabworld.com.model

class Cycle : ArrayList<CycleItem>()
