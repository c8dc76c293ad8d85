/*
 * Gathers the app's shared names and codes as constants on one interface: database and table
 * names, intent actions and extras, preference keys, remote command words, link fields, and
 * integer codes for tariffs, collection and start types, service states, time limits, request
 * codes and notification ids. No logic runs here. Other classes read these values directly; for
 * example, DownloadStatusReceiver uses APP_FOLDER as a preference key when it picks a folder for
 * finished downloads.
 */
package com.app.realtimetracker;

/**
 * Every field of an interface is implicitly public, static and final, and String or primitive
 * values set from literals are compile-time constants that javac copies into each class reading
 * them. After a value changes, those classes must be rebuilt, or they keep the old one.
 */
public interface Constants {

    // таблицы
    String DBNAME = "rtt_queue.db";
    String EVENTS_TABLE = "events_table";
    String CUSTOM_PARAMS_TABLE = "cparams_table";
    String LINK_TABLE = "link_table";
    String SCREENS_TABLE = "screens_table";
    String COORDS_QUQUE = "coords_queue";

    // интенты, интент-фильтры
    String INTENT_START = "rtt_start";
    String INTENT_STOP = "rtt_stop";
    String INTENT_SEND = "rtt_send";
    String INTENT_SOS = "rtt_sos";
    String INTENT_SETTIME = "rtt_set_time";
    String INTENT_COMMAND = "intent_command";
    String INTENT_CUSTOM_PARAM = "rtt_custom_param";
    String INTENT_CUSTOM_SEND = "rtt_delayed_send";
    String INTENT_CHECKSTATE = "rtt_state";
    String INTENT_FILE_START = "rtt_file_start";
    String INTENT_FILE_STOP = "rtt_file_stop";
    String UPDATE_ACTIVITY_INTENT = "rtt_update_activity_intent";
    String SHOW_NOTIFICATION_INTENT = "show_notification_intent";
    String COORDINATE_REQUEST_INTENT = "coordinate_request_intent";
    String COORDINATE_INTENT = "coordinate_intent";
    String UPDATE_GPS_STATE_INTENT = "update_gps_state_intent";
    String ODM_UPDATE_DATA = "odm_update_data";
    String INTENT_MODE = "rtt_mode";
    String INTENT_MODE_TYPE = "rtt_mode_type";
    String WAIT_GPS_STOP_INTENT = "wait_gps_stop_intent";
    String CUSTOM_SEND_ALL = "custom_send_all";
    String CUSTOM_SEND_TIME_ALL = "custom_send_time_all";
    String CUSTOM_SEND_DEV = "custom_send_dev";
    String LIVE_TIMESTAMP_INTENT = "live_timestamp_intent";
    String SEND_BY_ALARM_INTENT = "send_by_alarm_intent";
    String LBS_CHECK_INTENT = "lbs_check_intent";
    String FOREGROUND_MODE_INTENT = "foreground_mode_intent";
    String STRENGTH_UPDATE_INTENT = "strength_update_intent";
    String UPDATE_QUEUE_SIZE_INTENT = "update_queue_size_intent";
    String INET_CONNECTED_INTENT = "inet_connected_intent";
    String GET_STATES_INTENT = "get_states_intent";
    String STOPFOREGROUND_ACTION = "stop_service";
    /**
     * Unlike the app-defined strings above, this is the platform's broadcast action for an
     * incoming SMS. Its text must stay exactly as the system sends it.
     */
    String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    String UPDATE_UI = "update_ui";

    // свойства приложения !!!
    String TRACKER_TYPE = "tracker_type";  // тип приложения
    String TARIF_TYPE = "tarif_type";      // тип тарифа

    // настройки
    String TYPE_SETTINGS = "Service_start_type";        // тип запуска сервиса

    // таймеры, периоды, расписание
    String SEND_INTERVAL = "send_interval";
    String SEND_INTERVAL_STANDART = "send_interval_custom";
    String SAVE_TIME = "save_time";
    String WAIT_INTERVAL_ECONOM = "wait_interval_econom";
    String LGT_SCHEDULE = "pref_lgt_schedule";

    // возможности, разрешения
    String DEV_ADMIN = "pref_devadmin";                  // активация администратора устройства
    String GPS_PERMISSION = "gps_permission";            // разрешение записи GPS координат в файл
    String FILE_WRITE_MODE = "pref_file_activate_write"; // разрешения записи координат в файл
    String PREF_WIFI_MODE = "pref_wifi_mode";            // использование данных WiFi
    String PREF_POWER_MODE = "pref_power_mode";
    String PREF_ENABLE_SMS = "pref_enable_sms";
    String REQUEST_NOTIFICATION = "request_notification";// отобразить окно с запросом на включение GPS

