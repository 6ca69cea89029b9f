/* Stand-in for the OA host's weaver.general.PinyinUtil (the host is not available, nor its pinyin dictionary): ASCII text stays as it is, any other character becomes "u" + its 4-digit hex code, so the result is plain ASCII. */
package weaver.general;

import java.util.ArrayList;
import java.util.List;

public class PinyinUtil {

    /** The readings of s; without a dictionary there is exactly one. */
    public static List<String> getPinyin(String s) {
        List<String> list = new ArrayList<String>(1);
        StringBuilder sb = new StringBuilder();
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c < 128) {
                    sb.append(c);
                } else {
                    sb.append('u').append(String.format("%04x", Integer.valueOf(c)));
                }
            }
        }
        list.add(sb.toString());
        return list;
    }
}
