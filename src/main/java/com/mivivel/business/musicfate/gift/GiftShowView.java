/*
 * Plays a gift pop-up inside a container supplied by the caller. show() adds one inflated image
 * layout to that container, loads the gift cover into it and runs one of three animator sets,
 * chosen by the gift's animation code. The scale-pop and side-sweep sets are built in the
 * constructor, and the drop-from-top set is built on first use, once the container has a measured
 * height. Every set reports end or cancel to one shared listener, and that listener calls
 * hide(false) to reset the image, remove the layout and set the container GONE. cancelAnimators
 * stops any running set before a new gift starts.
 */
package com.mivivel.business.musicfate.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.mivivel.R;

import java.util.ArrayList;
import java.util.List;

public class GiftShowView extends RelativeLayout{

    public Context context;
    /**
     * Inflated layout that holds giftImage; it is only ever added to container, never to this view
     * itself.
     */
    public View giftView;
    /**
     * Layout owned by the caller that hosts giftView; show() and hide() read its visibility as the
     * shown or hidden state.
     */
    public RelativeLayout container;

    public ImageView giftImage;
    public AnimatorSet showAnimator;
    public AnimatorSet enterAnimator;
    public AnimatorSet exitAnimator;

    /**
     * Negative container height used by the drop-from-top set; 0 means that set has not been built
     * yet, so playEnterAnimation builds it.
     */
    public int slideOffset = 0;
    /**
     * True while giftView sits in container; show() checks it to avoid adding the layout twice,
     * and hide() clears it.
     */
    public boolean visible = false;

    /**
     * Each list holds a set's child animators plus the set itself, so cancelAnimators can cancel
     * all of them; the enter list stays empty until the drop-from-top set is built.
     */
    public List<Animator> showAnimators = new ArrayList<>();
    public List<Animator> enterAnimators = new ArrayList<>();
    public List<Animator> exitAnimators = new ArrayList<>();

