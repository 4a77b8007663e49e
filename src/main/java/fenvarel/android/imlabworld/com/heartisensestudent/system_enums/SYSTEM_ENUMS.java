package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

/**
 * Screen and event identifiers. Declaration order sets ordinal() and values() order, so inserting
 * or reordering constants changes any stored ordinal. Constants with identical descriptions, such
 * as TRAINING_FRAGMENT_NAME_EDIT and SETTINGS_NAME_CHANGE, are still distinct values, and a switch
 * must handle each one.
 */
public enum  SYSTEM_ENUMS {

    /**
     * 훈련 메인 View
     */
    TRAINING_FRAGMENT,

    /**
     * 세션 입장 후 이름 수정
     */
    TRAINING_FRAGMENT_NAME_EDIT,

    /**
     * 훈련 메인 View >> 호흡교정 실행
     */
    TRAINING_FRAGMENT_BREATH_CALIBRATION,

    /**
     * 훈련 메인 View >> 컬러 아이디 변경 실행
     */
    TRAINING_FRAGMENT_COLOR_ID_CHANGE,

    /**
     * 훈련 메인 View >> 호훕교정/컬러아이디 변경 모두 실행
     */
    TRAGINIG_FRAGMENT_COLOR_BREATH_CALIBRATION,

    /**
     * 훈련 메인 View >> 컬러아이디 변경 > 디바이스 disconnect
     */
    TRAINING_FRAGMENT_DEVICE_DISCONNECT,
    /**
     * Scan > Connect
     */
    TRAINING_FRAGMENT_CONNECT_DEVICE,

    /**
     * 일반 CPR 시간 List
     */
    TRAINING_CPR_SLOT_FRAGMNET,
    /**
     * 일반 CPR 시간 List >> 호흡교정 실행
     */
    TRAINING_CPR_SLOT_BREATH_CALIBRATION_FRAGMENT,

    /**
     * 일반 CPR 시간 List >> 트레이닝 결과화면
     */
    TRAINING_CPR_SLOT_RESULT_FRAGMENT,

    /**
     * 학습결과 트레이닝 List
     */
    RESULT_FRAGMENT,

    /**
     * 결과 list >> 결과 상세
     */
    RESULT_DETAIL_FRAGMENT,

    /**
     * 결과 list >> 결과 저장
     */
    RESULT_DATA_SAVE,

    /**
     * 결과 list >> 결과 전송
     */
    RESULT_DATA_SEND,

    /**
     * 설정 메인 화면
     */
    SETTINGS_FRAGMENT,

    /**
     * 설정 >> Version Information Fragment
     */
    SETTINGS_APP_VERSION_FRAGMENT,

    /**
     * 설정 >> Kit info Fragment
     */
    SETTINGS_KIT_INFO_FRAGMENT,

    /**
     * 설정 >> 점수 Info
     */
    SETTINGS_SCORE_INFO_FRAGMENT,

    /**
     * 훈련 >> 컬러아이디 컨트롤 Fragment
     */
    COLOR_ID_CONTROL_FRAGMENT,

    /**
     * 훈련 >> 컬러아이디 할당 Fragemnt
     */
    COLOR_ID_ASSIGN_FRAGMENT,

    /**
     * 훈련 >> 컬러아이디 선택 Fragment
     */
    COLOR_ID_SELECTING_FRAGMENT,

    /**
     * 훈련 >> 컬러아이디 할당완료 Fragment
     */
    COLOR_ID_ASSIGNED_FRAGMENT,

    /**
     * 컬러 아이디 건너뛰기
     */
    COLOR_ID_SKIP,

    /**
     * 컬러 아이디 할당 취소하기
     */
    COLOR_ID_CANCEL,

    /**
     * Color ID Buzzer Send
     */
    COLOR_ID_BUZZER_SEND,

    /**
     * 컬러 ID 변경 - Assign Fragment
     */
    COLOR_ID_CHANGE_ASSIGEN,

    /**
     * 컬러 ID 변경 - 변경 완료
     */
    COLOR_ID_CHANGE_DONE,

    /**
     * 트레이닝결과 > 선택한 결과의 상세화면으로 이동
     */
    RESULT_TYPE_CPR_TRAINING_FRAGMENT,


