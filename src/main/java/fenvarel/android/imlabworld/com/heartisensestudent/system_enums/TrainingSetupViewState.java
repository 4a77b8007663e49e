package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

/**
 * TraningFragment 그룹창
 */
public enum TrainingSetupViewState {

    /**
     * Neutral 화면
     */
    None,

    /**
     * BLE 디바이스 검색중
     */
    Searching,

    /**
     * BLE 디바이스 검색완수
     */
    Searched,

    /**
     * BLE 디바이스 접속중
     */
    Connecting,

    /**
     * BLE 디바이스 접속완료
     */
    Connected
}
