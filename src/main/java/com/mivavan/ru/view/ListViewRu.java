/*
 * A ListView whose layout pass catches an IllegalStateException thrown by the base layoutChildren
 * and logs it instead of letting it propagate. The three constructors pass their arguments
 * straight to ListView.
 */
package com.mivavan.ru.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.mivavan.ru.Logging;

public class ListViewRu extends ListView {

    public ListViewRu(Context context) {
        super(context);
    }

    public ListViewRu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewRu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void layoutChildren() {
        // Only IllegalStateException is caught. Any other exception from the base layout still
        // propagates, and a caught failure leaves that layout pass incomplete.
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
            Logging.e("This is not realy dangerous problem");
        }
    }

}
