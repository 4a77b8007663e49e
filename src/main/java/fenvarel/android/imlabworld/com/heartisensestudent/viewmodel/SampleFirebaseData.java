/*
 * Data holder for one sample of cpm, state, depth, score and a uuid. The no-argument constructor
 * lets bean-style mappers create instances, and the getters and setters expose the fields.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

public class SampleFirebaseData {
    /**
     * These defaults apply only through the no-argument constructor, because the other constructor
     * overwrites all five fields. score has no accessor and is reached only as a public field.
     */
    public int cpm = 0, state = -2, depth = 0, score = -1;
    public String uuid ;
    public SampleFirebaseData(){}

    public SampleFirebaseData(int cpm, int state, int depth, int score,
            String uuid) {
        this.cpm = cpm;
        this.state = state;
        this.depth = depth;
        this.score = score;
        this.uuid = uuid;
    }

    public int getDepth() {
        return depth;
    }

    public int getCpm() {
        return cpm;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setCpm(int cpm) {
        this.cpm = cpm;
    }
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
