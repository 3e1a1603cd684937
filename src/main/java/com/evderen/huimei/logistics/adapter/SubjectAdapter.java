/*
 * Adapter for the home page topic grid or list. Each entry shows a name and a drawable icon. Row
 * views are reused through convertView, with a ViewHolder stored as the view's tag so lookups
 * happen only once per view.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.model.Subject;
import com.evderen.huimei.logistics.widget.MySquareImageView;

import java.util.List;

/**
 * 首页专题Adapter
 */
public class SubjectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Subject> mSubjectList;
    private LayoutInflater layoutInflater;

    public SubjectAdapter(Context context, List<Subject> subjectList) {
        this.mContext = context;
        // The list is kept by reference and must not be null, because getCount calls size on it
        // directly.
        this.mSubjectList = subjectList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mSubjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The view is inflated with a null parent, so the layout_* attributes on the XML root
            // are not applied.
            convertView = layoutInflater.inflate(R.layout.item_main_subject, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView
                    .findViewById(R.id.tv_item_mian_subject);
            holder.imageView = (MySquareImageView) convertView
                    .findViewById(R.id.iv_item_mian_image);
            convertView.setTag(holder);
        } else {
            // A reused view always carries the holder set on it when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Subject subject = mSubjectList.get(position);
        // A null entry leaves a reused view showing the text and icon of whatever entry it last
        // held.
        if (subject != null) {
            holder.text.setText(subject.getName());
            // getIcon is used as a drawable resource id, not a URL.
            holder.imageView.setImageResource(subject.getIcon());
        }
        return convertView;
    }

    class ViewHolder {
        TextView text;
        MySquareImageView imageView;
    }
}
