package lanvito.buddy.spinner;

import android.content.Context;
import android.widget.ArrayAdapter;

// The adapter of the template chooser's filter spinner: one line of text per option.
public class ItemAdapter extends ArrayAdapter<String> {
    public ItemAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // The open drop-down list uses its own row layout; the closed spinner uses
        // simple_spinner_item.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
