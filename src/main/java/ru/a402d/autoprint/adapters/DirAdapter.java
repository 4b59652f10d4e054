/*
 * Feeds a list view with directory entries. The list is empty until setDirs hands one over. Each
 * row shows an entity's name, coloured by its on_off flag, above its path, and rows are inflated
 * from dir_item only when no recycled view is passed in.
 */
package ru.a402d.autoprint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.a402d.autoprint.R;
import ru.a402d.autoprint.dao.EntityDir;

public class DirAdapter extends BaseAdapter {
    private List<EntityDir> dirs;
    private final LayoutInflater lInflater;

    public DirAdapter(Context context) {
        dirs = new ArrayList<>();
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    // кол-во элементов
    @Override
    public int getCount() {
        return dirs.size();
    }




    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return dirs.get(position);
    }

    public EntityDir getEntity(int position) {
        return dirs.get(position);

    }

    /**
     * Keeps the caller's list itself, so later changes to it show up here; rows are redrawn only
     * after notifyDataSetChanged.
     */
    public void setDirs(List<EntityDir> dirs) {
        this.dirs = dirs;
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // Returns the database id, so a row's id stays the same when its position changes.
        return dirs.get(position).id;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.dir_item, parent, false);
        }

        EntityDir dir = (EntityDir) getItem(position);
        TextView textView=view.findViewById(R.id.dirItem_name);
        textView.setText(dir.name);
        // Both branches set a colour because a recycled view would otherwise keep the colour of
        // the row it last showed.
        if (dir.on_off)
            textView.setTextColor(view.getResources().getColor(R.color.color_important));
        else
            textView.setTextColor(view.getResources().getColor(R.color.gray));


        TextView pathView=view.findViewById(R.id.dirItem_path);
        pathView.setText(dir.path);

        return view;
    }

}
