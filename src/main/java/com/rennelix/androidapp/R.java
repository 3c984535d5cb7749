package com.rennelix.androidapp;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int rotate = 2130837548;
  }

  public static final class color {
    private color() {}

    public static int black = 2131099681;
    public static int ic_launcher_background = 2131099796;
    public static int red = 2131100473;
  }

  public static final class drawable {
    private drawable() {}

    public static int about = 2131230840;
    public static int bluebuttonbackground = 2131230845;
    public static int branding = 2131230846;
    public static int buttonbackground = 2131230857;
    public static int descriptionoutline = 2131230898;
    public static int editback = 2131230905;
    public static int editbackground = 2131230906;
    public static int fav = 2131230986;
    public static int favfull = 2131230987;
    public static int fb = 2131230988;
    public static int forward = 2131230989;
    public static int fullscren = 2131230990;
    public static int google = 2131230991;
    public static int ic_launcher_background = 2131231007;
    public static int ic_launcher_foreground = 2131231008;
    public static int ic_round_language_24 = 2131231020;
    public static int ic_round_pause_circle_outline_24 = 2131231021;
    public static int ic_round_play_circle_outline_24 = 2131231022;
    public static int insta = 2131231027;
    public static int key = 2131231028;
    public static int langrelbackground = 2131231029;
    public static int laptop = 2131231030;
    public static int link = 2131231031;
    public static int ll = 2131231032;
    public static int logohor = 2131231033;
    public static int logoutt = 2131231034;
    public static int mail = 2131231046;
    public static int maill = 2131231047;
    public static int nofav = 2131231096;
    public static int person = 2131231110;
    public static int phone = 2131231111;
    public static int privacy = 2131231112;
    public static int redring = 2131231113;
    public static int refresh = 2131231114;
    public static int resol = 2131231115;
    public static int rewind = 2131231116;
    public static int round_local_phone_24 = 2131231117;
    public static int round_person_24 = 2131231118;
    public static int round_person_outline_24 = 2131231119;
    public static int round_refresh_24 = 2131231120;
    public static int round_search_24 = 2131231121;
    public static int round_star_border_24 = 2131231122;
    public static int round_warning_24 = 2131231123;
    public static int search = 2131231133;
    public static int sublineborder = 2131231137;
    public static int subs = 2131231138;
    public static int subtitle = 2131231139;
    public static int t1 = 2131231140;
    public static int t2 = 2131231141;
    public static int t3 = 2131231142;
    public static int terms = 2131231143;
    public static int tv = 2131231147;
    public static int twitter = 2131231148;
    public static int yt = 2131231152;
  }

  public static final class font {
    private font() {}

    public static int bold = 2131296256;
    public static int heavy = 2131296257;
    public static int light = 2131296258;
    public static int medium = 2131296259;
    public static int regular = 2131296260;
  }

  public static final class id {
    private id() {}

    public static int a1 = 2131361806;
    public static int a2 = 2131361807;
    public static int a3 = 2131361808;
    public static int a4 = 2131361809;
    public static int a5 = 2131361810;
    public static int aa = 2131361811;
    public static int aa1 = 2131361812;
    public static int aa2 = 2131361813;
    public static int aa3 = 2131361814;
    public static int aa4 = 2131361815;
    public static int aa5 = 2131361816;
    public static int aaa = 2131361817;
    public static int aaa1 = 2131361818;
    public static int aaa2 = 2131361819;
    public static int aaa3 = 2131361820;
    public static int aaa4 = 2131361821;
    public static int aaa5 = 2131361822;
    public static int b1 = 2131361906;
    public static int b2 = 2131361907;
    public static int banner = 2131361908;
    public static int brand = 2131361922;
    public static int btn = 2131361928;
    public static int card = 2131361939;
    public static int card1 = 2131361940;
    public static int card2 = 2131361941;
    public static int card3 = 2131361942;
    public static int cc = 2131361944;
    public static int centre = 2131361950;
    public static int controlsView = 2131361989;
    public static int country = 2131361993;
    public static int current = 2131361995;
    public static int cv = 2131362000;
    public static int description = 2131362009;
    public static int devices = 2131362015;
    public static int dots_indicator = 2131362028;
    public static int e1 = 2131362038;
    public static int e2 = 2131362039;
    public static int e3 = 2131362040;
    public static int email = 2131362049;
    public static int endtime = 2131362054;
    public static int eor = 2131362057;
    public static int f = 2131362113;
    public static int fav = 2131362115;
    public static int fb = 2131362116;
    public static int fbrel = 2131362117;
    public static int fifth = 2131362118;
    public static int first = 2131362123;
    public static int follow = 2131362135;
    public static int forward = 2131362137;
    public static int fourth = 2131362138;
    public static int fullsreen = 2131362142;
    public static int g = 2131362143;
    public static int genretime = 2131362144;
    public static int get = 2131362145;
    public static int googlerel = 2131362154;
    public static int high = 2131362165;
    public static int hor = 2131362171;
    public static int horr = 2131362173;
    public static int i1 = 2131362175;
    public static int i2 = 2131362176;
    public static int i3 = 2131362177;
    public static int i4 = 2131362178;
    public static int id = 2131362182;
    public static int ii = 2131362186;
    public static int image = 2131362187;
    public static int insta = 2131362193;
    public static int lang = 2131362203;
    public static int langrec = 2131362204;
    public static int langrel = 2131362205;
    public static int languages = 2131362206;
    public static int link = 2131362216;
    public static int ll = 2131362219;
    public static int lll = 2131362221;
    public static int log = 2131362223;
    public static int logbtn = 2131362224;
    public static int login_button = 2131362225;
    public static int logo = 2131362226;
    public static int low = 2131362228;
    public static int mail = 2131362230;
    public static int mailbtn = 2131362231;
    public static int medium = 2131362260;
    public static int more10 = 2131362271;
    public static int more3 = 2131362272;
    public static int more4 = 2131362273;
    public static int more6 = 2131362274;
    public static int more66 = 2131362275;
    public static int more7 = 2131362276;
    public static int more8 = 2131362277;
    public static int more9 = 2131362278;
    public static int morecontent10 = 2131362279;
    public static int morecontent3 = 2131362280;
    public static int morecontent4 = 2131362281;
    public static int morecontent6 = 2131362282;
    public static int morecontent66 = 2131362283;
    public static int morecontent7 = 2131362284;
    public static int morecontent8 = 2131362285;
    public static int morecontent9 = 2131362286;
    public static int name = 2131362312;
    public static int nextep = 2131362324;
    public static int noactive = 2131362327;
    public static int now = 2131362334;
    public static int number = 2131362335;
    public static int own = 2131362358;
    public static int p = 2131362359;
    public static int person = 2131362373;
    public static int phone = 2131362374;
    public static int phonerel = 2131362376;
    public static int playpause = 2131362378;
    public static int policy = 2131362379;
    public static int privacy = 2131362384;
    public static int privacybtn = 2131362385;
    public static int profilecard = 2131362387;
    public static int progress = 2131362388;
    public static int q1 = 2131362393;
    public static int q2 = 2131362394;
    public static int q3 = 2131362395;
    public static int q4 = 2131362396;
    public static int q5 = 2131362397;
    public static int r1 = 2131362398;
    public static int r2 = 2131362399;
    public static int r3 = 2131362400;
    public static int r4 = 2131362401;
    public static int r5 = 2131362402;
    public static int r6 = 2131362403;
    public static int r7 = 2131362404;
    public static int r8 = 2131362405;
    public static int rate = 2131362407;
    public static int ratebtn = 2131362408;
    public static int refresh = 2131362411;
    public static int rel1 = 2131362412;
    public static int rel2 = 2131362413;
    public static int rel3 = 2131362414;
    public static int rel4 = 2131362415;
    public static int resolrel = 2131362417;
    public static int resolution = 2131362418;
    public static int rewind = 2131362420;
    public static int rrr = 2131362427;
    public static int scroll = 2131362439;
    public static int search = 2131362444;
    public static int second = 2131362455;
    public static int section = 2131362456;
    public static int seek = 2131362457;
    public static int ss = 2131362492;
    public static int ss2 = 2131362493;
    public static int starttime = 2131362499;
    public static int subtitle = 2131362508;
    public static int t1 = 2131362511;
    public static int t2 = 2131362512;
    public static int t3 = 2131362513;
    public static int t4 = 2131362514;
    public static int tag = 2131362516;
    public static int terms = 2131362530;
    public static int termsbtn = 2131362531;
    public static int third = 2131362551;
    public static int tt = 2131362571;
    public static int twit = 2131362574;
    public static int up = 2131362579;
    public static int up2 = 2131362580;
    public static int ver = 2131362582;
    public static int videoplayer = 2131362585;
    public static int videorel = 2131362586;
    public static int videotitle = 2131362587;
    public static int viewPagerMain = 2131362588;
    public static int viewsubs = 2131362595;
    public static int vv = 2131362598;
    public static int yt = 2131362611;
  }

  public static final class layout {
    private layout() {}

    public static int activity_about_us = 2131558428;
    public static int activity_categories = 2131558429;
    public static int activity_description = 2131558430;
    public static int activity_home = 2131558431;
    public static int activity_login = 2131558432;
    public static int activity_login2 = 2131558433;
    public static int activity_my_subscriptions = 2131558434;
    public static int activity_phone_verification = 2131558435;
    public static int activity_profile = 2131558437;
    public static int activity_subscription = 2131558438;
    public static int countrylayout = 2131558446;
    public static int episodelayout = 2131558464;
    public static int grid = 2131558476;
    public static int langlayout = 2131558479;
    public static int r1layout = 2131558547;
    public static int r2layout = 2131558548;
    public static int r3layout = 2131558549;
    public static int r5layout = 2131558550;
    public static int r7 = 2131558551;
    public static int viewpager = 2131558565;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;
    public static int ic_launcher_foreground = 2131689473;
    public static int ic_launcher_round = 2131689474;
  }

  public static final class raw {
    private raw() {}

    public static int awsconfiguration = 2131820544;
  }

  public static final class string {
    private string() {}

    public static int akey = 2131886107;
    public static int app_name = 2131886111;
    public static int facebook_app_id = 2131886234;
    public static int facebook_client_token = 2131886235;
    public static int fb_login_protocol_scheme = 2131886239;
    public static int gID = 2131886241;
    public static int gcm_defaultSenderId = 2131886242;
    public static int google_api_key = 2131886244;
    public static int google_app_id = 2131886245;
    public static int google_crash_reporting_api_key = 2131886246;
    public static int google_storage_bucket = 2131886247;
    public static int project_id = 2131886367;
    public static int rkey2 = 2131886369;
    public static int skey = 2131886376;
  }

  public static final class style {
    private style() {}

    public static int Theme_App_Starting = 2131952202;
    public static int Theme_Firang = 2131952231;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2132082688;
    public static int data_extraction_rules = 2132082690;
  }
}
