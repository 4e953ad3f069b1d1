package com.welveno.startover_lib;

public final class R {
	public static final class color {
		public static final int color_7f050028 = 2131034152;
		public static final int color_7f050131 = 2131034417;
		public static final int color_7f050132 = 2131034418;
		public static final int color_7f050133 = 2131034419;
		public static final int color_7f050141 = 2131034433;
		public static final int color_7f050142 = 2131034434;
		public static final int color_7f0501b0 = 2131034544;
	}

	public static final class drawable {
		public static final int drawable_7f070060 = 2131165280;
		public static final int drawable_7f070105 = 2131165445;
		public static final int drawable_7f070061 = 2131165281;
		public static final int drawable_7f070106 = 2131165446;
		public static final int drawable_7f070062 = 2131165282;
		public static final int drawable_7f070107 = 2131165447;
		public static final int drawable_7f070063 = 2131165283;
		public static final int drawable_7f070108 = 2131165448;
		public static final int drawable_7f07006f = 2131165295;
		public static final int drawable_7f070109 = 2131165449;
		public static final int drawable_7f070070 = 2131165296;
		public static final int drawable_7f07010b = 2131165451;
		public static final int drawable_7f070071 = 2131165297;
		public static final int drawable_7f070114 = 2131165460;
		public static final int drawable_7f070072 = 2131165298;
		public static final int drawable_7f070115 = 2131165461;
		public static final int drawable_7f070073 = 2131165299;
		public static final int drawable_7f070116 = 2131165462;
		public static final int drawable_7f070074 = 2131165300;
		public static final int drawable_7f0701fd = 2131165693;
		public static final int drawable_7f0700d1 = 2131165393;
		public static final int drawable_7f070200 = 2131165696;
		public static final int drawable_7f0700d3 = 2131165395;
		public static final int drawable_7f070201 = 2131165697;
		public static final int drawable_7f0700d5 = 2131165397;
		public static final int drawable_7f070202 = 2131165698;
		public static final int drawable_7f0700d8 = 2131165400;
		public static final int drawable_7f070204 = 2131165700;
		public static final int drawable_7f0700d9 = 2131165401;
		public static final int drawable_7f070205 = 2131165701;
		public static final int drawable_7f0700da = 2131165402;
		public static final int drawable_7f070207 = 2131165703;
		public static final int drawable_7f0700db = 2131165403;
		public static final int drawable_7f070208 = 2131165704;
		public static final int drawable_7f0700dc = 2131165404;
		public static final int drawable_7f070209 = 2131165705;
		public static final int drawable_7f0700e3 = 2131165411;
		public static final int drawable_7f0700e4 = 2131165412;
		public static final int drawable_7f0700e5 = 2131165413;
		public static final int drawable_7f0700eb = 2131165419;
		public static final int drawable_7f0700ec = 2131165420;
		public static final int drawable_7f0700ed = 2131165421;
		public static final int drawable_7f0700ee = 2131165422;
		public static final int drawable_7f0700ef = 2131165423;
		public static final int drawable_7f0700f0 = 2131165424;
		public static final int drawable_7f0700f1 = 2131165425;
		public static final int drawable_7f0700f2 = 2131165426;
		public static final int drawable_7f0700f3 = 2131165427;
		public static final int drawable_7f0700f4 = 2131165428;
		public static final int drawable_7f0700f5 = 2131165429;
		public static final int drawable_7f0700f6 = 2131165430;
		public static final int drawable_7f0700f7 = 2131165431;
		public static final int drawable_7f0700f8 = 2131165432;
		public static final int drawable_7f0700f9 = 2131165433;
		public static final int drawable_7f0700fa = 2131165434;
		public static final int drawable_7f0700fb = 2131165435;
		public static final int drawable_7f0700fc = 2131165436;
		public static final int drawable_7f0700fd = 2131165437;
		public static final int drawable_7f0700fe = 2131165438;
		public static final int drawable_7f0700ff = 2131165439;
		public static final int drawable_7f070100 = 2131165440;
		public static final int drawable_7f070101 = 2131165441;
		public static final int drawable_7f070102 = 2131165442;
		public static final int drawable_7f070103 = 2131165443;
		public static final int drawable_7f070104 = 2131165444;
		public static final int drawable_7f0700e6 = 2131165414;
		public static final int drawable_7f0700e7 = 2131165415;
		public static final int drawable_7f0700e8 = 2131165416;
		public static final int drawable_7f0700e9 = 2131165417;
		public static final int drawable_7f0700ea = 2131165418;
	}

