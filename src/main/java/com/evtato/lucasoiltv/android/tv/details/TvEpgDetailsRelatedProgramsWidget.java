/*
 * Shows a horizontal row of programs from one channel. Each card uses the same holder as the main
 * details item, but in related mode, so the whole card opens details. init replaces the label and
 * the program array only when the array contents change, and the adapter reads that array
 * directly.
 */
package com.evtato.lucasoiltv.android.tv.details;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.R;

import java.util.Arrays;

public class TvEpgDetailsRelatedProgramsWidget extends LinearLayout {

    private TextView label;
    private HorizontalGridView list;
    /**
     * Null until init is called, in which case the adapter shows no cells.
     */
    private EpgProgram[] related;

    public TvEpgDetailsRelatedProgramsWidget(Context context) {
        super(context);
        init();
    }

    public TvEpgDetailsRelatedProgramsWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvEpgDetailsRelatedProgramsWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_epg_details_related_widget, this);
        label = (TextView) findViewById(R.id.tv_epg_details_related_widget_label);
        list = (HorizontalGridView) findViewById(R.id.tv_epg_details_related_widget_list);
        list.setSaveChildrenPolicy(2);
        // The row height comes from one sample of the content layout measured with zero
        // (unspecified) specs, since every cell uses that layout.
        list.setRowHeight(calculateItemHeight());
        list.setAdapter(new Adapter());
    }

    public void init(EpgProgram[] related, String channelName) {
        // Arrays.equals compares element by element, so a new array holding the same programs
        // skips both the label update and the refresh.
        if (!Arrays.equals(related, this.related)) {
            // The label string takes the channel name as its format argument.
            this.label.setText(getResources().getString(R.string.related_programs_label, channelName));
            this.related = related;
            list.getAdapter().notifyDataSetChanged();
        }
    }

    private int calculateItemHeight() {
        // Inflating with a null parent means the XML root's layout params are not applied, so only
        // the sample's natural measured size counts.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.tv_epg_details_fragment_content,
                null);
        item.measure(0, 0);
        return item.getMeasuredHeight();
    }

    private class Adapter extends RecyclerView.Adapter<TvEpgContentItemViewHolder> {

        @Override
        public TvEpgContentItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TvEpgContentItemViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.tv_epg_details_fragment_content, parent, false));
        }

        @Override
        public void onBindViewHolder(TvEpgContentItemViewHolder holder, int position) {
            // Passing true selects related mode: a focusable card that opens details, with side
            // margins.
            holder.update(related[position], true);
        }

        @Override
        public int getItemCount() {
            return related != null ? related.length : 0;
        }
    }
}
