/*
 * Names the phases PRESS, BREATH, hands-off time and FINISH, and gives each a label and an integer
 * code. FINISH maps to -1.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

public enum HSCPRAlgorithmFocusingState {
    PRESS, BREATH, HANDSOFFTIME, FINISH;

    public String toString() {
        if (this == PRESS) return "PRESS";
        else if (this == BREATH) return "BREATH";
        else if(this == HANDSOFFTIME) return "HAND OFF TIME";
        return "FINISH";
    }
    /**
     * Tests the argument, not this constant.
     */
    boolean isBreath(HSCPRAlgorithmFocusingState state){
        return state == BREATH;
    }
    public int toInt(){
        if(this == PRESS) return 0;
        else if (this == BREATH) return 1;
        else if (this == HANDSOFFTIME) return 2;
        else return -1;
    }
}
