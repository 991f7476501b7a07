/*
 * Feeds a list of Company objects to a ListView, one row per company showing avatar, name,
 * headcount band, type and city. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag and refills every field on each call.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Company;
import com.solnelin.internbird.widget.ImgOptions;

import java.util.List;

import org.xutils.x;

/**
 * description:公司Adapter
 */
public class CompanyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Company> list_search_company;


    public CompanyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list reference and does not refresh the view. It must be called before the
     * adapter is shown, because getCount and getItem read the list directly.
     */
    public void setCompanyList(List<Company> list) {
        this.list_search_company = list;
    }

    @Override
    public int getCount() {
        return list_search_company.size();
    }

    @Override
    public Object getItem(int position) {
        return list_search_company.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up once per inflated row and cached in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_company,null);
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.tvCompany= (TextView) convertView.findViewById(R.id.tv_company);
            viewHolder.tvScale= (TextView) convertView.findViewById(R.id.tv_scale);
            viewHolder.tvType= (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tvCity= (TextView) convertView.findViewById(R.id.tv_city);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each call, so a recycled row shows nothing left over from
        // the company it held before.
        Company company = list_search_company.get(position);
        x.image().bind(viewHolder.ivImg, company.getAvatar(), ImgOptions.getOptions());
        viewHolder.tvCompany.setText(company.getName());
        viewHolder.tvType.setText("  " + company.getType());
        viewHolder.tvCity.setText("  " + company.getCity());

        // Scale_type 1 to 7 maps to headcount bands from under 15 to over 5000 people. Any other
        // value shows no band.
        switch (company.getScale_type()) {
            case 1:
                viewHolder.tvScale.setText("15人以下");
                break;
            case 2:
                viewHolder.tvScale.setText("15-50人");
                break;
            case 3:
                viewHolder.tvScale.setText("50-150人");
                break;
            case 4:
                viewHolder.tvScale.setText("150-500人");
                break;
            case 5:
                viewHolder.tvScale.setText("500-2000人");
                break;
            case 6:
                viewHolder.tvScale.setText("2000-5000人");
                break;
            case 7:
                viewHolder.tvScale.setText("5000人以上");
                break;
            default:
                // Clearing the text matters for recycled rows: without it an unknown scale would
                // keep the previous row's band.
                viewHolder.tvScale.setText("");
                break;
        }

        return convertView;
    }

    /**
     * Holds one row's child views so they are found only when the row is first inflated.
     */
    class ViewHolder {
        ImageView ivImg;
        TextView tvCompany;
        TextView tvScale;
        TextView tvType;
        TextView tvCity;
    }
}
