/*
 * Text view that shows a label for a VPN state code; changeState looks the text up through
 * ActionLabelProvider for the given state and displays it.
 */
package com.sydeto.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.sydeto.label.ActionLabelProvider;

public class ActionView extends AppCompatTextView {

  public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ActionView(Context context) {
    super(context);
  }

  public ActionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void changeState(int state) {
    setText(ActionLabelProvider.getStateLabel(getContext(), state));
  }
}
