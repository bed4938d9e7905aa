/*
 * Declares the multipart POST that carries the PNG bytes and the category text to the upload
 * endpoint.
 */
package lanvito.buddy.mugs.postlibrarypng;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadService {
    /**
     * The quotes inside the first part name make its header read name="library";
     * filename="myfile.png", so the server treats that part as a file.
     */
    @Multipart
    @POST("Api.php?apicall=upload")
    Call<UploadResponse> upload(
            @Part("library\"; filename=\"myfile.png\" ") RequestBody file,
            @Part("category") RequestBody category);
}
