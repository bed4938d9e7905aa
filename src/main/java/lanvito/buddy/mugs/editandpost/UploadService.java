/*
 * Declares a Retrofit multipart POST to Api.php with apicall=upload, sending one image part and
 * four text parts for the order id, date, submitter and status.
 */
package lanvito.buddy.mugs.editandpost;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadService {

        /**
         * The image part's name carries an extra filename attribute, so its Content-Disposition
         * header marks the part as the file myfile.jpg.
         */
        @Multipart
        @POST("Api.php?apicall=upload")
        Call<UploadResult> uploadImage(@Part("template_image_url\"; filename=\"myfile.jpg\" ") RequestBody fileToUpload,
                                       @Part("order_id") RequestBody orderId,
                                       @Part("order_date") RequestBody orderDate,
                                       @Part("submitted_by") RequestBody submittedBy,
                                       @Part("status") RequestBody status);
}
