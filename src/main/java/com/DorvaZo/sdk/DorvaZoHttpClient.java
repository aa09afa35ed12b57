package com.DorvaZo.sdk;

/**
 * The engine's HTTP client, reached through DorvaZoGlobal.ms_c_HttpClient.
 */
public class DorvaZoHttpClient {
}
