/*
 * Requests the user's profile by AccountManager id from MusicFateMinePresenter in every onResume.
 * When the reply arrives it fills in the avatar, the name, the age with constellation, and four
 * counts. The last reply is kept in userInfo and passed as JSON in the "item" extra to
 * EditPersonalInfoActivity. That screen saves and finishes, so coming back here starts a fresh
 * load.
 */
package com.mivivel.business.musicfate.fateMine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.IView;
import com.mivivel.base.Message;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.musicfate.detailbean.bean.UserInfoBean;

import java.util.List;

/**
 * The user's own music-fate profile with its counts, and the way to edit it; it loads again each
 * time the screen shows, so an edit shows at once.
 */
public class MusicFateMineActivity extends BaseActivity implements IView {

    /**
     * Holds the latest profile from handleMessage; it is null until the first reply arrives.
     */
    private UserInfoBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_fate_mine);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.music_fate_mine_title);
        findViewById(R.id.btn_edit_info).setOnClickListener(v -> startActivity(
                new Intent(this, EditPersonalInfoActivity.class).putExtra("item", JSON.toJSONString(userInfo))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate makes the profile reload after returning from
        // the edit screen.
        new MusicFateMinePresenter().getMusicFateUserInfo(AccountManager.getId(), Message.obtain(this));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(@NonNull Message message) {
        // The reply's obj must be a non-empty List<UserInfoBean>; only its first entry is shown.
        userInfo = ((List<UserInfoBean>) message.obj).get(0);
        Glide.with(this).load(userInfo.userHeader).placeholder(R.drawable.music_fate_default_avatar)
                .into((ImageView) findViewById(R.id.iv_mine_avatar));
        ((TextView) findViewById(R.id.tv_mine_name)).setText(userInfo.userName);
        ((TextView) findViewById(R.id.tv_mine_des)).setText(getString(R.string.format_user_age, userInfo.age,
                userInfo.constellation));
        ((TextView) findViewById(R.id.tv_mine_counts)).setText(getString(R.string.music_fate_mine_counts,
                userInfo.selfVoice, userInfo.loveVoice, userInfo.receiveGifts, userInfo.sendGifts));
    }

    @Override
    public void showMessage(@NonNull String message) {
    }

    @Override
    protected void onLeftClick(View v) {
        finish();
    }
}
