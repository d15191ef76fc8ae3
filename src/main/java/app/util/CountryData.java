/*
 * Gathers shared static settings: time-grid and working-hour defaults in hours, sentinel ids,
 * dialog result codes, a table from ISO country code to dialing prefix, two five-element code
 * arrays and a MathContext for rounding. The class is final and holds no instance state. Its
 * non-final statics can be reassigned by any caller, and every later reader sees the new value.
 */
package app.util;

import java.math.MathContext;
import java.math.RoundingMode;
import java.util.TreeMap;

public final class CountryData {
    /**
     * These ints are not final, so unlike the dialog codes below they are not compile-time
     * constants and cannot be used as switch case labels.
     */
    public static int REQUEST_CODE = 101;
    public static int NO_VALUE = -1;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    /**
     * Nothing in this class assigns scale, so readers see 0 until some caller sets it.
     */
    public static float scale = 0;
    public static float textSize = 24;
    /**
     * A quarter of an hour is 15 minutes, so an 8-hour span holds 32 steps of this size.
     */
    public static float ratio = 0.25f;
    // Hours per step of the time pickers and of discount slots: the same quarter hour as ratio.
    public static float timeStep = 0.25f;
    public static float durationRatio = 0.25f;
    // Hour where the pickable day starts, and the working hours a new working day gets.
    public static float dayStart = 0;
    /**
     * The default working day runs from 9 to 18, which is nine hours or 36 quarter-hour steps.
     */
    public static float defaultDayStart = 9;
    public static float defaultDayEnd = 18;
    /**
     * These hold the same 9 and 18 as defaultDayStart and defaultDayEnd but are separate fields,
     * so reassigning one pair leaves the other unchanged.
     */
    public static float defaultStartTime = 9;
    public static float defaultEndTime = 18;

    // "No id" markers for contacts, events, masters and slots, and the id of the no-category row.
    public static int NO_ID = -1;
    /**
     * NO_ID through NO_CATEGORY_ID and CODE_B are all -1, so a value set with one of them also
     * matches any of the others; CONTACTS_LOADER_ID alone is 0.
     */
    public static int UNDEFINED_ID = -1;
    public static int DEFAULT_ID = -1;
    public static int NONE = -1;
    public static int NO_CATEGORY_ID = -1;
    public static int CONTACTS_LOADER_ID = 0;
    public static int CODE_B = -1;

    // Message.what codes sent by the dialogs of AppUtils to the caller's Handler.
    public static final int DIALOG_POSITIVE = 1;
    public static final int DIALOG_NEGATIVE = 2;
    /**
     * Every alias equals 1 or 2 and is a compile-time constant, so two aliases of the same code in
     * one switch are a duplicate case label and do not compile.
     */
    public static final int MSG_DIALOG_YES = DIALOG_POSITIVE;
    public static final int MSG_DIALOG_NO = DIALOG_NEGATIVE;
    public static final int MESSAGE_YES = DIALOG_POSITIVE;
    public static final int MESSAGE_NO = DIALOG_NEGATIVE;
    public static final int ALERT_YES = DIALOG_POSITIVE;
    public static final int ALERT_NO = DIALOG_NEGATIVE;
    public static final int CODE_C = DIALOG_POSITIVE;
    public static final int CODE_D = DIALOG_NEGATIVE;