    // команды, параметры
    String COMMAND_MODE = "mode";
    String COMMAND_ZONE = "zone";
    String COMMAND_GET = "get";
    String PUSH_CODE = "push_code";
    String PUSH_CODE_SYNC = "push_code_sync";
    String MASTER_NUM1 = "master_num1";
    String MASTER_NUM2 = "master_num2";
    String MASTER_NUM3 = "master_num3";
    String SOSMODE = "sos_mode";
    String SOS_NUM1 = "sos_number1";
    String SOS_NUM2 = "sos_number2";
    String SOS_NUM3 = "sos_number3";
    String SBOR_TYPE_ECONOM = "econom_sbor_type";
    String NOT_GPS_ALERT = "notgps_alert";
    String NEW_INTERVAL = "new_interval";
    String FIX_LOST_TIMESTAMP = "fix_lost_timestamp";
    String SERVICE_SESSION = "service_session";
    /**
     * The value 0 is also used by NOT_RUNNING, TARIF_NONE, SBOR_GPS, TYPE_EMPTY and SEND_SITE.
     * Integer codes from different groups can't be told apart by value, so a caller must know
     * which group a number belongs to.
     */
    int ALL_GOOD = 0;

    // настройки сети
    String SERVER1_ADDR = "server1_addr";
    String SERVER1_PORT = "server1_port";
    String SERVER2_ADDR = "server2_addr";
    String SERVER2_PORT = "server2_port";
    String SERVER1_PROTOCOL = "server1_protocol";
    String SERVER2_PROTOCOL = "server2_protocol";
    String SERVER2_ENABLE = "server2_enabled";

    // координаты, состояния
    String LAST_LAT = "last_lat";
    String LAST_LON = "last_lon";
    String GPS_STATE = "gps_state";
    /**
     * There are five color-named keys, one per color, beside the plain GPS_STATE key.
     */
    String GPS_STATE_RED = "gps_state_red";
    String GPS_STATE_YELLOW = "gps_state_yellow";
    String GPS_STATE_GREEN = "gps_state_green";
    String GPS_STATE_BLUE = "gps_state_blue";
    String GPS_STATE_GREY = "gps_state_grey";
    String CURRENT_CELLID = "current_cellid";
    String CURRENT_LACID = "current_lacid";
    String LIVE_TIMESTAMP = "live_timestamp";

    String FAKE_STATUS = "fake_status";
    String SEND_SESSION = "send_session";
    String WAKE_UP_DEVICE = "pref_wakeup_device";
    String CUSTOM_PARAM_KEY = "cparam_key";
    String CUSTOM_PARAM_VALUE = "cparam_value";
    String CUSTOM_PARAM_MEASURE = "cparam_measure";
    String IS_BUTTONS_BLOCKED = "is_buttons_blocked";
    String IS_MAIN_BLOCKED = "is_main_blocked";
    String IS_SETTINGS_BLOCKED = "is_settings_blocked";
    String ECONOM_WAIT_START = "econom_wait_start";
    String ECONOM_ACCURACY = "accuracy_econom";
    String ECONOM_MODE = "econom_mode";
    String SEND_FAILED = "send_failed";
    String IS_FOREGROUND = "is_foreground";
    String SWITCH_MODE = "switch_mode";
    String BLOCK_START = "block_start";
    String BLOCK_STOP = "block_stop";
    String LOCK_EXT_MODES = "lock_ext_modes_item";

    // адаптивный трек
    String ADAPTIVE_TRACK = "adaptive_track";
    String ADAPTIVE_SPEED = "adaptive_speed";
    String ADAPTIVE_ANGLE = "adaptive_angle";
    String ADAPTIVE_ACCELERATION = "adaptive_acceleration";

