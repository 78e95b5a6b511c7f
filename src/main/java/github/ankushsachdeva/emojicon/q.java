/*
 * Holds a flat table of named int constants, one per emoji or keyboard image name, that other code
 * reads by field name; the class has no methods and no state that changes. The values climb by one
 * from each field to the next in the order of the field names as strings, with only a few larger
 * steps between the name groups.
 */
package github.ankushsachdeva.emojicon;

/**
 * Drawable resource ids used by the emoji keyboard.
 */
public final class q {
	/**
	 * The table starts here at 0x7F020093, and each following field takes the next value. For
	 * example, emoji_0030 is 0x7F020094, one above this field.
	 */
	public static final int emoji_0023 = 0x7F020093;
	/**
	 * Every value in this class shares the upper part 0x7F02, so the fields differ only in their
	 * low 16 bits. A new entry should keep that prefix so that it sorts and compares like its
	 * neighbours.
	 */
	public static final int emoji_0030 = 0x7F020094;
	public static final int emoji_0031 = 0x7F020095;
	public static final int emoji_0032 = 0x7F020096;
	/**
	 * Each field is a static final int set to a constant expression, so Java copies the literal
	 * value into any class that reads it at compile time. A changed value reaches other classes
	 * only after those classes are recompiled too.
	 */
	public static final int emoji_0033 = 0x7F020097;
	public static final int emoji_0034 = 0x7F020098;
	public static final int emoji_0035 = 0x7F020099;
	public static final int emoji_0036 = 0x7F02009A;
	public static final int emoji_0037 = 0x7F02009B;
	public static final int emoji_0038 = 0x7F02009C;
	public static final int emoji_0039 = 0x7F02009D;
	/**
	 * Suffixes are compared as text, with digits before lowercase letters. That is why emoji_00a9
	 * at 0x7F02009E comes right after emoji_0039 at 0x7F02009D.
	 */
	public static final int emoji_00a9 = 0x7F02009E;
	public static final int emoji_00ae = 0x7F02009F;
	/**
	 * A five-character suffix still sorts after the four-character ones before it, because its
	 * first character, '1', is greater than '0'. The value rises from 0x7F0200A0 by one as usual.
	 */
	public static final int emoji_1f004 = 0x7F0200A0;
	public static final int emoji_1f0cf = 0x7F0200A1;
	public static final int emoji_1f170 = 0x7F0200A2;
	public static final int emoji_1f171 = 0x7F0200A3;
	public static final int emoji_1f17e = 0x7F0200A4;
	public static final int emoji_1f17f = 0x7F0200A5;
	public static final int emoji_1f18e = 0x7F0200A6;
	public static final int emoji_1f191 = 0x7F0200A7;
	public static final int emoji_1f192 = 0x7F0200A8;
	public static final int emoji_1f193 = 0x7F0200A9;
	public static final int emoji_1f194 = 0x7F0200AA;
	public static final int emoji_1f195 = 0x7F0200AB;
	public static final int emoji_1f196 = 0x7F0200AC;
	public static final int emoji_1f197 = 0x7F0200AD;
	public static final int emoji_1f198 = 0x7F0200AE;
	public static final int emoji_1f199 = 0x7F0200AF;
	public static final int emoji_1f19a = 0x7F0200B0;
	/**
	 * A name made of two suffixes joined by an underscore takes a single value like any other
	 * field. Here it is 0x7F0200B1, one above emoji_1f19a at 0x7F0200B0.
	 */
	public static final int emoji_1f1e8_1f1f3 = 0x7F0200B1;
	public static final int emoji_1f1e9_1f1ea = 0x7F0200B2;
	public static final int emoji_1f1ea_1f1f8 = 0x7F0200B3;
	public static final int emoji_1f1eb_1f1f7 = 0x7F0200B4;
	public static final int emoji_1f1ec_1f1e7 = 0x7F0200B5;
	public static final int emoji_1f1ee_1f1f9 = 0x7F0200B6;
	public static final int emoji_1f1ef_1f1f5 = 0x7F0200B7;
	public static final int emoji_1f1f0_1f1f7 = 0x7F0200B8;
	public static final int emoji_1f1f7_1f1fa = 0x7F0200B9;
	public static final int emoji_1f1fa_1f1f8 = 0x7F0200BA;
	/**
	 * The single-suffix names pick up again after the joined ones, because "1f1fa_1f1f8" is less
	 * than "1f201" at the third character ('1' < '2'). The value goes on from 0x7F0200BA to
	 * 0x7F0200BB.
	 */
	public static final int emoji_1f201 = 0x7F0200BB;
	public static final int emoji_1f202 = 0x7F0200BC;
	public static final int emoji_1f21a = 0x7F0200BD;
	public static final int emoji_1f22f = 0x7F0200BE;
	public static final int emoji_1f232 = 0x7F0200BF;
	public static final int emoji_1f233 = 0x7F0200C0;
	public static final int emoji_1f234 = 0x7F0200C1;
	public static final int emoji_1f235 = 0x7F0200C2;
	public static final int emoji_1f236 = 0x7F0200C3;
	public static final int emoji_1f237 = 0x7F0200C4;
	public static final int emoji_1f238 = 0x7F0200C5;
	public static final int emoji_1f239 = 0x7F0200C6;
	public static final int emoji_1f23a = 0x7F0200C7;
	public static final int emoji_1f250 = 0x7F0200C8;
	public static final int emoji_1f251 = 0x7F0200C9;
	/**
	 * No two fields in this table share a value. A repeated value would make two names
	 * indistinguishable to any code that compares ids.
	 */
	public static final int emoji_1f300 = 0x7F0200CA;
	public static final int emoji_1f301 = 0x7F0200CB;
	public static final int emoji_1f302 = 0x7F0200CC;
	public static final int emoji_1f303 = 0x7F0200CD;
	public static final int emoji_1f304 = 0x7F0200CE;
	public static final int emoji_1f305 = 0x7F0200CF;
	public static final int emoji_1f306 = 0x7F0200D0;
	public static final int emoji_1f307 = 0x7F0200D1;
	public static final int emoji_1f308 = 0x7F0200D2;
	public static final int emoji_1f309 = 0x7F0200D3;
	public static final int emoji_1f30a = 0x7F0200D4;
	public static final int emoji_1f30b = 0x7F0200D5;
	public static final int emoji_1f30c = 0x7F0200D6;
	public static final int emoji_1f30d = 0x7F0200D7;
	public static final int emoji_1f30e = 0x7F0200D8;
	public static final int emoji_1f30f = 0x7F0200D9;
	public static final int emoji_1f310 = 0x7F0200DA;
	public static final int emoji_1f311 = 0x7F0200DB;
	public static final int emoji_1f312 = 0x7F0200DC;
	public static final int emoji_1f313 = 0x7F0200DD;
	public static final int emoji_1f314 = 0x7F0200DE;
	public static final int emoji_1f315 = 0x7F0200DF;
	public static final int emoji_1f316 = 0x7F0200E0;
	public static final int emoji_1f317 = 0x7F0200E1;
	public static final int emoji_1f318 = 0x7F0200E2;
	public static final int emoji_1f319 = 0x7F0200E3;
	public static final int emoji_1f31a = 0x7F0200E4;
	public static final int emoji_1f31b = 0x7F0200E5;
	public static final int emoji_1f31c = 0x7F0200E6;
	public static final int emoji_1f31d = 0x7F0200E7;
	public static final int emoji_1f31e = 0x7F0200E8;
	public static final int emoji_1f31f = 0x7F0200E9;
	public static final int emoji_1f330 = 0x7F0200EA;
	public static final int emoji_1f331 = 0x7F0200EB;
	public static final int emoji_1f332 = 0x7F0200EC;
	public static final int emoji_1f333 = 0x7F0200ED;
	public static final int emoji_1f334 = 0x7F0200EE;
	public static final int emoji_1f335 = 0x7F0200EF;
	/**
	 * The suffix moves from 335 to 337 while the value moves by one, 0x7F0200EF to 0x7F0200F0. So
	 * a value cannot be worked out from the text of a name, and callers must refer to the field
	 * itself.
	 */
	public static final int emoji_1f337 = 0x7F0200F0;
	public static final int emoji_1f338 = 0x7F0200F1;
	public static final int emoji_1f339 = 0x7F0200F2;
	public static final int emoji_1f33a = 0x7F0200F3;
	public static final int emoji_1f33b = 0x7F0200F4;
	public static final int emoji_1f33c = 0x7F0200F5;
	public static final int emoji_1f33d = 0x7F0200F6;
	public static final int emoji_1f33e = 0x7F0200F7;
	public static final int emoji_1f33f = 0x7F0200F8;
	public static final int emoji_1f340 = 0x7F0200F9;
	public static final int emoji_1f341 = 0x7F0200FA;
	public static final int emoji_1f342 = 0x7F0200FB;
	public static final int emoji_1f343 = 0x7F0200FC;
	public static final int emoji_1f344 = 0x7F0200FD;
	public static final int emoji_1f345 = 0x7F0200FE;
	public static final int emoji_1f346 = 0x7F0200FF;
	public static final int emoji_1f347 = 0x7F020100;
	public static final int emoji_1f348 = 0x7F020101;
	public static final int emoji_1f349 = 0x7F020102;
	/**
	 * These values are compile-time constants, so they can serve as case labels in a switch.
	 * Because the values are distinct, no switch over them has clashing labels.
	 */
	public static final int emoji_1f34a = 0x7F020103;
	public static final int emoji_1f34b = 0x7F020104;
	public static final int emoji_1f34c = 0x7F020105;
	public static final int emoji_1f34d = 0x7F020106;
	public static final int emoji_1f34e = 0x7F020107;
	public static final int emoji_1f34f = 0x7F020108;
	public static final int emoji_1f350 = 0x7F020109;
	public static final int emoji_1f351 = 0x7F02010A;
	public static final int emoji_1f352 = 0x7F02010B;
	public static final int emoji_1f353 = 0x7F02010C;
	public static final int emoji_1f354 = 0x7F02010D;
	public static final int emoji_1f355 = 0x7F02010E;
	public static final int emoji_1f356 = 0x7F02010F;
	public static final int emoji_1f357 = 0x7F020110;
	public static final int emoji_1f358 = 0x7F020111;
	public static final int emoji_1f359 = 0x7F020112;
	public static final int emoji_1f35a = 0x7F020113;
	public static final int emoji_1f35b = 0x7F020114;
	public static final int emoji_1f35c = 0x7F020115;
	public static final int emoji_1f35d = 0x7F020116;
	public static final int emoji_1f35e = 0x7F020117;
	public static final int emoji_1f35f = 0x7F020118;
	public static final int emoji_1f360 = 0x7F020119;
	public static final int emoji_1f361 = 0x7F02011A;
	public static final int emoji_1f362 = 0x7F02011B;
	public static final int emoji_1f363 = 0x7F02011C;
	public static final int emoji_1f364 = 0x7F02011D;
	public static final int emoji_1f365 = 0x7F02011E;
	public static final int emoji_1f366 = 0x7F02011F;
	public static final int emoji_1f367 = 0x7F020120;
	public static final int emoji_1f368 = 0x7F020121;
	public static final int emoji_1f369 = 0x7F020122;
	public static final int emoji_1f36a = 0x7F020123;
	public static final int emoji_1f36b = 0x7F020124;
	public static final int emoji_1f36c = 0x7F020125;
	public static final int emoji_1f36d = 0x7F020126;
	public static final int emoji_1f36e = 0x7F020127;
	public static final int emoji_1f36f = 0x7F020128;
	public static final int emoji_1f370 = 0x7F020129;
	public static final int emoji_1f371 = 0x7F02012A;
	public static final int emoji_1f372 = 0x7F02012B;
	public static final int emoji_1f373 = 0x7F02012C;
	public static final int emoji_1f374 = 0x7F02012D;
	public static final int emoji_1f375 = 0x7F02012E;
	public static final int emoji_1f376 = 0x7F02012F;
	public static final int emoji_1f377 = 0x7F020130;
	public static final int emoji_1f378 = 0x7F020131;
	public static final int emoji_1f379 = 0x7F020132;
	public static final int emoji_1f37a = 0x7F020133;
	public static final int emoji_1f37b = 0x7F020134;
	public static final int emoji_1f37c = 0x7F020135;
	/**
	 * The suffix jumps from 37c to 380, yet the value still rises by exactly one, from 0x7F020135
	 * to 0x7F020136. The value counts position in the list, not anything in the name.
	 */
	public static final int emoji_1f380 = 0x7F020136;
	public static final int emoji_1f381 = 0x7F020137;
	public static final int emoji_1f382 = 0x7F020138;
	public static final int emoji_1f383 = 0x7F020139;
	public static final int emoji_1f384 = 0x7F02013A;
	public static final int emoji_1f385 = 0x7F02013B;
	public static final int emoji_1f386 = 0x7F02013C;
	public static final int emoji_1f387 = 0x7F02013D;
	public static final int emoji_1f388 = 0x7F02013E;
	public static final int emoji_1f389 = 0x7F02013F;
	public static final int emoji_1f38a = 0x7F020140;
	public static final int emoji_1f38b = 0x7F020141;
	public static final int emoji_1f38c = 0x7F020142;
	public static final int emoji_1f38d = 0x7F020143;
	public static final int emoji_1f38e = 0x7F020144;
	public static final int emoji_1f38f = 0x7F020145;
	public static final int emoji_1f390 = 0x7F020146;
	public static final int emoji_1f391 = 0x7F020147;
	public static final int emoji_1f392 = 0x7F020148;
	public static final int emoji_1f393 = 0x7F020149;
	public static final int emoji_1f3a0 = 0x7F02014A;
	public static final int emoji_1f3a1 = 0x7F02014B;
	public static final int emoji_1f3a2 = 0x7F02014C;
	public static final int emoji_1f3a3 = 0x7F02014D;
	public static final int emoji_1f3a4 = 0x7F02014E;
	public static final int emoji_1f3a5 = 0x7F02014F;
	public static final int emoji_1f3a6 = 0x7F020150;
	public static final int emoji_1f3a7 = 0x7F020151;
	public static final int emoji_1f3a8 = 0x7F020152;
	public static final int emoji_1f3a9 = 0x7F020153;
	public static final int emoji_1f3aa = 0x7F020154;
	public static final int emoji_1f3ab = 0x7F020155;
	public static final int emoji_1f3ac = 0x7F020156;
	public static final int emoji_1f3ad = 0x7F020157;
	public static final int emoji_1f3ae = 0x7F020158;
	public static final int emoji_1f3af = 0x7F020159;
	public static final int emoji_1f3b0 = 0x7F02015A;
	public static final int emoji_1f3b1 = 0x7F02015B;
	public static final int emoji_1f3b2 = 0x7F02015C;
	public static final int emoji_1f3b3 = 0x7F02015D;
	public static final int emoji_1f3b4 = 0x7F02015E;
	public static final int emoji_1f3b5 = 0x7F02015F;
	public static final int emoji_1f3b6 = 0x7F020160;
	public static final int emoji_1f3b7 = 0x7F020161;
	public static final int emoji_1f3b8 = 0x7F020162;
	public static final int emoji_1f3b9 = 0x7F020163;
	public static final int emoji_1f3ba = 0x7F020164;
	public static final int emoji_1f3bb = 0x7F020165;
	public static final int emoji_1f3bc = 0x7F020166;
	public static final int emoji_1f3bd = 0x7F020167;
	public static final int emoji_1f3be = 0x7F020168;
	public static final int emoji_1f3bf = 0x7F020169;
	public static final int emoji_1f3c0 = 0x7F02016A;
	public static final int emoji_1f3c1 = 0x7F02016B;
	public static final int emoji_1f3c2 = 0x7F02016C;
	public static final int emoji_1f3c3 = 0x7F02016D;
	public static final int emoji_1f3c4 = 0x7F02016E;
	public static final int emoji_1f3c6 = 0x7F02016F;
	public static final int emoji_1f3c7 = 0x7F020170;
	public static final int emoji_1f3c8 = 0x7F020171;
	public static final int emoji_1f3c9 = 0x7F020172;
	public static final int emoji_1f3ca = 0x7F020173;
	public static final int emoji_1f3e0 = 0x7F020174;
	public static final int emoji_1f3e1 = 0x7F020175;
	public static final int emoji_1f3e2 = 0x7F020176;
	public static final int emoji_1f3e3 = 0x7F020177;
	public static final int emoji_1f3e4 = 0x7F020178;
	public static final int emoji_1f3e5 = 0x7F020179;
	public static final int emoji_1f3e6 = 0x7F02017A;
	public static final int emoji_1f3e7 = 0x7F02017B;
	public static final int emoji_1f3e8 = 0x7F02017C;
	public static final int emoji_1f3e9 = 0x7F02017D;
	public static final int emoji_1f3ea = 0x7F02017E;
	public static final int emoji_1f3eb = 0x7F02017F;
	public static final int emoji_1f3ec = 0x7F020180;
	public static final int emoji_1f3ed = 0x7F020181;
	public static final int emoji_1f3ee = 0x7F020182;
	public static final int emoji_1f3ef = 0x7F020183;
	public static final int emoji_1f3f0 = 0x7F020184;
	/**
	 * A field's offset from the first value equals how many fields come before it. Here 0x7F020185
	 * − 0x7F020093 = 0xF2 = 242, and 242 fields precede this one.
	 */
	public static final int emoji_1f400 = 0x7F020185;
	public static final int emoji_1f401 = 0x7F020186;
	public static final int emoji_1f402 = 0x7F020187;
	public static final int emoji_1f403 = 0x7F020188;
	public static final int emoji_1f404 = 0x7F020189;
	public static final int emoji_1f405 = 0x7F02018A;
	public static final int emoji_1f406 = 0x7F02018B;
	public static final int emoji_1f407 = 0x7F02018C;
	public static final int emoji_1f408 = 0x7F02018D;
	public static final int emoji_1f409 = 0x7F02018E;
	public static final int emoji_1f40a = 0x7F02018F;
	public static final int emoji_1f40b = 0x7F020190;
	public static final int emoji_1f40c = 0x7F020191;
	public static final int emoji_1f40d = 0x7F020192;
	public static final int emoji_1f40e = 0x7F020193;
	public static final int emoji_1f40f = 0x7F020194;
	public static final int emoji_1f410 = 0x7F020195;
	public static final int emoji_1f411 = 0x7F020196;
	public static final int emoji_1f412 = 0x7F020197;
	public static final int emoji_1f413 = 0x7F020198;
	public static final int emoji_1f414 = 0x7F020199;
	public static final int emoji_1f415 = 0x7F02019A;
	public static final int emoji_1f416 = 0x7F02019B;
	public static final int emoji_1f417 = 0x7F02019C;
	public static final int emoji_1f418 = 0x7F02019D;
	public static final int emoji_1f419 = 0x7F02019E;
	public static final int emoji_1f41a = 0x7F02019F;
	public static final int emoji_1f41b = 0x7F0201A0;
	public static final int emoji_1f41c = 0x7F0201A1;
	public static final int emoji_1f41d = 0x7F0201A2;
	public static final int emoji_1f41e = 0x7F0201A3;
	public static final int emoji_1f41f = 0x7F0201A4;
	public static final int emoji_1f420 = 0x7F0201A5;
	public static final int emoji_1f421 = 0x7F0201A6;
	public static final int emoji_1f422 = 0x7F0201A7;
	public static final int emoji_1f423 = 0x7F0201A8;
	public static final int emoji_1f424 = 0x7F0201A9;
	public static final int emoji_1f425 = 0x7F0201AA;
	public static final int emoji_1f426 = 0x7F0201AB;
	public static final int emoji_1f427 = 0x7F0201AC;
	public static final int emoji_1f428 = 0x7F0201AD;
	public static final int emoji_1f429 = 0x7F0201AE;
	public static final int emoji_1f42a = 0x7F0201AF;
	public static final int emoji_1f42b = 0x7F0201B0;
	public static final int emoji_1f42c = 0x7F0201B1;
	public static final int emoji_1f42d = 0x7F0201B2;
	public static final int emoji_1f42e = 0x7F0201B3;
	public static final int emoji_1f42f = 0x7F0201B4;
	public static final int emoji_1f430 = 0x7F0201B5;
	public static final int emoji_1f431 = 0x7F0201B6;
	public static final int emoji_1f432 = 0x7F0201B7;
	public static final int emoji_1f433 = 0x7F0201B8;
	public static final int emoji_1f434 = 0x7F0201B9;
	public static final int emoji_1f435 = 0x7F0201BA;
	public static final int emoji_1f436 = 0x7F0201BB;
	public static final int emoji_1f437 = 0x7F0201BC;
	public static final int emoji_1f438 = 0x7F0201BD;
	public static final int emoji_1f439 = 0x7F0201BE;
	public static final int emoji_1f43a = 0x7F0201BF;
	public static final int emoji_1f43b = 0x7F0201C0;
	public static final int emoji_1f43c = 0x7F0201C1;
	public static final int emoji_1f43d = 0x7F0201C2;
	public static final int emoji_1f43e = 0x7F0201C3;
	/**
	 * The suffix skips from 43e to 440 while the value moves by one, from 0x7F0201C3 to
	 * 0x7F0201C4.
	 */
	public static final int emoji_1f440 = 0x7F0201C4;
	public static final int emoji_1f442 = 0x7F0201C5;
	public static final int emoji_1f443 = 0x7F0201C6;
	public static final int emoji_1f444 = 0x7F0201C7;
	public static final int emoji_1f445 = 0x7F0201C8;
	public static final int emoji_1f446 = 0x7F0201C9;
	public static final int emoji_1f447 = 0x7F0201CA;
	public static final int emoji_1f448 = 0x7F0201CB;
	public static final int emoji_1f449 = 0x7F0201CC;
	public static final int emoji_1f44a = 0x7F0201CD;
	public static final int emoji_1f44b = 0x7F0201CE;
	public static final int emoji_1f44c = 0x7F0201CF;
	public static final int emoji_1f44d = 0x7F0201D0;
	public static final int emoji_1f44e = 0x7F0201D1;
	public static final int emoji_1f44f = 0x7F0201D2;
	public static final int emoji_1f450 = 0x7F0201D3;
	public static final int emoji_1f451 = 0x7F0201D4;
	public static final int emoji_1f452 = 0x7F0201D5;
	public static final int emoji_1f453 = 0x7F0201D6;
	public static final int emoji_1f454 = 0x7F0201D7;
	public static final int emoji_1f455 = 0x7F0201D8;
	public static final int emoji_1f456 = 0x7F0201D9;
	public static final int emoji_1f457 = 0x7F0201DA;
	public static final int emoji_1f458 = 0x7F0201DB;
	public static final int emoji_1f459 = 0x7F0201DC;
	public static final int emoji_1f45a = 0x7F0201DD;
	public static final int emoji_1f45b = 0x7F0201DE;
	public static final int emoji_1f45c = 0x7F0201DF;
	public static final int emoji_1f45d = 0x7F0201E0;
	public static final int emoji_1f45e = 0x7F0201E1;
	public static final int emoji_1f45f = 0x7F0201E2;
	public static final int emoji_1f460 = 0x7F0201E3;
	public static final int emoji_1f461 = 0x7F0201E4;
	public static final int emoji_1f462 = 0x7F0201E5;
	public static final int emoji_1f463 = 0x7F0201E6;
	public static final int emoji_1f464 = 0x7F0201E7;
	public static final int emoji_1f465 = 0x7F0201E8;
	public static final int emoji_1f466 = 0x7F0201E9;
	public static final int emoji_1f467 = 0x7F0201EA;
	public static final int emoji_1f468 = 0x7F0201EB;
	public static final int emoji_1f469 = 0x7F0201EC;
	public static final int emoji_1f46a = 0x7F0201ED;
	public static final int emoji_1f46b = 0x7F0201EE;
	public static final int emoji_1f46c = 0x7F0201EF;
	public static final int emoji_1f46d = 0x7F0201F0;
	public static final int emoji_1f46e = 0x7F0201F1;
	public static final int emoji_1f46f = 0x7F0201F2;
	public static final int emoji_1f470 = 0x7F0201F3;
	public static final int emoji_1f471 = 0x7F0201F4;
	public static final int emoji_1f472 = 0x7F0201F5;
	public static final int emoji_1f473 = 0x7F0201F6;
	public static final int emoji_1f474 = 0x7F0201F7;
	public static final int emoji_1f475 = 0x7F0201F8;
	public static final int emoji_1f476 = 0x7F0201F9;
	public static final int emoji_1f477 = 0x7F0201FA;
	public static final int emoji_1f478 = 0x7F0201FB;
	public static final int emoji_1f479 = 0x7F0201FC;
	public static final int emoji_1f47a = 0x7F0201FD;
	public static final int emoji_1f47b = 0x7F0201FE;
	public static final int emoji_1f47c = 0x7F0201FF;
	/**
	 * The value passes from 0x7F0201FF to 0x7F020200 with no gap; this is an ordinary hex carry,
	 * and the count goes on unbroken.
	 */
	public static final int emoji_1f47d = 0x7F020200;
	public static final int emoji_1f47e = 0x7F020201;
	public static final int emoji_1f47f = 0x7F020202;
	public static final int emoji_1f480 = 0x7F020203;
	public static final int emoji_1f481 = 0x7F020204;
	public static final int emoji_1f482 = 0x7F020205;
	public static final int emoji_1f483 = 0x7F020206;
	public static final int emoji_1f484 = 0x7F020207;
	public static final int emoji_1f485 = 0x7F020208;
	public static final int emoji_1f486 = 0x7F020209;
	public static final int emoji_1f487 = 0x7F02020A;
	public static final int emoji_1f488 = 0x7F02020B;
	public static final int emoji_1f489 = 0x7F02020C;
	public static final int emoji_1f48a = 0x7F02020D;
	public static final int emoji_1f48b = 0x7F02020E;
	public static final int emoji_1f48c = 0x7F02020F;
	public static final int emoji_1f48d = 0x7F020210;
	public static final int emoji_1f48e = 0x7F020211;
	public static final int emoji_1f48f = 0x7F020212;
	public static final int emoji_1f490 = 0x7F020213;
	public static final int emoji_1f491 = 0x7F020214;
	public static final int emoji_1f492 = 0x7F020215;
	public static final int emoji_1f493 = 0x7F020216;
	public static final int emoji_1f494 = 0x7F020217;
	public static final int emoji_1f495 = 0x7F020218;
	public static final int emoji_1f496 = 0x7F020219;
	public static final int emoji_1f497 = 0x7F02021A;
	public static final int emoji_1f498 = 0x7F02021B;
	public static final int emoji_1f499 = 0x7F02021C;
	public static final int emoji_1f49a = 0x7F02021D;
	public static final int emoji_1f49b = 0x7F02021E;
	public static final int emoji_1f49c = 0x7F02021F;
	public static final int emoji_1f49d = 0x7F020220;
	public static final int emoji_1f49e = 0x7F020221;
	public static final int emoji_1f49f = 0x7F020222;
	public static final int emoji_1f4a0 = 0x7F020223;
	public static final int emoji_1f4a1 = 0x7F020224;
	public static final int emoji_1f4a2 = 0x7F020225;
	public static final int emoji_1f4a3 = 0x7F020226;
	public static final int emoji_1f4a4 = 0x7F020227;
	public static final int emoji_1f4a5 = 0x7F020228;
	public static final int emoji_1f4a6 = 0x7F020229;
	public static final int emoji_1f4a7 = 0x7F02022A;
	public static final int emoji_1f4a8 = 0x7F02022B;
	public static final int emoji_1f4a9 = 0x7F02022C;
	public static final int emoji_1f4aa = 0x7F02022D;
	public static final int emoji_1f4ab = 0x7F02022E;
	public static final int emoji_1f4ac = 0x7F02022F;
	public static final int emoji_1f4ad = 0x7F020230;
	public static final int emoji_1f4ae = 0x7F020231;
	public static final int emoji_1f4af = 0x7F020232;
	public static final int emoji_1f4b0 = 0x7F020233;
	public static final int emoji_1f4b1 = 0x7F020234;
	public static final int emoji_1f4b2 = 0x7F020235;
	public static final int emoji_1f4b3 = 0x7F020236;
	public static final int emoji_1f4b4 = 0x7F020237;
	public static final int emoji_1f4b5 = 0x7F020238;
	public static final int emoji_1f4b6 = 0x7F020239;
	public static final int emoji_1f4b7 = 0x7F02023A;
	public static final int emoji_1f4b8 = 0x7F02023B;
	public static final int emoji_1f4b9 = 0x7F02023C;
	public static final int emoji_1f4ba = 0x7F02023D;
	public static final int emoji_1f4bb = 0x7F02023E;
	public static final int emoji_1f4bc = 0x7F02023F;
	public static final int emoji_1f4bd = 0x7F020240;
	public static final int emoji_1f4be = 0x7F020241;
	public static final int emoji_1f4bf = 0x7F020242;
	public static final int emoji_1f4c0 = 0x7F020243;
	public static final int emoji_1f4c1 = 0x7F020244;
	public static final int emoji_1f4c2 = 0x7F020245;
	public static final int emoji_1f4c3 = 0x7F020246;
	public static final int emoji_1f4c4 = 0x7F020247;
	public static final int emoji_1f4c5 = 0x7F020248;
	public static final int emoji_1f4c6 = 0x7F020249;
	public static final int emoji_1f4c7 = 0x7F02024A;
	public static final int emoji_1f4c8 = 0x7F02024B;
	public static final int emoji_1f4c9 = 0x7F02024C;
	public static final int emoji_1f4ca = 0x7F02024D;
	public static final int emoji_1f4cb = 0x7F02024E;
	public static final int emoji_1f4cc = 0x7F02024F;
	public static final int emoji_1f4cd = 0x7F020250;
	public static final int emoji_1f4ce = 0x7F020251;
	public static final int emoji_1f4cf = 0x7F020252;
	public static final int emoji_1f4d0 = 0x7F020253;
	public static final int emoji_1f4d1 = 0x7F020254;
	public static final int emoji_1f4d2 = 0x7F020255;
	public static final int emoji_1f4d3 = 0x7F020256;
	/**
	 * Each value is the one before it plus one, so inserting a name anywhere inside this run would
	 * shift every later value by one. Any code that stores these numbers outside the class would
	 * then disagree with the table.
	 */
	public static final int emoji_1f4d4 = 0x7F020257;
	public static final int emoji_1f4d5 = 0x7F020258;
	public static final int emoji_1f4d6 = 0x7F020259;
	public static final int emoji_1f4d7 = 0x7F02025A;
	public static final int emoji_1f4d8 = 0x7F02025B;
	public static final int emoji_1f4d9 = 0x7F02025C;
	public static final int emoji_1f4da = 0x7F02025D;
	public static final int emoji_1f4db = 0x7F02025E;
	public static final int emoji_1f4dc = 0x7F02025F;
	public static final int emoji_1f4dd = 0x7F020260;
	public static final int emoji_1f4de = 0x7F020261;
	public static final int emoji_1f4df = 0x7F020262;
	public static final int emoji_1f4e0 = 0x7F020263;
	public static final int emoji_1f4e1 = 0x7F020264;
	public static final int emoji_1f4e2 = 0x7F020265;
	public static final int emoji_1f4e3 = 0x7F020266;
	public static final int emoji_1f4e4 = 0x7F020267;
	public static final int emoji_1f4e5 = 0x7F020268;
	public static final int emoji_1f4e6 = 0x7F020269;
	public static final int emoji_1f4e7 = 0x7F02026A;
	public static final int emoji_1f4e8 = 0x7F02026B;
	public static final int emoji_1f4e9 = 0x7F02026C;
	public static final int emoji_1f4ea = 0x7F02026D;
	public static final int emoji_1f4eb = 0x7F02026E;
	public static final int emoji_1f4ec = 0x7F02026F;
	public static final int emoji_1f4ed = 0x7F020270;
	public static final int emoji_1f4ee = 0x7F020271;
	public static final int emoji_1f4ef = 0x7F020272;
	public static final int emoji_1f4f0 = 0x7F020273;
	public static final int emoji_1f4f1 = 0x7F020274;
	public static final int emoji_1f4f2 = 0x7F020275;
	public static final int emoji_1f4f3 = 0x7F020276;
	public static final int emoji_1f4f4 = 0x7F020277;
	public static final int emoji_1f4f5 = 0x7F020278;
	public static final int emoji_1f4f6 = 0x7F020279;
	public static final int emoji_1f4f7 = 0x7F02027A;
	/**
	 * The suffix moves from 4f7 to 4f9, while the value steps from 0x7F02027A to 0x7F02027B.
	 */
	public static final int emoji_1f4f9 = 0x7F02027B;
	public static final int emoji_1f4fa = 0x7F02027C;
	public static final int emoji_1f4fb = 0x7F02027D;
	public static final int emoji_1f4fc = 0x7F02027E;
	/**
	 * The suffix rolls over from 4fc to 500 in name order, and the value goes from 0x7F02027E to
	 * 0x7F02027F.
	 */
	public static final int emoji_1f500 = 0x7F02027F;
	public static final int emoji_1f501 = 0x7F020280;
	public static final int emoji_1f502 = 0x7F020281;
	public static final int emoji_1f503 = 0x7F020282;
	public static final int emoji_1f504 = 0x7F020283;
	public static final int emoji_1f505 = 0x7F020284;
	public static final int emoji_1f506 = 0x7F020285;
	public static final int emoji_1f507 = 0x7F020286;
	public static final int emoji_1f508 = 0x7F020287;
	public static final int emoji_1f509 = 0x7F020288;
	public static final int emoji_1f50a = 0x7F020289;
	public static final int emoji_1f50b = 0x7F02028A;
	public static final int emoji_1f50c = 0x7F02028B;
	public static final int emoji_1f50d = 0x7F02028C;
	public static final int emoji_1f50e = 0x7F02028D;
	public static final int emoji_1f50f = 0x7F02028E;
	public static final int emoji_1f510 = 0x7F02028F;
	public static final int emoji_1f511 = 0x7F020290;
	public static final int emoji_1f512 = 0x7F020291;
	public static final int emoji_1f513 = 0x7F020292;
	public static final int emoji_1f514 = 0x7F020293;
	public static final int emoji_1f515 = 0x7F020294;
	public static final int emoji_1f516 = 0x7F020295;
	public static final int emoji_1f517 = 0x7F020296;
	public static final int emoji_1f518 = 0x7F020297;
	public static final int emoji_1f519 = 0x7F020298;
	public static final int emoji_1f51a = 0x7F020299;
	public static final int emoji_1f51b = 0x7F02029A;
	public static final int emoji_1f51c = 0x7F02029B;
	public static final int emoji_1f51d = 0x7F02029C;
	public static final int emoji_1f51e = 0x7F02029D;
	public static final int emoji_1f51f = 0x7F02029E;
	public static final int emoji_1f520 = 0x7F02029F;
	public static final int emoji_1f521 = 0x7F0202A0;
	public static final int emoji_1f522 = 0x7F0202A1;
	public static final int emoji_1f523 = 0x7F0202A2;
	public static final int emoji_1f524 = 0x7F0202A3;
	public static final int emoji_1f525 = 0x7F0202A4;
	public static final int emoji_1f526 = 0x7F0202A5;
	public static final int emoji_1f527 = 0x7F0202A6;
	public static final int emoji_1f528 = 0x7F0202A7;
	public static final int emoji_1f529 = 0x7F0202A8;
	public static final int emoji_1f52a = 0x7F0202A9;
	public static final int emoji_1f52b = 0x7F0202AA;
	public static final int emoji_1f52c = 0x7F0202AB;
	public static final int emoji_1f52d = 0x7F0202AC;
	public static final int emoji_1f52e = 0x7F0202AD;
	public static final int emoji_1f52f = 0x7F0202AE;
	public static final int emoji_1f530 = 0x7F0202AF;
	public static final int emoji_1f531 = 0x7F0202B0;
	public static final int emoji_1f532 = 0x7F0202B1;
	public static final int emoji_1f533 = 0x7F0202B2;
	public static final int emoji_1f534 = 0x7F0202B3;
	public static final int emoji_1f535 = 0x7F0202B4;
	public static final int emoji_1f536 = 0x7F0202B5;
	public static final int emoji_1f537 = 0x7F0202B6;
	public static final int emoji_1f538 = 0x7F0202B7;
	public static final int emoji_1f539 = 0x7F0202B8;
	public static final int emoji_1f53a = 0x7F0202B9;
	public static final int emoji_1f53b = 0x7F0202BA;
	public static final int emoji_1f53c = 0x7F0202BB;
	public static final int emoji_1f53d = 0x7F0202BC;
	/**
	 * The suffix leaps from 53d to 550, but the value moves only from 0x7F0202BC to 0x7F0202BD.
	 */
	public static final int emoji_1f550 = 0x7F0202BD;
	public static final int emoji_1f551 = 0x7F0202BE;
	public static final int emoji_1f552 = 0x7F0202BF;
	public static final int emoji_1f553 = 0x7F0202C0;
	public static final int emoji_1f554 = 0x7F0202C1;
	public static final int emoji_1f555 = 0x7F0202C2;
	public static final int emoji_1f556 = 0x7F0202C3;
	public static final int emoji_1f557 = 0x7F0202C4;
	public static final int emoji_1f558 = 0x7F0202C5;
	public static final int emoji_1f559 = 0x7F0202C6;
	public static final int emoji_1f55a = 0x7F0202C7;
	public static final int emoji_1f55b = 0x7F0202C8;
	public static final int emoji_1f55c = 0x7F0202C9;
	public static final int emoji_1f55d = 0x7F0202CA;
	public static final int emoji_1f55e = 0x7F0202CB;
	public static final int emoji_1f55f = 0x7F0202CC;
	public static final int emoji_1f560 = 0x7F0202CD;
	public static final int emoji_1f561 = 0x7F0202CE;
	public static final int emoji_1f562 = 0x7F0202CF;
	public static final int emoji_1f563 = 0x7F0202D0;
	public static final int emoji_1f564 = 0x7F0202D1;
	public static final int emoji_1f565 = 0x7F0202D2;
	public static final int emoji_1f566 = 0x7F0202D3;
	public static final int emoji_1f567 = 0x7F0202D4;
	/**
	 * The suffix skips from 567 to 5fb, and the value still rises by one, to 0x7F0202D5.
	 */
	public static final int emoji_1f5fb = 0x7F0202D5;
	public static final int emoji_1f5fc = 0x7F0202D6;
	public static final int emoji_1f5fd = 0x7F0202D7;
	public static final int emoji_1f5fe = 0x7F0202D8;
	public static final int emoji_1f5ff = 0x7F0202D9;
	/**
	 * The offset check holds here too: 0x7F0202DA − 0x7F020093 = 0x247 = 583, which is the number
	 * of fields before this one.
	 */
	public static final int emoji_1f600 = 0x7F0202DA;
	public static final int emoji_1f601 = 0x7F0202DB;
	public static final int emoji_1f602 = 0x7F0202DC;
	public static final int emoji_1f603 = 0x7F0202DD;
	public static final int emoji_1f604 = 0x7F0202DE;
	public static final int emoji_1f605 = 0x7F0202DF;
	public static final int emoji_1f606 = 0x7F0202E0;
	public static final int emoji_1f607 = 0x7F0202E1;
	public static final int emoji_1f608 = 0x7F0202E2;
	public static final int emoji_1f609 = 0x7F0202E3;
	public static final int emoji_1f60a = 0x7F0202E4;
	public static final int emoji_1f60b = 0x7F0202E5;
	public static final int emoji_1f60c = 0x7F0202E6;
	public static final int emoji_1f60d = 0x7F0202E7;
	public static final int emoji_1f60e = 0x7F0202E8;
	public static final int emoji_1f60f = 0x7F0202E9;
	public static final int emoji_1f610 = 0x7F0202EA;
	public static final int emoji_1f611 = 0x7F0202EB;
	public static final int emoji_1f612 = 0x7F0202EC;
	public static final int emoji_1f613 = 0x7F0202ED;
	public static final int emoji_1f614 = 0x7F0202EE;
	public static final int emoji_1f615 = 0x7F0202EF;
	public static final int emoji_1f616 = 0x7F0202F0;
	public static final int emoji_1f617 = 0x7F0202F1;
	public static final int emoji_1f618 = 0x7F0202F2;
	public static final int emoji_1f619 = 0x7F0202F3;
	public static final int emoji_1f61a = 0x7F0202F4;
	public static final int emoji_1f61b = 0x7F0202F5;
	public static final int emoji_1f61c = 0x7F0202F6;
	public static final int emoji_1f61d = 0x7F0202F7;
	public static final int emoji_1f61e = 0x7F0202F8;
	public static final int emoji_1f61f = 0x7F0202F9;
	public static final int emoji_1f620 = 0x7F0202FA;
	public static final int emoji_1f621 = 0x7F0202FB;
	public static final int emoji_1f622 = 0x7F0202FC;
	public static final int emoji_1f623 = 0x7F0202FD;
	public static final int emoji_1f624 = 0x7F0202FE;
	public static final int emoji_1f625 = 0x7F0202FF;
	public static final int emoji_1f626 = 0x7F020300;
	public static final int emoji_1f627 = 0x7F020301;
	public static final int emoji_1f628 = 0x7F020302;
	public static final int emoji_1f629 = 0x7F020303;
	public static final int emoji_1f62a = 0x7F020304;
	public static final int emoji_1f62b = 0x7F020305;
	public static final int emoji_1f62c = 0x7F020306;
	public static final int emoji_1f62d = 0x7F020307;
	public static final int emoji_1f62e = 0x7F020308;
	public static final int emoji_1f62f = 0x7F020309;
	public static final int emoji_1f630 = 0x7F02030A;
	public static final int emoji_1f631 = 0x7F02030B;
	public static final int emoji_1f632 = 0x7F02030C;
	public static final int emoji_1f633 = 0x7F02030D;
	public static final int emoji_1f634 = 0x7F02030E;
	public static final int emoji_1f635 = 0x7F02030F;
	public static final int emoji_1f636 = 0x7F020310;
	public static final int emoji_1f637 = 0x7F020311;
	public static final int emoji_1f638 = 0x7F020312;
	public static final int emoji_1f639 = 0x7F020313;
	public static final int emoji_1f63a = 0x7F020314;
	public static final int emoji_1f63b = 0x7F020315;
	public static final int emoji_1f63c = 0x7F020316;
	public static final int emoji_1f63d = 0x7F020317;
	public static final int emoji_1f63e = 0x7F020318;
	public static final int emoji_1f63f = 0x7F020319;
	public static final int emoji_1f640 = 0x7F02031A;
	/**
	 * The suffix moves from 640 to 645 while the value advances by one, from 0x7F02031A to
	 * 0x7F02031B.
	 */
	public static final int emoji_1f645 = 0x7F02031B;
	public static final int emoji_1f646 = 0x7F02031C;
	public static final int emoji_1f647 = 0x7F02031D;
	public static final int emoji_1f648 = 0x7F02031E;
	public static final int emoji_1f649 = 0x7F02031F;
	public static final int emoji_1f64a = 0x7F020320;
	public static final int emoji_1f64b = 0x7F020321;
	public static final int emoji_1f64c = 0x7F020322;
	public static final int emoji_1f64d = 0x7F020323;
	public static final int emoji_1f64e = 0x7F020324;
	public static final int emoji_1f64f = 0x7F020325;
	/**
	 * The suffix jumps from 64f to 680 with a value step of one, from 0x7F020325 to 0x7F020326.
	 */
	public static final int emoji_1f680 = 0x7F020326;
	public static final int emoji_1f681 = 0x7F020327;
	public static final int emoji_1f682 = 0x7F020328;
	public static final int emoji_1f683 = 0x7F020329;
	public static final int emoji_1f684 = 0x7F02032A;
	public static final int emoji_1f685 = 0x7F02032B;
	public static final int emoji_1f686 = 0x7F02032C;
	public static final int emoji_1f687 = 0x7F02032D;
	public static final int emoji_1f688 = 0x7F02032E;
	public static final int emoji_1f689 = 0x7F02032F;
	public static final int emoji_1f68a = 0x7F020330;
	public static final int emoji_1f68b = 0x7F020331;
	public static final int emoji_1f68c = 0x7F020332;
	public static final int emoji_1f68d = 0x7F020333;
	public static final int emoji_1f68e = 0x7F020334;
	public static final int emoji_1f68f = 0x7F020335;
	public static final int emoji_1f690 = 0x7F020336;
	public static final int emoji_1f691 = 0x7F020337;
	public static final int emoji_1f692 = 0x7F020338;
	public static final int emoji_1f693 = 0x7F020339;
	public static final int emoji_1f694 = 0x7F02033A;
	public static final int emoji_1f695 = 0x7F02033B;
	public static final int emoji_1f696 = 0x7F02033C;
	public static final int emoji_1f697 = 0x7F02033D;
	public static final int emoji_1f698 = 0x7F02033E;
	public static final int emoji_1f699 = 0x7F02033F;
	public static final int emoji_1f69a = 0x7F020340;
	public static final int emoji_1f69b = 0x7F020341;
	public static final int emoji_1f69c = 0x7F020342;
	public static final int emoji_1f69d = 0x7F020343;
	public static final int emoji_1f69e = 0x7F020344;
	public static final int emoji_1f69f = 0x7F020345;
	public static final int emoji_1f6a0 = 0x7F020346;
	public static final int emoji_1f6a1 = 0x7F020347;
	public static final int emoji_1f6a2 = 0x7F020348;
	public static final int emoji_1f6a3 = 0x7F020349;
	public static final int emoji_1f6a4 = 0x7F02034A;
	public static final int emoji_1f6a5 = 0x7F02034B;
	public static final int emoji_1f6a6 = 0x7F02034C;
	public static final int emoji_1f6a7 = 0x7F02034D;
	public static final int emoji_1f6a8 = 0x7F02034E;
	public static final int emoji_1f6a9 = 0x7F02034F;
	public static final int emoji_1f6aa = 0x7F020350;
	public static final int emoji_1f6ab = 0x7F020351;
	public static final int emoji_1f6ac = 0x7F020352;
	public static final int emoji_1f6ad = 0x7F020353;
	public static final int emoji_1f6ae = 0x7F020354;
	public static final int emoji_1f6af = 0x7F020355;
	public static final int emoji_1f6b0 = 0x7F020356;
	public static final int emoji_1f6b1 = 0x7F020357;
	public static final int emoji_1f6b2 = 0x7F020358;
	public static final int emoji_1f6b3 = 0x7F020359;
	public static final int emoji_1f6b4 = 0x7F02035A;
	public static final int emoji_1f6b5 = 0x7F02035B;
	public static final int emoji_1f6b6 = 0x7F02035C;
	public static final int emoji_1f6b7 = 0x7F02035D;
	public static final int emoji_1f6b8 = 0x7F02035E;
	public static final int emoji_1f6b9 = 0x7F02035F;
	public static final int emoji_1f6ba = 0x7F020360;
	public static final int emoji_1f6bb = 0x7F020361;
	public static final int emoji_1f6bc = 0x7F020362;
	public static final int emoji_1f6bd = 0x7F020363;
	public static final int emoji_1f6be = 0x7F020364;
	public static final int emoji_1f6bf = 0x7F020365;
	public static final int emoji_1f6c0 = 0x7F020366;
	public static final int emoji_1f6c1 = 0x7F020367;
	public static final int emoji_1f6c2 = 0x7F020368;
	public static final int emoji_1f6c3 = 0x7F020369;
	public static final int emoji_1f6c4 = 0x7F02036A;
	public static final int emoji_1f6c5 = 0x7F02036B;
	/**
	 * The order here follows the name text, not the numeric size of the suffix. "203c" sorts after
	 * "1f6c5" because '2' > '1' at the first character, so this field gets 0x7F02036C, right after
	 * 0x7F02036B.
	 */
	public static final int emoji_203c = 0x7F02036C;
	public static final int emoji_2049 = 0x7F02036D;
	public static final int emoji_2122 = 0x7F02036E;
	public static final int emoji_2139 = 0x7F02036F;
	public static final int emoji_2194 = 0x7F020370;
	public static final int emoji_2195 = 0x7F020371;
	public static final int emoji_2196 = 0x7F020372;
	public static final int emoji_2197 = 0x7F020373;
	public static final int emoji_2198 = 0x7F020374;
	public static final int emoji_2199 = 0x7F020375;
	public static final int emoji_21a9 = 0x7F020376;
	public static final int emoji_21aa = 0x7F020377;
	public static final int emoji_231a = 0x7F020378;
	public static final int emoji_231b = 0x7F020379;
	public static final int emoji_23e9 = 0x7F02037A;
	public static final int emoji_23ea = 0x7F02037B;
	public static final int emoji_23eb = 0x7F02037C;
	public static final int emoji_23ec = 0x7F02037D;
	public static final int emoji_23f0 = 0x7F02037E;
	public static final int emoji_23f3 = 0x7F02037F;
	public static final int emoji_24c2 = 0x7F020380;
	public static final int emoji_25aa = 0x7F020381;
	public static final int emoji_25ab = 0x7F020382;
	public static final int emoji_25b6 = 0x7F020383;
	public static final int emoji_25c0 = 0x7F020384;
	public static final int emoji_25fb = 0x7F020385;
	public static final int emoji_25fc = 0x7F020386;
	public static final int emoji_25fd = 0x7F020387;
	public static final int emoji_25fe = 0x7F020388;
	public static final int emoji_2600 = 0x7F020389;
	public static final int emoji_2601 = 0x7F02038A;
	public static final int emoji_260e = 0x7F02038B;
	public static final int emoji_2611 = 0x7F02038C;
	public static final int emoji_2614 = 0x7F02038D;
	public static final int emoji_2615 = 0x7F02038E;
	public static final int emoji_261d = 0x7F02038F;
	/**
	 * This field still follows the one-per-step rule: 0x7F02038F is followed by 0x7F020390.
	 */
	public static final int emoji_263a = 0x7F020390;
	public static final int emoji_2648 = 0x7F020391;
	public static final int emoji_2649 = 0x7F020392;
	public static final int emoji_264a = 0x7F020393;
	public static final int emoji_264b = 0x7F020394;
	public static final int emoji_264c = 0x7F020395;
	public static final int emoji_264d = 0x7F020396;
	public static final int emoji_264e = 0x7F020397;
	public static final int emoji_264f = 0x7F020398;
	public static final int emoji_2650 = 0x7F020399;
	public static final int emoji_2651 = 0x7F02039A;
	public static final int emoji_2652 = 0x7F02039B;
	public static final int emoji_2653 = 0x7F02039C;
	public static final int emoji_2660 = 0x7F02039D;
	public static final int emoji_2663 = 0x7F02039E;
	public static final int emoji_2665 = 0x7F02039F;
	public static final int emoji_2666 = 0x7F0203A0;
	public static final int emoji_2668 = 0x7F0203A1;
	public static final int emoji_267b = 0x7F0203A2;
	public static final int emoji_267f = 0x7F0203A3;
	public static final int emoji_2693 = 0x7F0203A4;
	public static final int emoji_26a0 = 0x7F0203A5;
	public static final int emoji_26a1 = 0x7F0203A6;
	public static final int emoji_26aa = 0x7F0203A7;
	public static final int emoji_26ab = 0x7F0203A8;
	public static final int emoji_26bd = 0x7F0203A9;
	public static final int emoji_26be = 0x7F0203AA;
	/**
	 * This field holds 0x7F0203AB, and 0x7F0203AB − 0x7F020093 = 0x318 = 792, which matches the
	 * 792 fields declared above it.
	 */
	public static final int emoji_26c4 = 0x7F0203AB;
	public static final int emoji_26c5 = 0x7F0203AC;
	public static final int emoji_26ce = 0x7F0203AD;
	public static final int emoji_26d4 = 0x7F0203AE;
	public static final int emoji_26ea = 0x7F0203AF;
	public static final int emoji_26f2 = 0x7F0203B0;
	public static final int emoji_26f3 = 0x7F0203B1;
	public static final int emoji_26f5 = 0x7F0203B2;
	public static final int emoji_26fa = 0x7F0203B3;
	public static final int emoji_26fd = 0x7F0203B4;
	public static final int emoji_2702 = 0x7F0203B5;
	public static final int emoji_2705 = 0x7F0203B6;
	public static final int emoji_2708 = 0x7F0203B7;
	public static final int emoji_2709 = 0x7F0203B8;
	public static final int emoji_270a = 0x7F0203B9;
	public static final int emoji_270b = 0x7F0203BA;
	public static final int emoji_270c = 0x7F0203BB;
	public static final int emoji_270f = 0x7F0203BC;
	public static final int emoji_2712 = 0x7F0203BD;
	public static final int emoji_2714 = 0x7F0203BE;
	public static final int emoji_2716 = 0x7F0203BF;
	public static final int emoji_2728 = 0x7F0203C0;
	public static final int emoji_2733 = 0x7F0203C1;
	public static final int emoji_2734 = 0x7F0203C2;
	public static final int emoji_2744 = 0x7F0203C3;
	public static final int emoji_2747 = 0x7F0203C4;
	public static final int emoji_274c = 0x7F0203C5;
	public static final int emoji_274e = 0x7F0203C6;
	public static final int emoji_2753 = 0x7F0203C7;
	public static final int emoji_2754 = 0x7F0203C8;
	public static final int emoji_2755 = 0x7F0203C9;
	public static final int emoji_2757 = 0x7F0203CA;
	public static final int emoji_2764 = 0x7F0203CB;
	public static final int emoji_2795 = 0x7F0203CC;
	public static final int emoji_2796 = 0x7F0203CD;
	public static final int emoji_2797 = 0x7F0203CE;
	public static final int emoji_27a1 = 0x7F0203CF;
	public static final int emoji_27b0 = 0x7F0203D0;
	public static final int emoji_27bf = 0x7F0203D1;
	public static final int emoji_2934 = 0x7F0203D2;
	public static final int emoji_2935 = 0x7F0203D3;
	public static final int emoji_2b05 = 0x7F0203D4;
	public static final int emoji_2b06 = 0x7F0203D5;
	public static final int emoji_2b07 = 0x7F0203D6;
	public static final int emoji_2b1b = 0x7F0203D7;
	public static final int emoji_2b1c = 0x7F0203D8;
	public static final int emoji_2b50 = 0x7F0203D9;
	public static final int emoji_2b55 = 0x7F0203DA;
	/**
	 * A suffix starting with '3' sorts after every name starting with '2'. The value carries on
	 * from 0x7F0203DA to 0x7F0203DB.
	 */
	public static final int emoji_3030 = 0x7F0203DB;
	public static final int emoji_303d = 0x7F0203DC;
	public static final int emoji_3297 = 0x7F0203DD;
	/**
	 * This is the last field of the emoji run. From 0x7F020093 to 0x7F0203DE inclusive there are
	 * 0x34B + 1 = 844 values, one for each emoji field.
	 */
	public static final int emoji_3299 = 0x7F0203DE;

