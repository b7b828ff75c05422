/*
 * Row holder for a calendar group header that keeps a reference to its title view and shows the
 * title text in capitals.
 */
package com.solrafen.snappii.calendar.CalendarViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.text.AllCapsTransformationMethod;

import com.solrafen.snappii.calendar.R;

public class GroupViewHolder extends RowViewHolder {

    final TextView textView;

    public GroupViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text_view_title);
        // The transformation only changes how the text is displayed, so getText still returns the
        // text in the case it was set.
        textView.setTransformationMethod(new AllCapsTransformationMethod(textView.getContext()));
    }

    public TextView getTextView() {
        return textView;
    }
}
