/*
 * Retrofit converter factory that wraps, for each response type, the next converter that handles
 * that type. A body whose reported length is zero yields null instead of being parsed.
 */
package com.duowan.yytv.plugin.temp;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Returns null for an empty response body, otherwise delegates to the next converter.
 */
public class NullOnEmptyConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            Retrofit retrofit) {
        // nextResponseBodyConverter skips this factory, so it must be registered ahead of the
        // converter it should wrap.
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {

            @Override
            public Object convert(ResponseBody value) throws IOException {
                return convertBody(value);
            }

            public Object convertBody(ResponseBody value) throws IOException {
                // Only an exact length of 0 short-circuits. OkHttp reports -1 for an unknown
                // length, and such a body still goes to the delegate.
                if (value.contentLength() == 0) {
                    return null;
                }
                return delegate.convert(value);
            }
        };
    }
}