    /**
     * Lowercase command words. Together with COMMAND_MODE, COMMAND_ZONE, COMMAND_GET,
     * COMMAND_START and COMMAND_STOP, declared elsewhere in this interface, they make up the
     * command vocabulary. A new word must not equal an existing one.
     */
    String COMMAND_SETTIME = "settime";
    String COMMAND_BLOCK_MAIN = "blockmain";
    String COMMAND_BLOCK_BUTTONS = "blockbuttons";
    String COMMAND_BLOCK_SETTINGS = "blocksettings";
    String COMMAND_UNBLOCK_BUTTONS = "unblockbuttons";
    String COMMAND_UNBLOCK_MAIN = "unblockmain";
    String COMMAND_UNBLOCK_SETTINGS = "unblocksettings";
    String COMMAND_SOS = "sos";
    String COMMAND_CHECKSTATE = "state";
    String COMMAND_ECONOM = "econom";
    String COMMAND_RESTART = "restart";
    String COMMAND_GETLOG = "getlog";
    String COMMAND_GETCONFIG = "getconfig";
    String COMMAND_SETECONOMTIME = "seteconomtime";
    String COMMAND_PARAM = "getparam";
    String COMMAND_GETIMEI = "getimei";
    String COMMAND_SETIMEI = "setimei";
    String COMMAND_SETSERVER = "setserver";
    String COMMAND_SETNUMBER = "setnumber";
    String COMMAND_SOSNUMBER = "sosnumber";

    // файлы, папки ...
    String APP_FOLDER = "app_folder";
    String APP_FOLDER_TREE = "app_folder_tree";
    String MAP_FOLDER_TREE = "map_folder_tree";
    String MAPSFORGE_FOLDER_TREE = "mapsforge_folder_tree";
    String TRACK_FOLDER = "track_folder";
    String RESTART_SERVICE = "restart_service";
    String PLATFORM_CONFIRM = "platform_confirm";

    // постоянные в настройках
    String SBOR_TYPE_CUSTOM = "custom_sbor_type";
    String IMEI_EMPTY = "imei_empty";
    String FILE_CHANGE_TYPE = "file_change_type";
    String SHOW_UPDATE_CHANGES = "show_update_changes";

    // URL-параметры
    String COORD_STRING = "coord_string";
    String SMS_COMMAND = "sms_command";
    String SERVER_IP = "server_ip";
    String SERVER_PORT = "server_port";
    /**
     * These two command words sit under the URL parameters heading, separate from the other
     * COMMAND_* words.
     */
    String COMMAND_START = "start";
    String COMMAND_STOP = "stop";

    // поля ссылки
    String LINK_ADDRESS = "link_address";
    String LINK_NAME = "link_name";
    String LINK_PASSWORD = "link_password";
    String LINK_DATE_FROM = "link_date_from";
    String LINK_TIME_FROM = "link_time_from";
    String LINK_DATE_TO = "link_date_to";
    String LINK_TIME_TO = "link_time_to";
    String LINK_TRACK = "track_deny";
    String LINK_CHAT = "chat";
    String IMEI_VALID = "imei_valid";
    String PREF_IMEI = "pref_imei";
    String PREF_IMEI2 = "pref_imei2";

    // виджеты
    String WIDGETS_STATES = "widgets_states";
    String EVENT_CODE = "event_code";
    String EVENT_DATETIME = "event_datetime";
    String EVENT_PARAM = "event_param";
    String PREF_EVENT_INTERNET_OFF = "pref_event_internetoff";
    String PREF_EVENT_INTERNET_ON= "pref_event_interneton";
    String PREF_EVENT_GPS_OFF = "pref_event_gpsoff";
    String PREF_EVENT_GPS_ON = "pref_event_gpson";
    String PREF_EVENT_GPS_LOST = "pref_event_gpslost";
    String PREF_EVENT_GPS_ACCUIRE = "pref_event_gpsfind";
    String PREF_EVENT_START = "pref_event_start";
    String PREF_EVENT_STOP = "pref_event_stop";
    String PREF_EVENT_SETTINGS_CHANGE = "pref_event_settings_change";
    String PREF_EVENT_CHANGE_MODE = "pref_event_change_mode";
    String PREF_EVENT_CHARGE_ON = "pref_event_poweron";
    String PREF_EVENT_CHARGE_OFF = "pref_event_poweroff";
    String PREF_EVENT_SCREEN_ON = "pref_event_screenon";
    String PREF_EVENT_SCREEN_OFF = "pref_event_screenoff";
    String STOP_BTN_NOTIF = "stop_btn_notification";

