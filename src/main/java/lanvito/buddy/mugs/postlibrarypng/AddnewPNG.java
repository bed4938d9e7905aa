/*
 * Lets a user pick an image from the device, choose one category with radio buttons, and post both
 * as multipart form data to a library upload endpoint. onActivityResult fills selectedImageUri and
 * selectedBitmap, and the radio listener fills category. The upload button calls uploadBitmap only
 * once a URI is set and a radio button is checked. uploadBitmap re-encodes the bitmap as PNG and
 * sends it through UploadService. A progress dialog is shown during the upload, and a toast
 * reports the outcome.
 */
package lanvito.buddy.mugs.postlibrarypng;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lanvito.buddy.R;
import lanvito.buddy.helperclasses.UploadProgressDialogFragment;

public class AddnewPNG extends AppCompatActivity {

    private ImageView previewImage;
    private Bitmap selectedBitmap;
    /**
     * Non-null only after a pick has been decoded into selectedBitmap, so the upload button uses
     * it as its has-image check.
     */
    public Uri selectedImageUri;
    /**
     * Passed to startActivityForResult and matched in onActivityResult, so results from other
     * requests are ignored.
     */
    public static int pickRequestCode=100;
    /**
     * Set by the radio listener to the checked button's label, and null until a button is checked.
     */
    private String category;


    /**
     * Runs on the main thread: it shows the dialog, encodes the image, then enqueues the call so
     * the network work runs in the background; Retrofit on Android delivers the callbacks back on
     * the main thread.
     */
    private void uploadBitmap(final Bitmap bitmap) {

        final UploadProgressDialogFragment uploadHelper=new UploadProgressDialogFragment();
        uploadHelper.show(getSupportFragmentManager(),"uploading...");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 50 does not change the bytes produced.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        // Sent as raw bytes; the file name the server sees comes from the part name declared in
        // UploadService.
        RequestBody imageFile = RequestBody.create(MediaType.parse("application/octet-stream"), imageBytes);
        RequestBody pCategory = RequestBody.create(MediaType.parse("text/plain"), category);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient mode lets Gson parse a reply that is not strictly valid JSON.
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The base URL ends with a slash, which Retrofit requires, so the relative path
        // Api.php?apicall=upload resolves beneath it.
        retrofitBuilder.baseUrl("http://mugshop.example/site/work/admin/library/post/");
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        Retrofit retrofit =retrofitBuilder.build();
        // A new Retrofit instance and service are built for each upload.
        UploadService service = retrofit.create(UploadService.class);
        Call<UploadResponse> req = service.upload(imageFile,pCategory);
        req.enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
         // A non-2xx status gives a null body, so an error status, an empty body and success false
         // all take the else branch.
         if (response.body() != null && response.body().success) {
             uploadHelper.dismiss();
             // Clearing the preview signals success visually; the stored URI and bitmap stay as
             // they were.
             previewImage.setImageBitmap(null);
             Toast.makeText(getApplicationContext(), "PNG added successfully", Toast.LENGTH_LONG)
                     .show();}
else{uploadHelper.dismiss();
	 Toast.makeText(getApplicationContext(), "Some error occurred...", Toast.LENGTH_LONG)
             .show();
}
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                // Reached on network errors and also when the reply body cannot be converted, so
                // the toast shows that exception's message.
                uploadHelper.dismiss();
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns RESULT_CANCELED and is ignored, which keeps any earlier
        // selection.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
        	selectedImageUri = data.getData();
            try {
                // Decodes the full-size image through the content resolver; IOException means the
                // stream could not be opened or read.
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                previewImage.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                // selectedBitmap keeps its previous value when decoding throws, so the URI is
                // cleared to make the upload button refuse until a new pick succeeds.
                selectedImageUri = null;
            }
            
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnew_p_n_g);
        previewImage=findViewById(R.id.imageview);
        Button selectImg=findViewById(R.id.selectimage);
        Button upload=findViewById(R.id.upload);
        final RadioGroup radioGroup=findViewById(R.id.radioGroup);



        // Re-reads all six buttons on every change and assigns the label of each checked one, so
        // if several were checked the last one in this order would win.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton normal=findViewById(R.id.normal);
                RadioButton family=findViewById(R.id.family);
                RadioButton love=findViewById(R.id.love);
                RadioButton birthday=findViewById(R.id.birthday);
                RadioButton emoji=findViewById(R.id.emoji);
                RadioButton other=findViewById(R.id.other);


                if (normal.isChecked()){
                    category="Normal";
                }
                if (family.isChecked()){
                    category="Family";
                }
                if (love.isChecked()){
                    category="Love";
                }
                if (birthday.isChecked()){
                    category="Birthday";
                }
                if (emoji.isChecked()){
                    category="Emoji";
                }
                if (other.isChecked()){
                    category="Other";
                }
            }
        });

        selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 Intent intent=new Intent(Intent.ACTION_PICK);
                 intent.setTypeAndNormalize("Image/*");
                 
                 // The chooser wraps the pick intent, and its result comes back to
                 // onActivityResult tagged with pickRequestCode.
                 startActivityForResult(Intent.createChooser(intent, "Select Image"), pickRequestCode);
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
            	 // The image is checked before the category, so with neither chosen only the
            	 // Select Image toast appears.
            	 if (selectedImageUri==null)
                 	Toast.makeText(AddnewPNG.this , "Select Image !" , Toast.LENGTH_SHORT).show();
                 else if (radioGroup.getCheckedRadioButtonId()==View.NO_ID){
                     Toast.makeText(AddnewPNG.this , "Select a category !" , Toast.LENGTH_SHORT).show();
                 }
                 else {
                 	// A non-null URI means decoding succeeded, because the URI is cleared on
                 	// failure, so selectedBitmap here is the image decoded from it.
                 	AddnewPNG.this.uploadBitmap(selectedBitmap);
                 }
                  }
        });
    }
}
