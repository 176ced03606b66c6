/*
 * Holds a text label row for a StaggeredGridLayoutManager list: the constructor makes the row fill
 * the list width across every column, and update sets its text.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.label;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.evtato.lucasoiltv.android.R;

/**
 * Viewholder for content item labels.
 */
public class MobileContentLabelViewHolder extends RecyclerView.ViewHolder {
  private TextView labelView;
  private View spacerTop;
  private View spacerBottom;

  public MobileContentLabelViewHolder(View itemView) {
    super(itemView);

    StaggeredGridLayoutManager.LayoutParams layoutParams =
        new StaggeredGridLayoutManager.LayoutParams(
            StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
    // A full span puts the label on a row of its own across all columns instead of in a single
    // cell.
    layoutParams.setFullSpan(true);
    itemView.setLayoutParams(layoutParams);

    labelView = (TextView) itemView.findViewById(R.id.mobile_content_label);
    spacerTop = itemView.findViewById(R.id.mobile_content_label_spacer_top);
    spacerBottom = itemView.findViewById(R.id.mobile_content_label_spacer_bottom);
  }

  public void update(String label) {
    labelView.setText(label);

  }

}
