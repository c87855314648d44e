/*
 * Calls myhttp's static helpers directly: gethtml against the running catalog server, and readIt,
 * encodeURIComponent and mEncode on fixed input.
 */
package catalogs.valioman.mainlibrary;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class myhttpTest extends ServerTest {
    final String MAIN_URL = RuntimeEnvironment.getApplication().getString(R.string.main_url);

    @Test
    public void gethtmlReturnsTheBodyAsUtf8Text() {
        // Group 2 holds only catalog 3, so the body is one record, id|name|cover address, with no
        // ~ separator.
        assertEquals("3|Кухни Модерн|" + MAIN_URL + "images/cover3.png", myhttp.gethtml(MAIN_URL + "get_catalogs.php?idgroup=2"));
    }

    @Test
    public void gethtmlReturnsEmptyOnAnyFailure() {
        // A 404, an address that isn't a URL and a stopped server must each give "" rather than
        // throw.
        assertEquals("", myhttp.gethtml(MAIN_URL + "missing.php"));
        assertEquals("", myhttp.gethtml("not an address"));
        server.stop(0);
        assertEquals("", myhttp.gethtml(MAIN_URL + "get_group.php"));
    }

    @Test
    public void readItReadsPastOneBuffer() throws Exception {
        // 700 copies of "aЖ" make 1400 characters but 2100 UTF-8 bytes, since Ж takes two bytes.
        String text = new String(new char[700]).replace("\0", "aЖ");
        assertEquals(text, myhttp.readIt(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void encodeURIComponentKeepsUriComponentCharacters() {
        assertEquals("a%20b(c)%2B!~'%D0%96%26", myhttp.encodeURIComponent("a b(c)+!~'Ж&"));
    }

    @Test
    public void mEncodeTurnsPhoneticBulgarianIntoLatin() {
        assertEquals("Kuhni Modern-x", myhttp.mEncode("Кухни Модерн-x"));
        assertEquals("`]\\~", myhttp.mEncode("чщюЧ"));
    }
}
