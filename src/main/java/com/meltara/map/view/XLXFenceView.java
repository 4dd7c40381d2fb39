/*
 * Draws a circular fence: a filled disk inside a stroked ring of radiusPx pixels, a center dot, a
 * radius line, and a label showing the radius value with its unit. Style and the label value come
 * from a React props map, while the pixel radius is set separately through setRadiusPx.
 * classifyReading keeps a small history of readings across calls and is independent of drawing.
 */
package com.meltara.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.meltara.map.utils.XLXMapUtils;

import java.util.ArrayList;

public class XLXFenceView extends View {
  private Context context = null;
  private int radius = 0;
  private float strokeWidth = 0.0f;
  private int strokeColor = Color.RED;
  private int fillColor = Color.TRANSPARENT;
  private String unit = "";
  private float radiusPx = 0.0f;

  public boolean active = false;
  public Rect bounds = null;
  private ArrayList<Integer> recentValues = new ArrayList<>();
  private float lastValue = 0;

  public XLXFenceView(Context context) {
    super(context);
    this.context = context;
    setEnabled(false);

  }

  /**
   * Returns 0 when inactive, without touching the history. Otherwise it returns 2 when the last
   * three readings alternate A-B-A and the newest is positive (for example 5, 7, 5), 1 when
   * deltaPixel equals the previous call's value, and 3 when both hold.
   */
  public int classifyReading(int reading, float deltaPixel) {
    if (!active) {
      return 0;
    }
    int value = 0;
    if (recentValues.size() >= 3) {
      recentValues.remove(0);
    }
    recentValues.add(reading);
    if (reading > 0 && recentValues.size() >= 3) {
      int r0 = recentValues.get(0);
      int r1 = recentValues.get(1);
      int r2 = recentValues.get(2);
      if (r0 == r2 && r0 != r1) {
        value = 2;
        // Clearing the window means a new pattern needs three more readings.
        recentValues.clear();
      }
    }
    if (lastValue == deltaPixel) {
      if (value == 2) {
        value = 3;
      } else {
        value = 1;
      }
    }
    // lastValue starts at 0, so a first call with deltaPixel 0 already counts as unchanged.
    lastValue = deltaPixel;
    return value;
  }

  public boolean updateFromProps(ReadableMap props) {
    boolean changed = false;
    if (props == null) return changed;
    if (props.hasKey("radius")) {
      int newRadius = props.getInt("radius");
      // Only a radius change is reported; style and unit updates still return false.
      if (newRadius != radius) {
        changed = true;
      }
      radius = newRadius;
    }
    if (props.hasKey("strokeWidth")) {
      strokeWidth = XLXMapUtils.spToPx(context, (float)props.getDouble("strokeWidth"));
    }
    if (props.hasKey("strokeColor")) {
      strokeColor = XLXMapUtils.parseColor(props.getString("strokeColor"));
    }

    if (props.hasKey("fillColor")) {
      fillColor = XLXMapUtils.parseColor(props.getString("fillColor"));
    }

    if (props.hasKey("unit")) {
      unit = props.getString("unit");
    }

    return changed;
  }

  public XLXFenceView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    setEnabled(false);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    float cX = (float)(getWidth() / 2.0);
    float cY = (float)(getHeight() / 2.0);

    // With no laid-out width, the center is taken from bounds, offset vertically by its top.
    if (getWidth() <= 0 && bounds != null) {
      cX = (float)(bounds.width() / 2.0);
      cY = (float)(bounds.height() / 2.0 + bounds.top);
    }

    Paint p = new Paint();

    p.setAntiAlias(true);
    p.setColor(fillColor);
    // The fill stops at the ring's inner edge, because the stroke is centered on radiusPx and
    // extends half its width inward.
    canvas.drawCircle(cX, cY, radiusPx - strokeWidth / 2.0f, p);

    p.setAntiAlias(true);
    p.setStyle(Paint.Style.STROKE);
    p.setColor(strokeColor);
    p.setStrokeWidth(strokeWidth);
    canvas.drawCircle(cX, cY, radiusPx, p);

    p.setAntiAlias(true);
    p.setColor(strokeColor);
    p.setStyle(Paint.Style.FILL);
    canvas.drawCircle(cX, cY, 8, p);

    p.setAntiAlias(true);
    p.setColor(strokeColor);
    canvas.drawLine(cX + strokeWidth / 2.0f, cY, cX + radiusPx, cY, p);

    p.setAntiAlias(true);
    String text = String.valueOf(radius) + unit;
    float textSizePixel = XLXMapUtils.spToPx(context, 16);
    p.setTextSize(textSizePixel);
    p.setTextAlign(Paint.Align.CENTER);
    p.setStrokeWidth(1.5f);
    p.setStyle(Paint.Style.FILL_AND_STROKE);

    Paint.FontMetrics fontMetrics = p.getFontMetrics();
    // oy shifts the baseline so the text is vertically centered on a given y. The label then sits
    // in a 36 px band above the radius line, raised a further 8 px.
    float oy = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

    RectF textRect = new RectF(cX, cY - 36, cX + radiusPx, cY);
    float drawY = textRect.centerY() + oy - 8;
    canvas.drawText(text, textRect.centerX(), drawY, p);
  }

  public int getRadius() {
    return radius;
  }

  public float getRadiusPx() {
    return radiusPx;
  }

  public void setRadiusPx(float radiusPx) {
    this.radiusPx = radiusPx;
  }
}