	/**
	 * After the emoji run the value steps by 21 (0x7F0203DE to 0x7F0203F3) rather than by one; no
	 * field in this class holds the values between. The ic_emoji names come in threes (plain,
	 * _activated and _normal) on three consecutive values, such as 0x7F0203F3 to 0x7F0203F5 here.
	 */
	public static final int ic_emoji_nature_light = 0x7F0203F3;
	public static final int ic_emoji_nature_light_activated = 0x7F0203F4;
	public static final int ic_emoji_nature_light_normal = 0x7F0203F5;
	public static final int ic_emoji_objects_light = 0x7F0203F6;
	public static final int ic_emoji_objects_light_activated = 0x7F0203F7;
	public static final int ic_emoji_objects_light_normal = 0x7F0203F8;
	public static final int ic_emoji_people_light = 0x7F0203F9;
	public static final int ic_emoji_people_light_activated = 0x7F0203FA;
	public static final int ic_emoji_people_light_normal = 0x7F0203FB;
	public static final int ic_emoji_places_light = 0x7F0203FC;
	public static final int ic_emoji_places_light_activated = 0x7F0203FD;
	public static final int ic_emoji_places_light_normal = 0x7F0203FE;
	/**
	 * This three-name group spans a hex carry: 0x7F0203FF, 0x7F020400 and 0x7F020401.
	 */
	public static final int ic_emoji_recent_light = 0x7F0203FF;
	public static final int ic_emoji_recent_light_activated = 0x7F020400;
	public static final int ic_emoji_recent_light_normal = 0x7F020401;
	public static final int ic_emoji_symbols_light = 0x7F020402;
	public static final int ic_emoji_symbols_light_activated = 0x7F020403;
	public static final int ic_emoji_symbols_light_normal = 0x7F020404;
	/**
	 * The next name in order follows the last ic_emoji triple directly, at 0x7F020405, one above
	 * 0x7F020404.
	 */
	public static final int ic_launcher = 0x7F020405;
	/**
	 * The value jumps by 7, from 0x7F020405 to 0x7F02040C, so this field stands alone between two
	 * consecutive runs.
	 */
	public static final int keyboard_background_holo = 0x7F02040C;
	/**
	 * The next run starts after a step of 21 (0x7F02040C to 0x7F020421). It then climbs by one
	 * across 39 fields to 0x7F020447.
	 */
	public static final int orca_attach_camera_normal = 0x7F020421;
	public static final int orca_attach_camera_pressed = 0x7F020422;
	public static final int orca_attach_location_normal = 0x7F020423;
	public static final int orca_attach_location_pressed = 0x7F020424;
	public static final int orca_attach_photo_normal = 0x7F020425;
	public static final int orca_attach_photo_pressed = 0x7F020426;
	/**
	 * "attach_" sorts before "attachments" because '_' has a lower character code than 'm'. That
	 * places this field at 0x7F020427, after all the orca_attach_ names.
	 */
	public static final int orca_attachments_arrow = 0x7F020427;
	public static final int orca_attachments_arrow_reversed = 0x7F020428;
	public static final int orca_composer_attach_camera_button = 0x7F020429;
	public static final int orca_composer_attach_location_button = 0x7F02042A;
	public static final int orca_composer_attach_photo_button = 0x7F02042B;
	public static final int orca_composer_divider_horizontal = 0x7F02042C;
	public static final int orca_composer_divider_vertical = 0x7F02042D;
	public static final int orca_composer_popup_active_normal = 0x7F02042E;
	public static final int orca_composer_popup_active_pressed = 0x7F02042F;
	public static final int orca_composer_popup_button = 0x7F020430;
	public static final int orca_composer_popup_button_active = 0x7F020431;
	public static final int orca_composer_popup_normal = 0x7F020432;
	public static final int orca_composer_popup_pressed = 0x7F020433;
	/**
	 * A name that is a prefix of others sorts before them. So orca_composer_tab at 0x7F020434
	 * comes before its _active, _dark and _pressed forms at 0x7F020435 to 0x7F020437.
	 */
	public static final int orca_composer_tab = 0x7F020434;
	public static final int orca_composer_tab_active = 0x7F020435;
	public static final int orca_composer_tab_dark = 0x7F020436;
	public static final int orca_composer_tab_pressed = 0x7F020437;
	public static final int orca_composer_top_divider = 0x7F020438;
	/**
	 * The backspace names run back, front_button, front_normal, front_pressed on 0x7F020439 to
	 * 0x7F02043C; "back" sorts before "front".
	 */
	public static final int orca_emoji_backspace_back_normal = 0x7F020439;
	public static final int orca_emoji_backspace_front_button = 0x7F02043A;
	public static final int orca_emoji_backspace_front_normal = 0x7F02043B;
	public static final int orca_emoji_backspace_front_pressed = 0x7F02043C;
	public static final int orca_emoji_category_cars = 0x7F02043D;
	public static final int orca_emoji_category_nature = 0x7F02043E;
	public static final int orca_emoji_category_objects = 0x7F02043F;
	public static final int orca_emoji_category_people = 0x7F020440;
	public static final int orca_emoji_category_punctuation = 0x7F020441;
	/**
	 * The more names repeat the layout of the backspace group on 0x7F020442 to 0x7F020445.
	 */
	public static final int orca_emoji_more_back_normal = 0x7F020442;
	public static final int orca_emoji_more_front_button = 0x7F020443;
	public static final int orca_emoji_more_front_normal = 0x7F020444;
	public static final int orca_emoji_more_front_pressed = 0x7F020445;
	public static final int orca_emoji_tab_background = 0x7F020446;
	/**
	 * This closes the orca run: 0x7F020447 − 0x7F020421 = 0x26 = 38, so the run holds 39 fields.
	 */
	public static final int orca_emoji_tab_dark_background = 0x7F020447;
	/**
	 * The last field comes after a step of 27 (0x7F020447 to 0x7F020462). It ends the table
	 * because "sym" sorts after "orca".
	 */
	public static final int sym_keyboard_delete_holo_dark = 0x7F020462;
}
