/*
 * Checks that UrlEncodedFormBody writes name-value pairs as an application/x-www-form-urlencoded
 * body. Spaces become '+', '&' becomes %26, and non-ASCII letters are percent-encoded as their
 * bytes in the given charset. With UTF-8, ö becomes the two bytes %C3%B6 and the content type
 * names the charset. With a null charset, it becomes the single Latin-1 byte %F6 and the content
 * type carries no charset parameter.
 */
package http.form;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class UrlEncodedFormBodyTest {

    private final List<NameValuePair> params = Arrays.asList(
            new BasicNameValuePair("name", "Jörg & Co"), new BasicNameValuePair("q", "a b"));

    @Test
    public void formEncodesInTheGivenCharset() throws Exception {
        UrlEncodedFormBody body = new UrlEncodedFormBody(params, StandardCharsets.UTF_8);

        assertEquals("name=J%C3%B6rg+%26+Co&q=a+b", EntityUtils.toString(body));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", body.getContentType().getValue());
    }

    @Test
    public void nullCharsetEncodesInLatin1() throws Exception {
        UrlEncodedFormBody body = new UrlEncodedFormBody(params, null);

        assertEquals("name=J%F6rg+%26+Co&q=a+b", EntityUtils.toString(body));
        assertEquals("application/x-www-form-urlencoded", body.getContentType().getValue());
    }
}
