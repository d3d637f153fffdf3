/*
 * Joins a list of option indices into one label string. Type 4 maps each index through the yes/no
 * labels, types 1 and 2 through the option labels, and every label is followed by the separator.
 */
package cn.teltaren.qfd.teaching.utils;

import cn.teltaren.android.qtapplib.impl.QuizController;

import java.util.List;

public class IntListJoiner {
    public static String join(List<Integer> intList, String split, int type) {
        String res = "";
        if (split == null) {
            split = "";
        }

        if (intList == null || intList.size() == 0) {
            return res;
        }
        for (int i = 0; i < intList.size(); i++) {
            if(type==4) {
                res += QuizController.YES_NO_LABELS[intList.get(i)] + split;
            }else if(type==1){
                res += QuizController.OPTION_LABELS[intList.get(i)] + split;
            } else if (type == 2) {
                res += QuizController.OPTION_LABELS[intList.get(i)] + split;
            }
        }

        // Drops the last character, which removes the trailing separator when it is one character
        // long; indices 0 and 1 with "," give the two labels joined by one comma.
        if (split != null && split.length() > 0)
            res = res.substring(0, res.length() - 1);

        return res;
    }
}
