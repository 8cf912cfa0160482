package com.obribex.tvsche.global;

import android.util.Base64;

public class Const {
    public final static int INVALID_ID = 0;

    public final static int ACT_NORMAL = 1;
    public final static int ACT_WEB = 2;
    public final static int ACT_MARKET = 3;

    public final static int HITTYPE_FAVORITE_ADD = 1;
    public final static int HITTYPE_FAVORITE_DEL = 2;
    public final static int HITTYPE_PLAY = 3;

    public final static int USERTYPE_NORMAL = 1;
    public final static int UPDATETYPE_NORMAL = 1;
    public final static int UPDATETYPE_DOWNLOAD = 2;



    public static final int MEDIA_TUBE_TYPE = 1;
    public static final int MEDIA_RADIO_TYPE = 2;

    public static final int PLAYER_NONE = 0; // Player 없음
    public static final int PLAYER_TYPE1 = 1; // 구형
    public static final int PLAYER_TYPE2 = 2;// 신형
    /**
     * Values 31 to 33 equal PLAYTYPE_RADIO_MEDIA, PLAYTYPE_RADIO_VITAMIO and
     * PLAYTYPE_RADIO_EXOPLAYER, so a value from one set compares equal to the other; change both
     * together.
     */
    public static final int PLAYER_DEFAULT = 31;
    public static final int PLAYER_VITAMIO = 32;
    public static final int PLAYER_EXOPLAYER = 33;

    public static final int PLAY_STATE_NONE = 0; // 상태 없음
    public static final int PLAY_STATE_PLAY_READY = 1; // 플레이 준비 중 상태
    public static final int PLAY_STATE_STOP = 2; // 플레이 중지 상태
    public static final int PLAY_STATE_PLAY = 3; // 플레이 중 상태

    public static final int LIST_TYPE_NORMAL = 1; // 일반 목록형태
    public static final int LIST_TYPE_GROUP = 2; // 그룹 목록형태

    /**
     * Play types are grouped by tens: 1x YouTube, 3x radio, 4x TV, and 98 and 99 for ads. Keep new
     * values inside their group so no two types collide.
     */
    public static final int PLAYTYPE_NONE = 0;           // 플레이 되고 있지 않음
    public static final int PLAYTYPE_YOUTUBE = 11;       // 유투브 플레이
    public static final int PLAYTYPE_YOUTUBE_POPUP = 12; // 유투브 플레이(Popup 형식)

    public static final int PLAYTYPE_RADIO_MEDIA = 31;    // Android Media Player
    public static final int PLAYTYPE_RADIO_VITAMIO = 32;
    public static final int PLAYTYPE_RADIO_EXOPLAYER = 33; // Exoplayer 사용

    public static final int PLAYTYPE_TV_WEB = 41;         // WebView Player
    public static final int PLAYTYPE_TV_MEDIA_PLAYER = 42;// Android Media Player
    public static final int PLAYTYPE_TV_EXO_PLAYER = 43;  // ExoPlayer Player
    public static final int PLAYTYPE_TV_YOUTUBE = 44;     // YOUTUBE
    public static final int PLAYTYPE_TV_YOUTUBE_LIVE = 45;// YOUTUBE
    public static final int PLAYTYPE_TV_YOUTUBE_POPUP = 46;// YOUTUBE
    public static final int PLAYTYPE_TV_OUT = 47;         // 유투브 시청할 수 있는 곳으로 App 이동


    public static final int PLAYTYPE_DYN_AD = 98;        // 동적 광고(서버에서 전달한 광고를 이용함)
    public static final int PLAYTYPE_AD = 99;            // 광고 플레이


    public static final int CHECKMODE_SHOW = 1; // 광고 팝업을 보여줌
    /**
     * ON and OFF are 1 and 2, so an unset int of 0 matches neither.
     */
    public static final int ONOFF_ON = 1; // ON
    public static final int ONOFF_OFF = 2; // OFF
    public static final int RUN_MODE_NORMAL = 1; // 일반 진행 모드
    public static final int RUN_MODE_CHECK = 2; // 버전체크 진행 모드

    /**
     * Ad network codes start at 1 with no-ad. 99 is the mixed mode and lies outside the 1 to 9
     * network range.
     */
    public final static int ADTYPE_NOAD = 1;
    public final static int ADTYPE_ADMOB = 2;
    public final static int ADTYPE_STARTAPP = 3;
    public final static int ADTYPE_INMOBI = 4;
    public final static int ADTYPE_UNITY = 5;
    public final static int ADTYPE_APPNEXT = 6;
    public final static int ADTYPE_ADFIT = 7;
    public final static int ADTYPE_CAULY = 8;
    public final static int ADTYPE_FACEBOOk = 9;
    public final static int ADTYPE_MIX = 99;

    public static final String CONFIG_SETUP = "CONFIG";

