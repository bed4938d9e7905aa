/*
 * Shows action menus for one row of an OrderListAdapter, reading and writing the adapter's
 * package-visible fields instead of keeping its own data. Preview or Download builds the full
 * image URL from adapter.baseUrl plus the row's template path and stores it in adapter.imageUrl.
 * It then starts PreviewActivity or DownloadActivity with that URL under the "Imageurlofeditor"
 * extra. The status menu adds three entries that send a Retrofit changeStatus call with action
 * "update", the adapter's selectedOrderId and a status label. A progress dialog stays up until the
 * reply or the failure arrives. adapter.baseUrl and selectedOrderId must already be set by the
 * adapter's getView and click handler.
 */
package lanvito.buddy.mugs.fetchwork;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the adapter, the row position and the list's parent view group. The parent supplies the
 * context used to start activities.
 */
class OrderActionDialog {
    final OrderListAdapter adapter;
    final int position;
    final ViewGroup parent;
    OrderActionDialog(OrderListAdapter adapter, int position, ViewGroup parent) {
        this.adapter = adapter;
        this.position = position;
        this.parent = parent;

    }

    /**
     * Two-entry menu: index 0 opens the preview screen and index 1 the download screen.
     */
    public void showPreviewDownloadDialog() {
        String[] items = {"Preview", "Download"};
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        String imageUrl = adapter.items.get(position).getTemplateImageUrl();
                        // The row's template path is appended to the baseUrl set by the adapter's
                        // most recent getView. The prefix therefore depends on the preference
                        // values read there.
                        adapter.imageUrl = adapter.baseUrl + imageUrl;
                        Intent i = new Intent(adapter.context, PreviewActivity.class);
                        i.putExtra("Imageurlofeditor", adapter.imageUrl);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that may
                        // not be an activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        parent.getContext().startActivity(i);
                        break;

                    case 1:
                        String imageUrl1 = adapter.items.get(position).getTemplateImageUrl();
                        adapter.imageUrl = adapter.baseUrl + imageUrl1;
                        Intent j = new Intent(adapter.context, DownloadActivity.class);
                        j.putExtra("Imageurlofeditor", adapter.imageUrl);
                        j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        parent.getContext().startActivity(j);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Indexes 0 and 1 behave as in showPreviewDownloadDialog. Indexes 2, 3 and 4 send the status
     * "Printing...", "Printed" or "Delivered" for adapter.selectedOrderId. The adapter sets that
     * id to the tapped row's id just before building this dialog.
     */
    public void showStatusDialog() {
        String[] items = {"Preview", "Download", "Status : Printing...", "Status : Printed", "Status : Delivered"};
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        String imageUrl = adapter.items.get(position).getTemplateImageUrl();
                        adapter.imageUrl = adapter.baseUrl + imageUrl;
                        Intent i = new Intent(adapter.context, PreviewActivity.class);
                        i.putExtra("Imageurlofeditor", adapter.imageUrl);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        parent.getContext().startActivity(i);
                        break;

                    case 1:
                        String imageUrl1 = adapter.items.get(position).getTemplateImageUrl();
                        adapter.imageUrl = adapter.baseUrl + imageUrl1;
                        Intent j = new Intent(adapter.context, DownloadActivity.class);
                        j.putExtra("Imageurlofeditor", adapter.imageUrl);
                        j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        parent.getContext().startActivity(j);
                        break;

                    case 2:
                        setPrinting("update", adapter.selectedOrderId);
                        break;
                    case 3:
                        setPrinted("update", adapter.selectedOrderId);
                        break;

                    case 4:
                        setDelivered("update", adapter.selectedOrderId);
                        break;
                }
            }

            // Shows a progress dialog and creates a StatusService from ApiClient's client, storing
            // it on the adapter. It then enqueues the request, so the reply arrives later on a
            // callback rather than blocking this thread.
            private void setPrinting(String actionName, int selectedOrderId) {
                final ProgressDialog dialog = new ProgressDialog(adapter.context);
                dialog.setMessage("Updating...");
                dialog.show();

                adapter.orderService = ApiClient.getClient().create(StatusService.class);
                Call<ApiResponse> call = adapter.orderService.changeStatus(actionName, selectedOrderId, "Printing...");
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        dialog.dismiss();
                        // A response with no parsed body leaves both value and message null, so
                        // nothing is shown. The toast appears only when value is "1" and message
                        // is "Success". Success only shows a toast, and the row keeps the status
                        // text it was loaded with.
                        String value = response.body() == null ? null : response.body().getValue();
                        String message = response.body() == null ? null : response.body().getMessage();
                        if ("1".equals(value)) {
                            if ("Success".equals(message)) {
                                Toast.makeText(adapter.context, "Success", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // Network or conversion errors dismiss the dialog and show the throwable's
                        // message in a toast.
                        dialog.dismiss();
                        Toast.makeText(adapter.context, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Same flow as setPrinting, with the status label "Printed".
            private void setPrinted(String actionName, int selectedOrderId) {
                final ProgressDialog dialog = new ProgressDialog(adapter.context);
                dialog.setMessage("Updating...");
                dialog.show();

                adapter.orderService = ApiClient.getClient().create(StatusService.class);
                Call<ApiResponse> call = adapter.orderService.changeStatus(actionName, selectedOrderId, "Printed");
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        dialog.dismiss();
                        String value = response.body() == null ? null : response.body().getValue();
                        String message = response.body() == null ? null : response.body().getMessage();
                        if ("1".equals(value)) {
                            if ("Success".equals(message)) {
                                Toast.makeText(adapter.context, "Success", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        dialog.dismiss();
                        Toast.makeText(adapter.context, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Same flow as setPrinting, with the status label "Delivered".
            private void setDelivered(String actionName, int selectedOrderId) {
                final ProgressDialog dialog = new ProgressDialog(adapter.context);
                dialog.setMessage("Updating...");
                dialog.show();

                adapter.orderService = ApiClient.getClient().create(StatusService.class);
                Call<ApiResponse> call = adapter.orderService.changeStatus(actionName, selectedOrderId, "Delivered");
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        dialog.dismiss();
                        String value = response.body() == null ? null : response.body().getValue();
                        String message = response.body() == null ? null : response.body().getMessage();
                        if ("1".equals(value)) {
                            if ("Success".equals(message)) {
                                Toast.makeText(adapter.context, "Success", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        dialog.dismiss();
                        Toast.makeText(adapter.context, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.create().show();
    }
}
