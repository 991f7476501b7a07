/*
 * Builds the profile tab: it reads the login flag, uid and auth_token from preferences and, when
 * logged in, fetches the user record to fill the nickname, round avatar, quick-hire switch and
 * refresh label. Taps either open other screens (the login screen when logged out) or run one of
 * the server calls. Each call sends the stored uid and auth_token headers and shows
 * httpLocalDialog while in flight. Changing the avatar chains several steps: pick or shoot an
 * image, fetch an upload token, upload to Qiniu, then save the resulting URL to the user record. A
 * broadcast receiver re-runs initData so the screen follows login changes, and it is unregistered
 * in onDestroy.
 */
package com.solnelin.internbird.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.solnelin.internbird.R;
import com.solnelin.internbird.constant.Constant;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.help.CommonStrInter;
import com.solnelin.internbird.util.CameraUtil;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.PackageUtil;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.DialogCollect;
import com.solnelin.internbird.widget.DialogNickname;
import com.solnelin.internbird.widget.DialogQuick;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyFragment extends Fragment {

    /**
     * The root view is kept across onCreateView calls, so views and listeners are built only once
     * per fragment instance.
     */
    private View mView;
    private ImageView ivHeader;
    private TextView tvName;
    private Button btnLogin;
    private LinearLayout llJianLi, llCollect;
    private TextView tvAdvice = null, tvOther = null;
    private ToggleButton tbQuick;
    private RelativeLayout rlRefresh;
    private TextView tvRefresh;

    private PreferenceHelper helper;
    /**
     * Copies of the stored session, refreshed by initData; uid and token go into the headers of
     * every request here.
     */
    private long uId = 0;
    private String auth_token = "";
    private boolean is_login = false;
    /**
     * Set from the user record's hasResume field; the quick-hire switch can only be turned on when
     * it is 1.
     */
    private int hasResume;
    /**
     * Appended to the resume update URL; it stays 0 until dhUserGetInfo succeeds, so a request
     * before then targets id 0.
     */
    private long resume_id;
    private ProgressHttpLocalDialog httpLocalDialog;

    private MyReceiver myReceiver;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first call, and later calls reuse mView, so the receiver is
        // registered once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_my, null);
            initBoot();
            initView();
            initData();
            initEvent();
        }
        // A cached view may still be attached to the container from an earlier call; it is
        // detached first because a view that has a parent cannot be added again.
        ViewGroup mViewGroup = (ViewGroup) mView.getParent();
        if (mViewGroup != null) {
            mViewGroup.removeView(mView);
        }
        return mView;
    }

    private void initBoot() {
        helper = new PreferenceHelper(getActivity());

        httpLocalDialog = new ProgressHttpLocalDialog(getActivity());
        myReceiver = new MyReceiver();
        // Broadcasts with this action reach MyReceiver, which reloads the login state; onDestroy
        // undoes this registration.
        IntentFilter intentFilter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
        getActivity().registerReceiver(myReceiver,intentFilter);
    }

    private void initView() {
        ivHeader = (ImageView) mView.findViewById(R.id.iv_mHeader);
        tvName = (TextView) mView.findViewById(R.id.tv_mName);
        btnLogin = (Button) mView.findViewById(R.id.btn_mLogin);
        llJianLi = (LinearLayout) mView.findViewById(R.id.ll_mJianLi);
        llCollect = (LinearLayout) mView.findViewById(R.id.ll_mCollect);
        tvAdvice = (TextView) mView.findViewById(R.id.tv_mAdvice);
        tvOther = (TextView) mView.findViewById(R.id.tv_mOther);
        tbQuick = (ToggleButton) mView.findViewById(R.id.tb_mQuick);
        rlRefresh = (RelativeLayout) mView.findViewById(R.id.rl_mRefresh);
        tvRefresh = (TextView) mView.findViewById(R.id.tv_mRefresh);
    }

    private void initData() {
        // MyReceiver also calls this, so each call must fully reset the views for the current
        // state rather than assume a fresh layout.
        is_login = helper.getPreferenceBoolean("is_login", false);
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
        if (!is_login) { // 未登录
            tvName.setVisibility(View.GONE);
            ivHeader.setImageResource(R.drawable.my_iv_account);
            btnLogin.setVisibility(View.VISIBLE);
            // When logged out the switch is only cleared locally; no request is sent.
            tbQuick.setChecked(false);
            tvRefresh.setText("");
        } else {
            tvName.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            // In this branch the name, avatar, switch and refresh label are filled only once the
            // info request answers.
            dhUserGetInfo();
        }
    }

    // 判断权限是否被授予，然后按照申请码进入下一步
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 comes only from the camera permission request in the avatar dialog; when
        // it is granted, the same capture intent starts as when the permission was already held.
        switch (requestCode) {
            case 1:
                // An empty grantResults array (a cancelled request) or a denial does nothing, so
                // the user has to tap again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo goes to camera.png at the external storage root; onActivityResult
                    // reads that same path for request code 11.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.png")));
                    startActivityForResult(intent, 11);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initEvent() {
        ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the avatar do nothing while logged out.
                if (is_login) {
                    DialogCollect dialogCollect = new DialogCollect(getActivity(), "camera");
                    dialogCollect.show();
                    dialogCollect.setCollectCB(new DialogCollect.CollectCallback() {
                        @Override
                        public void setDeliverCB() {
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");
                            startActivityForResult(i, 10);
                        }

                        @Override
                        public void setDeleteCB() {
                            // Runtime permissions exist from API 23 on; on older versions the
                            // camera starts directly.
                            if (Build.VERSION.SDK_INT >= 23) {
                                int checkCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                                if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                                    // Returns without launching; onRequestPermissionsResult starts
                                    // the camera if the user grants access.
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                                    return;
                                } else {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.png")));
                                    startActivityForResult(intent, 11);
                                }
                            } else {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.png")));
                                startActivityForResult(intent, 11);
                            }
                        }
                    });
                }
            }
        });

        // This listener does not check is_login; the name view is only made visible in the
        // logged-in branch of initData.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogNickname dialogNickname = new DialogNickname(getActivity());
                dialogNickname.setNickCB(new CommonStrInter() {
                    @Override
                    public void setStrCallback(String... s) {
                        // Each string passed back sends its own updateBase request, so with
                        // several strings whichever answer arrives last sets the label.
                        for (String str : s) {
                            dhUserUpdateBase(2, "", str);
                        }
                    }
                });
                dialogNickname.show();
            }
        });

        llJianLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the collect item and the quick-hire switch: logged-out users get a
                // toast and the login screen instead of the target.
                if (!is_login) {
                    ToastUtils.show(getActivity(), "未登录，请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), VitaeActivity.class);
                    startActivity(intent);
                }
            }
        });

        llCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_login) {
                    ToastUtils.show(getActivity(), "未登录，请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CollectActivity.class);
                    startActivity(intent);
                }
            }
        });

        tvAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdviceActivity.class);
                startActivity(intent);
            }
        });

        tvOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        // ToggleButton flips its checked state before onClick runs, so isChecked here is the state
        // the user asked for, not the previous one.
        tbQuick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_login) {
                    tbQuick.setChecked(false);
                    ToastUtils.show(getActivity(), "未登录，请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Turning off: the switch already shows off and the request goes out at once;
                    // onSuccess sets it off again.
                    if (!tbQuick.isChecked()) {
                        dhUpdataRid(0);
                    } else {
                        // Turning on: the switch is set back to off at once and only becomes
                        // checked when the server accepts is_public 1. With hasResume other than 1
                        // the tap has no visible effect.
                        tbQuick.setChecked(false);
                        if (hasResume == 1) {
                            final DialogQuick dialogQuick = new DialogQuick(getActivity());
                            dialogQuick.show();
                            dialogQuick.setDialog(new DialogQuick.DialogCallback() {
                                @Override
                                public void setConfirmCB() {
                                    dhUpdataRid(1);
                                    dialogQuick.dismiss();
                                }
                            });

                        }
                    }

                }
            }
        });

        // Logged-out taps do nothing here, not even a toast.
        rlRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_login) {
                    if (tbQuick.isChecked()) {
                        // The label text doubles as the refresh state: once it reads 已刷新, whether
                        // from the user record or from a successful refresh, further taps send
                        // nothing.
                        if (!tvRefresh.getText().toString().equals("已刷新")) {
                            dhUpdataRid();
                        }
                    } else {
                        ToastUtils.show(getActivity(), "请先开通快招");
                    }
                }

            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. Code 10 is the gallery pick, and a null Uri
        // from the picker is also ignored.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // CameraUtil turns the content Uri into a file path for the upload.
                String path = CameraUtil.getPath(getActivity(), uri);
                dhUpToken(path);
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // The capture result is read back from the file that was passed as EXTRA_OUTPUT, so
            // data is not used here.
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.png"));
            String str_path = uri.getPath();
            dhUpToken(str_path);
        }
    }

    // 获取用户信息,设置基本信息
    private void dhUserGetInfo() {
        // GET /v1/user/getInfo with the session headers; the dialog is hidden in onSuccess and
        // onError.
        RequestParams requestParams = HttpHelp.getRequestParams(getActivity(), "/v1/user/getInfo", "get");
        requestParams.addHeader("uid", String.valueOf(uId));
        requestParams.addHeader("auth_token", auth_token);
        httpLocalDialog.visible();
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("user_get_info:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Fields are read only when status is 10000; any other status leaves the views
                    // as they were.
                    if (jb.getInt("status") == 10000) {

                        JSONObject data = jb.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");

                        // getString and getInt throw when a key is absent, so a missing field
                        // skips every later step in this block; for example, a missing avatar
                        // leaves hasResume and resume_id unset.
                        String nick_name = user.getString("nick_name");
                        String avatar = user.getString("avatar");
                        tvName.setText(nick_name + " ");

                        ImageOptions option = new ImageOptions.Builder()
                                .setLoadingDrawableId(R.drawable.my_iv_account)
                                .setFailureDrawableId(R.drawable.my_iv_account)
                                .setCircular(true)
                                .build();
                        // Loads asynchronously and crops the image to a circle; the placeholder
                        // shows while loading and on failure.
                        x.image().bind(ivHeader, avatar, option);

                        // 快招
                        hasResume = user.getInt("hasResume");
                        resume_id = user.getLong("resume_id");
                        // is_public 1 checks the switch and any other value unchecks it, so the
                        // switch mirrors the server after each fetch.
                        if (user.getInt("is_public") == 1){
                            tbQuick.setChecked(true);
                        }else {
                            tbQuick.setChecked(false);
                        }

                        // 刷新
                        if (user.getInt("hasRefresh") == 1){
                            tvRefresh.setText("已刷新");
                            tvRefresh.setTextColor(ContextCompat.getColor(getActivity(),R.color.font_big_black));
                        }else {
                            tvRefresh.setText("未刷新");
                            tvRefresh.setTextColor(ContextCompat.getColor(getActivity(),R.color.font_green));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the dialog is hidden and the views keep their previous
                // contents.
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 快招开通 / 开关
    private void dhUpdataRid(final int is_public) {
        // The body is a JSON string sent as the form field option, for example {"is_public":1}
        // when turning quick-hire on.
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("is_public", is_public);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // resume_id goes into the path, so for example id 57 posts to
        // /v1/private/resume/update/57.
        RequestParams requestParams = HttpHelp.getRequestParams(getActivity(), "/v1/private/resume/update/" + resume_id, "post");
        requestParams.addHeader("uid", String.valueOf(uId));
        requestParams.addHeader("auth_token", auth_token);
        requestParams.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("update_rid:success", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Only a status of 10000 moves the switch, and it moves to match the value
                    // that was sent.
                    if (jb.getInt("status") == 10000) {
                        if (is_public == 1){
                            tbQuick.setChecked(true);
                        }else {
                            tbQuick.setChecked(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onFinished() {
                // onFinished hides the dialog as well, so it ends hidden whichever callback ran.
                httpLocalDialog.gone();
            }
        });
    }

    // 获取七牛token
    private void dhUpToken(final String str_path) {
        // Taken once per upload and used in the object key, so each upload gets a different key.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        RequestParams requestParams = HttpHelp.getRequestParams(getActivity(), "/v1/upload/upToken", "get");
        requestParams.addHeader("uid", String.valueOf(uId));
        requestParams.addHeader("auth_token", auth_token);
        requestParams.addBodyParameter("mediaType", "image");
        httpLocalDialog.visible();
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Unlike the other calls, the dialog stays visible after this response while the
                // upload runs; it is hidden in complete, or below when no upload starts.
                Log.e("success:token", "upToken response received");
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {

                        JSONObject data = jb.getJSONObject("data");
                        String token = data.getString("uptoken");
                        // The key is the MD5 of the uid, a slash, the MD5 of the timestamp, then
                        // .png; for uid 42 that is md5("42")/md5(timestamp).png, so one user's
                        // uploads share a prefix.
                        final String key = MD5Util.MD5Str(String.valueOf(uId)) + "/" + MD5Util.MD5Str(timestamp) + ".png";
                        UploadManager uploadManager = new UploadManager();
                        uploadManager.put(str_path, key, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // The upload is over; dhUserUpdateBase shows the dialog again for its
                                // own request.
                                httpLocalDialog.gone();
                                // Only an HTTP 200 upload saves the avatar. The saved URL is the
                                // image host prefix followed by the key returned in the upload
                                // response.
                                if (info.statusCode == 200) {
                                    try {
                                        String str_key = response.getString("key");
                                        String str_url = Constant.getImageHost() + str_key;

                                        // 设置图片
                                        dhUserUpdateBase(1, str_url, "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, null);
                    } else {
                        // A status other than 10000, or a body that is not valid JSON, hides the
                        // dialog here because no upload will follow.
                        httpLocalDialog.gone();
                    }
                } catch (JSONException e) {
                    httpLocalDialog.gone();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 设置头像或者昵称
    private void dhUserUpdateBase(final int update, final String avatar, final String nickname) {
        // update picks the field: 1 sends avatar, 2 sends nick_name, and any other value sends an
        // empty object {}.
        JSONObject jParams = new JSONObject();
        if (update == 1) {
            try {
                jParams.put("avatar", avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (update == 2) {
            try {
                jParams.put("nick_name", nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RequestParams requestParams = HttpHelp.getRequestParams(getActivity(), "/v1/user/updateBase", "post");
        requestParams.addHeader("uid", String.valueOf(uId));
        requestParams.addHeader("auth_token", auth_token);
        // For example, a nickname change to abc posts option={"nick_name":"abc"}.
        requestParams.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("update_base:success", result);
                httpLocalDialog.gone();
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        // On success the view is updated from the values that were sent, not by
                        // re-reading the user record.
                        if (update == 1) {
                            ImageOptions option = new ImageOptions.Builder()
                                    .setLoadingDrawableId(R.drawable.my_iv_account)
                                    .setFailureDrawableId(R.drawable.my_iv_account)
                                    .setCircular(true)
                                    .build();
                            x.image().bind(ivHeader, avatar, option);
                        } else if (update == 2) {
                            tvName.setText(nickname);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 快招 - 刷新
    private void dhUpdataRid() {
        // refresh_time is the current time in milliseconds, posted to the same resume update path
        // as the switch.
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("refresh_time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams requestParams = HttpHelp.getRequestParams(getActivity(), "/v1/private/resume/update/" + resume_id, "post");
        requestParams.addHeader("uid", String.valueOf(uId));
        requestParams.addHeader("auth_token", auth_token);
        requestParams.addBodyParameter("option", jParams.toString());
        httpLocalDialog.visible();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("s:update_rid", result);
                httpLocalDialog.gone();
                try {
                    JSONObject jb = new JSONObject(result);
                    // Success also sets the label to 已刷新, which blocks further refresh taps.
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(getActivity(), "快招已刷新");
                        tvRefresh.setText("已刷新");
                        tvRefresh.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_big_black));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores 3 under fra_id each time this tab resumes.
        helper.setPreferenceInt("fra_id", 3);
        // Page tracking starts here and ends in onPause, so each visible stretch counts as one
        // page view, named after the running activity.
        MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // initBoot creates and registers the receiver together, so a non-null receiver here was
        // registered.
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    /**
     * Non-static, so onReceive can call initData on this fragment; any broadcast that matches the
     * filter reloads login state and the views.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }
}