    /**
     * Animation codes read in show(): 2 plays the drop-from-top set, 3 plays the side-sweep set,
     * and any other value falls back to the scale-pop set.
     */
    private final static int SHOW_FROM_TOP = 2;
    private final static int SHOW_FROM_BOTTOM_RIGHT = 3;
    /**
     * Shared by all three sets and by the sweep's final slide, so ending or cancelling any of them
     * hides the gift; repeat calls do nothing because hide returns once the container is no longer
     * visible.
     */
    public Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            hide(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            hide(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * context and container must be set before initView, which inflates from context and installs
     * a transition on container.
     */
    public GiftShowView(Context context, RelativeLayout container) {
        super(context);

        this.context = context;
        this.container = container;
        initView();
    }

    // 重置
    public final void resetGiftImage() {
        // The reset is needed because the scale-pop set never touches translation: after a side
        // sweep leaves translationX at the screen width, a later pop would play off-screen without
        // it.
        giftImage.setScaleX(1);
        giftImage.setScaleY(1);
        giftImage.setTranslationX(0);
        giftImage.setTranslationY(0);
        giftImage.setAlpha(1f);
    }
    public final void startShowAnimator() {
        showAnimator.start();
    }
    public final void startEnterAnimation() {
        playEnterAnimation();
    }
    public final void startExitAnimator() {
        exitAnimator.start();
    }
    // 上飘
    public final void initShowAnimator() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(giftImage, "scaleX", 0.4f, 1.2f);
        scaleXAnimator.setDuration(1600);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(giftImage, "scaleY", 0.4f, 1.2f);
        scaleYAnimator.setDuration(1600);
        // 弹簧系数
        float k = 0.4f;
        // The elastic curve overshoots, so the scale passes beyond 1.2 before it settles (see
        // ElasticOutInterpolator).
        scaleXAnimator.setInterpolator(new ElasticOutInterpolator(k));
        scaleYAnimator.setInterpolator(new ElasticOutInterpolator(k));
        ObjectAnimator inAlphaAnimator = ObjectAnimator.ofFloat(giftImage, "alpha", 0.3f, 1f);
        inAlphaAnimator.setDuration(800);
        ObjectAnimator outAlphaAnimator = ObjectAnimator.ofFloat(giftImage, "alpha", 1f, 0f);
        outAlphaAnimator.setDuration(500);

        // Timeline: scale goes 0.4→1.2 on both axes over 1600 ms, with alpha 0.3→1 over the first
        // 800 ms; once scaleX ends, alpha drops 1→0 over 500 ms, so the set lasts 2100 ms and then
        // its listener hides the gift.
        showAnimator = new AnimatorSet();
        showAnimator.play(scaleXAnimator).before(outAlphaAnimator);
        showAnimator.play(scaleXAnimator).with(scaleYAnimator);
        showAnimator.play(scaleYAnimator).with(inAlphaAnimator);
        showAnimator.addListener(animatorListener);

        // Cleared first, so calling this again does not keep the old animators in the list.
        showAnimators.clear();
        showAnimators.add(scaleXAnimator);
        showAnimators.add(scaleYAnimator);
        showAnimators.add(inAlphaAnimator);
        showAnimators.add(outAlphaAnimator);
        showAnimators.add(showAnimator);
    }
    // 阻尼效果插值器
    public class ElasticOutInterpolator implements Interpolator {
        /**
         * Fraction of the animation that one oscillation takes; it also divides the sine argument,
         * so it must not be 0.
         */
        public float period;

        public ElasticOutInterpolator(float period) {
            this.period = period;
        }

        @Override
        public float getInterpolation(float t) {
            // Damped sine: f(0) = 1·sin(−π/2) + 1 = 0 and f(1) ≈ 1.001. With period 0.4 at t =
            // 0.2, the decay is 2^−2 = 0.25 and the sine is 1, giving 1.25, so a 0.4→1.2 scale
            // reaches 0.4 + 0.8·1.25 = 1.4 before it settles.
            return (float) (Math.pow(2, -10 * t) * Math.sin((t - period / 4) * (2 * Math.PI) / period) + 1);
        }
    }
    // 从上掉落
    public final void playEnterAnimation() {
        // A non-zero offset means an earlier call built the set, so it is reused as is, and a
        // later change in container height is not picked up.
        if (slideOffset != 0) {
            enterAnimator.start();
        } else {
            // 确保Container measure完成，能够获取高度
            container.post(new Runnable() {
                @Override
                public void run() {
                    // Example: a container height of 1600 gives slideOffset -1600. The image
                    // starts at translationY -800 (slideOffset/2, integer division), moves to -80
                    // (5%) and returns to 0.
                    int slideOffset = - container.getHeight();
                    // Stored so later calls skip the rebuild; if the container still has height 0,
                    // the offset stays 0 and the set is rebuilt on the next call.
                    GiftShowView.this.slideOffset = slideOffset;

                    // 弹簧
                    ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(giftImage, "translationY", slideOffset/2, 0);
                    slideInAnimator.setDuration(1000);
                    slideInAnimator.setInterpolator(new DecelerateInterpolator(0.5f));
                    ObjectAnimator scaleXAnimator1 = ObjectAnimator.ofFloat(giftImage, "scaleX", 1.2f, 1f);
                    scaleXAnimator1.setDuration(800);
                    ObjectAnimator scaleYAnimator1 = ObjectAnimator.ofFloat(giftImage, "scaleY", 1.2f, 1f);
                    scaleYAnimator1.setDuration(800);
                    ObjectAnimator alphaInAnimator = ObjectAnimator.ofFloat(giftImage, "alpha", 0.8f, 1f);
                    alphaInAnimator.setDuration(500);

                    // 飞出
                    ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(giftImage, "translationY", 0, slideOffset*0.05f);
                    slideOutAnimator.setDuration(500);
                    slideOutAnimator.setInterpolator(new DecelerateInterpolator(0.8f));
                    // 飞入
                    ObjectAnimator slideInAnimator2 = ObjectAnimator.ofFloat(giftImage, "translationY", slideOffset*0.05f, 0);
                    slideInAnimator2.setDuration(500);
                    slideInAnimator2.setInterpolator(new DecelerateInterpolator(0.8f));
                    ObjectAnimator alphaOutAnimator = ObjectAnimator.ofFloat(giftImage, "alpha", 1f, 0.3f);
                    alphaOutAnimator.setDuration(500);

                    // Timeline: the drop lasts 1000 ms, with scale 1.2→1 (800 ms) and alpha 0.8→1
                    // (500 ms) running alongside; then a 500 ms rise to 5% of the offset and a 500
                    // ms fall back to 0 while alpha fades to 0.3, 2000 ms in all.
                    enterAnimator = new AnimatorSet();
                    enterAnimator.play(slideInAnimator).before(slideOutAnimator);
                    enterAnimator.play(slideInAnimator).with(scaleXAnimator1);
                    enterAnimator.play(scaleXAnimator1).with(scaleYAnimator1);
                    enterAnimator.play(scaleYAnimator1).with(alphaInAnimator);
                    enterAnimator.play(slideInAnimator2).after(slideOutAnimator);
                    enterAnimator.play(slideInAnimator2).with(alphaOutAnimator);
                    enterAnimator.addListener(animatorListener);

                    enterAnimators.clear();
                    enterAnimators.add(slideInAnimator);
                    enterAnimators.add(scaleXAnimator1);
                    enterAnimators.add(scaleYAnimator1);
                    enterAnimators.add(alphaInAnimator);
                    enterAnimators.add(slideOutAnimator);

                    enterAnimators.add(slideInAnimator2);
                    enterAnimators.add(alphaOutAnimator);

                    enterAnimators.add(enterAnimator);
                    // Started inside the posted runnable, so the drop begins after the container's
                    // layout pass, not when show() returns.
                    enterAnimator.start();
                }
            });
        }
    }

    // 左上右下掉落，消失
    public final void initExitAnimator() {
        int screenWidth = ScreenUtils.getScreenWidth();
        // 从屏幕边缘 飞入
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(giftImage, "translationX", -screenWidth/2, -100);
        slideInAnimator.setDuration(400);
        slideInAnimator.setInterpolator(new DecelerateInterpolator());
        // 飞出
        ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(giftImage, "translationX", 300, screenWidth);
        slideOutAnimator.setDuration(400);
        // 抖动
        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(giftImage, "translationY",
                0, -40, 20, -20, 10, 0);
        shakeAnimator.setDuration(1500);
        // 缓慢移动
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(giftImage, "translationX", -100, 300);
        moveAnimator.setDuration(1500);
        // 渐显
        ObjectAnimator alphaInAnimator = ObjectAnimator.ofFloat(giftImage, "alpha", 0.3f, 1f);
        alphaInAnimator.setDuration(400);
        // 渐隐
        ObjectAnimator alphaOutAnimator = ObjectAnimator.ofFloat(giftImage, "alpha", 1f, 0.3f);
        alphaOutAnimator.setDuration(400);
        // Timeline on a 1080 px wide screen: the image slides from −540 to −100 (400 ms, alpha
        // 0.3→1), drifts to 300 while bouncing vertically (1500 ms), then leaves from 300 to 1080
        // (400 ms, alpha 1→0.3), 2300 ms in all.
        exitAnimator = new AnimatorSet();
        exitAnimator.play(slideInAnimator).before(shakeAnimator);
        exitAnimator.play(shakeAnimator).with(moveAnimator);
        exitAnimator.play(slideOutAnimator).after(moveAnimator);
        exitAnimator.play(slideInAnimator).with(alphaInAnimator);
        exitAnimator.play(slideOutAnimator).with(alphaOutAnimator);
        exitAnimator.addListener(animatorListener);
        // With the listener on the final slide, the gift hides as soon as it leaves; the set's own
        // end then calls hide again, which returns early.
        slideOutAnimator.addListener(animatorListener);

        exitAnimators.clear();
        exitAnimators.add(slideInAnimator);
        exitAnimators.add(slideOutAnimator);
        exitAnimators.add(shakeAnimator);
        exitAnimators.add(moveAnimator);
        exitAnimators.add(alphaInAnimator);
        exitAnimators.add(alphaOutAnimator);
        exitAnimators.add(exitAnimator);
    }

    public final void initView() {
        // Inflated with no parent, so the params of the layout's root are dropped; show() supplies
        // MATCH_PARENT params when it adds the view.
        giftView =  LayoutInflater.from(context).inflate(R.layout.view_gift_show_layout, null);
        giftImage = (ImageView) giftView.findViewById(R.id.iv_show_anim_img);
        // Fades views 0→1 and 1→0 over 500 ms as they are added to or removed from container; the
        // animators have no target because LayoutTransition assigns each changing view.
        LayoutTransition layoutTransition = new LayoutTransition();
        ObjectAnimator animator = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);
        animator.setDuration(500);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f);
        animator2.setDuration(500);
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animator);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animator2);
        container.setLayoutTransition(layoutTransition);

        exitAnimators.clear();

        // These two sets need only giftImage, so they are built now; the drop-from-top set waits
        // for a measured height.
        initShowAnimator();
        initExitAnimator();
    }

    public void show(GiftBean giftItem) {
        // cancelAnimators ends in hide(false), which removes giftView and sets a visible container
        // GONE before the check below.
        cancelAnimators();
        if (container.getVisibility() == VISIBLE) {
            return;
        }

        container.setVisibility(VISIBLE);
        // Adding the same giftView while it still has a parent would throw, which this flag
        // prevents.
        if (!visible){
            container.addView(giftView, new RelativeLayout.LayoutParams
                    (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        visible = true;

        // The image loads asynchronously while the animation starts at once. It is decoded square,
        // at 158dp on both sides.
        Glide.with(getContext())
                .load(giftItem.coverImg)
                .override(SizeUtils.dp2px(158.0f), SizeUtils.dp2px(158.0f))
                .into(giftImage);

        int animation = giftItem.animation;
        switch (animation) {
            case SHOW_FROM_TOP:
                startEnterAnimation();
                break;
            case SHOW_FROM_BOTTOM_RIGHT:
                startExitAnimator();
                break;
            default:
                startShowAnimator();
        }
    }

    /**
     * 取消所有动画
     */
    public final void cancelAnimators() {
        // Loops over the lists rather than the set fields, so it works before enterAnimator
        // exists; a running set reports cancel to the shared listener, which hides as well.
        for (Animator animator : showAnimators) {
            animator.cancel();
        }
        for (Animator animator : exitAnimators) {
            animator.cancel();
        }
        for (Animator animator : enterAnimators) {
            animator.cancel();
        }

        hide(false);
    }

    public void hide(boolean fade) {
        // Returns at once when already hidden, which makes repeated end or cancel callbacks
        // no-ops.
        if (container.getVisibility() != VISIBLE) {
            return;
        }
        resetGiftImage();
        container.removeView(giftView);
        // With fade, removing the view starts the container's 500 ms disappearing fade, and GONE
        // waits the same 500 ms so the fade stays visible; without fade the container goes GONE at
        // once.
        if (!fade) {
            container.setVisibility(GONE);
        }
        else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.setVisibility(GONE);
                }
            },500);
        }
        visible = false;
    }
}
