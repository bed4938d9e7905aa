/*
 * Declares a form-encoded POST to statuschange.php that sends key, id and status fields and
 * converts the reply to ApiResponse.
 */
package lanvito.buddy.mugs.fetchwork;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface StatusService {
    @FormUrlEncoded
    @POST("statuschange.php")
    Call<ApiResponse> changeStatus(
            @Field("key") String key,
            @Field("id") int id,
            @Field("status") String status);
}
