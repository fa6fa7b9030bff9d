/*
 * Fills its fields from the "item" extra, then offers two separate flows through
 * EditPersonalInfoPresenter. Tapping the avatar opens a single-image picker with a round crop
 * written to a new cache file. The picked path is uploaded at once, and reply what 1 reloads the
 * avatar from AccountManager. The save button sends name, sex, birthday and constellation
 * together: reply what 2 shows a toast and closes the screen, and any other what shows a failure
 * toast and keeps the screen open.
 */
package com.mivivel.business.musicfate.fateMine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.BoxingFileHelper;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.bumptech.glide.Glide;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.IView;
import com.mivivel.base.Message;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.musicfate.detailbean.bean.UserInfoBean;
import com.mivivel.utils.BoxingCircleUcrop;
import com.mivivel.utils.BoxingGlideLoader;
import com.mivivel.utils.ToastUtil;

import java.util.List;
import java.util.Locale;

/**
 * Edits the user's music-fate profile: the avatar (picked, cropped round and uploaded at once),
 * and the nick name, sex (1 man, 2 woman), birthday and constellation, saved together. The "item"
 * extra, the profile as JSON, fills in the current values.
 */
public class EditPersonalInfoActivity extends BaseActivity implements IView {

    /**
     * Marks the avatar picker's result in onActivityResult.
     */
    private static final int SELECT_AVATAR_REQUEST_CODE = 1002;

    /**
     * One presenter serves the screen's whole life and is shared by the avatar upload and the
     * save.
     */
    private final EditPersonalInfoPresenter presenter = new EditPersonalInfoPresenter();
    private ImageView avatarImage;
    private EditText nameText;
    private EditText birthdayText;
    private EditText constellationText;
    private RadioGroup sexGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_info);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.music_fate_edit_title);
        avatarImage = findViewById(R.id.iv_edit_avatar);
        nameText = findViewById(R.id.et_nick_name);
        birthdayText = findViewById(R.id.et_birthday);
        constellationText = findViewById(R.id.et_constellation);
        sexGroup = findViewById(R.id.rg_sex);

        UserInfoBean info = JSON.parseObject(getIntent().getStringExtra("item"), UserInfoBean.class);
        // When the extra is missing or parses to null, the fields stay empty and the avatar keeps
        // what the layout shows.
        if (info != null) {
            nameText.setText(info.userName);
            birthdayText.setText(info.birthday);
            constellationText.setText(info.constellation);
            // Any sex other than 1, including 0, checks the woman button.
            sexGroup.check(info.sex == 1 ? R.id.rb_male : R.id.rb_female);
            Glide.with(this).load(info.userHeader).placeholder(R.drawable.music_fate_default_avatar).into(avatarImage);
        }
        avatarImage.setOnClickListener(v -> pickAvatar());
        // Sex is sent as 1 when the man button is checked and 2 otherwise, so with neither button
        // checked it sends 2.
        findViewById(R.id.btn_save_info).setOnClickListener(v -> presenter.updateMusicFateUserInfo(
                nameText.getText().toString().trim(), sexGroup.getCheckedRadioButtonId() == R.id.rb_male ? 1 : 2,
                birthdayText.getText().toString().trim(), constellationText.getText().toString().trim(),
                Message.obtain(this)));
    }

    private void pickAvatar() {
        // The loader and the crop engine are set before every pick rather than once.
        BoxingMediaLoader.getInstance().init(new BoxingGlideLoader());
        BoxingCrop.getInstance().init(new BoxingCircleUcrop());
        // The cache file is named after the current time in milliseconds, for example 12345.png,
        // so each crop gets a fresh destination. Locale.US keeps the digits ASCII whatever the
        // device locale is.
        Uri destination = new Uri.Builder().scheme("file").appendPath(BoxingFileHelper.getCacheDir(this))
                .appendPath(String.format(Locale.US, "%s.png", System.currentTimeMillis())).build();
        // Opens in single-image mode with a crop option and is started for a result under
        // SELECT_AVATAR_REQUEST_CODE.
        Boxing.of(new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).withCropOption(new BoxingCropOption(destination)))
                .withIntent(this, BoxingActivity.class).start(this, SELECT_AVATAR_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<BaseMedia> medias = Boxing.getResult(data);
        // Uploads only for the avatar request, only when at least one media came back, and only
        // the first media's path.
        if (requestCode == SELECT_AVATAR_REQUEST_CODE && medias != null && medias.size() > 0) {
            presenter.updateUserHeader(medias.get(0).getPath(), Message.obtain(this));
        }
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        switch (message.what) {
            case 1:
                // The avatar is reloaded from AccountManager.getAvatar() rather than from the
                // picked file.
                Glide.with(this).load(AccountManager.getAvatar()).into(avatarImage);
                break;
            case 2:
                ToastUtil.show(R.string.music_fate_edit_saved);
                // Closing returns to MusicFateMineActivity, which reloads in onResume, so the
                // saved values show there.
                finish();
                break;
            default:
                ToastUtil.show(R.string.music_fate_edit_failed);
                break;
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
    }

    @Override
    protected void onLeftClick(View v) {
        finish();
    }
}
