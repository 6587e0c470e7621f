/*
 * Requests time zone data for a map position and passes the outcome to a listener. start builds a
 * lenient Gson converter, an OkHttp client and a Retrofit instance. It then queues one UtcAPI call
 * with the position, the current time in seconds and the key from PczConfiguratorApp. The class is
 * its own Retrofit callback: a 2xx response goes to onSuccess with the parsed body, while a
 * non-2xx status or a failed call goes to onError.
 */
package pl.com.fenvovex.clockprogramer.connection;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.model.UtcData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("ConstantConditions")
public class UtcController implements Callback<UtcData> {

    private static final String TAG = UtcController.class.getSimpleName();

    /**
     * May be null; each callback checks it before use, so a result is then dropped.
     */
    private UtcControllerListener utcControllerListener;

    public UtcController(UtcControllerListener utcControllerListener) {
        this.utcControllerListener = utcControllerListener;
    }

    /**
     * Retrofit requires a base URL ending in a slash, so the relative path in UtcAPI can be
     * appended to it.
     * The system property utc.api.url points it at another server, such as a local stand-in.
     */
    private final String UTC_API_URL = System.getProperty("utc.api.url", "https://maps.googleapis.com/");

    /**
     * Returns as soon as the call is queued. Every call builds a new client and Retrofit instance
     * and sends its own request.
     */
    public void start(LatLng latLng) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // the request URL carries the API key, so it must not be logged
        interceptor.level(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UTC_API_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        UtcAPI utcAPI = retrofit.create(UtcAPI.class);

        Call<UtcData> call = utcAPI.getUtc(getFormattedLocation(latLng), getTimeStamp(), PczConfiguratorApp.fetchApiKey());

        call.enqueue(this);
    }

    private String getFormattedLocation(final LatLng latLng) {
        // Joins latitude and longitude with a comma, so 52.5 and 13.25 give "52.5,13.25".
        return String.format("%s,%s", String.valueOf(latLng.latitude).replace(",", "."), String.valueOf(latLng.longitude).replace(",", "."));
    }

    private String getTimeStamp() {
        // Whole seconds, truncated: 12345678 ms gives "12345".
        long timeStamp = System.currentTimeMillis() / 1000;
        return String.valueOf(timeStamp);
    }

    @Override
    public void onResponse(Call<UtcData> call, Response<UtcData> response) {
        // Any status outside 2xx counts as an error, whatever body the server sent.
        if (response.isSuccessful()) {
            if (utcControllerListener != null) utcControllerListener.onSuccess(response.body());
        } else {
            if (utcControllerListener != null) utcControllerListener.onError();
        }
    }

    @Override
    public void onFailure(Call<UtcData> call, Throwable t) {
        // Network errors and failures to parse the body both end here.
        if (utcControllerListener != null) utcControllerListener.onError();
    }

    public interface UtcControllerListener {
        void onSuccess(UtcData utcData);

        void onError();
    }
}
