/*
 * Describes every supported manikin constant: its two-letter code, display label, depth limits,
 * enabled age groups, maker and a raw integer. Every method is a chain of identity checks over the
 * constants, so a constant missing from a chain gets that method's fallback: Unknown, "UN", the
 * default depths, adult only, null or 0. Adding a constant means adding it to each chain that
 * should know it. A constant reads back from its own code only when it appears in both
 * getStringValue and getIEnumFromString.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

import java.util.HashMap;

public enum HSManikin {
    Anne,
    LittleAnne,
    LittleAnneQCPR,
    AmbuInstrument,
    AmbuBasic,
    AmbuSam,
    AmbuJunior,
    AmbuBaby,
    BasicBuddy,
    BabyBuddy,
    ManCompression,
    Prompt,
    PromptBaby,
    Prestan,
    PrestanUltralite,
    Brad,
    Cube,
    Cube_pro,
    ThreeBBasicBilly,
    BestCPR_Nurugo,
    Brayden,
    TERi,
    BT_CPTA,
    Actar_D_fib,
    Unknown
    ;

    /**
     * Compares the argument case-sensitively against each two-letter code in turn and returns the
     * first match, so "an" or "" is not recognised. A null argument throws NullPointerException
     * because equals is called on it.
     */
    public static HSManikin getIEnumFromString(String gStringValue) {
        if (gStringValue.equals("AN")) { return Anne; }
        else if (gStringValue.equals("LJ")) { return LittleAnne; }
        else if (gStringValue.equals("AB")) { return AmbuBasic; }
        else if (gStringValue.equals("AS")) { return AmbuSam; }
        else if (gStringValue.equals("AJ")) { return AmbuJunior; }
        else if (gStringValue.equals("BY")) { return AmbuBaby; }
        else if (gStringValue.equals("BB")) { return BasicBuddy; }
        else if (gStringValue.equals("IB")) { return BabyBuddy; }
        else if (gStringValue.equals("AC")) { return ManCompression; }
        else if (gStringValue.equals("PT")) { return Prompt; }
        else if (gStringValue.equals("IP")) { return PromptBaby; }
        else if (gStringValue.equals("PA")) { return Prestan; }
        else if (gStringValue.equals("UL")) { return PrestanUltralite; }
        else if (gStringValue.equals("BD")) { return Brayden; }
        else if (gStringValue.equals("BR")) { return Brad; }
        else if (gStringValue.equals("CB")) { return Cube; }
        else if (gStringValue.equals("CP")) { return Cube_pro; }
        else if (gStringValue.equals("BI")) { return ThreeBBasicBilly; }
        else if (gStringValue.equals("NU")) { return BestCPR_Nurugo; }
        else if (gStringValue.equals("TE")) { return TERi; }
        else if (gStringValue.equals("JQ")) { return LittleAnneQCPR; }
        else if (gStringValue.equals("AI")) { return AmbuInstrument; }
        else if (gStringValue.equals("CB")) { return Cube; }
        else if (gStringValue.equals("CT")) { return BT_CPTA; }
        else if (gStringValue.equals("AD")) { return Actar_D_fib; }
        else if (gStringValue.equals("UN")) { return Unknown; }
        // Any unmatched code ends here, so this parser never returns null.
        return Unknown;
    }


    /**
     * Overrides Enum.toString, so name() still gives the identifier. These labels are for display
     * only: the constants parsed from "LJ" and "JQ" share one label, as do those from "CB" and
     * "CP", so a label cannot be turned back into a constant.
     */
    public String toString(){
        if(this == Anne) { return "Anne"; }
        else if(this == LittleAnne) { return "Little Anne"; }
        else if(this == AmbuBasic) { return "AmbuBasic"; }
        else if(this == AmbuSam) { return "AmbuSam"; }
        else if(this == AmbuJunior) { return "AmbuJunior"; }
        else if(this == AmbuBaby) { return "AmbuBaby"; }
        else if(this == BasicBuddy) { return "BasicBuddy"; }
        else if(this == BabyBuddy) { return "BabyBuddy"; }
        else if(this == ManCompression) { return "ManCompression"; }
        else if(this == Prompt) { return "Prompt"; }
        else if(this == PromptBaby) { return "InfantPrompt"; }
        else if(this == Prestan) { return "Prestan"; }
        else if(this == PrestanUltralite) { return "PrestanUltralite"; }
        else if(this == Brad) { return "Brad"; }
        else if(this == Cube) { return "Cube"; }
        else if(this == Cube_pro) { return "Cube"; }
        else if(this == ThreeBBasicBilly) { return "BASICBilly+"; }
        else if(this == Brayden) { return "Brayden"; }
        else if(this == BestCPR_Nurugo) { return "BestCPR Nurugo"; }
        else if(this == TERi) { return "TERi"; }
        else if(this == LittleAnneQCPR) { return "Little Anne"; }
        else if(this == AmbuInstrument) { return "Ambu Instrument"; }
        else if(this == BT_CPTA) { return "BT-CPTA"; }
        else if(this == Actar_D_fib) { return "Actar D-fib"; }
        else if (this == Unknown) { return "Unknown"; }
        return "Unknown";
    }

    /**
     * Only 17 of the 25 constants have a code here. The ones parsed from "LJ", "IB", "IP", "BI",
     * "NU", "TE", "JQ" and "AI" are not listed, so they write "UN" and read back as Unknown.
     */
    public String getStringValue() {
        if (this == Anne) { return "AN"; }
        else if(this == AmbuBasic) { return "AB"; }
        else if(this == AmbuSam) { return "AS"; }
        else if(this == AmbuJunior) { return "AJ"; }
        else if(this == AmbuBaby) { return "BY"; }
        else if(this == BasicBuddy) { return "BB"; }
        else if(this == ManCompression) { return "AC"; }
        else if(this == Prompt) { return "PT"; }
        else if(this == Prestan) { return "PA"; }
        else if(this == PrestanUltralite) { return "UL"; }
        else if(this == Brad) { return "BR"; }
        else if(this == Cube) { return "CB"; }
        else if(this == Cube_pro) { return "CP"; }
        else if(this == Brayden) { return "BD"; }
        else if(this == BT_CPTA) { return "BT"; }
        else if(this == Actar_D_fib) { return "AD"; }
        else if(this == Unknown) { return "UN"; }
        return "UN";
    }

    /**
     * Returns a new map on each call with the keys "min", "max" and "mechanicalLimit", so callers
     * may change it without affecting later calls. Most branches set all three locals. A few set
     * only some of them, and any value a branch leaves unset keeps its default. isPediatric
     * matters only in branches that test it.
     */
    public HashMap<String, Integer> getDepth(boolean isPediatric) {
        HashMap<String, Integer> depth = new HashMap<String, Integer>();
        // Defaults kept by branches that do not set every value
        int max = 55;
        int min = 29;
        // m becomes the "mechanicalLimit" entry. Its default of 45 survives only where a branch
        // never assigns m: the "BY" branch gives min 33, max 39, mechanicalLimit 45.
        int m = 45;
        if (this == Anne || this == LittleAnne) {
            min = 50; max = 60; m = 70;
        } else if (this == AmbuBasic) {
            min = 69; max = 77; m = 84;
        } else if (this == AmbuSam) {
            min = 47; max = 58; m = 67;
        } else if (this == AmbuJunior) {
            min = 47;
            m = 67;
            // Only max depends on isPediatric here. Pediatric gives 47/67/67 and otherwise
            // 47/58/67, as min/max/mechanicalLimit.
            if (isPediatric) { max = 67; }
            else { max = 58; }
        } else if (this == AmbuBaby) {
            min = 33; max = 39;
        } else if (this == BasicBuddy) {
            // min is assigned on neither path, so it stays 29. Pediatric gives 29/42/42 and
            // otherwise 29/38/42.
            if (isPediatric) {
                max = 42;
                m = 42;
            }
            else {
                max = 38;
                m = 42;
            }
        } else if (this == ManCompression) {
            min = 47; max = 58; m = 67;
        } else if (this == Prompt) {
            if (isPediatric) {
                min = 30;
                m = 43;
                max = 43;
            }
            else {
                min = 30; max = 37; m = 43;
            }
        }
        else if (this == PromptBaby) {
            min = 50; max = 60; m = 70;
        }
        else if (this == Prestan) {
            if (isPediatric) {
                // max is not assigned on the pediatric path, so it keeps the default 55. That
                // gives min 39, max 55, mechanicalLimit 55, against max 47 otherwise.
                min = 39; m = 55;
            }
            else {
                min = 39; max = 47; m = 55;
            }
        }
        else if (this == PrestanUltralite) {
            if (isPediatric) {
                min = 46; max = 65; m = 65;
            }
            else {
                min = 46; max = 56; m = 65;
            }
        }
        else if (this == Brad || this == ThreeBBasicBilly) {
            if (isPediatric) {
                min = 46; max = 65; m = 65;
            }
            else {
                min = 46; max = 56; m = 65;
            }
        }
        else if (this == Cube) {
            min = 68; max = 82; m = 96;
        }
        else if (this == Cube_pro) {
            min = 85; max = 94; m = 101;
        }
        else if (this == Brayden || this == BestCPR_Nurugo) {
            min = 35; max = 43; m = 50;
        }
        else if (this == TERi) {
            min = 52; max = 63; m = 73;
        }
        else if (this == AmbuInstrument) {
            min = 68; max = 77; m = 84;
        }
        else if (this == BT_CPTA) {
            min = 47; max = 56; m = 66;
        }
        else if (this == Actar_D_fib) {
            min = 69; max = 77; m = 84;
        }
        else if (this == Unknown) {
            // Both arms of the min and m tests assign the same value, so only max varies: 75
            // pediatric, 65 otherwise.
            if (isPediatric) min = 53;
            else min = 53;
            if (isPediatric) max = 75;
            else max = 65;
            if (isPediatric) m = 75;
            else m = 75;
        }
        else {
            // Reached by constants no branch above names, such as those parsed from "IB" and "JQ".
            // They get the same numbers as the Unknown branch.
            if (isPediatric) min = 53;
            else min = 53;
            if (isPediatric) max = 75;
            else max = 65;
            if (isPediatric) m = 75;
            else m = 75;
        }
        depth.put("min", min);
        depth.put("max", max);
        // The limit is stored under "mechanicalLimit", not "m". HashMap.get with any other key
        // returns null, and unboxing that null into an int throws.
        depth.put("mechanicalLimit", m);

        return depth;
    }

    /**
     * Starts adult-only. A branch can switch to child-only or infant-only, and no branch sets two
     * groups, so exactly one of the three entries is true. Empty branches, and constants not
     * tested at all, keep the adult-only default.
     */
    public HashMap<String, Boolean> getEnableManikinAge() {
        HashMap<String, Boolean> result = new HashMap<String, Boolean>();
        boolean adult = true;
        boolean child = false;
        boolean infant = false;

        if (this == Anne) {
            adult = true;
        }
        else if(this == LittleAnne) {
            adult = false;
            child = true;
        }
        else if(this == AmbuBasic) { }
        else if(this == AmbuSam) { }
        else if(this == AmbuJunior) {
            adult = false;
            child = true;
        }
        else if(this == AmbuBaby) {
            adult = false;
            infant = true;
        }
        else if(this == BasicBuddy) {
            adult = false;
            child = true;
        }
        else if(this == ManCompression) { }
        else if(this == Prompt) {
            adult = false;
            child = true;
        }
        else if(this == PromptBaby) {
            adult = false;
            infant = true;
        }
        else if(this == BabyBuddy) {
            adult = false;
            infant = true;
        }
        else if(this == Prestan) { }
        else if(this == PrestanUltralite) { }
        else if(this == Brad) { }
        else if(this == Cube) { }
        else if(this == Cube_pro) { }
        else if(this == ThreeBBasicBilly)  {
            adult = false;
            child = true;
        }
        else if(this == Brayden || this == BestCPR_Nurugo)  { }
        else if(this == TERi)  { }
        else if(this == LittleAnneQCPR)  {
            adult = false;
            child = true;
        }
        else if(this == AmbuInstrument)  { }
        else if(this == BT_CPTA) { }
        else if(this == Actar_D_fib) { }
        else if(this == Unknown) { }

       result.put("adult", adult);
       result.put("child", child);
       result.put("infant", infant);

        return result;
    }

    /**
     * Classifies the argument, not the receiver, so any constant can be used to ask about another
     * one. Only eight constants map to a maker. Every other input, including Unknown and null,
     * returns null without throwing, so callers must null-check.
     */
    public HSManikinManufacturer getManufacturer(HSManikin mID) {
        HSManikinManufacturer m;
        if (mID == Anne) {
            m = HSManikinManufacturer.Laerdal;
        } else if (mID == BasicBuddy || mID == Prompt || mID == Brad) {
            m = HSManikinManufacturer.Nasco;
        } else if (mID == Prestan || mID == PrestanUltralite) {
            m = HSManikinManufacturer.Prestan;
        } else if (mID == AmbuBasic) {
            m = HSManikinManufacturer.Ambu;
        } else if (mID == Cube) {
            m = HSManikinManufacturer.IMLAB;
        } else if (mID == Unknown) {
            m = null;
        } else {
            m = null;
        }
        return m;
    }

    /**
     * True only for the three constants grouped in getManufacturer's second branch. Every other
     * constant is false.
     */
    public boolean isLowResponsiveType() {
        if (this == HSManikin.BasicBuddy || this == HSManikin.Prompt || this == HSManikin.Brad) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only nine constants get a number, 1 through 9. Every other constant returns 0, which no
     * listed constant uses, so 0 marks a constant without a raw value.
     */
    public int getRawValue() {
        int value = 0;

        if (this == Anne) { value = 1; }
        else if (this == AmbuBasic) { value = 2; }
        else if (this == BasicBuddy) { value = 3; }
        else if (this == Prompt) { value = 4; }
        else if (this == Prestan) { value = 5; }
        else if (this == PrestanUltralite) { value = 6; }
        else if (this == Brad) { value = 7; }
        else if (this == Cube) { value = 8; }
        else if (this == Unknown) { value = 9; }
        return value;

    }
}
