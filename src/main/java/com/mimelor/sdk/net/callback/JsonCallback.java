/*
 * Parses a response body as JSON into the type named by the subclass's generic argument.
 * convertResponse reads the body once, picks a parse path by that type, and passes every result
 * with the raw text through afterParseJson.
 */
package com.mimelor.sdk.net.callback;

import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.base.Callback;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.WrongResponse;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class JsonCallback<T> implements Callback<T> {

    @Override
    public void uploadProgress(float progress) {

    }

    public JsonCallback() {
    }

    @Override
    public T convertResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        // The body can be consumed only once, so its text is kept in s for the hooks and every
        // parse path.
        String s = body.string();


        T result = null;
        // A non-null value from beforeParseJson skips parsing entirely.
        T preParsed = beforeParseJson(s);
        if (preParsed != null) {
            response.close();
            result = preParsed;
            return afterParseJson(result, s);
        } else {
            JsonReader jsonReader = new JsonReader(new StringReader(s));
            // The direct superclass must be parameterized: for new
            // CallBackEx<BaseResponse<User>>(){} the type read here is BaseResponse<User>.
            Type genType = getClass().getGenericSuperclass();
            Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
           if (type==String.class ){
               WrongResponse wrongResponse = Convert.fromJson(s, WrongResponse.class);
               result=afterParseJson((T)wrongResponse.toBaseResponse(), s);
               return result;
           }

           if (type==Void.class ){
               result = Convert.fromJson(s, type);
               return afterParseJson(result, s);
           }


            try {
                // A plain class such as User is no ParameterizedType; the cast throws and the
                // catch below parses s directly into it.
                ParameterizedType parameterizedType = (ParameterizedType) type;
                Type rawType = parameterizedType.getRawType();

                if (rawType != BaseResponse.class) {
                    result = Convert.fromJson(jsonReader, type);

                    response.close();
                    return afterParseJson(result, s);
                } else {
                    Type typeArgument = parameterizedType.getActualTypeArguments()[0];
                    // For BaseResponse<String>, the body is parsed as WrongResponse, whose
                    // dataInfo is a String, then copied into a BaseResponse.
                    if (typeArgument == String.class) {
                        WrongResponse wrongResponse = Convert.fromJson(s, WrongResponse.class);
                        response.close();
                        return afterParseJson((T)wrongResponse.toBaseResponse(), s);

                    }
                    result = Convert.fromJson(jsonReader, type);
                    return afterParseJson(result, s);

                }
            } catch (ClassCastException e) {
                result = Convert.fromJson(s, type);
                return afterParseJson(result, s);
            }

        }
    }


    public T beforeParseJson(String json) {
        return null;
    }

    public T afterParseJson(T t, String json) {
        return t;
    }


}
