package http.form;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.nio.charset.Charset;

import org.apache.http.NameValuePair;

import org.apache.http.protocol.HTTP;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * application/x-www-form-urlencoded 形式のエンティティ。
 */
public class UrlEncodedFormBody extends StringEntity {

    public UrlEncodedFormBody(final Iterable<? extends NameValuePair> parameters,
            final Charset charset) {
        // A null charset falls back to HTTP.DEF_CONTENT_CHARSET for encoding the
        // parameters, while the media type still receives the null.
        super(URLEncodedUtils.format(parameters, charset != null ? charset : HTTP.DEF_CONTENT_CHARSET),
                ContentType.create("application/x-www-form-urlencoded",
                        charset));
    }
}
