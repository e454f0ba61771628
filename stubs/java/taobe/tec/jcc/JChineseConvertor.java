/*
 * Stand-in for the JChineseConvertor library (taobe.tec.jcc), which Maven Central does not serve.
 * It replaces the converter the speech-to-text result uses to turn traditional Chinese into
 * simplified; the conversion itself is done by the served chinese-utils library.
 */
package taobe.tec.jcc;

import com.luhuiguo.chinese.ChineseUtils;

import java.io.IOException;

public class JChineseConvertor {

    private static JChineseConvertor instance;

    private JChineseConvertor() {
    }

    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    /** Traditional to simplified Chinese. */
    public String t2s(String text) {
        return ChineseUtils.toSimplified(text);
    }
}
