/*
 * Builds one Retrofit client with a fixed base URL and Gson conversion on the first call, then
 * returns that same instance on every later call; relative endpoint paths resolve against the base
 * URL.
 */
package lanvito.buddy.mugs.fetchwork;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class ApiClient {

    private static Retrofit instance;

    // static method to create instance of Retrofit client 'instance'
    static Retrofit getClient() {
        if (instance == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("http://printshop.example/site/work/admin/");
            builder.addConverterFactory(GsonConverterFactory.create());
            instance = builder.build();
        }

        return instance;
    }
}
