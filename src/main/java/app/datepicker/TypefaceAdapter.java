/*
 * List adapter for the select dialog that shows each option as a CheckedTextView in black, using
 * the activity's custom font when one is set.
 */
package app.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

public class TypefaceAdapter extends ArrayAdapter<String> {
    public final AppWebViewClient client;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter may reuse convertView, so the colour and font are applied again on
        // every call.
        View view = super.getView(position, convertView, parent);
        CheckedTextView cv = view.findViewById(android.R.id.text1);
        cv.setTextColor(Color.BLACK);

        if (client.activity.customFont != null)
            cv.setTypeface(client.activity.customFont);

        return view;
    }

    public TypefaceAdapter(AppWebViewClient client, Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.client = client;
    }
}
