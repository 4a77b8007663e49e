/*
 * Holds a session's live training values as a plain bean: six int readings and a String score,
 * each reached only through its getter and setter pair, with no checks on what is set.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

/** The live values of a remote session, written to the realtime database under {session}/{attendee}. */
public class StudentRealtimeData {
    private int cpm;
    private int depth;
    private int message;
    private int state;
    private int handsofftime;
    private int volume;
    private String score;

    /**
     * Kept public with no arguments, next to the get/set pairs, so Firebase's bean mapping can
     * build and read instances; unset ints read 0 while score reads null.
     */
    public StudentRealtimeData() {
    }

    public int getCpm() { return cpm; }
    public void setCpm(int cpm) { this.cpm = cpm; }
    public int getDepth() { return depth; }
    public void setDepth(int depth) { this.depth = depth; }
    public int getMessage() { return message; }
    public void setMessage(int message) { this.message = message; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getHandsofftime() { return handsofftime; }
    public void setHandsofftime(int handsofftime) { this.handsofftime = handsofftime; }
    public int getVolume() { return volume; }
    public void setVolume(int volume) { this.volume = volume; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
}
