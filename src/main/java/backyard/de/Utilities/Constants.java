/*
 * Gathers the app's shared constants: string keys grouped as preferences, default formation
 * coordinate tables, and numeric codes for positions, sides, roles, match events, attendance,
 * notifications and exercise categories, plus build flags. The primitive and String constants are
 * compile-time constants, so Java copies their values into the code that uses them; a changed
 * value needs those callers recompiled. AccountManager compares against the role, permission and
 * login result values here.
 */
package backyard.de.Utilities;

public class Constants {

    //SimplePreferences
    public static final String CURRENT_VEREIN_ID = "vereinID";
    public static final String LAST_SELECTED_TEAM = "lastSelectedTeam";
    public static final String LAST_SELECTED_SEASON = "lastSelectedSeason";
    public static final String CUSTOM_TAKTIC_FORMATIONS = "customTaktics";
    public static final String FIRST_TIME = "firstTime";
    public static final String GCM_NOTIFICATION = "gcmNotification";
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String LAST_SAISON_UPDATE = "LastSaisonUpdate";
    public static final String SORT_PLAYER = "sortPlayer";
    public static final String STOPUHR_TIME = "stopuhrTick";
    public static final String SHOW_ONLY_AVAILABLE_PLAYER = "showOnlyAvailablePlayer";

    public static final String AUTO_LOGIN = "autoLogin";
    public static final String AUTO_LOGIN_USER = "autoLoginUser";
    public static final String AUTO_LOGIN_PASS = "autoLoginPass";
    public static final String LAST_USERNAME = "lastUsername";

    //Default Formations
    public static final String FORMATION_343_x[] = {"178", "40", "178", "316", "20", "336", "125", "231", "40", "178", "316"};
    public static final String FORMATION_343_y[] = {"610", "525", "525", "525", "329", "329", "356", "356", "201", "201", "201"};

    public static final String FORMATION_352_x[] = {"178", "40", "178", "316", "20", "336", "125", "231", "40", "178", "95"};
    public static final String FORMATION_352_y[] = {"610", "525", "525", "525", "329", "329", "400", "400", "298", "201", "201"};

    public static final String FORMATION_433_x[] = {"178", "0", "125", "237", "356", "35", "178", "325", "35", "178", "325"};
    public static final String FORMATION_433_y[] = {"610", "525", "525", "525", "525", "400", "400", "400", "268", "268", "268"};

    public static final String FORMATION_442_x[] = {"178", "0", "125", "237", "356", "0", "125", "237", "356", "95", "265"};
    public static final String FORMATION_442_y[] = {"610", "525", "525", "525", "525", "400", "400", "400", "400", "268", "268"};

    public static final String FORMATION_451_x[] = {"178", "0", "125", "237", "356", "35", "178", "325", "20", "336", "178"};
    public static final String FORMATION_451_y[] = {"610", "525", "525", "525", "525", "400", "360", "400", "300", "300", "225"};

    public static final int Elfmeter_gehalten = 11;

    //Torwart,Innen,Aussen,Mitte,Sturm
    public static final int Torwart = 1;
    public static final int Innenverteidiger = 2;
    public static final int Aussenverteidiger = 3;
    public static final int Libero = 4;
    public static final int DefensivMittelfeld = 5;
    public static final int Mittelfeld = 6;
    public static final int OffensivMittelfeld = 7;
    public static final int Sturm = 8;
    public static final int SturmR = 15;
    public static final int SturmL = 16;

    //Seiten(Links, Rechts, Beide)
    public static final int Links = 2;
    public static final int Rechts = 1;
    public static final int Beide = 3;
    public static final int RechtsBeide = 4;
    public static final int LinksBeide = 5;

    public static final boolean IS_PLAYER = true; //SET VALUE TRUE if the application is used by a player;
    public static final boolean IS_TRAINER = false; //SET VALUE TRUE if the application is used by a trainer;
    public static final boolean IS_LITE = false; //SET VALUE TRUE if the light-version is released
    public static final boolean IS_FAN = false; //SET VALUE TRUE if the fan-version is released

    /**
     * AccountManager.hasTeamPermissions accepts levels of 2 and above, and hasPenaltiesPermissions
     * accepts exactly 3.
     */
    public static final int HAS_PERMISSION = 2;
    public static final int HAS_PANALTIES_PERMISSION = 3;
    public static final int NO_PERMISSION = 1;

