/*
 * Lists CPR guideline choices and converts each one to a stored integer code, a localized display
 * label or compression depth limits. getGuidelineFromRawInt and getRawValue are the two directions
 * of the integer mapping, with codes 1 to 15 in declaration order, and unknown input in either
 * direction ends up as AHA_2020 or its code 14. The bystander check feeds getDepth. toString
 * builds its labels from a fixed prefix plus a string resource taken from the given Context.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

import android.content.Context;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

import java.util.HashMap;

public enum CPR_GUIDELINE {
    AHA_BYSTANDER, AHA_HEALTHCARE_PROVIDER, KACPR_BYSTANDER, KACPR_HEALTHCARE_PROVIDER,
    ERC_BYSTANDER, ERC_HEALTHCARE_PROVIDER, ANZCOR_BYSTANDER, ANZCOR_HEALTHCARE_PROVIDER,
    AHA_2019, KACPR_2015, ERC_2015, ARC_2016, SRFAAC_2018, AHA_2020, HEART_AND_STROKE_2020;


    /**
     * Decodes a stored code. Codes 0 and 14 and every value outside 1 to 15 all give AHA_2020, so
     * a stored 0 that is decoded and re-encoded by getRawValue becomes 14.
     */
    public static CPR_GUIDELINE getGuidelineFromRawInt(int i){
        switch (i){
            case 0 :
                return AHA_2020;

            case 1:
                return AHA_BYSTANDER;
            case 2:
               return AHA_HEALTHCARE_PROVIDER;
            case 3:
                return KACPR_BYSTANDER;
            case 4:
                return KACPR_HEALTHCARE_PROVIDER;
            case 5:
                return ERC_BYSTANDER;

            case 6:
                return ERC_HEALTHCARE_PROVIDER;

            case 7:
                return ANZCOR_BYSTANDER;

            case 8:
                return ANZCOR_HEALTHCARE_PROVIDER;

            case 9:
                return AHA_2019;

            case 10:
                return KACPR_2015;

            case 11:
                return ERC_2015;

            case 12:
                return ARC_2016;

            case 13:
                return SRFAAC_2018;

            case 14:
                return AHA_2020;

            case 15:
                return HEART_AND_STROKE_2020;
        }
        return AHA_2020;

    }

    /**
     * Encodes the constant as its code, the inverse of getGuidelineFromRawInt for 1 to 15. For
     * example, ERC_2015 gives 11, and 11 decodes back to ERC_2015.
     */
    public int getRawValue(){
        if(this.equals(AHA_BYSTANDER)){
            return 1;
        }
        if(this.equals(AHA_HEALTHCARE_PROVIDER)){
            return 2;
        }
        if(this.equals(KACPR_BYSTANDER)){
            return 3;
        }
        if(this.equals(KACPR_HEALTHCARE_PROVIDER)){
            return 4;
        }
        if(this.equals(ERC_BYSTANDER)){
            return 5;
        }
        if(this.equals(ERC_HEALTHCARE_PROVIDER)){
            return 6;
        }
        if(this.equals(ANZCOR_BYSTANDER)){
            return 7;
        }
        if(this.equals(ANZCOR_HEALTHCARE_PROVIDER)){
            return 8;
        }
        if(this.equals(AHA_2019)){
            return 9;
        }
        if(this.equals(KACPR_2015)){
            return 10;
        }
        if(this.equals(ERC_2015)){
            return 11;
        }
        if(this.equals(ARC_2016)){
            return 12;
        }
        if(this.equals(SRFAAC_2018)){
            return 13;
        }
        if(this.equals(AHA_2020)){
            return 14;
        }

        if(this.equals(HEART_AND_STROKE_2020)){
            return 15;
        }
        // No constant reaches this line, because all fifteen are matched above. It mirrors the
        // decoder's AHA_2020 default.
        return 14; // AHA 2020
    }


    /**
     * True only for the four 2015 bystander guidelines. Every provider guideline and every
     * year-named guideline, such as AHA_2020, counts as non-bystander.
     */
    public boolean iSPerformerBystander(){
        return AHA_BYSTANDER == this ||
                KACPR_BYSTANDER == this ||
                ERC_BYSTANDER == this ||
                ANZCOR_BYSTANDER == this ||
                AHA_BYSTANDER == this;
    }

    /**
     * Builds the label shown to the user. The 2015 variants join a fixed prefix directly to the
     * bystander or provider resource string, and the year-named guidelines use fixed English text.
     */
    public String toString(Context context){
        String guideline = "AHA 2020";
        if(this == AHA_BYSTANDER){
            guideline = "2015 AHA" +context.getResources().getString(R.string.guideline_Bystander);
        }else if(this == AHA_HEALTHCARE_PROVIDER){
            guideline = "2015 AHA"+context.getResources().getString(R.string.guideline_Provider);
        }else if(this == KACPR_BYSTANDER){
            guideline = "2015 KACPR"+context.getResources().getString(R.string.guideline_Bystander);
        }else if(this == KACPR_HEALTHCARE_PROVIDER){
            guideline = "2015 KACPR"+context.getResources().getString(R.string.guideline_Provider);
        }else if(this == ERC_BYSTANDER){
            guideline = "2015 ERC"+context.getResources().getString(R.string.guideline_Bystander);
        }else if(this ==  ERC_HEALTHCARE_PROVIDER){
            guideline = "2015 ERC" + context.getResources().getString(R.string.guideline_Provider);
        }else if(this == ANZCOR_BYSTANDER){
            guideline  = "2015 ANZCOR" + context.getResources().getString(R.string.guideline_Bystander);
        }else if(this == ANZCOR_HEALTHCARE_PROVIDER){
            guideline = "2015 ANZCOR" + context.getResources().getString(R.string.guideline_Provider);
        }else if(this == AHA_2019){
            guideline = "AHA 2019";
        }else if(this == KACPR_2015){
            guideline ="KACPR 2015";
        }
        else if(this == ERC_2015){
            guideline = "ERC 2015";
        }
        else if(this == ARC_2016){
            guideline = "ARC 2016";
        }
        else if(this == SRFAAC_2018){
            guideline = "SRFAC 2018";
        }
        else if(this == AHA_2020){
            guideline = "AHA 2020";
        }
        else if(this == HEART_AND_STROKE_2020){
            guideline = "Heart & Stroke 2020";
        }

        return guideline;
    }

    /**
     * Returns depth limits keyed "min" and "max". Bystander guidelines get a min of 50 and a null
     * max, and the others get 50 and 60, so callers that read "max" must handle null before
     * unboxing it.
     */
    HashMap<String, Integer> getDepth(){
        HashMap<String, Integer> depth = new HashMap<>();
        if(iSPerformerBystander()){
             depth.put("min",50);
             depth.put("max",null);
        }else{

            depth.put("min",50);
            depth.put("max",60);
        }
        return depth;
    }



}
