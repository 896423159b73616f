package http.form;

import http.entity.MediaType;
import http.entity.TextEntity;

import java.nio.charset.Charset;

import http.message.NameValue;

import http.protocol.Charsets;

import http.utils.UrlEncoding;

/**
 * application/x-www-form-urlencoded 形式のエンティティ。
 */
public class UrlEncodedFormBody extends TextEntity {

    public UrlEncodedFormBody(final Iterable<? extends NameValue> parameters,
            final Charset charset) {
        // A null charset falls back to Charsets.DEFAULT_CONTENT_CHARSET for encoding the
        // parameters, while the media type still receives the null.
        super(UrlEncoding.format(parameters, charset != null ? charset : Charsets.DEFAULT_CONTENT_CHARSET),
                MediaType.create("application/x-www-form-urlencoded",
                        charset));
    }
}
