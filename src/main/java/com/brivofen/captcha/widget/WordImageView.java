/*
 * Shows a bitmap that the user taps to pick points, marks each press with a numbered dot, and
 * reports the presses as JSON once the expected count is reached. setSize sets how many presses
 * are wanted, and setUp installs the image and sizes it in dp to the bitmap's pixel size.
 * onTouchEvent records each press in dp into points and calls addDot. reset runs at construction
 * and from the two schedule methods; it clears points and dots but leaves pointsLeft as it is, so
 * setSize must be called again before another round.
 */
package com.brivofen.captcha.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivofen.captcha.R;
import com.brivofen.captcha.model.Point;
import com.brivofen.captcha.utils.DisplayUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class WordImageView extends FrameLayout {
    private FrameLayout contentLayout;
    private View flashView;
    private ImageView coverView;
    /**
     * Presses still expected; each press lowers it by one, and the result fires on the press that
     * brings it to exactly 0.
     */
    private int pointsLeft = 0;
    private List<Point> points = new ArrayList<Point>();

    public interface WordListenner {
        void onResult(String points);
    }
    private WordListenner wordListenner;

    private Handler handler = new Handler();

    /**
     * Casts to LinearLayout.LayoutParams, so the inflated layout must put the content frame inside
     * a LinearLayout, or this throws ClassCastException.
     */
    private void setContentSize(int w, int h){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
        params.width = DisplayUtil.dpToPx(getContext(), w);
        params.height = DisplayUtil.dpToPx(getContext(), h);
        contentLayout.setLayoutParams(params);
    }
    private void initViews(){
        View.inflate(getContext(), R.layout.word_view, this);
        contentLayout = findViewById(R.id.word_fl_content);
        coverView = findViewById(R.id.word_iv_cover);
        flashView = findViewById(R.id.word_v_flash);
        // Needs contentLayout, coverView and flashView to be found first, because reset re-adds
        // the cover and flash views as the frame's only children.
        reset();
    }

    private void addDot(MotionEvent event){
        TextView dot = new TextView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DisplayUtil.dpToPx(getContext(), 20),
                DisplayUtil.dpToPx(getContext(), 20)
        );
        dot.setLayoutParams(params);
        dot.setGravity(Gravity.CENTER);
        // Runs after the press is added to points, so the first dot reads 1.
        dot.setText(""+points.size());
        dot.setTextColor(0xffffffff);
        dot.setBackground(getResources().getDrawable(R.drawable.shape_dot_bg));
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams)dot.getLayoutParams();
        // Shifts by half the dot's 20 dp to center it on the touch.
        marginLayoutParams.leftMargin = (int)(event.getX() - DisplayUtil.dpToPx(getContext(), 10));
        marginLayoutParams.topMargin = (int)(event.getY() - DisplayUtil.dpToPx(getContext(), 10));
        contentLayout.addView(dot);
    }
    private void reset(){
        points.clear();
        contentLayout.removeAllViews();
        // Cover first, then the flash view over it; dots added later stack above both.
        contentLayout.addView(coverView);
        contentLayout.addView(flashView);
    }

    /**
     * Both schedule methods post the same reset after 1000 ms on the handler's thread, which is
     * the thread that built the view.
     */
    public void scheduleReset(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 1000);
    }

    public void scheduleDelayedReset(){

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 1000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            pointsLeft--;
            Point point = new Point();
            // Stored in dp, the same unit setUp uses for the bitmap's pixel sizes.
            point.setX(DisplayUtil.pxToDp(this.getContext(), event.getX()));
            point.setY(DisplayUtil.pxToDp(this.getContext(), event.getY()));
            points.add(point);
            // With setSize(3), presses one and two leave 2 and 1 and only add dots. Press three
            // reaches 0, adds a dot and reports three points. A fourth press leaves -1; it is
            // added to points but gets no dot or report.
            if(pointsLeft > 0) {
                addDot(event);
            }else if(pointsLeft == 0){
                addDot(event);
                if(wordListenner != null){
                    wordListenner.onResult(new Gson().toJson(points));
                }
            }
        }
        // Consumes every event so the view keeps receiving the gesture; only ACTION_DOWN is acted
        // on.
        return true;
    }

    public WordImageView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public WordImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WordImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setSize(int s){
        this.pointsLeft = s;
    }

    public void setUp(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        // Bitmap pixels become dp, so a 300 px wide bitmap takes 300 dp on screen, which is 600 px
        // at density 2.
        params.width = DisplayUtil.dpToPx(getContext(), width);
        params.height = DisplayUtil.dpToPx(getContext(), height);
        coverView.setLayoutParams(params);

        coverView.setImageBitmap(bitmap);
        setContentSize(bitmap.getWidth(), bitmap.getHeight());
    }

    public void setWordListenner(WordListenner l){
        this.wordListenner = l;
    }
}
