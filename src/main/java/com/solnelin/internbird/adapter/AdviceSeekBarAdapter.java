/*
 * Builds four fixed rows, each with a label from NAMES, a grade text and a SeekBar. The bar snaps
 * its progress to multiples of 60. Only snapped values update the grade text and reach the
 * CommonIntInterface callback, together with the row position. setSeekbarCB must be called before
 * the user drags any bar, because the listener calls the callback without a null check.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.help.CommonIntInterface;

/**
 * description:满意度打分，四项各一个 SeekBar，进度 0-300，按 60 一档对齐后回调（行号，进度）
 */
public class AdviceSeekBarAdapter extends BaseAdapter {
    private static final String[] NAMES = {"界面美观", "操作便捷", "功能实用", "服务满意"};
    private LayoutInflater inflater;
    /**
     * Receives the row position and the snapped progress on every settled change.
     */
    private CommonIntInterface seekbarCB;

    public AdviceSeekBarAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setSeekbarCB(CommonIntInterface callback) {
        this.seekbarCB = callback;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing objects, so the item is just its index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_advice_seekbar, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_aName)).setText(NAMES[position]);
        final TextView tvGrade = (TextView) convertView.findViewById(R.id.tv_aGrade);
        SeekBar sbGrade = (SeekBar) convertView.findViewById(R.id.sb_aGradeNum);
        // A new listener is set on every getView call, so a recycled row reports the position it
        // currently shows.
        sbGrade.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 100 gives 100/60 ≈ 1.67, rounded to 2, so 120.
                // setProgress(120) calls this method again with 120, which matches and falls
                // through. A value exactly halfway, 90, gives 1.5, which rounds up to 120.
                int step = Math.round(progress / 60f) * 60;
                if (step != progress) {
                    seekBar.setProgress(step);
                    return;
                }
                // The grade is the number of 60-steps, so 240 shows 4分.
                tvGrade.setText(progress / 60 + "分");
                // The callback gets the raw snapped progress, such as 240, not the grade.
                seekbarCB.setCommonCallback(position, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return convertView;
    }
}
