// Stand-in for the image slider library's SliderLayout (com.potyvideo slider, after daimajia AndroidImageSlider).
package com.potyvideo.slider.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.potyvideo.slider.library.Animations.BaseAnimationInterface;

import java.util.ArrayList;
import java.util.List;

import unnamed.SliderView;

/**
 * A banner of slides that turn by themselves every duration (4 s until set) while the view is
 * attached, in a pager the user can also swipe, with a row of dots for the current slide.
 */
public class SliderLayout extends RelativeLayout {

    /**
     * Page transformers.
     */
    public enum Transformer {
        /** Slides fold like an accordion. */
        Accordion
    }

    /**
     * Indicator positions.
     */
    public enum PresetIndicators {
        /** Dots centred at the bottom. */
        Center_Bottom
    }

    private final List<SliderView> sliders = new ArrayList<>();
    private final SparseArray<View> pages = new SparseArray<>();
    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long duration = 4000;
    private BaseAnimationInterface customAnimation;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = sliders.get(position).getView();
            container.addView(page);
            pages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (pages.get(position) == object) pages.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (sliders.size() < 2) return;
            pager.setCurrentItem((pager.getCurrentItem() + 1) % sliders.size(), true);
            handler.postDelayed(this, duration);
        }
    };

    /**
     * Inflation from XML.
     *
     * @param context the context
     * @param attrs   XML attributes
     */
    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int current;

            @Override
            public void onPageSelected(int position) {
                if (customAnimation != null) {
                    if (pages.get(current) != null) customAnimation.onCurrentItemDisappear(pages.get(current));
                    if (pages.get(position) != null) customAnimation.onNextItemAppear(pages.get(position));
                }
                current = position;
                updateIndicator();
            }
        });
    }

    /**
     * Adds a slide.
     *
     * @param slider the slide
     */
    public void addSlider(SliderView slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
        updateIndicator();
        restartCycle();
    }

    /**
     * Removes every slide.
     */
    public void removeAllSliders() {
        sliders.clear();
        adapter.notifyDataSetChanged();
        updateIndicator();
        restartCycle();
    }

    /**
     * @param transformer how slides change
     */
    public void setPresetTransformer(Transformer transformer) {
        // The transformer argument is not read in this stub: every call installs the same
        // accordion-style horizontal scaling, unlike the library, which picks the page transformer
        // by the value passed.
        pager.setPageTransformer(true, (page, position) -> {
            page.setPivotX(position < 0 ? 0 : page.getWidth());
            page.setScaleX(position < 0 ? 1f + position : 1f - position);
        });
    }

    /**
     * @param position where the dots go
     */
    public void setPresetIndicator(PresetIndicators position) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        indicator.setLayoutParams(params);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(VISIBLE);
        updateIndicator();
    }

    /**
     * @param animation the animation run on slides as they change
     */
    public void setCustomAnimation(BaseAnimationInterface animation) {
        customAnimation = animation;
    }

    /**
     * @param millis how long each slide stays
     */
    public void setDuration(long millis) {
        duration = millis;
        restartCycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private void restartCycle() {
        handler.removeCallbacks(cycle);
        if (isAttachedToWindow() && sliders.size() > 1) handler.postDelayed(cycle, duration);
    }

    private void updateIndicator() {
        indicator.removeAllViews();
        if (sliders.size() < 2) return;
        for (int i = 0; i < sliders.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == pager.getCurrentItem() ? Color.WHITE : 0x88FFFFFF);
            View view = new View(getContext());
            view.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(3), 0, dp(3), 0);
            indicator.addView(view, params);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
