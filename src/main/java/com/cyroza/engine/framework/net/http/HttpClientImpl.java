package com.cyroza.engine.framework.net.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The engine's HTTP client for update infos and reports.
 */
public class HttpClientImpl extends DefaultHttpClient
{
}
