/*
 * Builds the Retrofit service proxies for the main REST API and a separate telemetry endpoint,
 * along with the OkHttp clients, disk cache and Gson converters they use. The public getters read
 * the current endpoint from a static field. If none was set, they first derive one from app
 * preferences, then build a RestAdapter over the shared OkHttp client. The shared client is
 * created once; on creation it loads a BKS key store from a raw resource and, when preferences
 * enable SSL, installs its socket factory and strict hostname checking. Static helpers parse
 * response bodies with Gson and extract a single member from a JSON object response.
 */
package com.drabelia.android.network.rest;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.drabelia.android.App;
import com.drabelia.android.AppConfig;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.R;
import com.drabelia.android.network.AddCookiesInterceptor;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.ReceivedCookiesInterceptor;
import com.drabelia.android.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class VworkServiceInstance
{
    /**
     * Sent as the User-Agent header by every request interceptor built in this class.
     */
    private static final String userAgent = "vWork Android Client 11.2";
    private static RestAdapter adapterInstance;
    private static RestAdapter placesAdapterInstance;
    private static RestAdapter telemetryAdapterInstance;
    /**
     * Last proxy handed out by get or getWithNulls; both clear and recreate it on every call, so
     * it always belongs to the most recent adapter.
     */
    private static VworkService serviceInstance;
    private static VworkService telemetryServiceInstance;
    private static String lastEndpoint;
    private static String lastPlacesEndpoint;
    /**
     * Endpoint the cached telemetry adapter was built for; compared with the requested endpoint to
     * decide whether that adapter must be rebuilt.
     */
    private static String lastTelemetryEndpoint;
    private static OkHttpClient ok;
    private static OkHttpClient permissiveOk;
    private static Cache cache;
    private static String secretKey = "YOUR_SECRET_KEY";
    /**
     * Endpoint used by get and getWithNulls; while null, the first call derives it from
     * preferences.
     */
    private static String currentEndpoint;
    private static String currentPlacesEndpoint;
    private static String currentTelemetryEndpoint;
    /**
     * Overwritten by each getGsonConverter or getGsonConverterWithNulls call, so it holds
     * whichever converter was created last.
     */
    private static GsonConverter gsonConverter;
    /**
     * Shared by every adapter from get and getWithNulls, so rebuilding an adapter adds no threads;
     * the single callback thread delivers results one at a time in submission order.
     */
    private static final ExecutorService httpExecutor = Executors.newFixedThreadPool(8);
    private static final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();


    /**
     * Only stores the value; the next get or getWithNulls call builds an adapter against it.
     */
    public static void setEndpoint(String endpoint)
    {
        currentEndpoint = endpoint;
    }


    /**
     * The endpoint is resolved from preferences only while currentEndpoint is null, so later
     * preference changes take effect only through setEndpoint.
     */
    public static VworkService get()
    {
        if (null == currentEndpoint)
        {
            setEndpoint(HttpUtil.buildEndpoint(App.prefs()));
        }

        return get(currentEndpoint);
    }

    /**
     * Same endpoint handling as get, but the adapter converts with the Gson instance from
     * GsonInstance.getInstanceWithNulls.
     */
    public static VworkService getWithNulls()
    {
        if (null == currentEndpoint)
        {
            setEndpoint(HttpUtil.buildEndpoint(App.prefs()));
        }

        return getWithNulls(currentEndpoint);
    }


    /**
     * Without a telemetry endpoint of its own, this falls back to the same preference-built
     * endpoint as the main service.
     */
    public static VworkService getTelemetryService()
    {
        if (null == currentTelemetryEndpoint)
        {
            setTelemetryEndpoint(HttpUtil.buildEndpoint(App.prefs()));
        }

        return getTelemetryService(currentTelemetryEndpoint);
    }

    /**
     * Unlike get, this caches its adapter and rebuilds only on first use or when the endpoint text
     * differs from the last one (TextUtils.equals treats two nulls as equal). Example: two calls
     * with the same URL return the same proxy; a different URL discards it and builds a new
     * adapter and executors.
     */
    private static VworkService getTelemetryService(String telemetryEndpoint)
    {
        boolean changed = telemetryAdapterInstance == null || !TextUtils.equals(telemetryEndpoint, lastTelemetryEndpoint);
        if (changed)
        {
            lastTelemetryEndpoint = telemetryEndpoint;
            // Cleared so the check below creates a proxy from the new adapter instead of returning
            // one bound to the old endpoint.
            telemetryServiceInstance = null;
            // Request bodies come from CompressedGsonConverter as gzip-compressed JSON, which is
            // why this interceptor also declares the gzip content encoding.
            telemetryAdapterInstance = new RestAdapter.Builder()
                    .setClient(new OkClient(getOkHttpClient()))
                    .setEndpoint(telemetryEndpoint)
                    .setConverter(new CompressedGsonConverter(GsonInstance.getInstance()))
                    .setExecutors(Executors.newFixedThreadPool(8), Executors.newSingleThreadExecutor())
                    .setLogLevel(AppConfig.RETROFIT_LOG_LEVEL)
                    .setRequestInterceptor(new RequestInterceptor()
                    {
                        @Override
                        public void intercept(RequestInterceptor.RequestFacade request)
                        {
                            request.addHeader("User-Agent", userAgent);
                            request.addHeader("Content-Encoding", "gzip");
                        }
                    })
                    .build();
        }

        if (telemetryServiceInstance == null)
        {
            telemetryServiceInstance = telemetryAdapterInstance.create(VworkService.class);
        }

        return telemetryServiceInstance;
    }

    /**
     * Builds a new OkHttp 3 client on every call, independent of the OkHttp 2 clients here: no
     * cookie interceptors, no cache, no key-store SSL setup, and 10-second connect and read
     * timeouts.
     */
    public static okhttp3.OkHttpClient getSimpleOk3()
    {
        okhttp3.OkHttpClient.Builder client = new okhttp3.OkHttpClient.Builder();
        client.connectTimeout(10000, TimeUnit.MILLISECONDS);
        client.readTimeout(10000, TimeUnit.MILLISECONDS);
        return client.build();
    }

    /**
     * Every call replaces adapterInstance and serviceInstance with new objects bound to endpoint,
     * all sharing one 8-thread executor.
     */
    private static VworkService get(String endpoint)
    {
        lastEndpoint = endpoint;
        serviceInstance = null;
        adapterInstance = new RestAdapter.Builder()
                .setClient(new OkClient(getOkHttpClient()))
                .setEndpoint(endpoint)
                .setExecutors(httpExecutor, callbackExecutor)
                .setConverter(getGsonConverter())
                .setLogLevel(AppConfig.RETROFIT_LOG_LEVEL)
                .setRequestInterceptor(new RequestInterceptor()
                {
                    @Override
                    public void intercept(RequestInterceptor.RequestFacade request)
                    {
                        request.addHeader("User-Agent", userAgent);
                    }
                })
                .build();

        // Always true at this point, because serviceInstance was cleared above; the proxy is
        // created from the adapter just built.
        if (serviceInstance == null)
        {
            serviceInstance = adapterInstance.create(VworkService.class);
        }

        return serviceInstance;
    }

    /**
     * Identical to get(String) except for the converter; it writes the same shared adapter and
     * proxy fields, so a later get call replaces them there, while the proxy returned here keeps
     * working.
     */
    private static VworkService getWithNulls(String endpoint)
    {
        lastEndpoint = endpoint;
        serviceInstance = null;
        adapterInstance = new RestAdapter.Builder()
                .setClient(new OkClient(getOkHttpClient()))
                .setEndpoint(endpoint)
                .setExecutors(httpExecutor, callbackExecutor)
                .setConverter(getGsonConverterWithNulls())
                .setLogLevel(AppConfig.RETROFIT_LOG_LEVEL)
                .setRequestInterceptor(new RequestInterceptor()
                {
                    @Override
                    public void intercept(RequestInterceptor.RequestFacade request)
                    {
                        request.addHeader("User-Agent", userAgent);
                    }
                })
                .build();

        if (serviceInstance == null)
        {
            serviceInstance = adapterInstance.create(VworkService.class);
        }

        return serviceInstance;
    }


    /**
     * Lazily creates the single shared OkHttp 2 client: the cookie interceptors run in the order
     * added, all three timeouts are 90 seconds, and responses go to the shared disk cache.
     */
    public static OkHttpClient getOkHttpClient()
    {
        if (ok == null)
        {
            ok = new OkHttpClient();
            ok.interceptors().add(new AddCookiesInterceptor());
            ok.interceptors().add(new ReceivedCookiesInterceptor());
            ok.setConnectTimeout(90, TimeUnit.SECONDS);
            ok.setReadTimeout(90, TimeUnit.SECONDS);
            ok.setWriteTimeout(90, TimeUnit.SECONDS);
            ok.setCache(getCache());

            try
            {
                // The same store is used as both trust material and key material below, and its
                // key entries are read with the store's password.
                KeyStore localTrustStore = readKeyStore();

                SSLContext sslContext = SSLContext.getInstance("SSL");

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                        .getDefaultAlgorithm());
                trustManagerFactory.init(localTrustStore);

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory
                        .getDefaultAlgorithm());
                keyManagerFactory.init(localTrustStore, "mysecret".toCharArray());

                sslContext.init(keyManagerFactory.getKeyManagers(),
                        trustManagerFactory.getTrustManagers(),
                        new SecureRandom());

                // The key store is read and the context built whatever this setting is, so load
                // errors surface even when SSL is off; only installing the factory and verifier
                // depends on the preference.
                if (App.prefs().getUseSSL())
                {
                    ok.setSslSocketFactory(sslContext.getSocketFactory());
                    ok.setHostnameVerifier(new StrictHostnameVerifier());
                }
            }
            catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyManagementException | CertificateException | IOException e)
            {
                e.printStackTrace();

                // Every key store or SSL failure becomes an unchecked exception, so
                // getOkHttpClient and every service getter that calls it throw rather than return.
                throw new RuntimeException("Unable to start ssl", e);
            }
        }

        return ok;
    }

    /**
     * Lazily creates a second client with the same cookie interceptors, timeouts and cache, but
     * without the key-store socket factory or hostname verifier.
     */
    public static OkHttpClient getPermissiveOkHttpClient()
    {
        if (permissiveOk == null)
        {
            permissiveOk = new OkHttpClient();
            permissiveOk.interceptors().add(new AddCookiesInterceptor());
            permissiveOk.interceptors().add(new ReceivedCookiesInterceptor());
            permissiveOk.setConnectTimeout(90, TimeUnit.SECONDS);
            permissiveOk.setReadTimeout(90, TimeUnit.SECONDS);
            permissiveOk.setWriteTimeout(90, TimeUnit.SECONDS);
            permissiveOk.setCache(getCache());
        }

        return permissiveOk;
    }

    /**
     * Shared by both OkHttp 2 clients; recreated in the app cache directory if it was never made
     * or has since been closed.
     */
    public static Cache getCache()
    {
        if (cache == null || cache.isClosed())
        {
            cache = new Cache(App.get().getCacheDir(), 10 * 1024 * 1024); // 10 MiB
        }

        return cache;
    }


    /**
     * Loads the BKS store from the raw resource named trusted; the finally block closes the stream
     * even when load throws.
     */
    private static KeyStore readKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException
    {
        KeyStore keyStore = KeyStore.getInstance("BKS");
        char[] pwd = "mysecret".toCharArray();
        InputStream in = null;

        try
        {
            in = App.get().getResources().openRawResource(R.raw.trusted);
            keyStore.load(in, pwd);
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }

        return keyStore;
    }


    /**
     * Used only by the telemetry adapter: responses are parsed by a plain GsonConverter, while
     * requests are serialized to JSON and compressed with Util.compress into an application/x-gzip
     * body.
     */
    private static class CompressedGsonConverter implements Converter
    {
        private GsonConverter delegate;
        private Gson gson;

        public CompressedGsonConverter(Gson gson)
        {
            this.delegate = new GsonConverter(gson);
            this.gson = gson;
        }


        public Object fromBody(TypedInput body, Type type) throws ConversionException
        {
            return this.delegate.fromBody(body, type);
        }

        public TypedOutput toBody(Object object)
        {
            try
            {
                String json = this.gson.toJson(object);
                byte[] compressed = Util.compress(json);

                TypedOutput typedByteArray = new TypedByteArray("application/x-gzip", compressed);

                return typedByteArray;
            }
            catch (IOException e)
            {
                return null;
            }
        }
    }

    public static void setTelemetryEndpoint(String endpoint)
    {
        currentTelemetryEndpoint = endpoint;
    }

    /**
     * Creates a new converter over the shared Gson instance on every call, so each get call's
     * adapter gets its own converter.
     */
    public static GsonConverter getGsonConverter() {
        GsonConverter gsonConverter = new GsonConverter(GsonInstance.getInstance());
        VworkServiceInstance.gsonConverter = gsonConverter;
        return gsonConverter;
    }

    public static GsonConverter getGsonConverterWithNulls() {

        GsonConverter gsonConverter = new GsonConverter(GsonInstance.getInstanceWithNulls());
        VworkServiceInstance.gsonConverter = gsonConverter;
        return gsonConverter;
    }

    /**
     * Parses with the default converter, not the nulls variant; a ConversionException is rethrown
     * as a RuntimeException.
     */
    public static Object getConvertedBody(Response response, Type paramType) {

        TypedInput body= response.getBody();
        try {
            return getGsonConverter().fromBody(body, paramType);
        } catch (ConversionException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * clazz.cast throws ClassCastException if the converter returns another type and passes a null
     * result through as null.
     */
    public static <T> T getConvertedBody(Response response, Class<T> clazz) {
        try {
            return clazz.cast(getGsonConverter().fromBody(response.getBody(), clazz));
        } catch (ConversionException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Retrofit's Header equality compares both name and value exactly, so only a header with this
     * exact name and the value true counts as a cached response.
     */
    public static boolean responseIsFromCache(Response response)
    {
        return response.getHeaders().contains(new Header("X-Vwork-Shortcircuit","true"));
    }

    /**
     * Reads the body as a JsonObject and maps only the member at key, using a new default Gson
     * rather than the app's configured instance. Example: for a body with a settings object and
     * key settings, only that inner object becomes clazz; if the key is absent, get returns null
     * and fromJson yields null.
     */
    public static Object getResponseObject(Response response, Class clazz, String key)
    {
        JsonObject jsonObject = VworkServiceInstance.getConvertedBody(response, JsonObject.class);
        JsonElement jsonSettings = jsonObject.get(key);
        return new Gson().fromJson(jsonSettings, clazz);
    }
}
