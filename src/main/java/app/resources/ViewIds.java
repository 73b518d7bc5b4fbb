package app.resources;

// Resource identifiers, each named after its hexadecimal value.
public final class ViewIds
{
	/**
	 * These are compile-time constants, so javac copies the value into every class that reads
	 * them; a changed value reaches those classes only after they are recompiled.
	 */
	public static final int ID_7F090134 = 2131296564;
	/**
	 * Every value shares the high half 0x7F09, which is 2131296256, so the low half is simply
	 * added: 0x2AE is 686, giving 2131296942.
	 */
	public static final int ID_7F0902AE = 2131296942;
	public static final int ID_7F09048D = 2131297421;
	/**
	 * The top byte 0x7F keeps each value below 2^31, so all are positive ints; a decimal literal
	 * for a prefix of 0x80 or above would exceed int and fail to compile.
	 */
	public static final int ID_7F09059B = 2131297691;
	public static final int ID_7F0906F4 = 2131298036;
	public static final int ID_7F090870 = 2131298416;
	/**
	 * Declaration order is not numeric order: 0x137 follows 0x870 here, and each row climbs again
	 * from low to high, so no run of these lines forms a sorted range.
	 */
	public static final int ID_7F090137 = 2131296567;
	public static final int ID_7F0902E5 = 2131296997;
	public static final int ID_7F090495 = 2131297429;
	public static final int ID_7F0905A3 = 2131297699;
	public static final int ID_7F0906F5 = 2131298037;
	public static final int ID_7F090871 = 2131298417;
	public static final int ID_7F090139 = 2131296569;
	public static final int ID_7F0902E7 = 2131296999;
	public static final int ID_7F09049A = 2131297434;
	public static final int ID_7F0905A4 = 2131297700;
	public static final int ID_7F0906F9 = 2131298041;
	public static final int ID_7F090879 = 2131298425;
	/**
	 * Java accepts two constants with the same value without complaint, so uniqueness holds only
	 * as long as each value keeps matching its own distinct name.
	 */
	public static final int ID_7F09015E = 2131296606;
	public static final int ID_7F0902EA = 2131297002;
	public static final int ID_7F09049D = 2131297437;
	public static final int ID_7F0905A6 = 2131297702;
	public static final int ID_7F0906FA = 2131298042;
	public static final int ID_7F09087B = 2131298427;
	public static final int ID_7F090163 = 2131296611;
	public static final int ID_7F0902FD = 2131297021;
	public static final int ID_7F0904A0 = 2131297440;
	public static final int ID_7F0905D1 = 2131297745;
	public static final int ID_7F0906FC = 2131298044;
	public static final int ID_7F09087C = 2131298428;
	public static final int ID_7F090164 = 2131296612;
	public static final int ID_7F090304 = 2131297028;
	public static final int ID_7F0904B9 = 2131297465;
	public static final int ID_7F0905D2 = 2131297746;
	public static final int ID_7F0906FE = 2131298046;
	public static final int ID_7F09087E = 2131298430;
	public static final int ID_7F090171 = 2131296625;
	public static final int ID_7F090319 = 2131297049;
	public static final int ID_7F0904BC = 2131297468;
	public static final int ID_7F0905F9 = 2131297785;
	public static final int ID_7F09070A = 2131298058;
	public static final int ID_7F090880 = 2131298432;
	public static final int ID_7F090184 = 2131296644;
	public static final int ID_7F090328 = 2131297064;
	public static final int ID_7F0904CE = 2131297486;
	public static final int ID_7F0905FB = 2131297787;
	public static final int ID_7F09070E = 2131298062;
	public static final int ID_7F090887 = 2131298439;
	public static final int ID_7F09018A = 2131296650;
	public static final int ID_7F09033B = 2131297083;
	public static final int ID_7F0904DF = 2131297503;
	public static final int ID_7F09060B = 2131297803;
	public static final int ID_7F090734 = 2131298100;
	public static final int ID_7F090888 = 2131298440;
	public static final int ID_7F090199 = 2131296665;
	public static final int ID_7F090359 = 2131297113;
	public static final int ID_7F0904E0 = 2131297504;
	public static final int ID_7F09060C = 2131297804;
	public static final int ID_7F09073C = 2131298108;
	public static final int ID_7F090889 = 2131298441;
	public static final int ID_7F0901A0 = 2131296672;
	public static final int ID_7F09035A = 2131297114;
	public static final int ID_7F0904E1 = 2131297505;
	public static final int ID_7F09060F = 2131297807;
	public static final int ID_7F09073F = 2131298111;
	public static final int ID_7F09088A = 2131298442;
	public static final int ID_7F0901A9 = 2131296681;
	public static final int ID_7F090373 = 2131297139;
	public static final int ID_7F0904F0 = 2131297520;
	public static final int ID_7F09061D = 2131297821;
	public static final int ID_7F090744 = 2131298116;
	public static final int ID_7F09088B = 2131298443;
	public static final int ID_7F0901B9 = 2131296697;
	public static final int ID_7F090374 = 2131297140;
	public static final int ID_7F0904FD = 2131297533;
	public static final int ID_7F09061F = 2131297823;
	public static final int ID_7F09074C = 2131298124;
	public static final int ID_7F09088C = 2131298444;
	public static final int ID_7F0901BA = 2131296698;
	public static final int ID_7F09037E = 2131297150;
	public static final int ID_7F0904FF = 2131297535;
	public static final int ID_7F090622 = 2131297826;
	public static final int ID_7F09074E = 2131298126;
	public static final int ID_7F09088D = 2131298445;
	public static final int ID_7F0901BB = 2131296699;
	public static final int ID_7F090389 = 2131297161;
	public static final int ID_7F090500 = 2131297536;
	public static final int ID_7F090623 = 2131297827;
	public static final int ID_7F090777 = 2131298167;
	public static final int ID_7F09088E = 2131298446;
	public static final int ID_7F0901BC = 2131296700;
	public static final int ID_7F09038E = 2131297166;
	public static final int ID_7F090503 = 2131297539;
	public static final int ID_7F090625 = 2131297829;
	public static final int ID_7F090779 = 2131298169;
	public static final int ID_7F09088F = 2131298447;
	public static final int ID_7F0901BD = 2131296701;
	public static final int ID_7F090392 = 2131297170;
	public static final int ID_7F090504 = 2131297540;
	public static final int ID_7F090629 = 2131297833;
	public static final int ID_7F090782 = 2131298178;
	public static final int ID_7F090890 = 2131298448;
	public static final int ID_7F0901C1 = 2131296705;
	public static final int ID_7F090397 = 2131297175;
	public static final int ID_7F090505 = 2131297541;
	public static final int ID_7F09062A = 2131297834;
	public static final int ID_7F090786 = 2131298182;
	public static final int ID_7F090892 = 2131298450;
	public static final int ID_7F0901C8 = 2131296712;
	public static final int ID_7F09039D = 2131297181;
	public static final int ID_7F09050C = 2131297548;
	public static final int ID_7F09062B = 2131297835;
	public static final int ID_7F090792 = 2131298194;
	public static final int ID_7F090893 = 2131298451;
	public static final int ID_7F0901C9 = 2131296713;
	public static final int ID_7F0903B7 = 2131297207;
	public static final int ID_7F09050E = 2131297550;
	public static final int ID_7F09062C = 2131297836;
	public static final int ID_7F0907AD = 2131298221;
	public static final int ID_7F090894 = 2131298452;
	public static final int ID_7F0901CF = 2131296719;
	public static final int ID_7F0903C1 = 2131297217;
	public static final int ID_7F09050F = 2131297551;
	public static final int ID_7F09062D = 2131297837;
	public static final int ID_7F0907B0 = 2131298224;
	public static final int ID_7F090895 = 2131298453;
	public static final int ID_7F0901D0 = 2131296720;
	public static final int ID_7F0903C2 = 2131297218;
	public static final int ID_7F090512 = 2131297554;
	public static final int ID_7F090636 = 2131297846;
	public static final int ID_7F0907B6 = 2131298230;
	public static final int ID_7F090896 = 2131298454;
	public static final int ID_7F0901D8 = 2131296728;
	public static final int ID_7F0903C5 = 2131297221;
	public static final int ID_7F090513 = 2131297555;
	public static final int ID_7F090647 = 2131297863;
	public static final int ID_7F0907CC = 2131298252;
	public static final int ID_7F090897 = 2131298455;
	public static final int ID_7F0901E1 = 2131296737;
	public static final int ID_7F0903CD = 2131297229;
	public static final int ID_7F090514 = 2131297556;
	public static final int ID_7F09065D = 2131297885;
	public static final int ID_7F0907D6 = 2131298262;
	public static final int ID_7F090898 = 2131298456;
	public static final int ID_7F0901E2 = 2131296738;
	public static final int ID_7F0903E1 = 2131297249;
	public static final int ID_7F090515 = 2131297557;
	public static final int ID_7F09066A = 2131297898;
	public static final int ID_7F0907E3 = 2131298275;
	public static final int ID_7F090899 = 2131298457;
	public static final int ID_7F0901F6 = 2131296758;
	public static final int ID_7F0903E2 = 2131297250;
	public static final int ID_7F090516 = 2131297558;
	public static final int ID_7F09066B = 2131297899;
	public static final int ID_7F0907E4 = 2131298276;
	public static final int ID_7F09089B = 2131298459;
	/**
	 * Rows grow to seven entries from here on, and this is the smallest low half in the class:
	 * 0x71 (113) gives 2131296369.
	 */
	public static final int ID_7F090071 = 2131296369;
	public static final int ID_7F0901F8 = 2131296760;
	public static final int ID_7F0903E3 = 2131297251;
	public static final int ID_7F090517 = 2131297559;
	public static final int ID_7F09066C = 2131297900;
	public static final int ID_7F0907E5 = 2131298277;
	public static final int ID_7F09089F = 2131298463;
	public static final int ID_7F090072 = 2131296370;
	public static final int ID_7F090208 = 2131296776;
	public static final int ID_7F0903F1 = 2131297265;
	public static final int ID_7F090518 = 2131297560;
	public static final int ID_7F09066D = 2131297901;
	public static final int ID_7F0907E6 = 2131298278;
	public static final int ID_7F0908A1 = 2131298465;
	public static final int ID_7F090073 = 2131296371;
	public static final int ID_7F09020C = 2131296780;
	public static final int ID_7F0903F2 = 2131297266;
	public static final int ID_7F090519 = 2131297561;
	public static final int ID_7F09066E = 2131297902;
	public static final int ID_7F0907E7 = 2131298279;
	public static final int ID_7F0908A2 = 2131298466;
	public static final int ID_7F090077 = 2131296375;
	public static final int ID_7F09020D = 2131296781;
	public static final int ID_7F0903F7 = 2131297271;
	public static final int ID_7F09051A = 2131297562;
	public static final int ID_7F090676 = 2131297910;
	public static final int ID_7F0907E8 = 2131298280;
	public static final int ID_7F0908A9 = 2131298473;
	public static final int ID_7F090078 = 2131296376;
	public static final int ID_7F090214 = 2131296788;
	public static final int ID_7F0903F9 = 2131297273;
	public static final int ID_7F09051C = 2131297564;
	public static final int ID_7F09067F = 2131297919;
	public static final int ID_7F0907EC = 2131298284;
	public static final int ID_7F0908AB = 2131298475;
	public static final int ID_7F090079 = 2131296377;
	public static final int ID_7F090216 = 2131296790;
	public static final int ID_7F090404 = 2131297284;
	public static final int ID_7F09051E = 2131297566;
	public static final int ID_7F090680 = 2131297920;
	public static final int ID_7F0907F1 = 2131298289;
	public static final int ID_7F0908AC = 2131298476;
	public static final int ID_7F090080 = 2131296384;
	public static final int ID_7F090224 = 2131296804;
	public static final int ID_7F090405 = 2131297285;
	public static final int ID_7F09051F = 2131297567;
	public static final int ID_7F090682 = 2131297922;
	public static final int ID_7F0907F2 = 2131298290;
	public static final int ID_7F0908AD = 2131298477;
	public static final int ID_7F090091 = 2131296401;
	public static final int ID_7F090225 = 2131296805;
	public static final int ID_7F090406 = 2131297286;
	public static final int ID_7F090520 = 2131297568;
	public static final int ID_7F090683 = 2131297923;
	public static final int ID_7F0907F4 = 2131298292;
	public static final int ID_7F0908C2 = 2131298498;
	public static final int ID_7F090093 = 2131296403;
	public static final int ID_7F09022A = 2131296810;
	public static final int ID_7F090407 = 2131297287;
	public static final int ID_7F09053A = 2131297594;
	public static final int ID_7F090684 = 2131297924;
	public static final int ID_7F0907F7 = 2131298295;
	public static final int ID_7F0908C3 = 2131298499;
	public static final int ID_7F090099 = 2131296409;
	public static final int ID_7F090231 = 2131296817;
	public static final int ID_7F090408 = 2131297288;
	public static final int ID_7F09053E = 2131297598;
	public static final int ID_7F090685 = 2131297925;
	public static final int ID_7F090800 = 2131298304;
	public static final int ID_7F0908D0 = 2131298512;
	public static final int ID_7F0900B1 = 2131296433;
	public static final int ID_7F090246 = 2131296838;
	public static final int ID_7F090409 = 2131297289;
	public static final int ID_7F090550 = 2131297616;
	public static final int ID_7F090696 = 2131297942;
	public static final int ID_7F090805 = 2131298309;
	public static final int ID_7F0908D1 = 2131298513;
	public static final int ID_7F0900C8 = 2131296456;
	public static final int ID_7F090247 = 2131296839;
	public static final int ID_7F09040A = 2131297290;
	public static final int ID_7F09055A = 2131297626;
	public static final int ID_7F0906A7 = 2131297959;
	public static final int ID_7F090806 = 2131298310;
	public static final int ID_7F0908D2 = 2131298514;
	public static final int ID_7F0900CA = 2131296458;
	public static final int ID_7F090261 = 2131296865;
	public static final int ID_7F09040B = 2131297291;
	public static final int ID_7F090561 = 2131297633;
	public static final int ID_7F0906B8 = 2131297976;
	public static final int ID_7F09080C = 2131298316;
	public static final int ID_7F0908D3 = 2131298515;
	public static final int ID_7F0900CB = 2131296459;
	public static final int ID_7F090262 = 2131296866;
	public static final int ID_7F090414 = 2131297300;
	public static final int ID_7F090572 = 2131297650;
	public static final int ID_7F0906BA = 2131297978;
	public static final int ID_7F090818 = 2131298328;
	public static final int ID_7F0908D4 = 2131298516;
	public static final int ID_7F0900CC = 2131296460;
	public static final int ID_7F090271 = 2131296881;
	public static final int ID_7F090417 = 2131297303;
	public static final int ID_7F090577 = 2131297655;
	public static final int ID_7F0906CC = 2131297996;
	public static final int ID_7F09081C = 2131298332;
	public static final int ID_7F0908DE = 2131298526;
	public static final int ID_7F0900CD = 2131296461;
	public static final int ID_7F090281 = 2131296897;
	public static final int ID_7F09041C = 2131297308;
	public static final int ID_7F09057B = 2131297659;
	public static final int ID_7F0906D4 = 2131298004;
	public static final int ID_7F09081D = 2131298333;
	/**
	 * This is the largest low half in the class: 0x8E0 (2272) gives 2131298528, so every value
	 * here lies between 2131296369 and 2131298528.
	 */
	public static final int ID_7F0908E0 = 2131298528;
	public static final int ID_7F0900CE = 2131296462;
	public static final int ID_7F090282 = 2131296898;
	public static final int ID_7F090420 = 2131297312;
	public static final int ID_7F09057D = 2131297661;
	public static final int ID_7F0906D5 = 2131298005;
	public static final int ID_7F09082B = 2131298347;
	public static final int ID_7F0900CF = 2131296463;
	public static final int ID_7F090283 = 2131296899;
	public static final int ID_7F090421 = 2131297313;
	public static final int ID_7F090589 = 2131297673;
	public static final int ID_7F0906DF = 2131298015;
	public static final int ID_7F090830 = 2131298352;
	public static final int ID_7F0900D7 = 2131296471;
	public static final int ID_7F090284 = 2131296900;
	public static final int ID_7F090422 = 2131297314;
	public static final int ID_7F09058E = 2131297678;
	public static final int ID_7F0906E0 = 2131298016;
	public static final int ID_7F090848 = 2131298376;
	public static final int ID_7F0900DB = 2131296475;
	public static final int ID_7F090286 = 2131296902;
	public static final int ID_7F090427 = 2131297319;
	public static final int ID_7F09058F = 2131297679;
	public static final int ID_7F0906E1 = 2131298017;
	public static final int ID_7F09084F = 2131298383;
	public static final int ID_7F0900DC = 2131296476;
	public static final int ID_7F090289 = 2131296905;
	public static final int ID_7F09042B = 2131297323;
	public static final int ID_7F090590 = 2131297680;
	public static final int ID_7F0906E2 = 2131298018;
	public static final int ID_7F090852 = 2131298386;
	public static final int ID_7F0900DD = 2131296477;
	public static final int ID_7F09028D = 2131296909;
	public static final int ID_7F090471 = 2131297393;
	public static final int ID_7F090591 = 2131297681;
	public static final int ID_7F0906E3 = 2131298019;
	public static final int ID_7F09085B = 2131298395;
	public static final int ID_7F0900DE = 2131296478;
	public static final int ID_7F09028F = 2131296911;
	public static final int ID_7F09047B = 2131297403;
	public static final int ID_7F090592 = 2131297682;
	public static final int ID_7F0906E4 = 2131298020;
	public static final int ID_7F09085C = 2131298396;
	public static final int ID_7F0900E8 = 2131296488;
	public static final int ID_7F090294 = 2131296916;
	public static final int ID_7F09047C = 2131297404;
	public static final int ID_7F090593 = 2131297683;
	public static final int ID_7F0906E5 = 2131298021;
	public static final int ID_7F09085D = 2131298397;
	public static final int ID_7F090112 = 2131296530;
	public static final int ID_7F090296 = 2131296918;
	public static final int ID_7F09048A = 2131297418;
	public static final int ID_7F090594 = 2131297684;
	public static final int ID_7F0906EC = 2131298028;
	public static final int ID_7F09085F = 2131298399;
	public static final int ID_7F09012A = 2131296554;
	public static final int ID_7F0902AD = 2131296941;
	public static final int ID_7F09048C = 2131297420;
	public static final int ID_7F090599 = 2131297689;
	public static final int ID_7F0906F0 = 2131298032;
	/**
	 * The last entry declared is not the largest: 0x86B (2155) gives 2131298411, below the 0x8E0
	 * entry.
	 */
	public static final int ID_7F09086B = 2131298411;
}
