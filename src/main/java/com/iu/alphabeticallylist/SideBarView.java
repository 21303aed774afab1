package com.iu.alphabeticallylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Column of letters beside an alphabetical list. Touching or sliding over a letter shows it in
 * the overlay TextView and jumps the list to the first name under it; the list's adapter must
 * be a SectionIndexer whose sections are these letters, as ContactListViewAdapter is.
 */
public class SideBarView extends View {

    ListView listView;
    TextView textView;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // setListView and setTextView must both have been called before the first touch.
        String[] letters = ContactListViewAdapter.SECTIONS;
        // Equal bands per letter: with 27 letters on a 540 px view, y = 100 gives 100 * 27 / 540 =
        // 5, which is "E".
        int index = (int) (event.getY() * letters.length / getHeight());
        // A slide can go above or below the view, so y is clamped to the first or last letter.
        index = Math.max(0, Math.min(letters.length - 1, index));
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            textView.setText(letters[index]);
            textView.setVisibility(View.VISIBLE);
            int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(index);
            if (position != -1) {
                listView.setSelection(position);
            }
        } else {
            // Up, cancel and any other action hide the overlay.
            textView.setVisibility(View.INVISIBLE);
        }
        // Consuming every event, including the first DOWN, keeps the gesture's MOVE and UP events
        // coming here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String[] letters = ContactListViewAdapter.SECTIONS;
        float height = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            // Each baseline sits a quarter band above its band's bottom; x is the middle because
            // the paint centres text.
            canvas.drawText(letters[i], getWidth() / 2f, height * (i + 1) - height / 4, paint);
        }
    }
}
