package com.selrelio.gifface;

public final class R {
    public static final class attr {
        public static final int isDynamic=0x7f010000;
        public static final int centered=0x7f010001;
        public static final int fillColor=0x7f010002;
        public static final int pageColor=0x7f010003;
        public static final int radius=0x7f010004;
        public static final int snap=0x7f010005;
        public static final int strokeColor=0x7f010006;
        public static final int strokeWidth=0x7f010007;
        public static final int vpiCirclePageIndicatorStyle=0x7f010008;
        public static final int pstsIndicatorColor=0x7f010009;
        public static final int pstsUnderlineColor=0x7f01000a;
        public static final int pstsDividerColor=0x7f01000b;
        public static final int pstsIndicatorHeight=0x7f01000c;
        public static final int pstsUnderlineHeight=0x7f01000d;
        public static final int pstsDividerPadding=0x7f01000e;
        public static final int pstsTabPaddingLeftRight=0x7f01000f;
        public static final int pstsScrollOffset=0x7f010010;
        public static final int pstsTabBackground=0x7f010011;
        public static final int pstsShouldExpand=0x7f010012;
        public static final int pstsTextAllCaps=0x7f010013;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered=0x7f070000;
        public static final int default_circle_indicator_snap=0x7f070001;
    }
    public static final class color {
        public static final int background_tab_pressed=0x7f04000f;
        public static final int indicator_color=0x7f040010;
        public static final int default_circle_indicator_fill_color=0x7f040011;
        public static final int default_circle_indicator_page_color=0x7f040012;
        public static final int default_circle_indicator_stroke_color=0x7f040013;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090002;
        public static final int activity_vertical_margin=0x7f090003;
        public static final int default_circle_indicator_radius=0x7f090000;
        public static final int default_circle_indicator_stroke_width=0x7f090001;
    }
    public static final class drawable {
        public static final int background_tab=0x7f020008;
        public static final int emoji_bg=0x7f020027;
        public static final int emoji_ime_bg=0x7f020028;
        public static final int f000=0x7f02002c;
        public static final int f001=0x7f02002d;
        public static final int f002=0x7f02002e;
        public static final int f003=0x7f02002f;
        public static final int f004=0x7f020030;
        public static final int f005=0x7f020031;
        public static final int f006=0x7f020032;
        public static final int f007=0x7f020033;
        public static final int f008=0x7f020034;
        public static final int f009=0x7f020035;
        public static final int f010=0x7f020036;
        public static final int f011=0x7f020037;
        public static final int f012=0x7f020038;
        public static final int f013=0x7f020039;
        public static final int f014=0x7f02003a;
        public static final int f015=0x7f02003b;
        public static final int f016=0x7f02003c;
        public static final int f017=0x7f02003d;
        public static final int f018=0x7f02003e;
        public static final int f019=0x7f02003f;
        public static final int f020=0x7f020040;
        public static final int f021=0x7f020041;
        public static final int f022=0x7f020042;
        public static final int f023=0x7f020043;
        public static final int f024=0x7f020044;
        public static final int f025=0x7f020045;
        public static final int f026=0x7f020046;
        public static final int f027=0x7f020047;
        public static final int f028=0x7f020048;
        public static final int f029=0x7f020049;
        public static final int f030=0x7f02004a;
        public static final int f031=0x7f02004b;
        public static final int f032=0x7f02004c;
        public static final int f033=0x7f02004d;
        public static final int f034=0x7f02004e;
        public static final int f035=0x7f02004f;
        public static final int f036=0x7f020050;
        public static final int f037=0x7f020051;
        public static final int f038=0x7f020052;
        public static final int f039=0x7f020053;
        public static final int f040=0x7f020054;
        public static final int f041=0x7f020055;
        public static final int f042=0x7f020056;
        public static final int f043=0x7f020057;
        public static final int f044=0x7f020058;
        public static final int f045=0x7f020059;
        public static final int f046=0x7f02005a;
        public static final int f047=0x7f02005b;
        public static final int f048=0x7f02005c;
        public static final int f049=0x7f02005d;
        public static final int f050=0x7f02005e;
        public static final int f051=0x7f02005f;
        public static final int f052=0x7f020060;
        public static final int f053=0x7f020061;
        public static final int f054=0x7f020062;
        public static final int f055=0x7f020063;
        public static final int f056=0x7f020064;
        public static final int f057=0x7f020065;
        public static final int f058=0x7f020066;
        public static final int f059=0x7f020067;
        public static final int f060=0x7f020068;
        public static final int f061=0x7f020069;
        public static final int f062=0x7f02006a;
        public static final int f063=0x7f02006b;
        public static final int f064=0x7f02006c;
        public static final int f065=0x7f02006d;
        public static final int f066=0x7f02006e;
        public static final int f067=0x7f02006f;
        public static final int f068=0x7f020070;
        public static final int f069=0x7f020071;
        public static final int f070=0x7f020072;
        public static final int f071=0x7f020073;
        public static final int f072=0x7f020074;
        public static final int f073=0x7f020075;
        public static final int f074=0x7f020076;
        public static final int f075=0x7f020077;
        public static final int f076=0x7f020078;
        public static final int f077=0x7f020079;
        public static final int f078=0x7f02007a;
        public static final int f079=0x7f02007b;
        public static final int f080=0x7f02007c;
        public static final int f081=0x7f02007d;
        public static final int f082=0x7f02007e;
        public static final int f083=0x7f02007f;
        public static final int f084=0x7f020080;
        public static final int f085=0x7f020081;
        public static final int f086=0x7f020082;
        public static final int f087=0x7f020083;
        public static final int f088=0x7f020084;
        public static final int f089=0x7f020085;
        public static final int f090=0x7f020086;
        public static final int f091=0x7f020087;
        public static final int f092=0x7f020088;
        public static final int f093=0x7f020089;
        public static final int f094=0x7f02008a;
        public static final int f095=0x7f02008b;
        public static final int f096=0x7f02008c;
        public static final int f097=0x7f02008d;
        public static final int f098=0x7f02008e;
        public static final int f099=0x7f02008f;
        public static final int f100=0x7f020090;
        public static final int f101=0x7f020091;
        public static final int f102=0x7f020092;
        public static final int f103=0x7f020093;
        public static final int f104=0x7f020094;
        public static final int f105=0x7f020095;
        public static final int f106=0x7f020096;
        public static final int f_static_000=0x7f020097;
        public static final int f_static_001=0x7f020098;
        public static final int f_static_002=0x7f020099;
        public static final int f_static_003=0x7f02009a;
        public static final int f_static_004=0x7f02009b;
        public static final int f_static_005=0x7f02009c;
        public static final int f_static_006=0x7f02009d;
        public static final int f_static_007=0x7f02009e;
        public static final int f_static_008=0x7f02009f;
        public static final int f_static_009=0x7f0200a0;
        public static final int f_static_010=0x7f0200a1;
        public static final int f_static_011=0x7f0200a2;
        public static final int f_static_012=0x7f0200a3;
        public static final int f_static_013=0x7f0200a4;
        public static final int f_static_014=0x7f0200a5;
        public static final int f_static_015=0x7f0200a6;
        public static final int f_static_016=0x7f0200a7;
        public static final int f_static_017=0x7f0200a8;
        public static final int f_static_018=0x7f0200a9;
        public static final int f_static_019=0x7f0200aa;
        public static final int f_static_020=0x7f0200ab;
        public static final int f_static_021=0x7f0200ac;
        public static final int f_static_022=0x7f0200ad;
        public static final int f_static_023=0x7f0200ae;
        public static final int f_static_024=0x7f0200af;
        public static final int f_static_025=0x7f0200b0;
        public static final int f_static_026=0x7f0200b1;
        public static final int f_static_027=0x7f0200b2;
        public static final int f_static_028=0x7f0200b3;
        public static final int f_static_029=0x7f0200b4;
        public static final int f_static_030=0x7f0200b5;
        public static final int f_static_031=0x7f0200b6;
        public static final int f_static_032=0x7f0200b7;
        public static final int f_static_033=0x7f0200b8;
        public static final int f_static_034=0x7f0200b9;
        public static final int f_static_035=0x7f0200ba;
        public static final int f_static_036=0x7f0200bb;
        public static final int f_static_037=0x7f0200bc;
        public static final int f_static_038=0x7f0200bd;
        public static final int f_static_039=0x7f0200be;
        public static final int f_static_040=0x7f0200bf;
        public static final int f_static_041=0x7f0200c0;
        public static final int f_static_042=0x7f0200c1;
        public static final int f_static_043=0x7f0200c2;
        public static final int f_static_044=0x7f0200c3;
        public static final int f_static_045=0x7f0200c4;
        public static final int f_static_046=0x7f0200c5;
        public static final int f_static_047=0x7f0200c6;
        public static final int f_static_048=0x7f0200c7;
        public static final int f_static_049=0x7f0200c8;
        public static final int f_static_050=0x7f0200c9;
        public static final int f_static_051=0x7f0200ca;
        public static final int f_static_052=0x7f0200cb;
        public static final int f_static_053=0x7f0200cc;
        public static final int f_static_054=0x7f0200cd;
        public static final int f_static_055=0x7f0200ce;
        public static final int f_static_056=0x7f0200cf;
        public static final int f_static_057=0x7f0200d0;
        public static final int f_static_058=0x7f0200d1;
        public static final int f_static_059=0x7f0200d2;
        public static final int f_static_060=0x7f0200d3;
        public static final int f_static_061=0x7f0200d4;
        public static final int f_static_062=0x7f0200d5;
        public static final int f_static_063=0x7f0200d6;
        public static final int f_static_064=0x7f0200d7;
        public static final int f_static_065=0x7f0200d8;
        public static final int f_static_066=0x7f0200d9;
        public static final int f_static_067=0x7f0200da;
        public static final int f_static_068=0x7f0200db;
        public static final int f_static_069=0x7f0200dc;
        public static final int f_static_070=0x7f0200dd;
        public static final int f_static_071=0x7f0200de;
        public static final int f_static_072=0x7f0200df;
        public static final int f_static_073=0x7f0200e0;
        public static final int f_static_074=0x7f0200e1;
        public static final int f_static_075=0x7f0200e2;
        public static final int f_static_076=0x7f0200e3;
        public static final int f_static_077=0x7f0200e4;
        public static final int f_static_078=0x7f0200e5;
        public static final int f_static_079=0x7f0200e6;
        public static final int f_static_080=0x7f0200e7;
        public static final int f_static_081=0x7f0200e8;
        public static final int f_static_082=0x7f0200e9;
        public static final int f_static_083=0x7f0200ea;
        public static final int f_static_084=0x7f0200eb;
        public static final int f_static_085=0x7f0200ec;
        public static final int f_static_086=0x7f0200ed;
        public static final int f_static_087=0x7f0200ee;
        public static final int f_static_088=0x7f0200ef;
        public static final int f_static_089=0x7f0200f0;
        public static final int f_static_090=0x7f0200f1;
        public static final int f_static_091=0x7f0200f2;
        public static final int f_static_092=0x7f0200f3;
        public static final int f_static_093=0x7f0200f4;
        public static final int f_static_094=0x7f0200f5;
        public static final int f_static_095=0x7f0200f6;
        public static final int f_static_096=0x7f0200f7;
        public static final int f_static_097=0x7f0200f8;
        public static final int f_static_098=0x7f0200f9;
        public static final int f_static_099=0x7f0200fa;
        public static final int f_static_100=0x7f0200fb;
        public static final int f_static_101=0x7f0200fc;
        public static final int f_static_102=0x7f0200fd;
        public static final int f_static_103=0x7f0200fe;
        public static final int f_static_104=0x7f0200ff;
        public static final int f_static_105=0x7f020100;
        public static final int f_static_106=0x7f020101;
        public static final int ic_emoji_people_light=0x7f020119;
        public static final int ic_emoji_people_light_activated=0x7f02011a;
        public static final int ic_emoji_people_light_normal=0x7f02011b;
        public static final int ic_emoji_recent_light=0x7f02011c;
        public static final int ic_emoji_recent_light_activated=0x7f02011d;
        public static final int ic_emoji_recent_light_normal=0x7f02011e;
        public static final int ic_launcher=0x7f02011f;
        public static final int ic_no_emoji_history_light=0x7f020120;
        public static final int sym_keyboard_delete_holo=0x7f020189;
        public static final int tab_btn_bg_pressed=0x7f02018d;
    }
    public static final class id {
        public static final int action_settings=0x7f0c016d;
        public static final int back_space=0x7f0c0084;
        public static final int child_pager=0x7f0c011d;
        public static final int grid=0x7f0c0081;
        public static final int imageView=0x7f0c0080;
        public static final int indicator=0x7f0c011e;
        public static final int no_recent=0x7f0c011f;
        public static final int parent_pager=0x7f0c0082;
        public static final int tabs=0x7f0c0083;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f080000;
    }
    public static final class layout {
        public static final int activity_main=0x7f03000b;
        public static final int emoji_cell=0x7f030024;
        public static final int emoji_grid=0x7f030025;
        public static final int emoji_keyboard=0x7f030026;
        public static final int tab_emoji_qq=0x7f030055;
        public static final int tab_emoji_recent=0x7f030056;
    }
    public static final class menu {
        public static final int main=0x7f0b0001;
    }
    public static final class string {
        public static final int action_settings = 0x7f05000e;
        public static final int app_name = 0x7f05000d;
        public static final int hello_world = 0x7f05000f;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;

        public static final int AppTheme = 0x7f060001;
    }
    public static final class styleable {
        public static final int[] CirclePageIndicator = {
            0x010100c4, 0x010100d4, 0x7f010001, 0x7f010002,
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007
        };
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int[] Emojicon = {
            0x7f010000
        };
        public static final int Emojicon_isDynamic = 0;
        public static final int[] PagerSlidingTabStrip = {
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013
        };
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
    };
}
