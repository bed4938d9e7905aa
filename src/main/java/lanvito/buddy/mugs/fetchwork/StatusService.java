package lanvito.buddy.mugs.fetchwork;

import retrofit2.http.POST;

public interface StatusService {
    @retrofit2.http.FormUrlEncoded
    @POST("statuschange.php")
    retrofit2.Call<ApiResponse> changeStatus(
            @retrofit2.http.Field("key") String key,
            @retrofit2.http.Field("id") int id,
            @retrofit2.http.Field("status") String status);
}
