/*
 * Supplies the cells of a grid of categories, each showing a CategoryGK's value as text and its
 * image loaded with Glide. The activity builds it with a context and the category list. getCount
 * reports the list size, and getView fills a new or recycled cell for position i from that list.
 */
package net.norlato.radiodroid2.OrissaApp.videoplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

import net.norlato.radiodroid2.R;

public class GridAdapter extends BaseAdapter {
    private Context mContext;
    LayoutInflater inflter;
    ArrayList<CategoryGK> arrayList;
    private RequestManager glide;

    public GridAdapter(Context c,ArrayList<CategoryGK> arrayList1) {
        mContext=c;
        arrayList=arrayList1;
        inflter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Glide.with ties image requests to the context passed in, so the loads follow that
        // context's lifecycle.
        glide = Glide.with(c);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Both branches bind the same way, so a recycled cell is always rebound and never keeps
        // the previous category's text or image.
        if (view == null) {
            // With a null parent, the grid's layout params are not applied to the inflated root.
            view = inflter.inflate(R.layout.solvent_list, null);
            TextView title = view.findViewById(R.id.english);
            ImageView ragiImage = view.findViewById(R.id.icon);
            title.setPadding(8,8,8,8);
            title.setText(arrayList.get(i).getValue());
            // Glide loads in the background, and into() on a reused ImageView replaces any request
            // still pending for it.
            glide.load(arrayList.get(i).getImg()).into(ragiImage);
        }
        else {
            TextView title = view.findViewById(R.id.english);
            ImageView ragiImage = view.findViewById(R.id.icon);
            title.setPadding(8,8,8,8);
            title.setText(arrayList.get(i).getValue());
            glide.load(arrayList.get(i).getImg()).into(ragiImage);
        }

        return view;
    }
}