    // файлы
    String FILE_WRITE_LBS = "pref_file_write_lbs";
    String SEND_INTERVAL_ECONOM = "send_interval_econom";
    String SMS_TEXT_PLACE = "pref_smsedit_textplace";
    String SMS_TEXT = "pref_editsmstext";
    String SERVER_CONTROL = "pref_server_control";
    String WIDGETS = "pref_widgets";
    String LGT_TRACKER_LINK = "pref_lgt_link";
    String FILE_OFFLINE_MODE = "pref_file_offline";
    String IS_SMS_TEXT = "pref_smsedit_text";
    String IS_SMS_COORDS = "pref_smsedit_coordinates";
    String SAVETOOUTBOX = "pref_smsedit_saveoutbox";
    String IS_MAP_LINK = "pref_smsedit_maplink";
    String MAP = "pref_smsedit_mapslist";
    String RESULT_PHONE = "result_phone";           //куда должны отправляться сообщения на запрос с приложения "Связь"
    String RESULT_CHANEL = "result_chanel";         // как должны приходить команды на строну трекера Вариант 1: СМС, Вариант 2: По ссылке
    String UPDATE_NOTIFICATION = "pref_update_notification";    // UI - оповещать при обновлении промежуточных данных (время работы трекера, статистика по использованному трафику)
    String TRAY_NOTIFICATION = "pref_notification";     // UI - позволить при закрытии приложения отображать его в уведомлении в области уведомлений Android
    String IS_INTERNET = "is_internet";     // UI - признак наличия сети Интернет, для обновлений промежуточных данных (время работы трекера, статистика по использованному трафику)
    String DATA_TO_QUEUE = "data_to_queue";
    /**
     * This is an int code placed among string keys. It belongs to the 10001–10011 range used by
     * the *_BACK_CODE values below.
     */
    int EDIT_SMS_FINISHED_INTENT = 10002;
    String WAKEUP_MODE = "pref_wakeup_mode";    // _UI_ режим пробуждения
    int PERMISSIONS_BACK_CODE = 10008;
    String STOPSELF = "stopself";
    /**
     * The five service states take the consecutive values 0 to 4. A new state needs a value
     * outside 0–4 so each state stays distinct.
     */
    int NOT_RUNNING = 0;
    int RUNNING_SUCCESSFULLY = 1;
    int NEED_RESTART = 2;
    int SLEEP_MODE = 3;
    int FORCE_STOPPED = 4;

    // UI - прочие настройки
    String SERVER_CONTROL_FAILED = "pref_server_control_failed";
    String SERVER_CONTROL_UPDATES = "pref_server_updates";
    String ACC_MODE = "pref_acc_mode";
    String ACC_SLEEP = "pref_acc_sleep";            //_UI_ перевод в спящий режим
    String ACC_SENSE = "pref_acc_sense";            //_UI_ чувствительность
    String ACC_SENSE_TIME = "pref_acc_time_sense";
    String ACC_SHAKE = "pref_acc_shake";
    String ACC_SCREEN = "pref_acc_screen";
    /**
     * The accelerometer codes 10010 and 10011 continue the same range as the other back codes.
     */
    int ACC_TEST_BACK_CODE = 10010;
    int ACC_SETTINGS_BACK_CODE = 10011;
    String ACC_SCREEN_INTENT = "acc_screen_intent";             //_UI_ включать экран
    String SCREEN_ON_TIME = "pref_time_screenon";
    String SCREEN_FIRST = "screen_first";
    String SCREEN_AVAILABLE = "screen_available";
    String SCREEN_BRIGHTNESS = "pref_brightness";
    String SCREEN_CLASS = "screen_class";
    String SCREEN_NAME = "screen_name";
    String FILE_FORMAT = "file_format";
    String LOG_MODE = "pref_log_mode";
    String CHECK_STATE = "check_state";
    String CHECK_STATE_TIMESTAMP = "check_state_timestamp";
    String CHECK_STATE_IGNORE_ID = "check_state_ignore_id";
    String CHECK_STATE_VIBRO = "pref_checkstate_vibro";
    String CHECK_STATE_SOUND = "pref_checkstate_sound";
    String CHECK_STATE_WAIT_TIME = "pref_checkstate_wait_time";
    String CHECK_STATE_BEFORE_TIME = "pref_checkstate_before_time";

    // прочие
    String CELLID = "cellid";
    String LACID = "lacid";
    String ODM_LON_VALUE = "odm_lon_value";
    String ODM_LAT_VALUE = "odm_lat_value";
    String ODM_SPEED_VALUE = "odm_speed_value";
    String ODM_GPS_VALUE = "odm_gps_value";
    String ODM_GPRS_VALUE = "odm_gprs_value";
    String ODM_SATTS_VALUE = "odm_satts_value";
    String ODM_ALTITUDE_VALUE = "odm_altitude_value";
    String ODM_BEARING_VALUE = "odm_bearing_value";
    String ODM_UPDATE_ON_STOP = "odm_update_on_stop";
    String ODM_UPDATE_STATIC = "odm_update_static";
    String ODM_UPDATE_GPS = "odm_update_gps";
    String ODM_UPDATE_GPRS = "odm_update_gprs";
    String ODM_UPDATE_QUEUE = "odm_update_queue";
    String WIDGETS_DEFAUL_VALUE = "111";
    String ACC_SCREEN_OFF_INTENT = "acc_screen_off_intent";

