/*
 * OkHttp interceptor that adds the session token, and the current organization UUID when one is
 * set, as headers on every outgoing request; RemoteDataSource changes both values through the
 * setters.
 */
package com.obteren.neometrics.data.source.remote;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_CURRENT_ORGANIZATION = "X-Current-Organization";

    private String authToken;
    private String currentOrganizationUuid;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Without a token the request goes out unchanged, so the organization header is never sent
        // alone; the token is sent as the raw header value.
        if (authToken != null) {
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.addHeader(HEADER_AUTHORIZATION, authToken);
            if (currentOrganizationUuid != null) {
                requestBuilder.addHeader(HEADER_CURRENT_ORGANIZATION, currentOrganizationUuid);
            }
            request = requestBuilder.build();
        }
        return chain.proceed(request);
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCurrentOrganizationUuid(String currentOrganizationUuid) {
        this.currentOrganizationUuid = currentOrganizationUuid;
    }
}
