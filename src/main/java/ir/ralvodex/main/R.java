package ir.ralvodex.main;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int back=0x7f060000;
        public static final int white=0x7f060001;
        public static final int white_light=0x7f060002;
        public static final int green=0x7f060003;
        public static final int blue=0x7f060004;
        public static final int black=0x7f060005;
        public static final int black_light=0x7f060006;
        public static final int gray=0x7f060007;
        public static final int black_transparent=0x7f060008;
        public static final int transparent=0x7f060009;
        public static final int divider=0x7f06000a;
        public static final int line=0x7f06000b;
    }
    public static final class drawable {
        public static final int add=0x7f020000;
        public static final int alarm=0x7f020001;
        public static final int back=0x7f020002;
        public static final int back_border=0x7f020003;
        public static final int back_button_normal=0x7f020004;
        public static final int back_row=0x7f020005;
        public static final int back_toast=0x7f020006;
        public static final int button_none_croner=0x7f020007;
        public static final int checbox1=0x7f020008;
        public static final int checbox2=0x7f020009;
        public static final int delete=0x7f02000a;
        public static final int delete_red=0x7f02000b;
        public static final int divider=0x7f02000c;
        public static final int edit=0x7f02000d;
        public static final int fav1=0x7f02000e;
        public static final int fav2=0x7f02000f;
        public static final int ic_launcher=0x7f020010;
        public static final int inset_toast=0x7f020011;
        public static final int medical=0x7f020012;
        public static final int pic=0x7f020013;
        public static final int pick=0x7f020014;
        public static final int remainder=0x7f020015;
        public static final int search=0x7f020016;
        public static final int send=0x7f020017;
        public static final int state=0x7f020018;
        public static final int sublist=0x7f020019;
        public static final int textbox=0x7f02001a;
    }
    public static final class id {
        public static final int add_alarm=0x7f090001;
        public static final int add_time=0x7f09000a;
        public static final int back=0x7f090017;
        public static final int check_serial=0x7f090022;
        public static final int clear_times=0x7f090009;
        public static final int delete_alarm=0x7f090005;
        public static final int edit_alarm=0x7f090004;
        public static final int edittext1=0x7f09001e;
        public static final int edittext2=0x7f09001f;
        public static final int edittext3=0x7f090020;
        public static final int edittext4=0x7f090021;
        public static final int empty_table=0x7f090024;
        public static final int favorites=0x7f09001c;
        public static final int first=0x7f090014;
        public static final int first_text=0x7f090015;
        public static final int head=0x7f090000;
        public static final int head_back=0x7f090016;
        public static final int head_title=0x7f090018;
        public static final int hour=0x7f09000b;
        public static final int icon=0x7f09000f;
        public static final int lin_back=0x7f09000e;
        public static final int listview=0x7f090002;
        public static final int medical_title=0x7f090007;
        public static final int menu=0x7f090003;
        public static final int minute=0x7f09000c;
        public static final int owner=0x7f090026;
        public static final int pick_medical=0x7f090006;
        public static final int remainder=0x7f09001b;
        public static final int save=0x7f09000d;
        public static final int search=0x7f090019;
        public static final int stop=0x7f090012;
        public static final int subtitle=0x7f09001a;
        public static final int text=0x7f090023;
        public static final int times=0x7f090008;
        public static final int title=0x7f090010;
        public static final int txt_search=0x7f09001d;
        public static final int update=0x7f090025;
        public static final int value=0x7f090013;
        public static final int week_days=0x7f090011;
    }
    public static final class layout {
        public static final int alarm_activity=0x7f030000;
        public static final int alarm_edit_activity=0x7f030001;
        public static final int alarm_row=0x7f030002;
        public static final int alarm_view_activity=0x7f030003;
        public static final int data_row=0x7f030004;
        public static final int first_activity=0x7f030005;
        public static final int head=0x7f030006;
        public static final int medical_activity=0x7f030007;
        public static final int medical_row=0x7f030008;
        public static final int medical_view_activity=0x7f030009;
        public static final int search=0x7f03000a;
        public static final int serial_activity=0x7f03000b;
        public static final int state_activity=0x7f03000c;
        public static final int state_row=0x7f03000d;
        public static final int sublist_activity=0x7f03000e;
        public static final int sublist_row=0x7f03000f;
        public static final int toast=0x7f030010;
        public static final int update_activity=0x7f030011;
    }
    public static final class raw {
        public static final int alarm=0x7f050000;
    }
    public static final class string {
        public static final int about=0x7f070016;
        public static final int add_alarm=0x7f070007;
        public static final int add_favorites=0x7f070018;
        public static final int address=0x7f070020;
        public static final int alarms=0x7f070005;
        public static final int app_name=0x7f070000;
        public static final int connect_internet=0x7f070015;
        public static final int d1=0x7f070021;
        public static final int ralvodex_code=0x7f07001b;
        public static final int dash=0x7f070001;
        public static final int description=0x7f07001a;
        public static final int download=0x7f070009;
        public static final int edit_alarm=0x7f070006;
        public static final int empty_table=0x7f070014;
        public static final int enter_serial=0x7f07000d;
        public static final int favorites=0x7f070019;
        public static final int first=0x7f070010;
        public static final int medical_title=0x7f07000b;
        public static final int new_update_available=0x7f070013;
        public static final int new_update_unavailable=0x7f070012;
        public static final int owner=0x7f07000f;
        public static final int phone=0x7f07001c;
        public static final int pointer=0x7f070002;
        public static final int save=0x7f070008;
        public static final int science_name=0x7f07001e;
        public static final int select_sublist=0x7f07000e;
        public static final int state=0x7f07001f;
        public static final int stop=0x7f070004;
        public static final int sublist=0x7f07001d;
        public static final int todo=0x7f070022;
        public static final int update=0x7f070011;
        public static final int virgul=0x7f070003;
        public static final int wait=0x7f070017;
        public static final int week_days=0x7f07000a;
        public static final int week_days_array=0x7f07000c;
    }
    public static final class style {
        public static final int activity=0x7f080000;
        public static final int button_none_croner=0x7f080001;
        public static final int button_normal=0x7f080002;
        public static final int line=0x7f080003;
        public static final int list_view=0x7f080004;
    }
}
