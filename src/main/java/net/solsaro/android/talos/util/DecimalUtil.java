/*
 * Turns a numeric string into text rounded half up to at most decimal fraction digits, followed by
 * a space and the unit; empty input or the text "null" gives an empty string.
 */
package net.solsaro.android.talos.util;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class DecimalUtil {

    public static String ConvertToDecimal(String source,int decimal,String unit) {

        String goal = "";

        if (source.length() == 0) {
            //为空直接返回空值
            goal = "";
        }else if(source.equals("null")){
            goal = "";
        } else{

            double result = Double.valueOf(source);

            NumberFormat nf = NumberFormat.getNumberInstance();
            // 最多保留decimal位小数,HALF_UP表示四舍五入
            nf.setMaximumFractionDigits(decimal);
            nf.setRoundingMode(RoundingMode.HALF_UP);
            nf.setGroupingUsed(false);


            // In a locale using a dot, "3.14159", 2, "kg" gives "3.14 kg", and "2.50" gives "2.5
            // kg" because trailing zeros are dropped.
            goal = nf.format(result)+" "+unit;

        }

        return goal;
    }

}