    /**
     * Encoded text has no line breaks and no trailing '=' padding: 4 bytes give 6 characters
     * instead of 8. Decoding must accept unpadded input.
     */
    public static final int BASE64_OPTION = Base64.NO_WRAP | Base64.NO_PADDING;
    /**
     * Eight digits, well below the int maximum of 2147483647.
     */
    public static final int MAX_RANK = 99999999;

    public static final String START_POSITION  = "STARTPOSTION";
    public final static String PACKAGE_LINE_TALK = "jp.naver.line.android";
    public final static String PACKAGE_KAKAO_TALK = "com.kakao.talk";

    public static final String GOOGLE_MARKET_PACKAGE = "com.android.vending";
    public static final String PACKAGE_YOUTUBE = "com.google.android.youtube";


    public static final int DEFAULT_VOLUME = 1000;



    /**
     * Sort keys are strings, not ints; "1" is not equal to the int 1.
     */
    public static final String PHOTO_SORT_RECENT = "1"; // 사진 인기(최신)
    public static final String PHOTO_SORT_LIKE = "2";  // 사진 인기(좋아요)
    public static final int PHOTO_RANDOM_COUNT = 5; // 사진 랜덤 노출시 목록

    public static final int STARTPOPUP_MAIN = 1;
    public static final int STARTPOPUP_SPLASH = 2;

    public static final int SOCKET_TIMEOUT = 10000;

    public static final int SCHEDULE_TYPE_JISANG = 1;     // 지상파
    public static final int SCHEDULE_TYPE_CABLE = 2;      // 케이블
    public static final int SCHEDULE_TYPE_GENERAL = 3;    // 종편/일반
    public static final int SCHEDULE_TYPE_OVERSEAS = 4;   // 해외
    public static final int SCHEDULE_TYPE_SKYLIFE = 5;    // 스카이라이프

    public static final String DIR_ICON = "Icon";         // 아이콘 저장 디렉토리
    public static final String DIR_SCHEDULE = "Schedule"; // 스케줄 저장 디렉토리
    public static final String DIR_TEMP = "Temp";         // 임시 파일 저장
    public static final String DIR_GALLERY = "Gallery";         // 좋아하는 사진 저장


    /**
     * Login types are fixed codes, not ordinals: 0 for none, 99 for simple, providers in steps of
     * ten. Naver 31 is listed after Facebook 41.
     */
    public final static int LOGINTYPE_NO = 0;
    public final static int LOGINTYPE_SIMPLE = 99;

    public final static int LOGINTYPE_KAKAO = 11;
    public final static int LOGINTYPE_GOOGLE = 21;
    public final static int LOGINTYPE_FACEBOOK = 41;
    public final static int LOGINTYPE_NAVER = 31;
    public final static int LOGINTYPE_LINE = 51;
    public final static int LOGINTYPE_APPLE = 61;



    /**
     * Also 1 and 2, so 0 is neither yes nor no.
     */
    public final static int FAVORITE_YES = 1;
    public final static int FAVORITE_NO = 2;

    public final static int FAVLINK_NORMAL = 1;
    public final static int FAVLINK_YOUTUBE = 2;

    public final static String GROUP_KEY_CABLE = "cable";           // 케이블
    public final static String GROUP_KEY_SPORTS = "sports";         // 스포츠
    public final static String GROUP_KEY_GENERAL = "general";       // 종편/일반
    public final static String GROUP_KEY_KIDS = "kids";             // 키즈/만화
    public final static String GROUP_KEY_JISANG = "jisang";         // 지상파
    public final static String GROUP_KEY_RADIO = "radio";           // 라디오들

    /**
     * Slot numbers run 1 to 8 across all ad forms, so the first banner is 4, not 1.
     */
    public final static int ADS_POPUP1 = 1;                     // 광고 팝업
    public final static int ADS_POPUP2 = 2;                     // 광고 팝업
    public final static int ADS_POPUP3 = 3;                     // 광고 팝업
    public final static int ADS_BANNER1 = 4;                    // 광고 배너
    public final static int ADS_BANNER2 = 5;                    // 광고 배너
    public final static int ADS_NATIVE1 = 6;                    // 광고 네이티브형식
    public final static int ADS_NATIVE2 = 7;                    // 광고 네이티브형식
    public final static int ADS_NATIVE3 = 8;                    // 광고 네이티브형식


    public final static int ADS_SIZE_TYPE1 = 1;                 // 사이즈 타입
    public final static int ADS_SIZE_TYPE2 = 2;                 // 사이즈 타입
    public final static int ADS_SIZE_TYPE3 = 3;                 // 사이즈 타입
    public final static int ADS_SIZE_TYPE4 = 4;                 // 사이즈 타입
    public final static int ADS_SIZE_TYPE5 = 5;                 // 사이즈 타입

    public final static int SPCTYPE_HIT = 1;                    // 히트
    public final static int SPCTYPE_RECO = 2;                   // 추천
    public final static int SPCTYPE_NEW = 3;                    // 신규

}
