package lanvito.buddy.mugs.editandpost;

import e.a0;

import g.q.j;
import g.q.m;
import g.q.o;

public interface UploadService {

        @j
        @m("Api.php?apicall=upload")
        g.b_2<UploadResult> uploadImage(@o("template_image_url\"; filename=\"myfile.jpg\" ") a0 fileToUpload,
                                       @o("order_id") a0 filename,
                                       @o("order_date") a0 orderDate,
                                       @o("submitted_by") a0 submittedBy,
                                       @o("status") a0 status);
}
