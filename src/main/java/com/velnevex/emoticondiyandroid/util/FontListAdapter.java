/*
 * Lists font samples, one row per font asset path, each row drawing the editTextFont text in its
 * own font. Rows are inflated once and cached in itemViews instead of being recycled, and getItem
 * returns the cached row, which is null until that row has been built. selectFont moves the
 * highlight from the previously selected row to the tapped one and passes the chosen font path to
 * the owner through IFontListAdapter.
 */
package com.velnevex.emoticondiyandroid.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevex.emoticondiyandroid.R;

public class FontListAdapter extends BaseAdapter {

    private View[] itemViews;
    private String[] fontTypeList;
    /**
     * The owner must also be an Android Context, because it is cast to one to inflate rows and
     * read assets.
     */
    private final IFontListAdapter context;
    /**
     * Sample text drawn in each row; changing it affects only rows not yet built.
     */
    private String editTextFont = "abcde";
    /**
     * Starts at 0, so the first selectFont call resets row 0's look if that row has been built.
     */
    private int selectedRow;

    public FontListAdapter(IFontListAdapter context, String[] _fontTypeList) {
        this.context = context;
        this.fontTypeList = _fontTypeList;

        itemViews = new View[fontTypeList.length];
    }

    public int getCount() {
        return itemViews.length;
    }

    public Object getItem(int position) {
        return itemViews[position];
    }

    public long getItemId(int position) {
        return position;
    }

    // each row is built once and cached in itemViews
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;

        // convertView is ignored, so memory grows with the number of fonts rather than with the
        // number of visible rows.
        if (itemViews[position] != null) {
            itemView = itemViews[position];
        } else {
            LayoutInflater li = (LayoutInflater) ((Context) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the row XML's root layout parameters are not
            // applied.
            itemView = li.inflate(R.layout.font_list_row, null);

            TextView textView = (TextView) itemView.findViewById(R.id.font_text_sample);
            textView.setText(editTextFont);
            // Load the given font for the textview
            Typeface tf = Typeface.createFromAsset(((Context) context).getAssets(), fontTypeList[position]);
            textView.setTypeface(tf);

            itemViews[position] = itemView;

        }
        return itemView;
    }

    /**
     * Expects view to be the cached row at index row, because the next call restores the look of
     * whatever itemViews[selectedRow] holds.
     */
    public void selectFont(View view, int row) {
        // deselect previous item
        if (itemViews[selectedRow] != null) {
            itemViews[selectedRow].setBackgroundResource(R.drawable.fonts_list);
            itemViews[selectedRow].findViewById(R.id.tick_symbol)
                    .setVisibility(View.INVISIBLE);
            // textView color
            ((TextView) itemViews[selectedRow].findViewById(R.id.font_text_sample))
                    .setTextColor(0xFF3D4A4F);
        }
        // select a new item
        view.setBackgroundResource(R.drawable.fonts_list_select);
        view.findViewById(R.id.tick_symbol).setVisibility(View.VISIBLE);
        // textView color
        ((TextView) view.findViewById(R.id.font_text_sample)).setTextColor(Color.WHITE);

        selectedRow = row;
        context.setSelectedFont(fontTypeList[selectedRow]);
    }

    public String getEditTextFont() {
        return editTextFont;
    }

    public void setEditTextFont(String editTextFont) {
        this.editTextFont = editTextFont;
    }

}
