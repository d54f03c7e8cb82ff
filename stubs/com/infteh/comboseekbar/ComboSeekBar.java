/*
 * Small working replacement for the ComboSeekBar library (not served by a registry here): a seek
 * bar in steps, one for each label, with the labels drawn under it.
 */
package com.infteh.comboseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class ComboSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private final List<String> labels = new ArrayList<String>();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdapterView.OnItemClickListener onItemClickListener;

    public ComboSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        labelPaint.setTextSize(14 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        setMinimumHeight((int) (56 * density));
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int) (24 * density));
        setOnSeekBarChangeListener(this);
    }

    public void setAdapter(List<String> labels) {
        this.labels.clear();
        this.labels.addAll(labels);
        setMax(Math.max(labels.size() - 1, 0));
        invalidate();
    }

    public void setSelection(int position) {
        setProgress(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && onItemClickListener != null) {
            onItemClickListener.onItemClick(null, this, progress, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < labels.size(); i++) {
            float x = getPaddingLeft() + (labels.size() == 1 ? width / 2f : width * i / (float) (labels.size() - 1));
            canvas.drawText(labels.get(i), x, getHeight() - 4, labelPaint);
        }
    }
}