    // тарифы, типы сбора и запуска
    int IMPORT_SETTINGS_BACK_CODE = 10009;
    /**
     * The three tariff codes are 0, 1 and 2, with 0 being TARIF_NONE.
     */
    int TARIF_NONE = 0;
    int TARIF_PAY = 1;
    int TARIF_FREE = 2;
    /**
     * The collection types are 0, 1 and 10, which are not consecutive. They can't serve as array
     * indexes or be looped over as a range.
     */
    int SBOR_GPS = 0;
    int SBOR_GPS_LBS = 1;
    int SBOR_LBS = 10;
    /**
     * The start types run from 0 to 6 with no gaps, from TYPE_EMPTY through TYPE_NULL.
     */
    int TYPE_EMPTY = 0;
    int TYPE_ONETIME_REQUEST = 1;
    int TYPE_ONETIME_TRACKER = 2;
    int TYPE_REQUEST_AND_TRACKER = 3;
    int TYPE_ALLTIME_TRACKER = 4;
    int TYPE_JUST_SEND = 5;
    int TYPE_NULL = 6;

    // значения времени
    int TIME_MIN_STANDART_VALUE = 1;
    int TIME_MAX_STANDART_VALUE = 119;
    int TIME_DEFAULT_STANDART_VALUE = 10;
    int TIME_BOUNDARY = 120;
    int TIME_MIN_ECONOM_VALUE = 120;
    int TIME_DEFAULT_ECONOM_VALUE = 300;
    /**
     * This is a numeric value, while CUSTOM_SEND_ALL, CUSTOM_SEND_TIME_ALL and CUSTOM_SEND_DEV are
     * string names.
     */
    int CUSTOM_SEND_TIME_DEV = 10;

    // коды активити
    String[] versions = {"3.9.1", "3.9", "3.8.2", "3.8.1", "3.8", "3.7", "3.6", "3.5", "3.4", "3.3", "3.2","3.1", "3.0", "2.9", "2.8", "2.7", "2.6.9", "2.6.8", "2.6.7", "2.6.6", "2.6.5", "2.6.4", "2.6.3.1", "2.6.3", "2.6.2", "2.6.1", "2.6", "2.5.9", "2.5.8", "2.5.7", "2.5.6", "2.5.5", "2.5.4", "2.5.3", "2.5.2", "2.5.1", "2.5", "2.4.7", "2.4.6", "2.4.5", "2.4.4", "2.4.3", "2.4.2", "2.4.1", "2.4", "2.3", "2.2" , "2.1", "2.0", "1.2", "1.1.1", "1.1", "1.0"};
    /**
     * Every 100xx request code in this interface (10001, 10002 and 10004 to 10011) is distinct. A
     * new one should avoid these values so its result can be told apart from the others.
     */
    int CALENDAR_BACK_CODE = 10005;
    int CREATE_LINK_BACK_CODE = 10006;
    int SERVER_BACK_CODE = 10007;
    int SETTINGS_BACK_KEY = 10001;
    int LOGIN_BACK_CODE = 10004;

    // прочее
    int NOTIFICATION_CHECKSTATE = 100006;   // id уведомления проверки состояния ! больше 0
    int NOTIFICATION = 100005;              // id уведомления ! больше 0
    /**
     * The send channel codes are 0, 1 and 2, where 2 covers both the site and SMS.
     */
    int SEND_SITE = 0;
    int SEND_SMS = 1;
    int SEND_SITE_SMS = 2;
    /**
     * Two small codes, 1 and 2. Their values overlap TARIF_PAY/TARIF_FREE and
     * SEND_SMS/SEND_SITE_SMS.
     */
    int GPSPERM = 1;
    int EMPTY_IMEI = 2;
    String CHECK_UPDATE = "pref_auto_check_updates";
    /**
     * As a compile-time constant, is_hosting is inlined into every reader, and javac may drop
     * branches guarded by it. Changing it takes effect only after those classes are recompiled.
     */
    boolean is_hosting = false;
    String SEND_AND_QUITE = "send_and_quite";

}