    // ISO country code -> telephone country code
    public static final TreeMap<String, Integer> countryCodes = new TreeMap<String, Integer>() {{
        // Double-brace initialisation creates an anonymous TreeMap subclass. The field is final,
        // but the map itself can still be changed. Iteration runs in alphabetical key order, not
        // in the order of these puts. Several keys share a value: CA, PR and US all map to 1, and
        // KZ and RU both map to 7, so a lookup from prefix back to country is not unique.
        put("AF", 93);
        put("AL", 355);
        put("DZ", 213);
        put("AD", 376);
        put("AO", 244);
        put("AQ", 672);
        put("AR", 54);
        put("AM", 374);
        put("AW", 297);
        put("AU", 61);
        put("AT", 43);
        put("AZ", 994);
        put("BH", 973);
        put("BD", 880);
        put("BY", 375);
        put("BE", 32);
        put("BZ", 501);
        put("BJ", 229);
        put("BT", 975);
        put("BO", 591);
        put("BA", 387);
        put("BW", 267);
        put("BR", 55);
        put("BN", 673);
        put("BG", 359);
        put("BF", 226);
        put("MM", 95);
        put("BI", 257);
        put("KH", 855);
        put("CM", 237);
        put("CA", 1);
        put("CV", 238);
        put("CF", 236);
        put("TD", 235);
        put("CL", 56);
        put("CN", 86);
        // CX and CC share 61 with AU.
        put("CX", 61);
        put("CC", 61);
        put("CO", 57);
        put("KM", 269);
        put("CG", 242);
        put("CD", 243);
        put("CK", 682);
        put("CR", 506);
        put("HR", 385);
        put("CU", 53);
        put("CY", 357);
        put("CZ", 420);
        put("DK", 45);
        put("DJ", 253);
        put("TL", 670);
        put("EC", 593);
        put("EG", 20);
        put("SV", 503);
        put("GQ", 240);
        put("ER", 291);
        put("EE", 372);
        put("ET", 251);
        put("FK", 500);
        put("FO", 298);
        put("FJ", 679);
        put("FI", 358);
        put("FR", 33);
        put("PF", 689);
        put("GA", 241);
        put("GM", 220);
        put("GE", 995);
        put("DE", 49);
        put("GH", 233);
        put("GI", 350);
        put("GR", 30);
        put("GL", 299);
        put("GT", 502);
        put("GN", 224);
        put("GW", 245);
        put("GY", 592);
        put("HT", 509);
        put("HN", 504);
        put("HK", 852);
        put("HU", 36);
        put("IN", 91);
        put("ID", 62);
        put("IR", 98);
        put("IQ", 964);
        put("IE", 353);
        // IM shares 44 with GB.
        put("IM", 44);
        put("IL", 972);
        put("IT", 39);
        put("CI", 225);
        put("JP", 81);
        put("JO", 962);
        put("KZ", 7);
        put("KE", 254);
        put("KI", 686);
        put("KW", 965);
        put("KG", 996);
        put("LA", 856);
        put("LV", 371);
        put("LB", 961);
        put("LS", 266);
        put("LR", 231);
        put("LY", 218);
        put("LI", 423);
        put("LT", 370);
        put("LU", 352);
        put("MO", 853);
        put("MK", 389);
        put("MG", 261);
        put("MW", 265);
        put("MY", 60);
        put("MV", 960);
        put("ML", 223);
        put("MT", 356);
        put("MH", 692);
        put("MR", 222);
        put("MU", 230);
        put("YT", 262);
        put("MX", 52);
        put("FM", 691);
        put("MD", 373);
        put("MC", 377);
        put("MN", 976);
        put("ME", 382);
        put("MA", 212);
        put("MZ", 258);
        put("NA", 264);
        put("NR", 674);
        put("NP", 977);
        put("NL", 31);
        put("AN", 599);
        put("NC", 687);
        put("NZ", 64);
        put("NI", 505);
        put("NE", 227);
        put("NG", 234);
        put("NU", 683);
        put("KP", 850);
        put("NO", 47);
        put("OM", 968);
        put("PK", 92);
        put("PW", 680);
        put("PA", 507);
        put("PG", 675);
        put("PY", 595);
        put("PE", 51);
        put("PH", 63);
        put("PN", 870);
        put("PL", 48);
        put("PT", 351);
        put("PR", 1);
        put("QA", 974);
        put("RO", 40);
        put("RU", 7);
        put("RW", 250);
        put("BL", 590); // St. Barthelemy
        put("WS", 685);
        put("SM", 378);
        put("ST", 239);
        put("SA", 966);
        put("SN", 221);
        put("RS", 381);
        put("SC", 248);
        put("SL", 232);
        put("SG", 65);
        put("SK", 421);
        put("SI", 386);
        put("SB", 677);
        put("SO", 252);
        put("ZA", 27);
        put("KR", 82);
        put("ES", 34);
        put("LK", 94);
        put("SH", 290);
        put("PM", 508); // Saint Pierre and Miquelon
        put("SD", 249);
        put("SR", 597);
        put("SZ", 268);
        put("SE", 46);
        put("CH", 41);
        put("SY", 963);
        put("TW", 886);
        put("TJ", 992);
        put("TZ", 255);
        put("TH", 66);
        put("TG", 228);
        put("TK", 690);
        put("TO", 676);
        put("TN", 216);
        put("TR", 90);
        put("TM", 993);
        put("TV", 688);
        put("AE", 971);
        put("UG", 256);
        put("GB", 44);
        put("UA", 380);
        put("UY", 598);
        put("US", 1);
        put("UZ", 998);
        put("VU", 678);
        // VA shares 39 with IT.
        put("VA", 39);
        put("VE", 58);
        put("VN", 84);
        put("WF", 681);
        put("YE", 967);
        put("ZM", 260);
        put("ZW", 263);
    }};

    /**
     * Five ISO country codes. languageCodes holds five language codes in matching positions, so
     * index 0 pairs IL with iw, the older code that Java's Locale uses for Hebrew.
     */
    public static final String[] isoCountries =
            new String[] {"IL", "DE", "GB", "ES", "PT"};

    public static final String[] languageCodes =
            new String[] {"iw", "de", "en", "es", "pt"};

    /**
     * Rounds to two significant digits toward negative infinity: 3.456 becomes 3.4, -3.456 becomes
     * -3.5, and 127 becomes 1.2E+2.
     */
    public static final MathContext mathContext =
            new MathContext(2, RoundingMode.FLOOR);
}
