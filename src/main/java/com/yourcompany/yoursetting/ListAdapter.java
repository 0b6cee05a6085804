/*
 * Turns a list of MainInfo items into list rows for three screens, with the selector string
 * choosing the row layout and which MainInfo fields are shown. "Drawer" rows show text plus an
 * icon, taken from an image URI or else from the icon of an installed package with that name.
 * "Donation" rows show title, price and description, and "Image Picker" rows show title and
 * description. With any other selector, getView inflates nothing and returns convertView as it
 * came.
 */
package com.yourcompany.yoursetting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListAdapter extends ArrayAdapter<MainInfo> {

    /**
     * Set only by the four-argument constructor and used for the package icon lookup in Drawer
     * rows.
     */
    public Context listContext;
    /**
     * The empty default matches no case in getView, so rows are built only after a constructor
     * sets one of the three known values.
     */
    public String selector = "";

    /**
     * Leaves selector empty, so getView returns convertView unchanged for every position.
     */
    public ListAdapter(Context context, int textViewResourceId){super(context, textViewResourceId);}

    /**
     * sel must be exactly "Drawer", "Donation" or "Image Picker", since the switch compares whole
     * strings.
     */
    public ListAdapter(Context context, int resource, List<MainInfo> objects, String sel){

        super(context, resource, objects);
        listContext = context;
        selector = sel;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        View v = convertView;

        switch (selector){
            case "Drawer":

                // A recycled view is reused as is. selector is set per adapter, so it comes from
                // the same layout while selector is unchanged.
                if (v == null) {
                    LayoutInflater inflater;
                    inflater = LayoutInflater.from(getContext());
                    // Inflating with no parent and attach false returns the row itself,
                    // unattached, for the list to place.
                    v = inflater.inflate(R.layout.custom_row, null, false);
                }

                MainInfo drawer = getItem(position);
                if (drawer != null) {

                    TextView text = (TextView) v.findViewById(R.id.textRow);
                    ImageView icon = (ImageView) v.findViewById(R.id.iconRow);

                    if (text != null) {
                        text.setText(drawer.text);
                    }
                    // A recycled row still shows the previous item's icon until it is cleared.
                    if (icon != null) {
                        icon.setImageDrawable(null);
                    }
                    // "Not Set" marks an item without an icon, so its row keeps the cleared image.
                    if (icon != null && !drawer.uri.equals("Not Set")) {

                            Uri myUri = Uri.parse(drawer.uri);
                            // If the string cannot be loaded as an image, the ImageView is left
                            // with no drawable, which the next check relies on.
                            icon.setImageURI(myUri);

                            // Not an image URI, so treat it as a package name
                            if (icon.getDrawable() == null) {
                                try {
                                        // Looks up the launcher icon of the installed package
                                        // whose name is the uri string, for example a value like
                                        // "com.example.app".
                                        icon.setImageDrawable(listContext.getPackageManager().getApplicationIcon(drawer.uri));
                                } catch (PackageManager.NameNotFoundException e) {
                                    // When no such package exists, the error is only logged and
                                    // the row shows no icon.
                                    e.printStackTrace();
                                }

                            }

                    }

                }
                break;

            case "Donation":

                // Every text field is rewritten below, so a recycled donation row shows no stale
                // values when its views are found.
                if (v == null) {
                    LayoutInflater inflater;
                    inflater = LayoutInflater.from(getContext());
                    v = inflater.inflate(R.layout.layout_donation_row, null, false);
                }

                MainInfo current = getItem(position);
                if (current != null) {

                    TextView title = (TextView) v.findViewById(R.id.title);
                    TextView price = (TextView) v.findViewById(R.id.price);
                    TextView description = (TextView) v.findViewById(R.id.description);

                    if (title != null) {
                        title.setText(current.title);
                    }

                    if (price != null) {
                        price.setText(current.price);
                    }

                    if (description != null) {
                        description.setText(current.description);
                    }

                }
                break;

            case "Image Picker":

                // Inflates the image picker layout, whose title and description ids differ from
                // the donation row's.
                if (v == null) {
                    LayoutInflater inflater;
                    inflater = LayoutInflater.from(getContext());
                    v = inflater.inflate(R.layout.custom_row_imagepicker, null, false);
                }

                MainInfo imageCurrent = getItem(position);
                if (imageCurrent != null) {

                    TextView title = (TextView) v.findViewById(R.id.icon_title);
                    TextView description = (TextView) v.findViewById(R.id.icon_description);

                    if (title != null) {
                        title.setText(imageCurrent.title);
                    }

                    if (description != null) {
                        description.setText(imageCurrent.description);
                    }

                }
                break;
        }

        // May be null when the selector matched no case and no view was recycled.
        return v;
    }
}
