/*
 * Text view whose typeface comes from its font_path and path_type styled attributes. Type 1 loads
 * the path from assets and type 2 from the file system. Any other type, including the -1 used when
 * the attribute is absent, falls back to the office.otf asset. setFontPath can also be called
 * later to switch fonts.
 */
package com.sydeto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.calbenia.R;

import java.io.File;

public class FontTextView extends AppCompatTextView {
  protected static final int ASSET = 1;
  protected static final int FILE = 2;

  public FontTextView(Context context) {
    this(context, null);
  }

  public FontTextView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public FontTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.font_text, defStyle, 0);
    String fontPath = array.getString(R.styleable.font_text_font_path);
    int type = array.getInt(R.styleable.font_text_path_type, -1);
    // The TypedArray is recycled only after both values are read; its values must not be used
    // after recycle.
    array.recycle();
    setFontPath(type, fontPath);
  }

  /**
   * Builds a new Typeface on every call; the path is ignored for the default branch.
   */
  public void setFontPath(int type, String path) {
    Typeface typeface;
    switch (type) {
      case ASSET:
        typeface = Typeface.createFromAsset(getContext().getAssets(), path);
        break;
      case FILE:
        typeface = Typeface.createFromFile(new File(path));
        break;
      default:
        typeface = Typeface.createFromAsset(getContext().getAssets(), "office.otf");
        break;
    }
    setTypeface(typeface);
  }
}