    /**
     * 상세 정보 결과
     */
    RESULT_TYPE_DETAIL_FRAGMENT,


    /**
     * Settings Tutorial View
     */
    SETTINGS_TUTORIAL,

    /**
     * 세션 입장 후 이름 수정
     */
    SETTINGS_NAME_CHANGE,

    /**
     * 설정 >> 호흡교정
     */
    SETTINGS_BREATH_CALIBRATION,

    /**
     * 설정 >> 컬러ID 추출
     */
    SETTINGS_COLOR_ID_CHANGE,

    /**
     * 호흡교정 성공(Success)
     */
    BREATH_CALIBRATION_DONE,

    /**
     * 호흡교정 실패 (Failed)
     */
    BREATH_CALIBRATION_CANCEL,

    /**
     * DEBUG Mode - Skip
     */
    BREATH_CALIBRATION_SKIP,

    /**
     * 일반 CPR - 점수 Sharing 버튼 클릭
     */
    CPR_TRAINING_RESULT_SHARE_RESULT,

    /**
     * 일반 CPR - Print 버튼 클릭
     */
    CPR_TRAINING_RESULT_PRINT_RESULT,

    /**
     * 호흡교정 조절이 필요한 경우
     */
    BREATH_CALIBRATION_NEED,
    /**
     * 호흡교정 조절이 필요 없는 경우
     */
    BREATH_CALIBRATION_NO_NEED,

    /**
     * 컬러아이디 조절이 필요한 경우
     */
    COLOR_ID_CALIBRATION_NEED,

    /**
     * 컬러아이디 조절이 필요 없는 경우
     */
    COLOR_ID_CALIBRATION_NO_NEED,

    /**
     * Undocumented group: one screen constant followed by its select and cancel outcomes, the same
     * shape the REMOTE_ and POLICY_ groups use.
     */
    UNIV_MODEL_FRAGMENT,
    UNIV_MODEL_FRAGMENT_SELECT,
    UNIV_MODEL_FRAGMENT_CANCEL,

    /**
     * Four separate values with no aliasing between them. Code that switches on this flow needs a
     * case for each, or the missing ones fall through to the default.
     */
    BABY_COMP_CALIBRATION_CANCEL,
    BABY_COMP_CALIBRATION_OK,
    BABY_COMP_CALIBRATION_INIT,
    BABY_COMP_CALIBRATION,

    /**
     * LocalModeSelectDialogFragment - 원격교육 그룹창 > 닫기
     */
    REMOTE_JOIN_SESSION_CLOSE,

    /**
     * LocalModeSelectDialogFragment - 원격교육 그룹창 > Url Edit text 입력 후 전송
     */
    REMOTE_JOIN_SESSION_ENTER_URL,

    /**
     * LocalModeSelectDialogFragment - 원격교육 학생 정보창 > 닫기
     */
    REMOTE_SESSION_STUDENT_INFO_CLOSE,

    /**
     * LocalModeSelectDialogFragment - 원격교육 학생 정보창 > 입장
     */
    REMOTE_SESSION_STUDENT_INFO_ENTER,

    /**
     * REMOTE_MAIN > 원격교육
     */
    REMOTE_MODE_SELECT_REMOTE,

    /**
     * REMOTE_MAIN > 로컬교육
     */
    REMOTE_MODE_SELECT_LOCAL,

    /**
     * REMOTE_MAIN >> ENTER URL Fragment
     */
    REMOTE_MAIN_ENTER_SESSION_URL_FRAGMENT,

    /**
     * REMOTE_MAIN >> User Info Fragment
     */
    REMOTE_MAIN_USER_INFO_FRAGMENT,

    /**
     * REMOTE_MAIN >> TRAINING Fragment
     */
    REMOTE_MAIN_TRAINING_FRAGMENT,

    /**
     * REMOTE_POLICY >> Fragment
     */
    POLICY_OK,
    /**
     * These share the POLICY_ prefix with POLICY_OK, and POLICY_OK's doc comment covers only that
     * one constant.
     */
    POLICY_CANCEL,
    POLICY_PRIVACY,
    /**
     * Last constant. A new one added after it needs a comma before it.
     */
    POLICY_TERM_OF_SERVICE


}
