/*
 * Binds home-tab grid items to a recycled row layout: title, icon, a badge view, and a click
 * handler that passes the item's type to the listener set through setListener. For type-6 items
 * the badge is shown and bounced by an AnimatorSet that restarts itself each time it ends. The set
 * is stored as a tag on the badge view so that a later bind of the same recycled view can stop it.
 * Other items hide the badge: the first four positions keep its space and later positions collapse
 * it.
 */
package com.mivivel.business.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class HomeTabGridAdapter extends RecyclerViewAdapter<HomeTabGridItem> {

    private OnTabClickListener listener;

    public HomeTabGridAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_home_tab;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        final HomeTabGridItem item = this.getItem(position);
        holder.setText(R.id.tv_home_tab_title, item.getTitle());
        View badge = holder.getView(R.id.iv_new_sign);
        // The tag keyed by the badge id holds the AnimatorSet that initAnimation started on an
        // earlier bind. Listeners are removed before cancel because cancel also fires
        // onAnimationEnd, which would otherwise restart the set.
        Object running = badge.getTag(R.id.iv_new_sign);
        if (running instanceof AnimatorSet) {
            ((AnimatorSet) running).removeAllListeners();
            ((AnimatorSet) running).cancel();
            badge.setTag(R.id.iv_new_sign, null);
        }
        if (item.getType() == 6) {
            holder.setVisibility(R.id.iv_new_sign, View.VISIBLE);
            View view = holder.getView(R.id.iv_new_sign);
            // A new AnimatorSet is started on each bind of a type-6 item; an earlier one on the
            // same view was cancelled above.
            initAnimation(view);
        } else {
            // Positions 0 to 3 keep the badge's layout space with INVISIBLE, so those cells line
            // up with a badged cell; later positions drop the space with GONE.
            if (position <= 3 && position >= 0) {
                holder.setVisibility(R.id.iv_new_sign, View.INVISIBLE);
            } else {
                holder.setVisibility(R.id.iv_new_sign, View.GONE);
            }
        }
        holder.setImageResource(R.id.iv_home_tab_icon, item.getIconId());
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks; with none set, the click is only tracked.
        holder.setOnClickListener(R.id.rl_home_tab, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (listener != null) {
                    listener.clickItem(item.getType());
                }
            }
        });
    }

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }


    private void initAnimation(View view) {
        // setDuration(1200) applies to each child, so one cycle is three 1200 ms bounces played in
        // order. Each bounce goes up 8 or 10 px, down to 18 px, and back to 0.
        ObjectAnimator go = ObjectAnimator.ofFloat(view, "translationY", 0F, -8F, 18f, 0F);
        ObjectAnimator go1 = ObjectAnimator.ofFloat(view, "translationY", 0F, -10F, 18f, 0F);
        ObjectAnimator go2 = ObjectAnimator.ofFloat(view, "translationY", 0F, -10F, 18f, 0F);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(go, go1, go2);
        view.setTag(R.id.iv_new_sign, animatorSet);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(1200);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each end schedules a restart after 2500 ms, so the badge bounces in a loop until
                // bindView removes the listeners and cancels the set.
                animatorSet.setStartDelay(2500);
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }


    public interface OnTabClickListener {
        void clickItem(int type);
    }

}