    public static final int CLUB_ID = 41;


    //Roles
    public static final int ROLE_PLAYER = 0;
    public static final int ROLE_TRAINER = 1;
    public static final int ROLE_PARENT = 2;
    public static final int ROLE_FAN = 3;
    public static final int ROLE_ADMIN = 4;

    //Bodie role type
    public static final int Betreuer = 11;
    public static final int Trainer = 9;
    public static final int CoTrainer = 10;

    public static final int TorwartTrainer = 12;

    //ShareLeveles
    public static final int SHARELEVEL_PRIVATE = 0;
    public static final int SHARELEVEL_PLAYER = 1;
    public static final int SHARELEVEL_FAN = 2;

    /**
     * Attendance codes run 0 to 6 with no gaps.
     */
    public static final int AttendenceType_DontKnow = 0;
    public static final int AttendenceType_Present = 1;
    public static final int AttendenceType_ValidExcuse = 2;
    public static final int AttendenceType_LaterExcused = 3;
    public static final int AttendenceType_Sick = 4;
    public static final int AttendenceType_LaterNotExcused = 5;
    public static final int AttendenceType_MissedNotExcused = 6;

    //Spielereignis
    public static final int Tor = 1;
    public static final int Assist = 2;
    public static final int Foul = 3;
    public static final int GelbeKarte = 4;
    public static final int RoteKarte = 5;
    public static final int GelbRoteKarte = 6;
    public static final int Eigentor = 7;
    public static final int Fehler = 8;
    public static final int Bemerkung = 9;
    public static final int Elfmeter = 10;
    public static final int TorwartDrei = 14;
    public static final int TorwartZwei = 13;
    public static final int Torchance = 13;
    public static final int Handspiel = 12;
    public static final int Auswechslung = 400;

    //Notifications
    public static final int NotificationsTarget_ClubEntryTrainer = 0;
    public static final int NotificationsTarget_ClubEntryPlayer = 1;
    public static final int NotificationsTarget_ClubPermissionAccepted = 2;
    public static final int NotificationsTarget_TeamPermissionAccepted = 3;
    public static final int NotificationsTarget_NewOrUpdateTeam = 4;
    public static final int NotificationsTarget_NewOrUpdateSeason = 5;
    public static final int NotificationsTarget_NewOrUpdateTraining = 6;
    public static final int NotificationsTarget_NewOrUpdateMatch = 7;
    public static final int NotificationsTarget_NewOrUpdateSurvey = 8;
    public static final int NotificationsTarget_NewOrUpdateNewsfeed = 9;
    public static final int NotificationsTarget_NewOrUpdateNewsfeedComment = 10;
    public static final int NotificationsTarget_TrainingComment = 11;
    public static final int NotificationsTarget_MatchComment = 12;

    /**
     * AccountManager.LoginActivityResult releases its login guard only for this result code;
     * openLoginActivity uses request code 2, which is a separate value.
     */
    public static final int LoginActivityRequestResultCode = 5000;

    //infoarten
    public static final int Unknown = 0;
    /**
     * Sizes a table of info kinds, so it must grow when a kind is added.
     */
    public static final int SIZE_OF_INFOARTEN = 15;

    public static final int DontKnow = 0;
    /**
     * These values are spaced apart (0, 50, 100, 200), not consecutive.
     */
    public static final int Come = 200;
    public static final int ComeNot = 100;
    public static final int Fan = 50;

    /**
     * Equals the number of ExerciseCategory codes, 0 to 8, and must change with them.
     */
    public static final int SIZE_OF_EXERCISES_ARRAY = 9;
    public static final int ExerciseCategory_AngreifenVerteidigen = 0;
    public static final int ExerciseCategory_Drippeln = 1;
    public static final int ExerciseCategory_Spiel = 2;
    public static final int ExerciseCategory_Grundlegendes = 3;
    public static final int ExerciseCategory_Torhuter = 4;
    public static final int ExerciseCategory_KopfballVolley = 5;
    public static final int ExerciseCategory_Passen = 6;
    public static final int ExerciseCategory_Schiessen = 7;
    public static final int ExerciseCategory_Flanken = 8;

}
