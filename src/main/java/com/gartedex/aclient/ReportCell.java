/*
 * Holds the text, width, order and styling of one report table cell, and writes the text into the
 * matching TextView of an existing row.
 */
package com.gartedex.aclient;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReportCell {
  public String key;
  public int width;
  public com.gartedex.aclient.classes.TableColumn column;
  public String text;
  public int viewId;
  /**
   * TRANSPARENT means no color was set, and bind then uses black.
   */
  public int textColor = Color.TRANSPARENT;
  public View.OnClickListener clickListener = null;
  public boolean clickable = false;
  public int order;
  /** A number cell: its row is highlighted when the value differs from originalText (or, with none, is above zero). */
  public boolean numeric = false;
  public String originalText;

  public ReportCell(String text, int width, int order) {
    this.text = text;
    this.width = width;
    this.order = order;
  }

  public ReportCell(String text, String field, int width, int order) {
    this.text = text;
    this.key = field;
    this.width = width;
    this.order = order;
  }

  public String getField() {
    // Without a column, the field is the empty string, not the key given to the constructor.
    return column != null ? column.field : "";
  }

  public void bind(View view) {
    // The view's parent must be a LinearLayout row whose children are all LinearLayout cells, or
    // the casts throw.
    LinearLayout row = (LinearLayout) view.getParent();
    final int childCount = row.getChildCount();
    TextView textView = null;
    // Each cell is searched for viewId, and only the first match is written; later cells holding
    // the same id are left untouched.
    for (int i = 0; i < childCount; ++i) {
      LinearLayout cell = (LinearLayout) row.getChildAt(i);
      textView = (TextView) cell.findViewById(viewId);
      if (textView == null) continue;
      textView.setText(text);
      if (textColor != Color.TRANSPARENT) {
        // colors stored without alpha get it forced to opaque
        textView.setTextColor(textColor >= 0 ? textColor ^ 0xFF000000 : textColor);
      } else {
        textView.setTextColor(Color.BLACK);
      }
      break;
    }
  }
}
