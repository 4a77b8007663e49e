/*
 * Decodes a device model-number string into manikin attributes, all inside the constructor, and
 * exposes the results as public fields. The first character picks the manikin manufacturer. If
 * that manufacturer is IMLAB, the whole string is matched against a fixed list of codes. A match
 * can replace the manufacturer, choose the manikin and set the Pro flag. For any other
 * manufacturer, fixed character positions give the manikin, the compatibility and the Pro flag.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import android.util.Log;

import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCompatibility;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinManufacturer;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManufacturer;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSRevision;

public class HSModelIdentifier {
    /**
     * Set from the first character. The IMLAB table may then overwrite it with another letter
     * code. An unlisted IMLAB code keeps IMLAB.
     */
    public HSManikinManufacturer manikinManufacturer = null;
    public HSManikin manikin = null;
    /**
     * manikinType, revision and manufacturer are not assigned by this constructor, so they stay
     * null unless other code sets them afterwards.
     */
    public HSManikinAge manikinType = null;
    /**
     * Filled only in the non-IMLAB branch, from the fourth character. For IMLAB codes it stays
     * null.
     */
    public HSCompatibility compatibility = null;
    public HSRevision revision = null;
    public HSManufacturer manufacturer = null;
    /**
     * Stays false unless a Pro code is seen. In the IMLAB table, exactly the codes whose third
     * character is P set it. In the other branch, the text from index 5 on must be exactly "P".
     */
    public boolean proModelState = false;

    /**
     * @param devInfoModelNumber modelNumber 문자열을 분석하여 Manikin 각각의 속성을 식별
     */
    public HSModelIdentifier(String devInfoModelNumber) {
        // The string must be non-null and at least one character long, since substring(0, 1)
        // throws on an empty string. The next line calls equals on this result, so the lookup must
        // return a non-null value.
        this.manikinManufacturer = HSManikinManufacturer.getEnumFromString(devInfoModelNumber.substring(0, 1));

        // IMLAB codes are compared as whole strings with equals. A code that differs in any
        // character, including letter case, falls through to the final else.
        if (this.manikinManufacturer.equals(HSManikinManufacturer.IMLAB)) {
            // 모델 번호 전체로 제조사와 Manikin 을 식별 (UUP2 / OCP 모델은 Pro 버전)
            if (devInfoModelNumber.equals("UU02UU")) {
                // UU02UU and UUP2UU keep the manufacturer taken from the first character and only
                // set the manikin to UN. The other listed codes also replace the manufacturer.
                this.manikin = HSManikin.getIEnumFromString("UN");
            } else if (devInfoModelNumber.equals("UU02AS")) {
                // Each UU02xx code and its UUP2xx twin resolve to the same manufacturer and
                // manikin, with the last two characters naming the manikin. For example, UU02JQ
                // and UUP2JQ both give L and JQ. Only the UUP2 form sets proModelState.
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                this.manikin = HSManikin.getIEnumFromString("AS");
            }
            else if (devInfoModelNumber.equals("UU02AI")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                this.manikin = HSManikin.getIEnumFromString("AI");
            }
            else if (devInfoModelNumber.equals("UU02AN")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                this.manikin = HSManikin.getIEnumFromString("AN");
            } else if (devInfoModelNumber.equals("UU02JQ")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                this.manikin = HSManikin.getIEnumFromString("JQ");
            }
            else if (devInfoModelNumber.equals("UU02LJ")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                this.manikin = HSManikin.getIEnumFromString("LJ");
            }
            else if (devInfoModelNumber.equals("UU02BD")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("I");
                this.manikin = HSManikin.getIEnumFromString("BD");
            }
            else if (devInfoModelNumber.equals("OCP1PS")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("O");
                this.manikin = HSManikin.getIEnumFromString("CB");
                this.proModelState = true;
                Log.d("testt", "Model : OCP1PS, proModelState = true");
            }
            else if (devInfoModelNumber.equals("UUP2UU")) {
                this.manikin = HSManikin.getIEnumFromString("UN");
                this.proModelState = true;
                Log.d("testt", "Model : UUP2UU, proModelState = true");
            }
            else if (devInfoModelNumber.equals("UUP2AS")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                this.manikin = HSManikin.getIEnumFromString("AS");
                this.proModelState = true;
                Log.d("testt", "Model : UUP2AS, proModelState = true");
            }
            else if (devInfoModelNumber.equals("UUP2AI")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                this.manikin = HSManikin.getIEnumFromString("AI");
                this.proModelState = true;
                Log.d("testt", "Model : UUP2AI, proModelState = true");
            }
            else if (devInfoModelNumber.equals("UUP2AN")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                this.manikin = HSManikin.getIEnumFromString("AN");
                this.proModelState = true;
                Log.d("testt", "Model : UUP2AN, proModelState = true");
            } else if (devInfoModelNumber.equals("UUP2JQ")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                this.manikin = HSManikin.getIEnumFromString("JQ");
                this.proModelState = true;
                Log.d("testt", "Model : UUP2JQ, proModelState = true");
            } else if (devInfoModelNumber.equals("UUP2LJ")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                this.manikin = HSManikin.getIEnumFromString("LJ");
                this.proModelState = true;
                Log.d("testt", "Model : UUP2LJ, proModelState = true");
            }
            else if (devInfoModelNumber.equals("UUP2BD")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("I");
                this.manikin = HSManikin.getIEnumFromString("BD");
                this.proModelState = true;
                Log.d("testt", "Model : UUP2BD, proModelState = true");
            }
            else if (devInfoModelNumber.equals("OCP100")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("O");
                this.manikin = HSManikin.getIEnumFromString("CP");
                this.proModelState = true;
                Log.d("testt", "Model : OCP100, proModelState = true");
            }
            else if (devInfoModelNumber.equals("UU02CT")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("T");
                this.manikin = HSManikin.getIEnumFromString("CT");
            }
            else if (devInfoModelNumber.equals("UUP2CT")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("T");
                this.manikin = HSManikin.getIEnumFromString("CT");
                this.proModelState = true;
                Log.d("testt", "Model : UUP2CT, proModelState = true");
            }
            else if (devInfoModelNumber.equals("UU02AD")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("V");
                this.manikin = HSManikin.getIEnumFromString("AD");
            }
            else if (devInfoModelNumber.equals("UUP2AD")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("V");
                this.manikin = HSManikin.getIEnumFromString("AD");
                this.proModelState = true;
                Log.d("HSModelIdentifier", "Model : UUP2AD, proModelState = true");
            }
            else if (devInfoModelNumber.equals("UU02BY")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                this.manikin = HSManikin.getIEnumFromString("BY");
            }
            else if (devInfoModelNumber.equals("UUP2BY")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                this.manikin = HSManikin.getIEnumFromString("BY");
                this.proModelState = true;
                Log.d("HSModelIdentifier", "Model : UUP2BY, proModelState = true");
            } else if (devInfoModelNumber.equals("UU02AB")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                this.manikin = HSManikin.getIEnumFromString("AB");
            } else if (devInfoModelNumber.equals("UUP2AB")) {
                this.manikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                this.manikin = HSManikin.getIEnumFromString("AB");
                this.proModelState = true;
                Log.d("HSModelIdentifier", "Model : UUP2AB, proModelState = true");
            } else {
                // Any other code whose first letter resolved to IMLAB falls back to the UN
                // manikin, keeps IMLAB as manufacturer and is not Pro.
                this.manikin = HSManikin.getIEnumFromString("UN");
            }

        } else {
            // Fixed positions are used here: characters 1 and 2 name the manikin, and character 3
            // gives the compatibility. A string shorter than four characters throws
            // StringIndexOutOfBoundsException on these calls. For a six-character code c0..c5, the
            // manikin is c1c2 and the compatibility is c3.
            this.manikin = HSManikin.getIEnumFromString(devInfoModelNumber.substring(1, 3));
            this.compatibility = HSCompatibility.getEnumFromString(devInfoModelNumber.substring(3, 4));

            // substring(5) takes everything from index 5 to the end, so only a string of exactly
            // six characters ending in P counts as Pro. A five-character string yields an empty
            // suffix and stays non-Pro, while a string shorter than five throws. Character 4 is
            // never read.
            if (devInfoModelNumber.substring(5).equals("P")) {
                this.proModelState = true;
                Log.e("HSModelIdentifier", "devInfoModelNumber : " + devInfoModelNumber + " proModelState = true");
            }
        }
    }
}
