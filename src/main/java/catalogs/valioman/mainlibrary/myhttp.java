/*
 * Static network and text helpers: an HTTP GET that returns the body as UTF-8 text, an encoder for
 * URL components, and a character map between two fixed alphabets.
 */
package catalogs.valioman.mainlibrary;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class myhttp {

    /**
     * Any exception, including the one getInputStream throws for an error status, gives "", and
     * callers treat "" as failure. An empty body also gives "".
     */
    public static String gethtml(String myurl) {
        try {
            InputStream is = null;
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000); // milliseconds
            conn.setConnectTimeout(15000); // milliseconds
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            conn.getResponseCode();
            try {
                is = conn.getInputStream();
                return readIt(is);
            } finally {
                // Makes sure that the InputStream is closed after the app is
                // finished using it.
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Reads in 1024-char chunks until read stops returning a positive count; the caller closes the
     * stream.
     */
    public static String readIt(InputStream stream) throws Exception {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[1024];
        StringBuilder sb=new StringBuilder();
        for (int r=reader.read(buffer);r>0;r=reader.read(buffer))sb.append(buffer,0,r);
        return sb.toString();
    }

    /**
     * URLEncoder form-encodes the string, then the replacements restore ( ) ' ! ~ and turn "+"
     * into %20. For example, "a b(c)" becomes "a+b%28c%29" and then "a%20b(c)". If the charset is
     * refused, the input comes back unchanged.
     */
    public static String encodeURIComponent(String s) {
        String result;

        try {
            result = URLEncoder.encode(s, "utf8")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            result = s;
        }

        return result;
    }
    /**
     * Each character found in bg is replaced by the character at the same index in eng, and others
     * are kept; for example, 'я' at index 1 becomes 'q'. The two strings must keep the same length
     * and order.
     */
    public static String mEncode(String p_string){
        String eng = "`qwertyuiop[]asdfghjkl\\zxcvbnm~QWERTYUIOP{}ASDFGHJKL|ZXCVBNM <>?.,/1234567890_";
        String bg= "чявертъуиопшщасдфгхйклюзьцжбнмЧЯВЕРТЪУИОПШЩАСДФГХЙКЛЮЗЬЦЖБНМ <>?.,/1234567890_";
        String buff="";
        try {
            for ( char c:p_string.toCharArray()){
                int pos=bg.indexOf(c);
                if (pos>=0){
                    buff+=eng.toCharArray()[pos];
                } else
                    buff+=c;
            }
        } catch (Exception e) {
            return p_string;
        }
        return buff;
    }
}
