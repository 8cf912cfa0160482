package com.obribex.tvsche.global;

import com.obribex.tvsche.lib.MyEncoder;

public class AppConfig {
    public static final boolean DEBUG = false;                  // 릴리즈시에 반드시 false 처리해야 함
    public static final boolean USE_FILE_LOG = false;           // 물리적 로그파일 저장 여부
    public static final boolean USE_GENRE2 = false;             // 장르r 목록 사용
    public static final boolean DEV_APP = false;
    public static final boolean REAL_SERVER = true;
    public final static boolean JAPAN_HELP = false;              // 일본도움말(언어 버튼이 좌측에 있음)

    /**
     * Qualified as AppConfig.TIME_MINUTE because a bare name here would be an illegal forward
     * reference. As a constant it resolves to 60000, not 0.
     */
    public static final int MIN_PLAY_SEND_TIME = AppConfig.TIME_MINUTE;

    public final static String LOG_PATH = "Xw";                         // 파일 로그 생성 위치 (로컬)
    public final static int MAX_TITLE_RECV_ERROR = 1;             // 인기순위 수신 실패시 최대 재시도 횟수
    public final static int MIN_TUBE_NOTICE_COUNT = 0;            // 공지사항 최소 에러 횟수
    public final static boolean GENRE_TAB_FIRST = false;

    public final static String SONG_TITLE_TEXT_ENCODE = "UTF-8"; // 음악관련 제목에 대한 특수문자열 EUC-KR, UTF-8 차이로 해결 해야함
    /**
     * The same forward-reference rule applies, so the AppConfig. prefix is needed. The topic is
     * the constant app key text.
     */
    public final static String FCM_TOPIC_NAME = AppConfig.APP_KEY;          // FCM 그룹 이름
    public final static String TESTKEY = "YOUR_TEST_DEVICE_ID"; // AndroidStudio ID
    public static final String APP_KEY = "CB360";               // 어플 키
    public static final String YOUTUBE_DEVID = "YOUR_YOUTUBE_API_KEY"; // 유투브 Developer Key

    public static final boolean FORCED_USE_PUSH = false;    // 강제로 데이터요금을 허용하고 푸시 설정
    public static final int DEFAULT_PLAYER_TYPE = Const.PLAYER_TYPE2; //  플레이어 기본값 설정
    public final static int MIN_NICKNAME_LENGTH = 3;
    public final static int MAX_NICKNAME_LENGTH = 15;
    public final static int MAX_FAV_COUNT = 50;
    public final static int DEFAULT_POPUP_AD_INTERVAL = AppConfig.TIME_MINUTE * 10; // 광고팝업 표시 간격
    public final static int NEW_HIT_VERSION = 21;              // 최신 히트곡 사용을 위한 버전 관리
    public final static int NEW_HEARTBEAT_VERSION = 21;        // 하트비트 사용을 위한 버전 관리
    public final static int NEW_VERSION_POPUP_INTERVAL = AppConfig.TIME_WEEK; //  신버전 팝업 표시 간격
    public final static int PLAYER_EXIT_TIME_INTERVAL = 3000;              //  플레이어 종료 인터럽트 시간 간격

    /**
     * These are decoded when the class loads, so they are not compile-time constants and are set
     * in declaration order.
     */
    public final static String URL_HOME_REAL = MyEncoder.decodeText("q+0Smvty0S7aStvg7FS17ZQk+xPTwRIu"); // 실제서버
    public final static String URL_HOME_DEV = MyEncoder.decodeText("uiTbMvpRzjERMvNEmwxSBdvc3Qx7RGXP2zE");  // 개발서버
    /**
     * Must stay below both decoded URLs; placed above them it would read null.
     */
    public final static String URL_HOME = REAL_SERVER ? URL_HOME_REAL : URL_HOME_DEV; // 기본접속서버
    public final static String URL_XW_ADS = MyEncoder.decodeText("ZAD/UUtMeIcyUTuhMvqyb0PbXlL6h/7NrsR4za5ReJokAJrNBaGum64");

    /**
     * Built from URL_HOME, so it must follow it, and SCRIPT_REG_FCM must follow this line.
     * Otherwise the text would start with "null".
     */
    public final static String SCRIPT_LOGIN_ROOT = URL_HOME + MyEncoder.decodeText("VN9rD5jfa5SY");
    public final static String RETRO_BASIC_URL = SCRIPT_LOGIN_ROOT; //Retro를 위한 기본 Url
    public final static String SCRIPT_REG_FCM = SCRIPT_LOGIN_ROOT + MyEncoder.decodeText("VTDPMc0POTGpW5qCzx7P");

    public final static int TIME_MINUTE = 60000;
    public final static int TIME_HOUR = 3600000;
    /**
     * Times are int milliseconds: a week is 7 x 86400000 = 604800000. Thirty days would be
     * 2592000000, which overflows int.
     */
    public final static int TIME_WEEK = 604800000;

    public static final int JOB_ID = 1212;
    public static final int NOTIFICATION_ID = 4221;
    public static final int TIME_DAY = 86400000;
    public static final int TIME_SECOND = 1000;
    public static final int RECOMMAND_ITV = 604800000;

    public final static String PACKAGE_NAME  = "com.obribex.tvsche";

    public static final int SONG_TITLE_INTERVAL = 5 * TIME_SECOND;
    public static final int HEARTBEAT_EITV = TIME_HOUR;
    /**
     * 12 x 3600000 = 43200000 ms.
     */
    public static final int HEARTBEAT_ITV = 12 * TIME_HOUR;
    public static final int HEARTBEAT_JOBSCHEDULE_ITV = TIME_HOUR;
    public static final int RECOMMAND_ITV_DEV = 1 * TIME_MINUTE;
    public static final int RECOMMAND_ITV_REAL = TIME_WEEK;


}