	public static final class id {
		public static final int id_7f08006c = 2131230828;
		public static final int id_7f08059a = 2131232154;
		public static final int id_7f080083 = 2131230851;
		public static final int id_7f0805d4 = 2131232212;
		public static final int id_7f080084 = 2131230852;
		public static final int id_7f080814 = 2131232788;
		public static final int id_7f080085 = 2131230853;
		public static final int id_7f080815 = 2131232789;
		public static final int id_7f080086 = 2131230854;
		public static final int id_7f08081d = 2131232797;
		public static final int id_7f080087 = 2131230855;
		public static final int id_7f080821 = 2131232801;
		public static final int id_7f080088 = 2131230856;
		public static final int id_7f080822 = 2131232802;
		public static final int id_7f080089 = 2131230857;
		public static final int id_7f080823 = 2131232803;
		public static final int id_7f08008a = 2131230858;
		public static final int id_7f080831 = 2131232817;
		public static final int id_7f08009a = 2131230874;
		public static final int id_7f08084a = 2131232842;
		public static final int id_7f08009b = 2131230875;
		public static final int id_7f08085c = 2131232860;
		public static final int id_7f08009c = 2131230876;
		public static final int id_7f08085d = 2131232861;
		public static final int id_7f08009d = 2131230877;
		public static final int id_7f080863 = 2131232867;
		public static final int id_7f08009e = 2131230878;
		public static final int id_7f0800d6 = 2131230934;
		public static final int id_7f08010b = 2131230987;
		public static final int id_7f080187 = 2131231111;
		public static final int id_7f0801a8 = 2131231144;
		public static final int id_7f0801a9 = 2131231145;
		public static final int id_7f0801aa = 2131231146;
		public static final int id_7f0801ab = 2131231147;
		public static final int id_7f080461 = 2131231841;
		public static final int id_7f080467 = 2131231847;
		public static final int id_7f080469 = 2131231849;
		public static final int id_7f080484 = 2131231876;
		public static final int id_7f08049a = 2131231898;
		public static final int id_7f08049b = 2131231899;
		public static final int id_7f0804db = 2131231963;
		public static final int id_7f0804e7 = 2131231975;
		public static final int id_7f0804e8 = 2131231976;
		public static final int id_7f0804e9 = 2131231977;
		public static final int id_7f0804ea = 2131231978;
		public static final int id_7f0804eb = 2131231979;
		public static final int id_7f0804ec = 2131231980;
		public static final int id_7f0804ed = 2131231981;
		public static final int id_7f0804f9 = 2131231993;
		public static final int id_7f08050c = 2131232012;
		public static final int id_7f080520 = 2131232032;
		public static final int id_7f080537 = 2131232055;
		public static final int id_7f08054d = 2131232077;
		public static final int id_7f080578 = 2131232120;
		public static final int id_7f080594 = 2131232148;
		public static final int id_7f080595 = 2131232149;
		public static final int id_7f080596 = 2131232150;
		public static final int id_7f080597 = 2131232151;
		public static final int id_7f080598 = 2131232152;
		public static final int id_7f080599 = 2131232153;
		public static final int id_7f0801ae = 2131231150;
		public static final int id_7f0801bf = 2131231167;
		public static final int id_7f0801c9 = 2131231177;
		public static final int id_7f080435 = 2131231797;
		public static final int id_7f080457 = 2131231831;
	}

	public static final class layout {
		public static final int layout_7f0b0020 = 2131427360;
		public static final int layout_7f0b0021 = 2131427361;
		public static final int layout_7f0b0022 = 2131427362;
		public static final int layout_7f0b0039 = 2131427385;
		public static final int layout_7f0b003a = 2131427386;
		public static final int layout_7f0b003c = 2131427388;
		public static final int layout_7f0b003d = 2131427389;
		public static final int layout_7f0b003e = 2131427390;
		public static final int layout_7f0b00cd = 2131427533;
		public static final int layout_7f0b00ce = 2131427534;
	}

	public static final class string {
		public static final int string_7f100022 = 2131755042;
		public static final int string_7f100228 = 2131755560;
		public static final int string_7f100229 = 2131755561;
		public static final int string_7f10022a = 2131755562;
		public static final int string_7f10022b = 2131755563;
		public static final int string_7f10022c = 2131755564;
		public static final int string_7f10022d = 2131755565;
		public static final int string_7f100237 = 2131755575;
	}

	public static final class style {
		public static final int style_7f110105 = 2131820805;
		public static final int style_7f110102 = 2131820802;
		public static final int style_7f11012f = 2131820847;
		public static final int style_7f110235 = 2131821109;
	}
}
